/*
 * Shows and dismisses a full-screen progress dialog that the user cannot cancel and that keeps the
 * screen on. One static dialog is reused: showProgressDialog builds a new one only when none is
 * showing, and isShowingDialog reports on that same instance. safeDismissProgressDialog dismisses
 * whatever dialog it is given, and skips it when the owning activity is finishing or destroyed.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.talnoren.updatezenandroid.R;

public final class ProgressSpinnerUtils {
    /**
     * The last dialog created, shared by showProgressDialog and isShowingDialog.
     */
    private static ProgressDialog dialog = null;

    public static ProgressDialog showProgressDialog(Activity context, boolean dim, boolean showSpinner) {
        // While a dialog is already showing it is returned unchanged, so the dim and showSpinner
        // arguments of this call are ignored.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(context, R.style.TransparentProgressDialog);
            dialog.setCancelable(false);

            if (dim) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // A dimAmount of 0.5 darkens the content behind the dialog halfway.
                lp.dimAmount = 0.5f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setAttributes(lp);
            }

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            dialog.show();

            // Content is set after show() because the dialog builds its own layout when first
            // shown. Setting it afterwards replaces that layout with either a bare ProgressBar or
            // an empty transparent view.
            if (showSpinner) {
                dialog.setContentView(new ProgressBar(context), new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));
            } else {
                View spinnerView = new View(context);
                spinnerView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                dialog.setContentView(spinnerView, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT));
            }
        }

        return dialog;
    }

    public static void safeDismissProgressDialog(ProgressDialog progressDialog) {

        if (progressDialog == null) {
            return;
        }

        Activity activity = ActivityUtils.scanForActivity(progressDialog.getContext());

        // isDestroyed exists only from API 17, hence the version guard. Earlier versions rely on
        // the isFinishing check alone.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            // always skip dismiss request if activity has been destroyed
            return;
        }

        // even if activity not destroyed, we should still check if the dialog still showing
        if (progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

    }

    private ProgressSpinnerUtils() {}

    public static boolean isShowingDialog() {

        return (dialog != null) ? dialog.isShowing() : false;

    }
}
