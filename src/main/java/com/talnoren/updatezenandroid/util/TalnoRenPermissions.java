/*
 * Decides whether a user may post a message of a given numeric type on an issue. The public entry
 * point resolves the issue's latest-message hash ids into Message objects, then picks the
 * team-lead or team-member rule table depending on ApiObjectLookupUtils.isTeamLead. Each table is
 * an if/else chain on the type. The chain starts from true, and a branch can only clear it or set
 * it from a predicate. Types missing from the chain are refused. The private predicates combine
 * ApiObjectLookupUtils.hasMessageOfType queries over that one resolved list, and no state is kept
 * between calls.
 */
package com.talnoren.updatezenandroid.util;

import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;

import java.util.ArrayList;
import java.util.List;

public final class TalnoRenPermissions {
    /**
     * Helper method which determines whether the current user can make a
     * particular message on a particular issue
     * 
     * @param messageType
     *            The type of message to check for
     * @param issue
     *            The issue to check
     * @param user
     *            The current user
     * @return Whether the current user can make this particular message on the
     *         given issue
     */
    static public boolean doesUserHavePermissionTo(int messageType, Issue issue, User user) {
        // issue.latestMessages must be non-null because it is iterated directly. A hash id that
        // matches no message is dropped, so the rules see only messages that resolve, and an empty
        // history yields an empty list.
        List<Message> messageList = new ArrayList<Message>();
        for (LatestMessage latestMessage : issue.latestMessages) {
            Message foundMessage = ApiObjectLookupUtils.getMessageWithHashId(latestMessage.message_hashId);
            if (foundMessage != null) {
                messageList.add(foundMessage);
            }
        }

        // The list is built once and passed to every predicate in the chosen table, so all checks
        // in one call judge the same snapshot.
        return ApiObjectLookupUtils.isTeamLead(issue, user) ? doesTeamLeadHavePermissionTo(messageType, issue, user, messageList) : doesTeamMemberHavePermissionTo(
                messageType, issue, user, messageList);
    }

    /**
     * The rule table for team leads. Type 10 and type 14 are refused only on an archived issue.
     */
    static public boolean doesTeamLeadHavePermissionTo(int messageType, Issue issue, User user, List<Message> messageList) {
        boolean permission = true;
        if (messageType == 10) {
            if (isArchived(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 3) {
            // Type 3 and type 2 split on isNewUpdateTl. On an issue that is neither archived nor
            // archive-requested, exactly one of them is allowed: type 2 when isNewUpdateTl holds,
            // type 3 when it does not.
            if (isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList) || isNewUpdateTl(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 2) {
            if (isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList) || !isNewUpdateTl(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 4) {
            // Type 4 also needs at least one of three messages. It can be a type 1 from anyone,
            // since both user slots are null. It can also be a type 12 or type 13 with the current
            // user in the third slot.
            if (isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList) || (!ApiObjectLookupUtils.hasMessageOfType(1, issue,
                    null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList) && !ApiObjectLookupUtils
                            .hasMessageOfType(13, issue, user, null, messageList))) {
                permission = false;
            }
        } else if (messageType == 14) {
            if (isArchived(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 5) {
            // Type 5 also needs a pending comment or a pending acknowledge for this user. It is
            // refused while the issue is suggested.
            if (isSuggestedForTL(issue, user, messageList) || isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList)
                    || (!isNewComment(issue, user, messageList) && !isNewAcknowledge(issue, user, messageList))) {
                permission = false;
            }
        } else if (messageType == 7) {
            if (isSuggestedForTL(issue, user, messageList) || isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 8) {
            // Type 8 ignores the archived state and is granted exactly when isArchiveRequested
            // holds.
            permission = isArchiveRequested(issue, user, messageList);
        } else if (messageType == 12) {
            // Type 12 is allowed only on an archived issue and only once per issue. A type 12 from
            // anyone blocks another one.
            if (!isArchived(issue, user, messageList) || ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)) {
                permission = false;
            }
        } else if (messageType == 13) {
            permission = isUnarchiveRequested(issue, user, messageList);
        } else if (messageType == 101) {
            permission = isSuggestedForTL(issue, user, messageList);
        } else if (messageType == 103) {
            // Type 103 is allowed once per issue while the issue counts as suggested.
            if (!isSuggestedForTL(issue, user, messageList) || ApiObjectLookupUtils.hasMessageOfType(103, issue, null, null, messageList)) {
                permission = false;
            }
        } else {
            permission = false;
        }

        return permission;
    }

    /**
     * The rule table for team members. It uses isSuggestedForTM and isNewUpdateTm, and it offers
     * types 1, 16 and 102 where the lead table offers 2, 3, 4, 101 and 103.
     */
    static public boolean doesTeamMemberHavePermissionTo(int messageType, Issue issue, User user, List<Message> messageList) {
        boolean permission = true;
        if (messageType == 10) {
            if (isArchived(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 1) {
            if (isSuggestedForTM(issue, user, messageList) || isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 16) {
            if (isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList) || !isNewUpdateTm(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 5) {
            if (isSuggestedForTM(issue, user, messageList) || isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList)
                    || (!isNewComment(issue, user, messageList) && !isNewAcknowledge(issue, user, messageList))) {
                permission = false;
            }
        } else if (messageType == 14) {
            if (isArchived(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 7) {
            if (isSuggestedForTM(issue, user, messageList) || isArchived(issue, user, messageList) || isArchiveRequested(issue, user, messageList)) {
                permission = false;
            }
        } else if (messageType == 8) {
            permission = isArchiveRequested(issue, user, messageList);
        } else if (messageType == 12) {
            if (!isArchived(issue, user, messageList) || ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)) {
                permission = false;
            }
        } else if (messageType == 13) {
            permission = isUnarchiveRequested(issue, user, messageList);
        } else if (messageType == 102) {
            // Unlike types 1, 5 and 7, type 102 does not check isArchiveRequested, only the
            // suggested and archived states.
            if (!isSuggestedForTM(issue, user, messageList) || isArchived(issue, user, messageList)) {
                permission = false;
            }
        } else {
            permission = false;
        }

        return permission;
    }

    /**
     * Any type 103 marks the issue archived whoever sent it. Types 7 and 8 count only when they
     * match the current user in the third slot.
     */
    static private boolean isArchived(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasMessageOfType(7, issue, currentUser, null, messages)
                || ApiObjectLookupUtils.hasMessageOfType(8, issue, currentUser, null, messages)
                || ApiObjectLookupUtils.hasMessageOfType(103, issue, null, null, messages);
    }

    /**
     * Both queries pass null users, so the result is issue-wide and does not depend on
     * currentUser. Any type 11 or type 102 on the issue makes it false.
     */
    static private boolean isSuggestedForTL(Issue issue, User currentUser, List<Message> messages) {
        return !ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messages);
    }

    /**
     * Same as the team-lead check but scoped to currentUser in the third slot. Another user's type
     * 11 does not clear it.
     */
    static private boolean isSuggestedForTM(Issue issue, User currentUser, List<Message> messages) {
        return !ApiObjectLookupUtils.hasMessageOfType(11, issue, currentUser, null, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, currentUser, null, messages);
    }

    /**
     * True when a type 7 matches the user in the fourth slot and no type 8 matches the user in the
     * third slot. Once such a type 8 appears, it turns false.
     */
    static private boolean isArchiveRequested(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasMessageOfType(7, issue, null, currentUser, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(8, issue, currentUser, null, messages);
    }

    /**
     * Same pattern for types 12 and 13. A matching type 13 closes the request.
     */
    static private boolean isUnarchiveRequested(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasMessageOfType(12, issue, null, currentUser, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, currentUser, null, messages);
    }

    static private boolean isNewComment(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasUnacknowledgedComment(issue, currentUser, messages);
    }

    static private boolean isNewAcknowledge(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasUnacknowledgedAcknowledgeUpdate(issue, currentUser, messages);
    }

    /**
     * True when any type 1 exists and the user has no type 2, 4 or 13 in the third slot. For
     * example, a type 1 plus the user's own type 2 makes this false.
     */
    static private boolean isNewUpdateTl(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(2, issue, currentUser, null, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(4, issue, currentUser, null, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, currentUser, null, messages);
    }

    /**
     * True when a type 1 matches the user in the fourth slot and the user has no type 16 in the
     * third slot.
     */
    static private boolean isNewUpdateTm(Issue issue, User currentUser, List<Message> messages) {
        return ApiObjectLookupUtils.hasMessageOfType(1, issue, null, currentUser, messages)
                && !ApiObjectLookupUtils.hasMessageOfType(16, issue, currentUser, null, messages);
    }

    /**
     * Private and empty, so the class cannot be instantiated and is used only through its static
     * methods.
     */
    private TalnoRenPermissions() {
    }
}
