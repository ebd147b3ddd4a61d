// Stands in for DialogV3's com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener
// (DialogV3 is not served).
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {

    /**
     * Returning true keeps the dialog open; false closes it.
     */
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
