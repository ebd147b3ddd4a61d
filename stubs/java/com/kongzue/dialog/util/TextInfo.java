// Stands in for DialogV3's com.kongzue.dialog.util.TextInfo (DialogV3 is not served): only the
// font colour, which the stand-in dialogs read.
package com.kongzue.dialog.util;

public class TextInfo {

    private int fontColor;

    public TextInfo setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public int getFontColor() {
        return fontColor;
    }
}
