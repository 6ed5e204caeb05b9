/*
 * Single-method callback that reports a boolean visibility change to its implementer.
 */
package com.talnoren.updatezenandroid.listener;

public interface OnKeyboardVisibilityListener {
	
	public void onVisibilityChanged(boolean visible);
	
}
