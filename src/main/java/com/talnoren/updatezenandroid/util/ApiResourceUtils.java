/*
 * Maps issue decorations and avatar colors to resource ids, and builds an issue's subtitle text.
 * The color and chevron methods all check the decoration flags in the same fixed order and accept
 * a null decoration, which gets the default. The subtitle method resolves the issue's latest
 * messages through ApiObjectLookupUtils. It then fills the decoration's subtitle template, using
 * DateUtils to render the relative time.
 */
package com.talnoren.updatezenandroid.util;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserAvatarColor;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.model.IssueDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ApiResourceUtils {

    /**
     * Gray, blue and green each map to their own placeholder. Any other value, unknown ones
     * included, gets the purple placeholder.
     */
    public static int getPlaceHolderAvatarDrawableResourceIdForAvatarColor(int avatarColor) {

        switch(avatarColor) {

            case UserAvatarColor.USER_AVATAR_COLOR_GRAY:

                return R.drawable.avatar_gray;

            case UserAvatarColor.USER_AVATAR_COLOR_BLUE:

                return R.drawable.avatar_blue;

            case UserAvatarColor.USER_AVATAR_COLOR_GREEN:

                return R.drawable.avatar_green;

            default:

                return R.drawable.avatar_purple;

        }

    }

    /**
     * Only an archived decoration changes the background. A null or non-archived decoration uses
     * the widget background.
     */
    public static int getIssueBackgroundColorForDecoration(IssueDecoration decoration) {

        if (decoration != null && decoration.isArchived) {

            return R.color.light_purple;

        } else {

            return R.color.bg_widget;

        }

    }

    /**
     * Red wins over blue, blue over green, and green over archived or purple. A decoration flagged
     * both red and blue is therefore shown red. A null decoration, or one with no flag set, gets
     * the platform black.
     */
    public static int getTextColorForDecoration(IssueDecoration decoration) {

        if (decoration != null) {

            if (decoration.isRed) {

                return R.color.valencia;

            } else if (decoration.isBlue) {

                return R.color.malibu;

            } else if (decoration.isGreen) {

                return R.color.electric_green;

            } else if (decoration.isArchived || decoration.isPurple) {

                return R.color.french_lilac;

            }

        }

        return android.R.color.black;

    }

    /**
     * Uses the same order as the text color but has no green case, so a green-only decoration
     * falls through to the transparent gray line.
     */
    public static int getLineColorForDecoration(IssueDecoration decoration) {

        if (decoration != null) {

            if (decoration.isRed) {

                return R.color.valencia;

            } else if (decoration.isBlue) {

                return R.color.malibu;

            } else if (decoration.isArchived || decoration.isPurple) {

                return R.color.french_lilac;

            }

        }

        return R.color.bright_gray_transparent;

    }

    /**
     * Follows the line-color choice. Red, blue and archived-or-purple decorations get a colored
     * chevron; everything else gets the gray button background.
     */
    public static int getChevronBackgroundDrawableResourceIdForDecoration(IssueDecoration decoration) {

        if (decoration != null) {

            if (decoration.isRed) {

                return R.drawable.bg_chevron_valencia;

            } else if (decoration.isBlue) {

                return R.drawable.bg_chevron_malibu;

            } else if (decoration.isArchived || decoration.isPurple) {

                return R.drawable.bg_chevron_french_lilac;

            }

        }

        return R.drawable.bg_chevron_button_gray;

    }

    /**
     * Requires a non-null decoration and issue. The template's NAME is replaced by "You", the
     * author's first name, "Others" or "Someone". Its TS is replaced by a relative time or
     * removed.
     */
    public static String getIssueSubtitleForDecoration(IssueDecoration decoration, Issue issue) {

        String result;

        List<Message> messageList = new ArrayList<Message>();

        // Turns the issue's latest-message hash ids into Message objects, dropping any id the
        // lookup cannot resolve. The resulting list is handed to getNewestMessageOfType below.
        for (LatestMessage latestMessage : issue.latestMessages) {

            Message message = ApiObjectLookupUtils.getMessageWithHashId(latestMessage.message_hashId);

            if (message != null) {

                messageList.add(message);

            }

        }

        // A positive message type means the name and time come from a message of that type.
        // Otherwise the generic branch at the end is used.
        if (decoration.subtitleMessageType > 0) {

            // These defaults stay in place when no matching message is found.
            String displayName = "Someone";
            boolean plural = false;

            String subtitleResult = decoration.subtitle;

            Date tsDate = null;

            if (decoration.isMultiName) {

                // With exactly one matching message, this behaves like the single-name branch.
                // With several, the name becomes "Others". With none, the defaults are kept.
                List<Message> messages = ApiObjectLookupUtils.getNewestMessagesOfType(decoration.subtitleMessageType, issue);

                if (messages.size() == 1) {

                    Message message = messages.get(0);

                    User messageAuthor = ApiObjectLookupUtils.getUserWithHashId(message.author_hashId);

                    // Check if it was self who made the message
                    if (messageAuthor.firstName.equals(ApiObjectLookupUtils.getSELF_FIRST_NAME())) {

                        displayName = "You";

                    } else {

                        displayName = messageAuthor.firstName;

                    }


                    tsDate = DateUtils.dateFromISO8601DateString(message.createdAt);

                } else if (messages.size() > 1) {

                    displayName = "Others";
                    // Setting plural forces TS to be blanked later, even if a timestamp was found.
                    plural = true;

                    Message message = ApiObjectLookupUtils.getNewestMessageOfType(decoration
                            .subtitleMessageType, issue, null, null, messageList);

                    if (message != null) {

                        tsDate = DateUtils.dateFromISO8601DateString(message.createdAt);

                    }

                }

            } else {

                Message message = ApiObjectLookupUtils
                        .getNewestMessageOfType(decoration
                                .subtitleMessageType, issue, null, null, messageList);

                if (message != null) {

                    User messageAuthor = ApiObjectLookupUtils.getUserWithHashId(message.author_hashId);

                    // Check if it was self who made the message
                    if (messageAuthor.firstName.equals(ApiObjectLookupUtils.getSELF_FIRST_NAME())) {

                        displayName = "You";

                    } else {

                        displayName = messageAuthor.firstName;

                    }

                    tsDate = DateUtils.dateFromISO8601DateString(message.createdAt);

                }

            }

            if (displayName == null) {

                displayName = "Somebody";

            }

            subtitleResult = subtitleResult.replace("NAME", displayName);

            // Example: the template "NAME commented TS", with one matching message written by the
            // current user 5 minutes ago, gives "You commented 5 mins ago". With three matching
            // messages it gives "Others commented ", keeping the trailing space.
            if (tsDate != null && !plural) {

                subtitleResult = subtitleResult.replace("TS", DateUtils.createRelativeTimeStringFromDate(tsDate));

            } else {

                subtitleResult = subtitleResult.replace("TS", "");

            }

            result = subtitleResult;

        } else {

            // For a non-positive type, NAME always becomes "Someone" and TS is removed.
            result = decoration.subtitle.replace("NAME", "Someone").replace("TS", "");

        }

        return result;

    }

    private ApiResourceUtils() {

    }

}
