/*
 * Builds a fresh PopupMenu from the stored context and menu resource at each showMenu call,
 * anchored to the given view. A chosen item is passed, with its id, to whatever OnItemClick is set
 * when the click happens, so setOnItemClick may be called before or after showMenu.
 */
package com.talmelin.fill.filib.lib;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Popup menu of one menu resource, shown at a view; the chosen item goes to OnItemClick.
 */
public class BarMenu {

    private Context context;
    private int menuRes;
    private OnItemClick onItemClick;

    public BarMenu(Context context, int menuRes) {
        this.context = context;
        this.menuRes = menuRes;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(menuRes);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // With no listener set, the click returns false, which reports it as not handled.
                return onItemClick != null && onItemClick.onItemClick(menuItem, menuItem.getItemId());
            }
        });
        popupMenu.show();
    }

    public interface OnItemClick {
        boolean onItemClick(MenuItem menuItem, int id);
    }
}
