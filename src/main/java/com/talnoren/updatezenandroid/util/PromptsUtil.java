/*
 * Decides whether the app should show each kind of in-app prompt. Server-supplied prompts arrive
 * as a map from string keys to Prompt objects, and promptTypeForKey maps each key to an integer
 * type. Most checks scan that map for the entry of their type and hide the prompt once its after
 * date has passed. A few types use other rules instead: whether push is enabled, the count of real
 * users and pending invitations, or a call counter stored in AppPrefs. shouldShowPrompt(int,
 * String) is the single dispatch point that routes a type to its rule.
 */
package com.talnoren.updatezenandroid.util;

import com.talnoren.updatezenandroid.http.model.Prompt;
import com.talnoren.updatezenandroid.persistence.AppPrefs;

import java.util.Date;
import java.util.Map;

public final class PromptsUtil {

    /**
     * Integer prompt types. promptTypeForKey maps the server's string keys onto these, and 0
     * stands for a key it does not recognise.
     */
    private static final int PROMPT_TYPE_TOUR = 1;
    private static final int PROMPT_TYPE_PUSH = 2;
    private static final int PROMPT_TYPE_SWIPE = 3;
    private static final int PROMPT_TYPE_PRE_INVITE = 4;
    private static final int PROMPT_TYPE_POST_INVITE = 5;
    private static final int PROMPT_TYPE_MESSAGE = 6;
    private static final int PROMPT_TYPE_NOTIF_SETTINGS_1 = 7;
    private static final int PROMPT_TYPE_NOTIF_SETTINGS_2 = 8;
    private static final int PROMPT_TYPE_HISTORY = 9;
    private static final int PROMPT_TYPE_WEB_APP = 10;
    private static final int PROMPT_TYPE_REPORT = 11;
    private static final int PROMPT_TYPE_TRIAL_REMINDER_15 = 12;
    private static final int PROMPT_TYPE_TRIAL_REMINDER_7 = 13;
    private static final int PROMPT_TYPE_TRIAL_REMINDER_1 = 14;
    private static final int PROMPT_TYPE_TRIAL_REMINDER_0 = 15;
    private static final int PROMPT_TYPE_TEAM_MEMBER_SHARED = 16;
    private static final int PROMPT_TYPE_TEAM_MEMBER_UNSHARED = 17;
    private static final int PROMPT_TYPE_TEAM_MEMBER_INVITED_SPAM_ADVISORY = 18;

    private static final int PROMPT_TYPE_UNKNOWN = 0;

    public static void sawPrompt(final int promptType) {
    }

    /**
     * Same as the two-argument form with a null custom string.
     */
    public static boolean shouldShowPrompt(final int promptType) {

        return shouldShowPrompt(promptType, null);

    }

    public static boolean shouldShowPrompt(final int promptType, final String customString) {

        boolean showPrompt = false;

        // Types with no case here, such as PROMPT_TYPE_MESSAGE, PROMPT_TYPE_UNKNOWN or any other
        // value, fall to default and return false.
        switch (promptType) {

            case PROMPT_TYPE_TOUR:
                showPrompt = showTour();
                break;

            case PROMPT_TYPE_PUSH:
                showPrompt = showPushPrompt();
                break;

            case PROMPT_TYPE_SWIPE:
                showPrompt = showSwipePrompt();
                break;

            case PROMPT_TYPE_PRE_INVITE:
                showPrompt = showPreInvitePrompt();
                break;

            case PROMPT_TYPE_POST_INVITE:
                showPrompt = showPostInvitePrompt();
                break;

            case PROMPT_TYPE_TRIAL_REMINDER_7:
            case PROMPT_TYPE_NOTIF_SETTINGS_1:
            case PROMPT_TYPE_NOTIF_SETTINGS_2:
            case PROMPT_TYPE_HISTORY:
            case PROMPT_TYPE_WEB_APP:
            case PROMPT_TYPE_REPORT:
            case PROMPT_TYPE_TRIAL_REMINDER_15:
                showPrompt = showTrialReminder7();
                break;

            case PROMPT_TYPE_TRIAL_REMINDER_1:
                showPrompt = showTrialReminder1();
                break;

            case PROMPT_TYPE_TRIAL_REMINDER_0:
                showPrompt = showTrialReminder0();
                break;

            // Both team-member types share the generic date check, which matches entries against
            // the given type rather than a fixed constant.
            case PROMPT_TYPE_TEAM_MEMBER_SHARED:
            case PROMPT_TYPE_TEAM_MEMBER_UNSHARED:
                showPrompt = shouldShowGenericServerPrompt(promptType, customString);
                break;

            case PROMPT_TYPE_TEAM_MEMBER_INVITED_SPAM_ADVISORY:
                // This one does not use server data. A stored counter shows the advisory on the
                // first call and on every third call after that, as traced in the counter helper
                // below.
                showPrompt = shouldShowPrompt("PROMPT_TYPE_TeamMemberInvitedSpamAdvisory", 3);
                break;

            default:
                break;

        }

        return showPrompt;

    }

    /**
     * The whole key must match exactly and with the same case. Each type has one key, and any
     * other string, even one with extra whitespace, gives PROMPT_TYPE_UNKNOWN. key must not be
     * null, since equals is called on it. show_message_ios still maps to a type here even though
     * the dispatch switch has no case for it.
     */
    public static int promptTypeForKey(final String key) {

        if (key.equals("hide_tour_all")) {
            return PROMPT_TYPE_TOUR;
        }

        if (key.equals("hide_push_ios")) {
            return PROMPT_TYPE_PUSH;
        }

        if (key.equals("hide_swipe_ios")) {
            return PROMPT_TYPE_SWIPE;
        }

        if (key.equals("hide_preInvite_ios")) {
            return PROMPT_TYPE_PRE_INVITE;
        }

        if (key.equals("hide_postInvite_ios")) {
            return PROMPT_TYPE_POST_INVITE;
        }

        if (key.equals("show_message_ios")) {
            return PROMPT_TYPE_MESSAGE;
        }

        if (key.equals("hide_notifset1_all")) {
            return PROMPT_TYPE_NOTIF_SETTINGS_1;
        }

        if (key.equals("hide_notifset2_all")) {
            return PROMPT_TYPE_NOTIF_SETTINGS_2;
        }

        if (key.equals("hide_history_all")) {
            return PROMPT_TYPE_HISTORY;
        }

        if (key.equals("hide_webapp_ios")) {
            return PROMPT_TYPE_WEB_APP;
        }

        if (key.equals("hide_report_all")) {
            return PROMPT_TYPE_REPORT;
        }

        if (key.equals("hide_trialreminder15_all")) {
            return PROMPT_TYPE_TRIAL_REMINDER_15;
        }

        if (key.equals("hide_trialreminder7_all")) {
            return PROMPT_TYPE_TRIAL_REMINDER_7;
        }

        if (key.equals("hide_trialreminder1_all")) {
            return PROMPT_TYPE_TRIAL_REMINDER_1;
        }

        if (key.equals("hide_trialreminder0_all")) {
            return PROMPT_TYPE_TRIAL_REMINDER_0;
        }

        if (key.equals("hide_teammembershared_all")) {
            return PROMPT_TYPE_TEAM_MEMBER_SHARED;
        }

        if (key.equals("hide_teammemberunshared_all")) {
            return PROMPT_TYPE_TEAM_MEMBER_UNSHARED;
        }

        // No key maps to PROMPT_TYPE_TEAM_MEMBER_INVITED_SPAM_ADVISORY; that type is decided only
        // by its local counter.
        return PROMPT_TYPE_UNKNOWN;

    }

    /************************************************************************************************************************
     *
     * Private Methods
     *
     ************************************************************************************************************************/

    private static boolean showTour() {

        // Shows the tour unless the server's tour entry has an after date earlier than now, and
        // gives true when there is no prompt map or no tour key in it. Map keys are unique and
        // each type has a single key, so at most one entry can match. For example, an after date
        // one minute in the past hides the tour, while one equal to the current millisecond or
        // later still shows it.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == PROMPT_TYPE_TOUR) {

                    // after is parsed as an ISO 8601 string and compared in epoch milliseconds
                    // with the device clock, so a wrong device clock shifts when the prompt
                    // disappears.
                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        return true;

    }

    private static boolean showTrialReminder1() {

        // The same date rule as the tour check, applied to the trial-reminder-1 entry.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == PROMPT_TYPE_TRIAL_REMINDER_1) {

                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        return true;

    }

    private static boolean showTrialReminder0() {

        // The same date rule, applied to the trial-reminder-0 entry.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == PROMPT_TYPE_TRIAL_REMINDER_0) {

                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        return true;

    }

    private static boolean showTrialReminder7() {

        // The same date rule for the trial-reminder-7 entry. The dispatch switch routes several
        // other types here as well.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == PROMPT_TYPE_TRIAL_REMINDER_7) {

                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        return true;

    }
    private static boolean showSwipePrompt() {

        // The same date rule, applied to the swipe entry.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == PROMPT_TYPE_SWIPE) {

                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        return true;

    }

    private static boolean showPushPrompt() {

        // Depends only on DeviceUtils.isPushEnabled; no server data is consulted.
        return DeviceUtils.isPushEnabled();

    }

    private static boolean showPreInvitePrompt() {

        // Both conditions must allow it: the pre-invite entry's after date must not have passed,
        // and then the user count check below must find zero.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == PROMPT_TYPE_PRE_INVITE) {

                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        //must have no real users or pending invitations
        return ApiObjectLookupUtils.getNumberOfRealUsersAndPendingInvitations() == 0;

    }

    /**
     * Unlike the pre-invite check, no server date is consulted; only the count of real users and
     * pending invitations decides.
     */
    private static boolean showPostInvitePrompt() {

        //must have no real users or pending invitations
        return ApiObjectLookupUtils.getNumberOfRealUsersAndPendingInvitations() == 0;

    }

    /**
     * The same date rule as the other checks, but matched against promptType.
     */
    private static boolean shouldShowGenericServerPrompt(final int promptType, final String customString) {

        // Reached from the dispatch switch with PROMPT_TYPE_TEAM_MEMBER_SHARED or
        // PROMPT_TYPE_TEAM_MEMBER_UNSHARED.
        if (ApiObjectLookupUtils.getPROMPTS() != null) {

            Map<String, Prompt> prompts = ApiObjectLookupUtils.getPROMPTS();

            for (Map.Entry<String, Prompt> promptEntry : prompts.entrySet()) {

                if (promptTypeForKey(promptEntry.getKey()) == promptType) {

                    Date promptDate = DateUtils.dateFromISO8601DateString(promptEntry.getValue().after);

                    if (promptDate.getTime() < System.currentTimeMillis()) {

                        return false;

                    }

                }

            }

        }

        return true;

    }

    /**
     * A counter throttle kept in AppPrefs under counterKey. The stored value starts at 0, is reset
     * to 0 once it reaches showEvery, and is incremented and saved on every call. With showEvery
     * 3, calls see 0, 1, 2, then 3 which resets to 0, then 1 and so on, so the result is true on
     * the 1st, 4th and 7th calls and false otherwise.
     */
    private static boolean shouldShowPrompt(final String counterKey, final int showEvery) {

        boolean shouldShow = false;

        int counter = AppPrefs.getInstance().getInt(counterKey, 0);

        if (counter == showEvery) {
            counter = 0;
        }

        if (counter == 0) {
            shouldShow = true;
        }

        // Saved even when the result is false, so every call moves the cycle forward.
        AppPrefs.getInstance().set(counterKey, ++counter);

        return shouldShow;

    }


    private static boolean isServerPrompt(final int promptType) {
        boolean isServer = false;

        switch (promptType) {
            case PROMPT_TYPE_TOUR:
            case PROMPT_TYPE_SWIPE:
            case PROMPT_TYPE_PRE_INVITE:
            case PROMPT_TYPE_MESSAGE:
            case PROMPT_TYPE_TRIAL_REMINDER_7:
            case PROMPT_TYPE_TRIAL_REMINDER_15:
            case PROMPT_TYPE_TRIAL_REMINDER_1:
            case PROMPT_TYPE_TRIAL_REMINDER_0:
            case PROMPT_TYPE_HISTORY:
            case PROMPT_TYPE_NOTIF_SETTINGS_1:
            case PROMPT_TYPE_NOTIF_SETTINGS_2:
            case PROMPT_TYPE_REPORT:
            case PROMPT_TYPE_TEAM_MEMBER_SHARED:
            case PROMPT_TYPE_TEAM_MEMBER_UNSHARED:
            case PROMPT_TYPE_WEB_APP:
                isServer = true;
        }

        return isServer;
    }

    private PromptsUtil() {}
}
