package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose paging by swipe can be switched off, e.g. while the keyboard is shown. Paging
 * in code still works.
 */
public final class CustomViewPager extends ViewPager {

    private boolean _isSwipingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipingEnabled(boolean isSwipingEnabled) {
        _isSwipingEnabled = isSwipingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return _isSwipingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return _isSwipingEnabled && super.onTouchEvent(ev);
    }
}
