package com.talnoren.updatezenandroid.ui.view;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Keeps the header row of the section at the top of a list drawn over the rows while the section
 * scrolls; the next header pushes it up. A tap on it clicks that header row. The header rows are
 * the rows whose view type the list's {@link SectionedListView.SectionedListAdapter} pins, found
 * behind any adapter wrapping it.
 */
final class PinnedSectionHeader {

    private final ListView _listView;
    private View _pinnedView;
    private int _pinnedViewType;
    /** List position of the header shown, or -1 while none is. */
    private int _pinnedPosition = -1;
    /** Adapter position the pinned view was last filled for; -1 makes the next draw fill it anew. */
    private int _boundPosition = -1;
    private int _pinnedTop;
    private boolean _isTouching;

    PinnedSectionHeader(ListView listView) {
        _listView = listView;
    }

    /**
     * The rows were laid out anew, perhaps from changed data: the pinned view is filled again.
     */
    void onRowsChanged() {
        _boundPosition = -1;
    }

    void draw(Canvas canvas) {
        _pinnedPosition = -1;
        SectionedListView.SectionedListAdapter adapter = findSectionedAdapter();
        int headerCount = _listView.getHeaderViewsCount();
        int first = _listView.getFirstVisiblePosition() - headerCount;
        if (adapter == null || _listView.getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        // Nothing to pin above the first section, nor while its own header row is fully in view.
        if (section < 0 || (section == first && _listView.getChildAt(0).getTop() >= _listView.getPaddingTop())) {
            return;
        }

        int width = _listView.getWidth() - _listView.getPaddingLeft() - _listView.getPaddingRight();
        if (section != _boundPosition || _pinnedView == null) {
            int viewType = adapter.getItemViewType(section);
            View convertView = viewType == _pinnedViewType ? _pinnedView : null;
            _pinnedView = adapter.getView(section, convertView, _listView);
            _pinnedViewType = viewType;
            _boundPosition = section;
            ViewGroup.LayoutParams lp = _pinnedView.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            _pinnedView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            _pinnedView.layout(0, 0, width, _pinnedView.getMeasuredHeight());
        }

        int height = _pinnedView.getHeight();
        int top = _listView.getPaddingTop();
        for (int i = 1; i < _listView.getChildCount() && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                top = Math.min(top, _listView.getChildAt(i).getTop() - height);
                break;
            }
        }
        _pinnedTop = top;
        _pinnedPosition = section + headerCount;

        int saveCount = canvas.save();
        canvas.clipRect(_listView.getPaddingLeft(), _listView.getPaddingTop(),
                _listView.getPaddingLeft() + width, _listView.getHeight() - _listView.getPaddingBottom());
        canvas.translate(_listView.getPaddingLeft(), top);
        _pinnedView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Takes every event of a touch that starts on the pinned header; lifting the finger on it
     * clicks the header row. Returns whether the event was taken.
     */
    boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _isTouching = isOnPinnedView(ev);
            return _isTouching;
        }
        if (!_isTouching) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            _isTouching = false;
            if (action == MotionEvent.ACTION_UP && isOnPinnedView(ev)) {
                _listView.playSoundEffect(SoundEffectConstants.CLICK);
                _listView.performItemClick(_pinnedView, _pinnedPosition,
                        _listView.getItemIdAtPosition(_pinnedPosition));
            }
        }
        return true;
    }

    private boolean isOnPinnedView(MotionEvent ev) {
        return _pinnedPosition >= 0
                && ev.getY() >= _pinnedTop && ev.getY() < _pinnedTop + _pinnedView.getHeight()
                && ev.getX() >= _listView.getPaddingLeft()
                && ev.getX() < _listView.getWidth() - _listView.getPaddingRight();
    }

    private SectionedListView.SectionedListAdapter findSectionedAdapter() {
        ListAdapter adapter = _listView.getAdapter();
        while (!(adapter instanceof SectionedListView.SectionedListAdapter)
                && adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedListView.SectionedListAdapter
                ? (SectionedListView.SectionedListAdapter) adapter : null;
    }

    private static boolean isPinned(SectionedListView.SectionedListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }
}
