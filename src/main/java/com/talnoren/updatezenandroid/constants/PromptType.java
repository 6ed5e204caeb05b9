package com.talnoren.updatezenandroid.constants;

/**
 * The server's key for each prompt type: the inverse of PromptsUtil.promptTypeForKey.
 */
public final class PromptType {

    private static final String[] KEYS = new String[] {null, "hide_tour_all", "hide_push_ios", "hide_swipe_ios",
            "hide_preInvite_ios", "hide_postInvite_ios", "show_message_ios", "hide_notifset1_all", "hide_notifset2_all",
            "hide_history_all", "hide_webapp_ios", "hide_report_all", "hide_trialreminder15_all", "hide_trialreminder7_all",
            "hide_trialreminder1_all", "hide_trialreminder0_all", "hide_teammembershared_all", "hide_teammemberunshared_all"};

    /**
     * Null for the unknown type (0) and for types the server keeps no key for.
     */
    public static String keyForPromptType(int promptType) {
        return promptType >= 0 && promptType < KEYS.length ? KEYS[promptType] : null;
    }

    private PromptType() {

    }
}
