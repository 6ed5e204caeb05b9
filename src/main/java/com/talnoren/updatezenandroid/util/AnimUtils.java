/*
 * Runs short alpha pulses on views. Each pulse fades a view in from 0 to 1, holds it, then fades
 * it back to 0, so the view ends fully transparent. All timings come from integer resources. The
 * text-view variant sets the message before pulsing. The arrow variant runs two pulses in parallel
 * and reports to a listener the caller supplies.
 */
package com.talnoren.updatezenandroid.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;

public final class AnimUtils {

    public static void fadeInAndOutFormInvalidTextViewWithMessage(TextView textView, String message) {

        // The text is set before the animation starts, so the message is already in place as the
        // view becomes visible.
        textView.setText(message);

        AnimatorSet resultSet = createFadeInFadeOutAnimatorSet(textView,
                R.integer.fade_in_form_invalid_textview_duration,
                R.integer.fade_out_form_invalid_textview_start_delay,
                R.integer.fade_out_form_invalid_textview_duration);

        resultSet.start();

    }

    public static void flashArrows(View leftArrow, View rightArrow, Animator.AnimatorListener animatorListener) {

        AnimatorSet fadeInFadeOutLeftArrow = createFadeInFadeOutAnimatorSet(leftArrow,
                R.integer.fade_in_arrow_duration,
                R.integer.fade_out_arrow_start_delay,
                R.integer.fade_out_arrow_duration);

        AnimatorSet fadeInFadeOutRightArrow = createFadeInFadeOutAnimatorSet(rightArrow,
                R.integer.fade_in_arrow_duration,
                R.integer.fade_out_arrow_start_delay,
                R.integer.fade_out_arrow_duration);

        AnimatorSet resultSet = new AnimatorSet();
        // Both pulses start at the same moment. The listener sits on the combined set, so its end
        // callback fires only once both arrows have faded out.
        resultSet.playTogether(fadeInFadeOutLeftArrow, fadeInFadeOutRightArrow);
        resultSet.addListener(animatorListener);
        resultSet.start();

    }

    private static AnimatorSet createFadeInFadeOutAnimatorSet(View view,
                                                              int fadeInDurationIntResId,
                                                              int fadeOutStartDelayIntResId,
                                                              int fadeOutDurationIntResId) {

        // The alpha property is animated by name through ObjectAnimator. The fade-in accelerates,
        // so it starts slowly; the fade-out below decelerates, so it ends slowly.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(view.getResources().getInteger(fadeInDurationIntResId));

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        // Because the two animators play sequentially, this delay counts from the end of the
        // fade-in. It is the time the view stays fully opaque.
        fadeOut.setStartDelay(view.getResources().getInteger(fadeOutStartDelayIntResId));
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(view.getResources().getInteger(fadeOutDurationIntResId));

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playSequentially(fadeIn, fadeOut);

        return resultSet;

    }

    private AnimUtils() {

    }

}
