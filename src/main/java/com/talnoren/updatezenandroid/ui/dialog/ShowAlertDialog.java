/*
 * Static helpers that build alert dialogs through ShowDialog's factory methods and show them only
 * when the activity is not finishing. Each helper casts the context to Activity, so callers must
 * pass an Activity; any other context throws ClassCastException. The overloads differ in whether
 * title and message are string resource ids or plain strings. Two presets fill in fixed texts for
 * the subscription and version alerts.
 */
package com.talnoren.updatezenandroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talnoren.updatezenandroid.R;

public final class ShowAlertDialog extends ShowDialog {

	public static void showAlertDialogWithEmailInput(final Context context, final DialogEditTextHolder holderToReturn, final String currentEmail,
			final int title, final int positiveActionButton, final DialogInterface.OnClickListener positiveActionOnClickListener,
			final int negativeActionButton, final DialogInterface.OnClickListener negativeActionOnClickListener) {
		final DialogEditTextHolder dialogEditTextHolder = createAlertDialogWithEmailInput(context, currentEmail, title,
				positiveActionButton, positiveActionOnClickListener, negativeActionButton, negativeActionOnClickListener);
		// The dialog is always built; only showing it is skipped when the activity is finishing.
		if (!((Activity) context).isFinishing()) {
			dialogEditTextHolder.dialog.show();
		}
		// The EditText is copied into the caller's holder even when the dialog was not shown, so
		// holderToReturn must be non-null. The caller reads input from that holder.
		holderToReturn.input = dialogEditTextHolder.input;
	}

	public static void showAlertDialog(final Context context, final int title, final int message, final int positiveActionButton,
			final DialogInterface.OnClickListener positiveActionOnClickListener, final int negativeActionButton,
			final DialogInterface.OnClickListener negativeActionOnClickListener) {
		final Dialog dialog = createAlertDialog(context, title, message, positiveActionButton, positiveActionOnClickListener, 
				negativeActionButton, negativeActionOnClickListener);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * The title is a resource id and the message a plain String; the matching createAlertDialog
	 * overload sets each one.
	 */
	public static void showAlertDialog(final Context context, final int title, final String message, final int positiveActionButton,
			final DialogInterface.OnClickListener positiveActionOnClickListener, final int negativeActionButton,
			final DialogInterface.OnClickListener negativeActionOnClickListener) {
		final Dialog dialog = createAlertDialog(context, title, message, positiveActionButton, positiveActionOnClickListener,
				negativeActionButton, negativeActionOnClickListener);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Both title and message are plain Strings here.
	 */
	public static void showAlertDialog(final Context context, final String title, final String message, final int positiveActionButton,
			final DialogInterface.OnClickListener positiveActionOnClickListener, final int negativeActionButton,
			final DialogInterface.OnClickListener negativeActionOnClickListener) {
		final Dialog dialog = createAlertDialog(context, title, message, positiveActionButton, positiveActionOnClickListener,
				negativeActionButton, negativeActionOnClickListener);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	public static void showSubscriptionAlertDialog(final Context context, final DialogInterface.OnClickListener positiveActionOnClickListener,
			final DialogInterface.OnClickListener negativeActionOnClickListener) {
		final Dialog dialog = createAlertDialog(context, R.string.subscription_alert_title, R.string.subscription_alert_message, 
				R.string.option_subscribe_now, positiveActionOnClickListener, R.string.option_subscribe_now_close, negativeActionOnClickListener);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	public static void showVersionAlertDialog(final Context context, final DialogInterface.OnClickListener positiveActionOnClickListener) {
		final Dialog dialog = createAlertDialog(context, R.string.version_alert_title, R.string.version_alert_message, 
				R.string.option_ok, positiveActionOnClickListener, -1, null);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}
}
