/*
 * Small view helpers: trimmed text from an input field, showing and hiding the soft keyboard,
 * forcing focus onto any view, dp-to-pixel conversion and a flat list of a view's descendants.
 */
package com.talnoren.updatezenandroid.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public final class ViewUtils {

    /**
     * Never null: an empty field gives "".
     */
    public static String getTrimmedString(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void hideKeyboardForView(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes the view focusable first, so views such as an ImageView can take the focus too.
     */
    public static void requestFocusForView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static void showKeyboardForEditText(Context context, EditText editText) {
        // Focus is requested first because the keyboard is shown for the focused field;
        // SHOW_IMPLICIT is only a request that the system may decline.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension yields a float and the cast truncates it: at density 1.5, 10 dp gives 15
        // px, while 3 dp gives 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Every descendant of the view, at any depth, the view itself left out.
     */
    public static List<View> getAllChildrenInView(View view) {
        List<View> children = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                children.add(child);
                // Each child is added before its own descendants, giving depth-first pre-order: a
                // group holding B (which holds C) and then D yields [B, C, D]; a view that is not
                // a ViewGroup yields an empty list.
                children.addAll(getAllChildrenInView(child));
            }
        }
        return children;
    }

    private ViewUtils() {

    }
}
