/*
 * Wraps the platform date picker so a picked date or a clear request goes to one callback instead
 * of the standard listener. This dialog handles its own button presses: positive reports the
 * picker's date, negative cancels, and the optional neutral button asks to clear.
 */
package com.talnoren.updatezenandroid.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talnoren.updatezenandroid.R;

/**
 * Date picker dialog that can show an extra button for clearing the date.
 */
public final class DatePickerDialogWithClearButton extends DatePickerDialog {

	public static interface DatePickerDialogWithClearButtonCallback {
		void onDateSet(int year, int month, int day);
		void onClear();
	}

	private final DatePickerDialogWithClearButtonCallback _callback;

	public DatePickerDialogWithClearButton(final Context context, final int year, final int monthOfYear,
			final int dayOfMonth, final boolean includeClearButton, final DatePickerDialogWithClearButtonCallback callback) {
		super(context, null, year, monthOfYear, dayOfMonth);
		_callback = callback;
		if (includeClearButton) {
			// Passing this dialog as the listener routes the neutral press into onClick below.
			setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.dialog_clear_due_date_button), this);
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if (_callback != null) {
				// The month comes straight from DatePicker, so it is zero-based (January is 0).
				_callback.onDateSet(getDatePicker().getYear(), getDatePicker().getMonth(),
						getDatePicker().getDayOfMonth());
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			cancel();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			if (_callback != null) {
				_callback.onClear();
			}
			break;
		default:
			break;
		}
	}
}
