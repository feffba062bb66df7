/*
 * Builds button-anchored popup menus and sends all their item clicks through one replaceable
 * listener. createDropDownMenu wires each new DropDownMenu to this object and keeps it in a list.
 * onMenuItemClick then forwards to whatever listener setOnMenuItemClickListener last stored, and
 * returns false if none is set.
 */
package com.mediatek.weather.settings.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.ArrayList;

public class CustomMenu implements PopupMenu.OnMenuItemClickListener {
    private final Context mContext;
    private PopupMenu.OnMenuItemClickListener menuItemClickListener;
    /**
     * Keeps a reference to every drop-down created; the code here only adds to it.
     */
    private final ArrayList menus;

    public CustomMenu(Context context) {
        this.mContext = context;
        this.menus = new ArrayList();
    }

    public DropDownMenu createDropDownMenu(Button button, int menuId) {
        DropDownMenu dropDownMenu = new DropDownMenu(mContext, button, menuId, this);
        menus.add(dropDownMenu);
        return dropDownMenu;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return menuItemClickListener != null ? menuItemClickListener
                .onMenuItemClick(item) : false;
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /**
     * Wraps one PopupMenu whose menu is inflated once from menuId and opens when its button is
     * tapped; the button text serves as its title.
     */
    public static class DropDownMenu {
        final PopupMenu popupMenu;
        private final Button button;
        private final Menu menu;

        public DropDownMenu(Context context, Button button, int menuId,
                PopupMenu.OnMenuItemClickListener listener) {
            this.button = button;
            // The button is the popup's anchor, so the popup appears next to it.
            this.popupMenu = new PopupMenu(context, this.button);
            this.menu = popupMenu.getMenu();
            popupMenu.getMenuInflater().inflate(menuId, menu);
            popupMenu.setOnMenuItemClickListener(listener);
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.show();
                }
            });
        }

        /**
         * Looks items up in the inflated menu, so callers can change check state or titles even
         * before the popup is shown.
         */
        public MenuItem findItem(int id) {
            return menu.findItem(id);
        }

        public void setTitle(CharSequence text) {
            this.button.setText(text);
        }

    }
}
