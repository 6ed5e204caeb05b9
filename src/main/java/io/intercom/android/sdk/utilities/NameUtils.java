/*
 * Builds short display strings from names: a conversation title from a list of admin names, and
 * one- or two-letter initials from a display name. The empty-list text and the "other(s)" suffixes
 * come from string resources looked up through the given Context.
 */
package io.intercom.android.sdk.utilities;

import android.content.Context;
import android.text.TextUtils;

import io.intercom.android.sdk.R;

import java.util.List;

public class NameUtils {

    /**
     * Shows only the first admin's first word plus a count of the rest. For example, ["Ann Lee",
     * "Bo", "Cy"] gives "Ann & 2" followed by the others string, and ["Ann Lee", "Bo"] gives "Ann"
     * followed by the other string, with no count.
     */
    public static String getFormattedAdmins(List<String> adminNames, Context context) {
        String formattedAdminNames;
        int numAdmins = adminNames.size();
        if (numAdmins == 0) {
            formattedAdminNames = context.getResources().getString(R.string.intercomsdk_new_conversation_title);
        } else {
            formattedAdminNames = adminNames.get(0).trim();
            // The name is trimmed before the cut at the first space, so a one-word name is kept
            // whole.
            if (formattedAdminNames.indexOf(' ') != -1) {
                formattedAdminNames = formattedAdminNames.substring(0, formattedAdminNames.indexOf(" "));
            }
            if (numAdmins > 2) {
                formattedAdminNames += " & " + (numAdmins - 1) + context.getResources().getString(R.string.intercomsdk_others);
            } else if (numAdmins == 2) {
                formattedAdminNames += context.getResources().getString(R.string.intercomsdk_other);
            } else if (numAdmins != 1) {
                formattedAdminNames = context.getResources().getString(R.string.intercomsdk_new_conversation_title);
            }
        }
        return formattedAdminNames;
    }

    /**
     * Takes the first letter of the first and last space-separated words, so "Ann Marie Lee" gives
     * "AL". Spaces around the name are ignored; a null, empty or blank name gives "".
     */
    public static String getInitials(String displayName) {
        String initials = "";
        if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(displayName.trim())) {
            // Trimming first means the first and last words are never empty, while repeated inner
            // spaces only produce empty middle words, which are never read.
            String[] words = displayName.trim().split(" ");
            if (words.length > 1) {
                initials = String.valueOf(words[0].charAt(0))
                        + String.valueOf(words[(words.length - 1)].charAt(0));
            } else {
                initials = String.valueOf(words[0].charAt(0));
            }
        }
        return initials;
    }

}
