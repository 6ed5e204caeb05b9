/*
 * Reads and drives an activity's view tree the way a person sees it, for Robolectric screen tests.
 * describe and find both walk the window's decor view depth first: describe collects every visible
 * non-empty text, and find returns the first visible TextView whose text matches exactly, which
 * click then taps. savePicture draws the laid-out root into a bitmap and writes it as a PNG. next
 * follows the intent the activity queued and builds that activity, and type fills the inner
 * EditText of a form field.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talnoren.updatezenandroid.ui.view.FormEditText;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a screen shows a person: its title and visible texts, a picture of it, and its buttons to click.
 */
final class ScreenPrinter {

    /**
     * The result is a first line "Title: " plus the activity title, then one two-space indented
     * line per visible text, in depth-first tree order.
     */
    static String describe(Activity activity) {
        StringBuilder shown = new StringBuilder("Title: ").append(activity.getTitle()).append('\n');
        appendTexts(activity.getWindow().getDecorView(), shown);
        return shown.toString();
    }

    private static void appendTexts(View view, StringBuilder shown) {
        // A hidden or gone view ends the walk for its whole subtree, so texts under it are left
        // out even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Clicks the shown view with that text, as a person would: a list's row is tapped as the row. */
    static void click(Activity activity, int textId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
        if (view == null) {
            throw new AssertionError("no \"" + activity.getString(textId) + "\" on " + activity.getClass().getSimpleName());
        }
        // The loop runs only when the matched view has no click listener of its own. It climbs the
        // ancestors until one whose parent is an AdapterView, taps that ancestor as the list item
        // at its position and returns. If no list is found, it stops at the root.
        for (View row = view; !view.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when the view has its own listener or no list encloses it.
        view.performClick();
    }

    static View find(View view, String text) {
        // Matching is exact on the whole text, and only the view's own visibility is tested; the
        // first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // The root must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Follows the screen that the activity started, and opens it as the system would. */
    static Activity next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the following start, not this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /** Types into a form field, as a person would. */
    static void type(Activity activity, int formEditTextId, String text) {
        // The id must belong to a FormEditText, or the cast throws; the text goes into its inner
        // EditText.
        EditText editText = ((FormEditText) activity.findViewById(formEditTextId)).getEditText();
        editText.setText(text);
    }
}
