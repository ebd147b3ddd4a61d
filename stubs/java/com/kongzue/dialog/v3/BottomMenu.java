// Stands in for DialogV3's com.kongzue.dialog.v3.BottomMenu (DialogV3 is not served): an
// AlertDialog listing the items, with a title view that setTitle fills after show.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.List;

public class BottomMenu extends BaseDialog {

    private TextView titleView;

    /**
     * A click hands the item's text and index to the listener and closes the menu.
     */
    public static BottomMenu show(AppCompatActivity context, final List<String> menuTextList,
                                  final OnMenuItemClickListener onMenuItemClickListener) {
        BottomMenu bottomMenu = new BottomMenu();
        // A title given after show only appears in a custom title view: AlertDialog hides its own
        // title bar when shown without a title.
        bottomMenu.titleView = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        bottomMenu.titleView.setPadding(padding, padding, padding, 0);
        bottomMenu.titleView.setTextSize(20);
        bottomMenu.show(new AlertDialog.Builder(context)
                .setCustomTitle(bottomMenu.titleView)
                .setItems(menuTextList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMenuItemClickListener.onClick(menuTextList.get(which), which);
                    }
                }));
        return bottomMenu;
    }

    public BottomMenu setTitle(String title) {
        titleView.setText(colouredTitle(title));
        return this;
    }
}
