/*
 * Shows the app's circle-style message dialogs and routes server error codes to the matching
 * alert. Every public method casts the context to Activity, so callers must pass one. Each does
 * nothing for a null context or a finishing Activity. Error-code variants send read-only and
 * unsupported-version errors to ShowAlertDialog, and everything else to
 * showCircleDialogWithMessage. That method builds the dialog and, for the failure layout, also
 * sends the message to the server via a LogErrRequest. The success dialog closes itself after a
 * delay; the others close when their container is tapped.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.request.LogErrRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.ui.activity.AccountManagementActivity;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;

public final class DialogUtils {

    /**
     * Uses the out-of-sync layout. Because it is not the failure layout, no error log is sent.
     */
    public static void showCircleOutOfSyncDialogWithMessage(final Context context, final String message) {

        if (context != null && !((Activity) context).isFinishing()) {

            showCircleDialogWithMessage(context,
                    message,
                    R.layout.dialog_circle_out_of_sync,
                    R.id.dialog_circle_out_of_sync_textview,
                    R.id.dialog_circle_out_of_sync_container);

        }

    }

    /**
     * In this variant, a read-only-team error shows team leads a subscription prompt. Its button
     * logs an analytics event and opens account management. Other users get a plain alert that
     * shows the server message.
     */
    public static void showCircleFailureDialogWithMessage(final Context context, int uzErrorCodeInt, final String message, boolean isTeamLead) {

        if (context != null && !((Activity) context).isFinishing()) {

            ErrorCode uzErrorCode = ErrorCode.fromInt(uzErrorCodeInt);
            switch (uzErrorCode) {

                case UZ_ERROR_CODE_TEAM_READ_ONLY:

                    if (isTeamLead) {

                        ShowAlertDialog.showSubscriptionAlertDialog(context,
                                new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                UZAnalyticsLogger.logEventWithName(context, "clicked_subscribe_on_prompt");
                                context.startActivity(new Intent(context, AccountManagementActivity.class));

                            }

                        }, null);

                    } else {

                        ShowAlertDialog.showAlertDialog(context,
                                R.string.subscription_alert_title,
                                message,
                                R.string.option_subscribe_expire_ok,
                                null,
                                -1,
                                null);

                    }

                    break;

                case UZ_ERROR_CODE_CLIENT_VERSION_NOT_SUPPORTED:

                    // An unsupported client version gets a dialog whose button sends an
                    // ACTION_VIEW intent for the app's store listing, instead of the circle
                    // dialog.
                    ShowAlertDialog.showVersionAlertDialog(context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talnoren.updatezenandroid"));
                            context.startActivity(intent);

                        }

                    });

                    break;

                default:

                    // Any other code uses the circle failure dialog, which also logs the message
                    // to the server.
                    showCircleDialogWithMessage(context, message, R.layout.dialog_circle_failure,
                            R.id.dialog_circle_failure_message_textview,
                            R.id.dialog_circle_failure_container);

                    break;

            }

        }

    }

    /**
     * Same routing as above but with no read-only case, so a read-only error code falls through to
     * the circle failure dialog.
     */
    public static void showCircleFailureDialogWithMessage(final Context context, int uzErrorCodeInt, final String message) {

        if (context != null && !((Activity) context).isFinishing()) {

            ErrorCode uzErrorCode = ErrorCode.fromInt(uzErrorCodeInt);
            switch (uzErrorCode) {

                case UZ_ERROR_CODE_CLIENT_VERSION_NOT_SUPPORTED:

                    ShowAlertDialog.showVersionAlertDialog(context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talnoren.updatezenandroid"));
                            context.startActivity(intent);

                        }

                    });

                    break;

                default:

                    showCircleDialogWithMessage(context, message, R.layout.dialog_circle_failure,
                            R.id.dialog_circle_failure_message_textview,
                            R.id.dialog_circle_failure_container);

                    break;

            }

        }

    }

    /**
     * Always shows the circle failure dialog, whatever the cause.
     */
    public static void showCircleFailureDialogWithMessage(final Context context, final String message) {

        if (context != null && !((Activity) context).isFinishing()) {

            showCircleDialogWithMessage(context,
                    message,
                    R.layout.dialog_circle_failure,
                    R.id.dialog_circle_failure_message_textview,
                    R.id.dialog_circle_failure_container);

        }

    }

    public static void showCircleSuccessDialogWithMessage(final Context context, final String message) {

        if (context != null && !((Activity) context).isFinishing()) {

            // The returned dialog is kept so the delayed task below can close it.
            final Dialog dialog = showCircleDialogWithMessage(context,
                    message,
                    R.layout.dialog_circle_success,
                    R.id.dialog_circle_success_message_textview,
                    R.id.dialog_circle_success_container);

            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one. After 3000 ms the dialog is dismissed, unless the user already
            // tapped it away or the Activity is finishing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (!((Activity) context).isFinishing()) {

                        if (dialog != null && dialog.isShowing()) {

                            dialog.dismiss();

                        }

                    }

                }

            }, 3000);

        }

    }

    /**
     * Returns null only for a null context. If the Activity is finishing, the dialog is built but
     * not shown, and is still returned.
     */
    private static Dialog showCircleDialogWithMessage(final Context context,
                                                      final String message,
                                                      int dialogLayoutResId,
                                                      int messageResId,
                                                      int containerResId) {

        Dialog dialog = null;

        if (context != null) {

            // Log message if failure
            if (dialogLayoutResId == R.layout.dialog_circle_failure) {

                // Any exception while creating or starting the log task is swallowed, so the
                // dialog still appears. The controller callbacks are empty, so the server's answer
                // is ignored.
                try {

                    new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>((Activity) context,
                            false,
                            false,
                            false) {

                        @Override
                        protected void onSuccess(BaseResponse response) {

                        }

                        @Override
                        protected void onFailure(BaseResponse response) {

                        }

                    }, new LogErrRequest(2001, message)).execute();

                } catch (Exception ignored) {

                }

            }

            dialog = new Dialog(context, R.style.CircleDialog);
            // Back cannot close the dialog. The container tap below is the only user action that
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setContentView(dialogLayoutResId);
            ((TextView) dialog.findViewById(messageResId)).setText(message);

            // dialog is reassigned in this method, so the anonymous listener needs this final copy
            // to capture it.
            final Dialog finalDialog = dialog;

            dialog.findViewById(containerResId).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finalDialog.dismiss();

                }

            });

            // Showing a dialog for a finishing Activity is skipped.
            if (!((Activity) context).isFinishing()) {

                dialog.show();

            }

        }

        return dialog;

    }

    private DialogUtils() {

    }

}
