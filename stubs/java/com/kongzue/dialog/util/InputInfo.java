// Stands in for DialogV3's com.kongzue.dialog.util.InputInfo (DialogV3 is not served): the input
// box's maximum length and input type.
package com.kongzue.dialog.util;

import android.text.InputType;

public class InputInfo {

    private int MAX_LENGTH = Integer.MAX_VALUE;
    private int inputType = InputType.TYPE_CLASS_TEXT;

    public InputInfo setMAX_LENGTH(int MAX_LENGTH) {
        this.MAX_LENGTH = MAX_LENGTH;
        return this;
    }

    public int getMAX_LENGTH() {
        return MAX_LENGTH;
    }

    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public int getInputType() {
        return inputType;
    }
}
