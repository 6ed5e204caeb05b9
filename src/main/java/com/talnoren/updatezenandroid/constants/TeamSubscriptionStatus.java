/*
 * Integer codes for a team's subscription state, from 1 (none) through trial, subscribed and
 * ending states to 6 (ended); none of them is 0.
 */
package com.talnoren.updatezenandroid.constants;

public final class TeamSubscriptionStatus {

    public static final int TEAM_SUBSCRIPTION_STATUS_NONE = 1;
	public static final int TEAM_SUBSCRIPTION_STATUS_TRIAL = 2;
	public static final int TEAM_SUBSCRIPTION_STATUS_TRIAL_ENDED = 3;
	public static final int TEAM_SUBSCRIPTION_STATUS_SUBSCRIBED = 4;
	public static final int TEAM_SUBSCRIPTION_STATUS_WILL_END = 5;
    public static final int TEAM_SUBSCRIPTION_STATUS_ENDED = 6;
}
