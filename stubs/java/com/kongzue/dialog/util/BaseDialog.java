// Stands in for DialogV3's com.kongzue.dialog.util.BaseDialog (DialogV3 is not served): the base of
// the stand-in dialogs, each a plain android.app.AlertDialog on the activity.
package com.kongzue.dialog.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public abstract class BaseDialog {

    protected AlertDialog dialog;

    /**
     * The title in DialogSettings.titleTextInfo's colour when one is set.
     */
    protected static CharSequence colouredTitle(String title) {
        if (DialogSettings.titleTextInfo == null) {
            return title;
        }
        SpannableString text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(DialogSettings.titleTextInfo.getFontColor()), 0,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Shows the dialog, then gives its buttons DialogSettings.buttonTextInfo's colour when one is
     * set.
     */
    protected void show(AlertDialog.Builder builder) {
        dialog = builder.show();
        if (DialogSettings.buttonTextInfo != null) {
            int color = DialogSettings.buttonTextInfo.getFontColor();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        }
    }
}
