/*
 * Integer codes for user avatar colors, numbered without gaps from 0 (gray) to 3 (purple).
 */
package com.talnoren.updatezenandroid.constants;

public final class UserAvatarColor {

    public static final int USER_AVATAR_COLOR_GRAY = 0;
	public static final int USER_AVATAR_COLOR_BLUE = 1;
	public static final int USER_AVATAR_COLOR_GREEN = 2;
	public static final int USER_AVATAR_COLOR_PURPLE = 3;
}
