/*
 * Immutable holder that groups one tab's index, label view, content view, icon view and two icon
 * resource ids, so they are passed around together.
 */
package com.nortadex.bluewater3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TabGroup {
    public final int idx;
    public final TextView tabText;
    public final View contentView;
    public final ImageView tabIcon;
    public final int resIconA;
    public final int resIconB;

    public TabGroup(int index, TextView text, View view, ImageView icon, int iconA, int iconB){
        idx = index;
        tabText = text;
        contentView = view;
        tabIcon = icon;
        resIconA = iconA;
        resIconB = iconB;
    }
}
