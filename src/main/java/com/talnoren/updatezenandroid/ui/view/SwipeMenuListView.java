package com.talnoren.updatezenandroid.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * List whose rows slide left to uncover a menu of buttons, on a horizontal swipe or through
 * {@link #smoothOpenMenu(int)}. A row's menu comes from the creator set at the time the row first
 * needs it, one menu per adapter view type; a click on one of its buttons goes to the listener set
 * at that time. The adapter is wrapped so each row can carry its menu; the wrapper hands on
 * everything else, getItem included.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Told of a click on a menu button: the row's adapter position, the row's menu and the index of
     * the button in it. Returning false closes the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int ANIMATION_DURATION_MS = 200;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_UNDECIDED = 1;
    private static final int TOUCH_SWIPING = 2;

    private SwipeMenuCreator _menuCreator;
    private OnMenuItemClickListener _onMenuItemClickListener;
    private final SparseArray<SwipeMenu> _menusByViewType = new SparseArray<>();
    private final int _touchSlop;

    private SwipeRow _openRow;
    private SwipeRow _touchedRow;
    private int _touchState = TOUCH_NONE;
    private float _downX;
    private float _downY;
    private float _offsetAtSwipeStart;

    public SwipeMenuListView(Context context) {
        super(context);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        _openRow = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    /**
     * Menus already made by an earlier creator are dropped, so every row asks the new one.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        _menuCreator = menuCreator;
        _menusByViewType.clear();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        _onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Opens the menu of the visible row at this list position, closing any other open one. A row
     * without menu buttons stays as it is.
     */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeRow && ((SwipeRow) child).prepareMenu()) {
            openRow((SwipeRow) child);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Seen here too when no row view took the touch; starting again is harmless.
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    float offset = _offsetAtSwipeStart - (ev.getX() - _downX);
                    _touchedRow.setOffset(Math.max(0, Math.min(offset, _touchedRow.getMenuWidth())));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_touchState == TOUCH_SWIPING) {
                    _touchState = TOUCH_NONE;
                    if (_touchedRow.getOffset() > _touchedRow.getMenuWidth() / 2f) {
                        openRow(_touchedRow);
                    } else {
                        closeRow(_touchedRow);
                    }
                    return true;
                }
                _touchState = TOUCH_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Notes where the finger went down and which row it is on; an open menu on another row closes.
     */
    private void startTouch(MotionEvent ev) {
        _downX = ev.getX();
        _downY = ev.getY();
        _touchState = TOUCH_UNDECIDED;
        int position = pointToPosition((int) _downX, (int) _downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        _touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        if (_openRow != null && _openRow != _touchedRow) {
            closeRow(_openRow);
        }
    }

    /**
     * Whether this gesture is a swipe of the touched row. It becomes one once the finger has moved
     * sideways further than the touch slop, and before it has moved further up or down; the list
     * then stops treating it as a tap, long press or scroll.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (_touchState != TOUCH_UNDECIDED || _touchedRow == null) {
            return _touchState == TOUCH_SWIPING;
        }
        float dx = Math.abs(ev.getX() - _downX);
        float dy = Math.abs(ev.getY() - _downY);
        if (dy > _touchSlop && dy >= dx) {
            _touchState = TOUCH_NONE;
        } else if (dx > _touchSlop && _touchedRow.prepareMenu()) {
            _touchState = TOUCH_SWIPING;
            _offsetAtSwipeStart = _touchedRow.getOffset();
            _touchedRow.stopAnimation();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return _touchState == TOUCH_SWIPING;
    }

    private void openRow(SwipeRow row) {
        if (_openRow != null && _openRow != row) {
            closeRow(_openRow);
        }
        _openRow = row;
        row.animateOffsetTo(row.getMenuWidth());
    }

    private void closeRow(SwipeRow row) {
        if (_openRow == row) {
            _openRow = null;
        }
        row.animateOffsetTo(0);
    }

    private SwipeMenu getMenuForViewType(int viewType) {
        SwipeMenu menu = _menusByViewType.get(viewType);
        if (menu == null && _menuCreator != null) {
            menu = new SwipeMenu(viewType);
            _menuCreator.create(menu);
            _menusByViewType.put(viewType, menu);
        }
        return menu;
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        boolean keepOpen = _onMenuItemClickListener != null
                && _onMenuItemClickListener.onMenuItemClick(row._position, row._menu, index);
        if (!keepOpen) {
            closeRow(row);
        }
    }

    /**
     * One row: the adapter's row view, with the menu laid out just beyond its right edge. Opening
     * the menu moves both to the left by up to the menu's width.
     */
    private final class SwipeRow extends ViewGroup {

        private final View _content;
        private LinearLayout _menuView;
        private SwipeMenu _menu;
        private int _menuWidth;
        private int _position = INVALID_POSITION;
        private int _viewType;
        private float _offset;
        private ValueAnimator _animator;

        SwipeRow(Context context, View content) {
            super(context);
            _content = content;
            addView(content);
        }

        /**
         * A row shown for another position or view type starts closed.
         */
        void bind(int position, int viewType) {
            if (position != _position || viewType != _viewType) {
                if (_openRow == this) {
                    _openRow = null;
                }
                stopAnimation();
                setOffset(0);
            }
            _position = position;
            _viewType = viewType;
        }

        /**
         * Builds the buttons of the current menu for this row's view type, if they aren't built
         * yet, and tells whether there are any.
         */
        boolean prepareMenu() {
            SwipeMenu menu = getMenuForViewType(_viewType);
            if (menu != _menu) {
                if (_menuView != null) {
                    removeView(_menuView);
                    _menuView = null;
                }
                _menu = menu;
                _menuWidth = 0;
                if (menu != null && !menu.getMenuItems().isEmpty()) {
                    _menuView = createMenuView(menu.getMenuItems());
                    addView(_menuView);
                    _menuView.setTranslationX(-_offset);
                }
            }
            return _menuView != null;
        }

        private LinearLayout createMenuView(List<SwipeMenuItem> items) {
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                Drawable background = item.getBackground();
                // Each button gets its own copy, since a drawable draws for one view at a time.
                if (background != null && background.getConstantState() != null) {
                    background = background.getConstantState().newDrawable().mutate();
                }
                button.setBackground(background);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                _menuWidth += item.getWidth();
            }
            return menuView;
        }

        View getContent() {
            return _content;
        }

        int getMenuWidth() {
            return _menuWidth;
        }

        float getOffset() {
            return _offset;
        }

        void setOffset(float offset) {
            _offset = offset;
            _content.setTranslationX(-offset);
            if (_menuView != null) {
                _menuView.setTranslationX(-offset);
            }
        }

        void stopAnimation() {
            if (_animator != null) {
                _animator.cancel();
                _animator = null;
            }
        }

        void animateOffsetTo(float offset) {
            stopAnimation();
            _animator = ValueAnimator.ofFloat(_offset, offset);
            _animator.setDuration(ANIMATION_DURATION_MS);
            _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            _animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = _content.getLayoutParams();
            int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            _content.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int height = _content.getMeasuredHeight();
            if (_menuView != null) {
                _menuView.measure(MeasureSpec.makeMeasureSpec(_menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(_content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            _content.layout(0, 0, width, height);
            if (_menuView != null) {
                _menuView.layout(width, 0, width + _menuWidth, height);
            }
        }
    }

    /**
     * Hands everything on to the screen's adapter, and puts each of its row views into a SwipeRow.
     */
    private final class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter _adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            _adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return _adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = _adapter.getView(position, row == null ? null : row.getContent(), parent);
            if (row == null || row.getContent() != content) {
                row = new SwipeRow(getContext(), content);
            }
            row.bind(position, _adapter.getItemViewType(position));
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return _adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return _adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            _adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            _adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return _adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return _adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return _adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return _adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return _adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return _adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return _adapter.isEmpty();
        }
    }
}
