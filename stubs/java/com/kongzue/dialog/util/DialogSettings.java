// Stands in for DialogV3's com.kongzue.dialog.util.DialogSettings (DialogV3 is not served). The
// stand-in dialogs read only the two colours; style and blur are kept but not drawn.
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS
    }

    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static boolean isUseBlur = false;
    public static TextInfo titleTextInfo;
    public static TextInfo buttonTextInfo;
}
