package com.talnoren.updatezenandroid.ui.view;

/**
 * Fills the swipe menu of one view type of a {@link SwipeMenuListView}, when a row of that type
 * first needs it.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
