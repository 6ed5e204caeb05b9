/*
 * Adds pinned section headers to a swipe-menu list by passing this list's layout, draw and touch
 * callbacks to a PinnedSectionHeader. That helper unwraps the SwipeMenuAdapter to reach the
 * sectioned adapter behind it.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link SwipeMenuListView} that also keeps section headers pinned like a
 * {@link SectionedListView}; its adapter is a {@link SectionedListView.SectionedListAdapter}.
 */
public class SectionedListViewWithSwipeMenu extends SwipeMenuListView {

    private final PinnedSectionHeader _pinnedSectionHeader = new PinnedSectionHeader(this);

    public SectionedListViewWithSwipeMenu(Context context) {
        super(context);
    }

    public SectionedListViewWithSwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionedListViewWithSwipeMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Once the rows are laid out they may hold new data, so the pinned view is filled again on
        // the next draw.
        _pinnedSectionHeader.onRowsChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header sits on top of them.
        _pinnedSectionHeader.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pinned header sees each touch first. Events it takes never reach the swipe handling
        // or the list.
        return _pinnedSectionHeader.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
