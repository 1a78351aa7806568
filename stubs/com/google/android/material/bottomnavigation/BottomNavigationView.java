// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView: a row of items taken from
// the menu named by the layout's app:menu attribute; a tap calls the item-selected listener.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomNavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;
    private int selectedIndex;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new PopupMenu(context, this).getMenu();
        int menuRes = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        // No item limit here, whereas the library throws when a menu has more than five items.
        for (int i = 0; i < menu.size(); i++) {
            final int index = i;
            MenuItem item = menu.getItem(i);
            TextView tab = new TextView(context);
            tab.setId(item.getItemId());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 8, 0, 8);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            tab.setOnClickListener(v -> select(index));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showSelection();
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        if (listener == null || listener.onNavigationItemSelected(menu.getItem(index))) {
            selectedIndex = index;
            showSelection();
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == selectedIndex;
            menu.getItem(i).setChecked(selected);
            ((TextView) getChildAt(i)).setTextColor(selected ? Color.rgb(0, 87, 183) : Color.GRAY);
            getChildAt(i).setSelected(selected);
        }
    }
}
