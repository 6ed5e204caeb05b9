/*
 * Decides how an issue is shown to a given viewer in an issue list, based on which message types
 * appear among the issue's latest messages. getIssueDecorationForIssueAndUser picks one of two
 * rule tables, depending on whether ApiObjectLookupUtils reports the viewer as the issue's team
 * lead. Each table resolves the issue's latest-message hash ids into Message objects, then walks a
 * long else-if chain of ApiObjectLookupUtils checks in which the first matching branch returns a
 * fixed IssueDecoration. If nothing matches, a default-constructed IssueDecoration is returned.
 * The class keeps no state, so calls can come in any order and from any caller.
 */
package com.talnoren.updatezenandroid.util;

import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.model.IssueDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only rule holder: it is final and its only constructor is private, so it can be neither
 * instantiated nor subclassed.
 */
public final class TalnoRenRules {

    /**
     * Entry point for list rendering; it only routes, and every rule lives in the two table
     * methods below.
     */
    public static IssueDecoration getIssueDecorationForIssueAndUser(Issue issue, User user) {
        // Team-lead status is decided entirely by ApiObjectLookupUtils from the issue and user, so
        // a viewer is matched against exactly one of the two tables, never both.
        if (ApiObjectLookupUtils.isTeamLead(issue, user)) {
            return getTeamLeadDecorationForIssueAndUser(issue, user);
        } else {
            // Every viewer for whom isTeamLead returns false, including anyone who is not a lead
            // of this issue, is judged by the team-member rules.
            return getTeamMemberDecorationForIssueAndUser(issue, user);
        }
    }

    /**
     * Creates UX decoration for an Issue as seen by the team lead of that issue
     * @param issue The issue to be decorated
     * @param user The user to be viewing the issue
     * @return An IssueDecoration object that can be used to set correct display for the issue
     * within an issue list
     */
    public static IssueDecoration getTeamLeadDecorationForIssueAndUser(Issue issue, User user) {
        // Built on every call and never cached, so each decision sees the message store as it is
        // when the row is decorated.
        List<Message> messageList = new ArrayList<>();
        // Iterating with for-each means a null latestMessages list throws NullPointerException
        // before any rule runs; an empty list leaves messageList empty, and then every negated
        // type check holds and every positive one fails.
        for (LatestMessage lm : issue.latestMessages) {
            // Each LatestMessage carries only a hash id, and the full Message has to be looked up
            // before its type can be tested.
            Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
            // Hash ids that do not resolve are dropped, so every check below works only on
            // messages the lookup could find, and a partly loaded store can change which branch
            // matches.
            if (m != null) {
                messageList.add(m);
            }
        }
        // First branch of a first-match chain: order matters, because several later branches can
        // also hold for the same issue. The chain tests branches requiring type 11 first, then the
        // same patterns requiring type 102, then branches requiring type 100 without type 102.
        // Example: an issue with types 11, 102 and a type 7 passing the viewer third, and no 12 or
        // 13, stops here with "You archived this TS"; the type-102 twin further down is never
        // consulted.
        if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)) {
            // Decoration constructor arguments are seven booleans, an int, a display text, an int,
            // a boolean and a label; in this file the tenth argument is the message type number
            // the text refers to, here 7, and every branch returning the int 6 also sets the sixth
            // boolean.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "You archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)) {
            // Differs from the next branch only by whether a type 8 passing the viewer third
            // exists; without it the first and fifth booleans are set with int 1, with it the row
            // drops to the int-6 form.
            return new IssueDecoration(true, false, false, false, true, false, false, 1, "NAME archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)) {
            // Same archive text as the branch above, but since the viewer has a type 8, the row
            // uses the sixth-boolean, int-6 decoration that the viewer's own archive at the top
            // uses.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)) {
            // Requires neither type 3 nor type 4 to be present; when either exists, this type-12
            // case falls through to later branches.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)) {
            // In this file the first boolean is set exactly when the int is 1 or 2; here both
            // first booleans are set because the viewer, passed fourth, has no type 13 passing
            // them third.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)) {
            // Counterpart of the branch above for a viewer who does have a type 13 passing them
            // third: all booleans stay false and the int is 3.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(7, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Start of the type-102 group, which repeats the archive and unarchive patterns above
            // without needing type 11; only issues with no type 11 reach here with these shapes,
            // since any with 11 matched earlier.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "You archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Mirrors the type-11 version: a type 7 passing the viewer fourth and no type 8
            // passing them third gives the first and fifth booleans with int 1.
            return new IssueDecoration(true, false, false, false, true, false, false, 1, "NAME archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // With the viewer's own type 8 present, the same archive text is shown in the int-6
            // form instead of the highlighted int-1 form above.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Like the type-11 twin, this needs both type 3 and type 4 to be absent.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer, passed fourth on type 12, has no type 13 passing them third, so the row
            // gets the first two booleans and int 1.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Same type-12 pattern as above but with the viewer's type 13 present, giving the
            // all-false, int-3 form; it also requires no type 3 or type 4.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, user, messageList)) {
            // Requires none of types 1 through 5 and a type 11 passing the viewer fourth, so this
            // "added" text shows only while the issue has no messages of those five types.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME added this TS", 11, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(2, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // A type 1 passing the viewer fourth with no type 2 passing them third sets the first
            // two booleans, int 1, and references type 1.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Outcome depends on hasUnacknowledgedComment; when it returns false for the same
            // message shape, the chain continues to the later feedback branches.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME left feedback TS", 4, true, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Only the viewer's own type 4, passed third, leads here; the eleventh boolean stays
            // false, unlike the "NAME left feedback" branches, which set it.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You left feedback TS", 4, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Type 4 passing the viewer fourth but no unacknowledged comment: the feedback text
            // keeps the eleventh boolean set, while the first two booleans stay false and the int
            // is 3.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME left feedback TS", 4, true, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Once any type 3 exists, an unacknowledged comment still yields the feedback text
            // with type 4 as the tenth argument, even though the condition itself never tests type
            // 4.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME left feedback TS", 4, true, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // The fourth boolean is set only in branches with the "You requested an update" text;
            // here the viewer's own type 3, passed third, together with type 11 leads to it.
            return new IssueDecoration(false, false, false, true, false, false, false, 3, "You requested an update", 3, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Type 3 passing the viewer fourth plus any type 1 gives the "updated" text
            // referencing type 1; without a type 1 the next branch shows "added" instead.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Catches every remaining issue with type 11, a type 3 passing the viewer fourth and
            // no type 1, so it references type 11.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME added this TS", 11, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)) {
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)) {
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Catch-all for type 11 issues that contain any type 1 and matched none of the more
            // specific branches above.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)) {
            // Covers type 11 issues with neither type 1 nor type 3 whose type 12 passes the viewer
            // third; the next branch handles a type 12 from any sender.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)) {
            // Last branch of the type-11 group; a type 11 issue that misses it continues into the
            // type-102 and type-100 branches below.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type 100 passing the viewer third with type 102 and none of types 1 through 5
            // returns "NAME added this TS" with tenth argument 102, while the next branch, with
            // the viewer passed fourth, uses 100.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME accepted this TS", 102, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, user, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type 100 passing the viewer fourth instead of third, otherwise the same conditions
            // as the branch above.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME added this TS", 100, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(2, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type-102 counterpart of the type-11 "updated" branch: a type 1 passing the viewer
            // fourth and no type 2 passing them third gives int 1 and the first two booleans.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // As in the type-11 group, the result depends on hasUnacknowledgedComment as well as
            // on the message types present.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME left feedback TS", 4, true, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer's own type 4, passed third, with no type 3 and a type 102 gives the plain
            // "You left feedback TS" form.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You left feedback TS", 4, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, null, user, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type 4 passing the viewer fourth with no unacknowledged comment keeps the eleventh
            // boolean set but the int at 3.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME left feedback TS", 4, true, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Any type 3 plus an unacknowledged comment gives the highlighted feedback form,
            // tagged with type 4.
            return new IssueDecoration(true, true, false, false, false, false, false, 1, "NAME left feedback TS", 4, true, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer's own type 3, passed third, sets the fourth boolean, as in the type-11
            // group.
            return new IssueDecoration(false, false, false, true, false, false, false, 3, "You requested an update", 3, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // A type 3 passing the viewer fourth plus any type 1 shows the "updated" text
            // referencing type 1.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Without a type 1, a type 3 passing the viewer fourth shows "added", here referencing
            // type 100 rather than the 11 used in the type-11 group.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME added this TS", 100, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Catch-all for type-102 issues that contain any type 1.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Neither type 1 nor type 3 is present, and a type 12 passes the viewer third.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Last type-102 branch: a type 12 from any sender, with no type 1 or type 3.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Start of the group requiring type 100 with neither type 11 nor type 102; here the
            // seventh boolean is set alongside the usual int-3 form.
            return new IssueDecoration(false, false, false, false, false, false, true, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type 12 passing the viewer fourth with no type 13 passing them third gives the first
            // two and the seventh booleans with int 1.
            return new IssueDecoration(true, true, false, false, false, false, true, 1, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer's type 13 is present, so the first booleans clear and the int is 3, while
            // the seventh boolean stays set.
            return new IssueDecoration(false, false, false, false, false, false, true, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Archive by someone else in the type-100 group, flagged with int 1 as in the type-11
            // group.
            return new IssueDecoration(true, false, false, false, true, false, false, 1, "NAME archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Within the type-100 group, the archive case with the viewer's type 8 uses the int-6
            // form, as in the other two groups.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(103, issue, user, null, messageList)) {
            // Type 103 passing the viewer third gives "You archived this TS" with tenth argument
            // 103 instead of the 7 used elsewhere.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "You archived this TS", 103, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(103, issue, null, user, messageList)) {
            // Type 103 passing the viewer fourth gives the same int-6 form as the viewer's own
            // archive, with the "NAME" text.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 103, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, user, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer's own type 3 in the type-100 group sets both the fourth and the seventh
            // booleans.
            return new IssueDecoration(false, false, false, true, false, false, true, 3, "You requested an update", 3, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer's own type 100, passed third, with no type 11 and no type 102 gives the
            // "You added this TS" text.
            return new IssueDecoration(false, false, false, false, false, false, true, 3, "You added this TS", 100, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type 100 passing the viewer fourth; the seventh boolean is set as in the branch
            // above.
            return new IssueDecoration(false, false, false, false, false, false, true, 3, "NAME added this TS", 100, false, "view");
        } else {
            // Fallback for any issue that no branch matched, for example one whose messages
            // resolved to an empty list; its field values come from IssueDecoration's no-argument
            // constructor.
            return new IssueDecoration();
        }
    }

    /**
     * Creates UX decoration for an Issue as seen by a team member of that issue
     * @param issue The issue to be decorated
     * @param user The user to be viewing the issue
     * @return An IssueDecoration object that can be used to set correct display for the issue
     * within an issue list.
     */
    public static IssueDecoration getTeamMemberDecorationForIssueAndUser(Issue issue, User user) {
        // Same message resolution as the team-lead table: each call rebuilds the list from
        // issue.latestMessages.
        List<Message> messageList = new ArrayList<>();
        // A null latestMessages list throws NullPointerException here, as in the team-lead table;
        // an empty one makes every positive type check fail.
        for (LatestMessage lm : issue.latestMessages) {
            // The lookup goes through ApiObjectLookupUtils by hash id; a null result means that
            // message is left out of every check below.
            Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
            // Unresolved hash ids are skipped rather than stored as nulls, so the checks never see
            // a null Message from this list.
            if (m != null) {
                messageList.add(m);
            }
        }
        // Team-member chain, again first match wins; unlike the lead table, most type-102 checks
        // here pass the viewer third, and the last text argument varies between "view" and "update
        // now" instead of being "view" throughout. In this table the int 1 appears only with the
        // third boolean set; highlighted rows without it use int 2.
        if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)) {
            // Identical to the first team-lead branch: the viewer's own type 7, passed third, with
            // type 11 and no 12 or 13.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "You archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)) {
            // Same conditions as the lead table's branch, but the highlighted form uses int 2
            // instead of 1.
            return new IssueDecoration(true, false, false, false, true, false, false, 2, "NAME archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)) {
            // The viewer's type 8, passed third, moves this archive case to the int-6 form.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)) {
            // The viewer's own unarchive with no type 3 or type 4 returns the "update now" label.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)) {
            // With any type 3 present, a type 12 passing the viewer fourth gives the combined
            // unarchive-and-request text, setting the first and third booleans with int 1; this
            // must stay before the next branch, which has the same conditions minus type 3.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "Project unarchived & update requested", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)) {
            // Type 12 passing the viewer fourth, no type 13 passing them third, and no type 3,
            // since any type 3 matched above: the first two booleans with int 2.
            return new IssueDecoration(true, true, false, false, false, false, false, 2, "NAME unarchived this TS", 12, false, "view");
        }
        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)) {
            // The viewer's own type 13 is present, with no type 3 or type 4, so the plain int-3
            // form with "update now" is returned.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(7, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Start of the type-102 variants; these still test type 102 with null in both viewer
            // slots, while later type-102 branches pass the viewer third.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "You archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type-102 version of the highlighted archive case, with int 2.
            return new IssueDecoration(true, false, false, false, true, false, false, 2, "NAME archived this TS", 7, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(7, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(8, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Archive with the viewer's type 8, in the int-6 form.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // The viewer's own type 12 with type 102 and no type 3 or type 4 gives "update now".
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Any type 3 with a type 12 passing the viewer fourth and no type 13 passing them
            // third gives the combined text with int 1 and the third boolean.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "Project unarchived & update requested", 12, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Same as above without a type 3, giving the first two booleans and int 2.
            return new IssueDecoration(true, true, false, false, false, false, false, 2, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, null, null, messageList)) {
            // Type 12 passing the viewer fourth plus the viewer's own type 13, with no type 3 or
            // type 4.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, user, null, messageList)) {
            // None of types 1 through 5 plus the viewer's own type 11, passed third, gives "You
            // added this TS" with "update now".
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You added this TS", 11, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(11, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Type 11 passing the viewer fourth with no type 102 passing them third: the first two
            // and the seventh booleans with int 2. Because this comes first, the next branch is
            // reached only when the viewer does have that type 102.
            return new IssueDecoration(true, true, false, false, false, false, true, 2, "NAME added this TS", 11, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Type 11 passing the viewer fourth, the viewer's type 102 passed third, and none of
            // types 1 through 5 gives the plain form with "update now".
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME added this TS", 11, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // The viewer's own type 1 with type 11 and none of types 2 through 5.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(16, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Type 1 passing the viewer fourth with no type 16 passing them third is highlighted
            // with int 2; type 16 appears only in this and its type-102 twin.
            return new IssueDecoration(true, true, false, false, false, false, false, 2, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Any type 4 with no type 3 and an unacknowledged comment, as reported by
            // hasUnacknowledgedComment, sets the eleventh boolean.
            return new IssueDecoration(true, true, false, false, false, false, false, 2, "NAME left feedback TS", 4, true, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedAcknowledgeUpdate(issue, user, messageList)) {
            // Requires the viewer's type 1, any type 2, no type 3, and
            // hasUnacknowledgedAcknowledgeUpdate to be true; if that check is false, the next
            // branch shows the plain "You updated" text instead, provided there is no type 4.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "Your update was acknowledged", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Same message shape as above once the acknowledgement check fails, and additionally
            // requiring no type 4.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Type 1 passing the viewer fourth with any type 2 and no type 3 or type 4.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Type 3 passing the viewer fourth plus an unacknowledged comment gives the combined
            // feedback-and-request text, with the eleventh boolean left false.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "New feedback & update requested", 3, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Example: type 3 passing the viewer fourth, type 11, no unacknowledged comment, and a
            // type 1 stops here; without the type 1 the next branch matches and returns the same
            // decoration.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "NAME requested an update", 3, true, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Catches any type 3 passing the viewer fourth with type 11 that the two branches
            // above did not take.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "NAME requested an update", 3, true, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // The viewer's own type 1 with no type 3 and type 11; more specific type 1 and type 2
            // combinations were handled above.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)) {
            // Type 1 passing the viewer fourth with no type 3 and type 11.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)) {
            // With neither type 1 nor type 3, the viewer's own type 12 shows "You unarchived" with
            // "update now".
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)) {
            // Last branch requiring type 11: a type 12 from any sender, with no type 1 or type 3.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // The viewer's own type 102, passed third, with none of types 1 through 5 shows "NAME
            // added this TS" tagged with type 100.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME added this TS", 100, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(5, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // The viewer's type 1 and type 102 with none of types 2 through 5, as in the type-11
            // counterpart.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(16, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Type-102 twin of the highlighted type-1 branch, including the type 16 exclusion.
            return new IssueDecoration(true, true, false, false, false, false, false, 2, "NAME updated this TS", 1, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Any type 4, no type 3, the viewer's type 102, and an unacknowledged comment.
            return new IssueDecoration(true, true, false, false, false, false, false, 2, "NAME left feedback TS", 4, true, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedAcknowledgeUpdate(issue, user, messageList)) {
            // As in the type-11 group, hasUnacknowledgedAcknowledgeUpdate decides between this
            // text and the plain "You updated" form below.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "Your update was acknowledged", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // The viewer's type 1 with any type 2, no type 3 or type 4, and the viewer's type 102.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList) && ApiObjectLookupUtils.hasMessageOfType(2, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(4, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Type 1 passing the viewer fourth with any type 2 and no type 3 or type 4.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList) && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, user, messageList)) {
            // Type 3 passing the viewer fourth plus an unacknowledged comment gives the combined
            // text with int 1.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "New feedback & update requested", 3, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Adds a type 1 requirement to the branch below; both return the same decoration.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "NAME requested an update", 3, true, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Any remaining type 3 passing the viewer fourth with the viewer's type 102.
            return new IssueDecoration(true, false, true, false, false, false, false, 1, "NAME requested an update", 3, true, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, user, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // The viewer's own type 1 with no type 3 and their type 102.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You updated this TS", 1, false, "update now");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(1, issue, null, user, messageList) && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Type 1 passing the viewer fourth with no type 3 and the viewer's type 102.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME updated this TS", 1, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Neither type 1 nor type 3, with the viewer's own type 12 and type 102.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "You unarchived this TS", 12, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Last type-102 branch: a type 12 from any sender, with no type 1 or type 3.
            return new IssueDecoration(false, false, false, false, false, false, false, 3, "NAME unarchived this TS", 12, false, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, user, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Start of the group requiring type 100, no type 11, and no type 102 passing the
            // viewer third; the seventh boolean is set.
            return new IssueDecoration(false, false, false, false, false, false, true, 3, "You unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Type 12 passing the viewer fourth and no type 13 passing them third: highlighted
            // with int 2 and the seventh boolean.
            return new IssueDecoration(true, true, false, false, false, false, true, 2, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(12, issue, null, user, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(13, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // With the viewer's type 13, the int-3 form is used while the seventh boolean stays
            // set.
            return new IssueDecoration(false, false, false, false, false, false, true, 3, "NAME unarchived this TS", 12, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(7, issue, user, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(12, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(13, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // The viewer's own type 7 in this group uses the int-6 form, like other archive rows.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "You archived this TS", 7, false, "view");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(103, issue, null, user, messageList)) {
            // Type 103 passing the viewer fourth is shown as "NAME archived" with tenth argument
            // 103.
            return new IssueDecoration(false, false, false, false, false, true, false, 6, "NAME archived this TS", 103, false, "view");
        }

        else if (ApiObjectLookupUtils.hasMessageOfType(3, issue, null, null, messageList) && !ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList)
                && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Any type 3 in this group gives the request text with the first, third and seventh
            // booleans and int 1.
            return new IssueDecoration(true, false, true, false, false, false, true, 1, "NAME requested an update", 3, true, "update now");
        }

        else if (!ApiObjectLookupUtils.hasMessageOfType(11, issue, null, null, messageList) && ApiObjectLookupUtils.hasMessageOfType(100, issue, null, null, messageList)
                && !ApiObjectLookupUtils.hasMessageOfType(102, issue, user, null, messageList)) {
            // Catch-all for the type-100 group: any type 100 without type 11 and without the
            // viewer's type 102 shows "NAME added this TS" with int 2.
            return new IssueDecoration(true, true, false, false, false, false, true, 2, "NAME added this TS", 100, false, "view");
        } else {
            // Reached when no team-member rule matches, including when no message resolved; the
            // defaults come from IssueDecoration's no-argument constructor.
            return new IssueDecoration();
        }
    }

    /**
     * Private so the class cannot be instantiated; all rules are reached through the static
     * methods.
     */
    private TalnoRenRules() {}
}
