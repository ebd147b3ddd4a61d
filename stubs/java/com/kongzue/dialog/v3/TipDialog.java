// Stands in for DialogV3's com.kongzue.dialog.v3.TipDialog (DialogV3 is not served): an
// AlertDialog showing just the tip's text.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {

    /**
     * Kept for the callers; no icon is drawn for it.
     */
    public enum TYPE {
        WARNING, SUCCESS, ERROR
    }

    public static TipDialog show(AppCompatActivity context, String message, TYPE type) {
        TipDialog tipDialog = new TipDialog();
        tipDialog.show(new AlertDialog.Builder(context).setMessage(message));
        return tipDialog;
    }
}
