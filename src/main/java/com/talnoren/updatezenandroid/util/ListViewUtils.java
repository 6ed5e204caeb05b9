package com.talnoren.updatezenandroid.util;

import android.content.Context;

public final class ListViewUtils {

    /**
     * Swipe menu widths are given in dp and converted to pixels for the screen density.
     */
    public static int dp2px(Context context, int dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    private ListViewUtils() {

    }
}
