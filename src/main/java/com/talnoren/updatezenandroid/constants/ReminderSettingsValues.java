package com.talnoren.updatezenandroid.constants;

/**
 * The hours of the day at which a team's reminders can be sent.
 */
public final class ReminderSettingsValues {

    public static final int[] TIME_OPTIONS = new int[] {9, 12, 17};

    private ReminderSettingsValues() {

    }
}
