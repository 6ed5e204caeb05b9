/*
 * Static helper showing a short toast of the message with a fixed prefix; it cannot be
 * instantiated.
 */
package com.talnoren.updatezenandroid.temp;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
	
	public static void displayTodoToast(Context context, String message) {
		Toast.makeText(context, "// TODO " + message, Toast.LENGTH_SHORT).show();
	}

	private ToastUtils() { }
	
}
