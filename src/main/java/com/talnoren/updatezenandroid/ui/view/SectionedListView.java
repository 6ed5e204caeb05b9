package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of sections whose header row stays pinned at the top while the rest of its section
 * scrolls under it. Which rows are headers the adapter tells through {@link SectionedListAdapter}.
 */
public class SectionedListView extends ListView {

    /**
     * Adapter of a sectioned list: rows of a pinned view type are section headers.
     */
    public interface SectionedListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private final PinnedSectionHeader _pinnedSectionHeader = new PinnedSectionHeader(this);

    public SectionedListView(Context context) {
        super(context);
    }

    public SectionedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        _pinnedSectionHeader.onRowsChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        _pinnedSectionHeader.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return _pinnedSectionHeader.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
