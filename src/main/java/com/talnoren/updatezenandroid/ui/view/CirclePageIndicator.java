/*
 * One listener object keeps the current page in step with the pager. It is removed before each
 * add, in setViewPager and onAttachedToWindow, and removed on detach, so it is never added twice.
 * The adapter's count drives both size and drawing: onMeasure asks for room for that many dots,
 * and onDraw places their centres _spacing apart and centres the row. With no pager or no adapter
 * the count is 0 and nothing is drawn.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.talnoren.updatezenandroid.R;

/**
 * A row of dots, one per page of a view pager, with the dot of the page shown filled. Several
 * indicators may follow the same pager (the tour has one on every page).
 */
public final class CirclePageIndicator extends View {

    /**
     * Values in dp, turned into pixels in the constructor. E.g. at density 2 the radius is 8 px
     * and the spacing 24 px.
     */
    private static final int RADIUS_DP = 4;
    private static final int SPACING_DP = 12;

    private final Paint _currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _radius;
    private final float _spacing;

    private ViewPager _viewPager;
    private int _currentPage;

    /**
     * A single instance, so each remove call finds the same object that was added.
     */
    private final ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            _currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        _radius = RADIUS_DP * density;
        _spacing = SPACING_DP * density;
        _currentPaint.setColor(getResources().getColor(R.color.malibu));
        _otherPaint.setColor(getResources().getColor(R.color.button_gray));
    }

    /**
     * Follows this pager from now on, starting at the page it shows.
     */
    public void setViewPager(ViewPager viewPager) {
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
        }
        _viewPager = viewPager;
        _viewPager.addOnPageChangeListener(_pageChangeListener);
        // Read here because the listener reports only later page changes.
        _currentPage = viewPager.getCurrentItem();
        // A new adapter can change the dot count, and so the width.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
            _viewPager.addOnPageChangeListener(_pageChangeListener);
            _currentPage = _viewPager.getCurrentItem();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A page's view is dropped and made anew as the pager moves; the old indicator lets go.
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
        }
        super.onDetachedFromWindow();
    }

    private int getPageCount() {
        PagerAdapter adapter = _viewPager == null ? null : _viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The width covers count diameters plus count−1 gaps, plus one pixel lost to truncation.
        // E.g. 3 dots at density 2 give 48 + 2×8 + 1 = 65 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * _radius
                + Math.max(0, count - 1) * (_spacing - 2 * _radius) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * _radius + 1);
        // resolveSize lets an exact parent size, or a smaller upper bound, win over the wanted
        // size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The dots are centred in the space inside the padding.
        float rowWidth = (count - 1) * _spacing;
        // rowWidth spans from the first centre to the last, so left is the first centre; the
        // radius that overhangs it on each side is allowed for in onMeasure.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A current page outside 0..count−1 leaves every dot unfilled.
            canvas.drawCircle(left + i * _spacing, centerY, _radius, i == _currentPage ? _currentPaint : _otherPaint);
        }
    }
}
