/*
 * Dialog button handler that only closes the dialog, whichever button was pressed.
 */
package com.talnoren.updatezenandroid.listener;

import android.content.DialogInterface;

public final class DefaultActionOnClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	
}
