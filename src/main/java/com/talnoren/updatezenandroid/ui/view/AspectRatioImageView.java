/*
 * Lets ImageView measure as usual, then keeps the measured width and sets the height to width ×
 * drawable height ÷ drawable width. E.g. a view 400 px wide holding a 200×100 drawable becomes 200
 * px high.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that takes the width it is given and a height that keeps its drawable's aspect
 * ratio.
 */
public final class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = getMeasuredWidth();
            // Integer division rounds down. A drawable with no intrinsic size reports -1 and fails
            // the check above, so the ordinary measurement stands.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
    }
}
