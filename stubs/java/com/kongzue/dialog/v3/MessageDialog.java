// Stands in for DialogV3's com.kongzue.dialog.v3.MessageDialog (DialogV3 is not served): an
// AlertDialog with a title, a message and an ok button that closes it.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {

    public static MessageDialog show(AppCompatActivity context, String title, String message,
                                     String okButton) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.show(new AlertDialog.Builder(context)
                .setTitle(colouredTitle(title))
                .setMessage(message)
                .setPositiveButton(okButton, null));
        return messageDialog;
    }
}
