// Stands in for DialogV3's com.kongzue.dialog.interfaces.OnMenuItemClickListener (DialogV3 is not
// served).
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {

    void onClick(String text, int index);
}
