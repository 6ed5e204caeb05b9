/*
 * Integer codes for whether a user acts as team lead (1) or team member (2).
 */
package com.talnoren.updatezenandroid.constants;

public final class UserMode {

    public static final int USER_MODE_TEAM_LEAD = 1;
	public static final int USER_MODE_TEAM_MEMBER = 2;
}
