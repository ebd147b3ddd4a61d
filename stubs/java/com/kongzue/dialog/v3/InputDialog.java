// Stands in for DialogV3's com.kongzue.dialog.v3.InputDialog (DialogV3 is not served): an
// AlertDialog with a title, a message, an EditText and ok / cancel buttons.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog extends BaseDialog {

    private EditText editText;
    private OnInputDialogButtonClickListener onOkButtonClickListener;

    /**
     * OK hands the typed text to the listener set by then (it may be set after show), and closes
     * the dialog unless the listener returns true. Cancel closes it.
     */
    public static InputDialog show(AppCompatActivity context, String title, String message,
                                   String okButton, String cancelButton) {
        final InputDialog inputDialog = new InputDialog();
        inputDialog.editText = new EditText(context);
        inputDialog.show(new AlertDialog.Builder(context)
                .setTitle(colouredTitle(title))
                .setMessage(message)
                .setView(inputDialog.editText)
                .setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, null));
        inputDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnInputDialogButtonClickListener listener = inputDialog.onOkButtonClickListener;
                if (listener == null
                        || !listener.onClick(inputDialog, v, inputDialog.editText.getText().toString())) {
                    inputDialog.dialog.dismiss();
                }
            }
        });
        return inputDialog;
    }

    public InputDialog setInputInfo(InputInfo inputInfo) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputInfo.getMAX_LENGTH())});
        editText.setInputType(inputInfo.getInputType());
        return this;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }
}
