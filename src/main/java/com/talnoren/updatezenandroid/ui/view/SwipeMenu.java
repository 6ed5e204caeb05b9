package com.talnoren.updatezenandroid.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind the rows of one adapter view type of a {@link SwipeMenuListView}. A
 * {@link SwipeMenuCreator} fills it; a menu left empty means those rows don't swipe.
 */
public final class SwipeMenu {

    private final int _viewType;
    private final List<SwipeMenuItem> _menuItems = new ArrayList<>();

    SwipeMenu(int viewType) {
        _viewType = viewType;
    }

    /**
     * The adapter's getItemViewType of the rows this menu belongs to.
     */
    public int getViewType() {
        return _viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        _menuItems.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return _menuItems.get(index);
    }

    List<SwipeMenuItem> getMenuItems() {
        return _menuItems;
    }
}
