/*
 * Checks the permission and display rules that the app reads from a project's latest messages,
 * using a fixture with one lead, one member and one issue. Each test posts numbered message types
 * through the fixture. It then asks TalnoRenPermissions whether the lead or the member may send a
 * given type next, or asks TalnoRenRules how the issue is shown to a user. The later tests run
 * ApiObjectLookupUtils over the same fixture: update and history lists, message-type expectations
 * and a user's issue list. The order of posts matters, because each assertion reads the state left
 * by the posts before it.
 */
package com.talnoren.updatezenandroid.util;

import com.talnoren.updatezenandroid.TeamFixture;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.model.IssueDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Who may do what on a project, and how it is shown, as read from its latest messages.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueRulesTest {

    private TeamFixture _team;

    @Before
    public void setUp() throws Exception {
        // @Before runs ahead of every test, so each test gets a fresh fixture and messages posted
        // in one test never reach another.
        _team = new TeamFixture();
    }

    /**
     * Both helpers ask about the fixture's single issue; only the acting user differs.
     */
    private boolean leadMay(int type) {
        return TalnoRenPermissions.doesUserHavePermissionTo(type, _team.issue(), _team.lead());
    }

    private boolean memberMay(int type) {
        return TalnoRenPermissions.doesUserHavePermissionTo(type, _team.issue(), _team.member());
    }

    @Test
    public void anUpdateTurnsTheLeadsRequestIntoAnAcknowledgement() {
        // After the member's type 11, the member may send 1 and the lead may send 3 but not 2. A
        // type 1 from the member swaps those two options for the lead.
        _team.post(11, _team.member());
        assertTrue(memberMay(1));
        assertTrue(leadMay(3));
        assertFalse(leadMay(2));

        _team.post(1, _team.member());
        assertTrue(leadMay(2));
        assertFalse(leadMay(3));
        assertFalse("a member does not mark his own update read", memberMay(16));
        assertFalse("only members update", leadMay(1));
    }

    @Test
    public void anArchiveRequestWaitsForTheOtherSide() {
        _team.post(11, _team.member());
        // With type 7 on top of 11, the lead may send 8 but no longer 3, and the member may send
        // neither 1 nor 8.
        _team.post(7, _team.member());
        assertTrue(leadMay(8));
        assertFalse(leadMay(3));
        assertFalse(memberMay(1));
        assertFalse(memberMay(8));

        // The lead's 8 opens 12 to the lead. After the lead sends 12, the member may answer with
        // 13 but may not send 12 as well.
        _team.post(8, _team.lead());
        assertFalse(leadMay(10));
        assertTrue(leadMay(12));
        _team.post(12, _team.lead());
        assertFalse("one unarchive at a time", memberMay(12));
        assertTrue(memberMay(13));
    }

    @Test
    public void aSuggestedProjectMustBeAcceptedBeforeItIsUpdated() {
        // After the lead's type 100, the member may send 102 but not 1, and the lead may send 101
        // and 103. Once the lead sends 103, neither that 103 nor the member's 102 is allowed any
        // more.
        _team.post(100, _team.lead());
        assertTrue(memberMay(102));
        assertFalse(memberMay(1));
        assertTrue(leadMay(101));
        assertTrue(leadMay(103));

        _team.post(103, _team.lead());
        assertFalse(leadMay(103));
        assertFalse(memberMay(102));
        assertFalse("unknown types are refused", leadMay(6));
    }

    @Test
    public void theLeadSeesNewUpdatesFlaggedUntilAcknowledged() {
        _team.post(11, _team.member());
        // The lead's view changes with each post. Type 11 reads as added and not unread; type 1
        // reads as updated, unread and blue. The lead's own type 2 then clears unread, keeps the
        // updated subtitle and gives severity 3.
        IssueDecoration added = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.lead());
        assertEquals("NAME added this TS", added.subtitle);
        assertFalse(added.isUnread);

        _team.post(1, _team.member());
        IssueDecoration updated = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.lead());
        assertEquals("NAME updated this TS", updated.subtitle);
        assertTrue(updated.isUnread);
        assertTrue(updated.isBlue);

        _team.post(2, _team.lead());
        IssueDecoration acknowledged = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.lead());
        assertEquals("NAME updated this TS", acknowledged.subtitle);
        assertFalse(acknowledged.isUnread);
        assertEquals(3, acknowledged.orderSeverity);
    }

    @Test
    public void theMemberSeesRequestsSuggestionsAndArchives() {
        _team.post(11, _team.member());
        // The same messages read differently to the member: his own post is worded with "You",
        // while the lead's posts name the lead.
        assertEquals("You added this TS", TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.member()).subtitle);

        _team.post(3, _team.lead());
        IssueDecoration requested = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.member());
        assertEquals("NAME requested an update", requested.subtitle);
        assertTrue(requested.isRed);
        assertEquals("update now", requested.buttonText);

        _team.post(7, _team.lead());
        IssueDecoration archived = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.member());
        assertEquals("NAME archived this TS", archived.subtitle);
        assertTrue(archived.isPurple);
        // The archive after type 7 shows purple to the member but sets isArchived for the lead, so
        // each user needs a separate call.
        IssueDecoration archivedForLead = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.lead());
        assertTrue(archivedForLead.isArchived);
    }

    @Test
    public void aSuggestionShowsAsSuggestedToTheMember() {
        _team.post(100, _team.lead());
        IssueDecoration suggested = TalnoRenRules.getIssueDecorationForIssueAndUser(_team.issue(), _team.member());
        assertTrue(suggested.isSuggested);
        // subtitleMessageType carries the raw type of the message the subtitle was taken from.
        assertEquals(100, suggested.subtitleMessageType);
    }

    @Test
    public void aReplyToAMessageNoLongerInTheSessionStaysInTheUpdatesAndTheHistory() {
        // Every user-issue link is given the same fixed creation time before the reply is posted.
        for (UserIssue userIssue : _team.issue().userIssues) {
            userIssue.createdAt = "2026-01-01T00:00:00.000Z";
        }
        Message reply = _team.post(1, _team.member());
        reply.text = "Done as asked";
        // The reply points at a hash id that the test name treats as no longer in the session;
        // both lookups must still return the reply itself.
        reply.inResponseToMessage_hashId = "m-gone";
        assertTrue(ApiObjectLookupUtils.getPriorUpdatesForUser(_team.issue(), true, _team.lead()).contains(reply));
        assertTrue(ApiObjectLookupUtils.getHistoryForUser(_team.issue(), _team.lead()).contains(reply));
    }

    @Test
    public void theMessageTypesAskedForAreCheckedInTheProjectsMessages() {
        _team.post(1, _team.member());
        // The two calls differ only in the last map. Built with true, the member's type 1 passes;
        // built with false, it fails.
        assertTrue(ApiObjectLookupUtils.hasMessagesOfTypesAsExpected(ApiObjectLookupUtils.getMessageTypes(1), _team.member(), _team.delta.messages,
                ApiObjectLookupUtils.getMapForMessageTypes(true), ApiObjectLookupUtils.getMapForMessageTypes(false), ApiObjectLookupUtils.getMapForMessageTypes(true)));
        assertFalse("an update by the member was not expected", ApiObjectLookupUtils.hasMessagesOfTypesAsExpected(ApiObjectLookupUtils.getMessageTypes(1),
                _team.member(), _team.delta.messages, ApiObjectLookupUtils.getMapForMessageTypes(true), ApiObjectLookupUtils.getMapForMessageTypes(false), ApiObjectLookupUtils.getMapForMessageTypes(false)));
    }

    @Test
    public void aLeadWhoseTeamEndedHasNoProjectsToList() {
        // The fixture's user-issue links are added to the delta, and its first user team gets a
        // removal time. After that, the member's issue list for the lead's hash id is empty.
        _team.delta.userIssues.addAll(_team.issue().userIssues);
        _team.delta.userTeams.get(0).removedAt = "2026-01-03T00:00:00.000Z";
        assertTrue(ApiObjectLookupUtils.getAllIssuesForUser(_team.member(), _team.lead().hashId).isEmpty());
    }
}
