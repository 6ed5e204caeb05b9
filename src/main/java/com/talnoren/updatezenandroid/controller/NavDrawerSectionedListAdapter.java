/*
 * Turns a list of NavDrawerItem into NavDrawerItemView rows. Each item's _navDrawerItemType maps
 * to one of nine view types, and rows of view types 3 and 5 are marked as pinned sections for
 * SectionedListView.
 */
package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.model.NavDrawerItem;
import com.talnoren.updatezenandroid.ui.view.NavDrawerItemView;
import com.talnoren.updatezenandroid.ui.view.SectionedListView;

import java.util.List;

public final class NavDrawerSectionedListAdapter extends ArrayAdapter<NavDrawerItem>
        implements SectionedListView.SectionedListAdapter {

    private final Context _context;
    private List<NavDrawerItem> navDrawerItems;

    public NavDrawerSectionedListAdapter(Context context,
                                         List<NavDrawerItem> navDrawerItems) {
        // super is given no items. getCount and getItem read navDrawerItems instead, so
        // ArrayAdapter's add and clear methods do not change what is shown.
        super(context, R.layout.nav_drawer_item_normal);

        this.navDrawerItems = navDrawerItems;
        this._context = context;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItemView navDrawerItemView;

        // A recycled view is reused, through setUpdatedData, only when its item type matches the
        // new item's. Otherwise a new view is built and init is called on it.
        if (convertView instanceof NavDrawerItemView) {
            navDrawerItemView = (NavDrawerItemView)convertView;
            if (navDrawerItemView.getNavDrawerItemType()
                    != getItem(position)._navDrawerItemType) {
                navDrawerItemView = new NavDrawerItemView(_context,
                        this, getItem(position));
                navDrawerItemView.init();
            } else {
                navDrawerItemView.setUpdatedData(getItem(position));
            }
        } else {
            navDrawerItemView = new NavDrawerItemView(_context,
                    this, getItem(position));
            navDrawerItemView.init();
        }

        return navDrawerItemView;
    }

    @Override
    public int getViewTypeCount() {
        // The count of 9 covers every value getItemViewType returns, 0 through 8.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        NavDrawerItem item = getItem(position);
        // Item types 0 to 3 keep their number, 4 to 11 share view type 6, 12 becomes 7, 14 becomes
        // 4 and 15 becomes 5. Type 13, and any other value, falls to 8.
        switch (item._navDrawerItemType) {
            case 0:
                viewType = 0;
                break;

            case 1:
                viewType = 1;
                break;

            case 2:
                viewType = 2;
                break;

            case 3:
                viewType = 3;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                viewType = 6;
                break;

            case 12:
                viewType = 7;
                break;

            case 14:
                viewType = 4;
                break;

            case 15:
                viewType = 5;
                break;

            default:
                viewType = 8;
        }

        return viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // View types 3 and 5 correspond to item types 3 and 15.
        return viewType == 3 || viewType == 5;
    }

}
