/*
 * Builds a fixed lead-and-member team for tests without a server: a JSON global delta is parsed
 * with the session's own mapper, set as the session's delta, and the lookup helpers are
 * initialised after it. The accessors return objects straight from that delta, and post appends
 * messages to it in place, so a test can add activity to the project after construction.
 */
package com.talnoren.updatezenandroid;

import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;

import java.io.IOException;

/**
 * A lead's team as the global delta brings it: the lead (self), one member and one project
 * between them, parsed by the app's own mapper and installed in the session.
 */
public final class TeamFixture {

    /**
     * Both userTeams and the issue's userIssues give the lead roleType 1 and the member roleType
     * 2; self is the lead and is kept apart from users; messages and latestMessages start as empty
     * lists so that post can add to them.
     */
    private static final String DELTA = """
            {"self": {"id": 1, "hashId": "u-lead", "firstName": "Lea", "lastName": "Lead",
                      "createdAt": "2026-01-01T00:00:00.000Z", "updatedAt": "2026-01-01T00:00:00.000Z",
                      "prompts": "{}", "notificationSettings": null},
             "users": [{"id": 2, "hashId": "u-member", "firstName": "Mo", "lastName": "Member",
                        "createdAt": "2026-01-01T00:00:00.000Z", "updatedAt": "2026-01-01T00:00:00.000Z"}],
             "teams": [{"id": 1, "hashId": "t-1", "reminderSettings": null,
                        "createdAt": "2026-01-01T00:00:00.000Z", "updatedAt": "2026-01-01T00:00:00.000Z"}],
             "userTeams": [{"id": 1, "hashId": "ut-1", "user_hashId": "u-lead", "team_hashId": "t-1", "roleType": 1,
                            "createdAt": "2026-01-01T00:00:00.000Z", "updatedAt": "2026-01-01T00:00:00.000Z"},
                           {"id": 2, "hashId": "ut-2", "user_hashId": "u-member", "team_hashId": "t-1", "roleType": 2,
                            "createdAt": "2026-01-01T00:00:00.000Z", "updatedAt": "2026-01-01T00:00:00.000Z"}],
             "issues": [{"id": 1, "hashId": "i-1", "name": "Launch", "snapshotHash": "s-1", "latestMessages": [],
                         "createdAt": "2026-01-01T00:00:00.000Z", "updatedAt": "2026-01-01T00:00:00.000Z",
                         "userIssues": [{"id": 1, "hashId": "ui-1", "issue_hashId": "i-1", "user_hashId": "u-lead", "roleType": 1},
                                        {"id": 2, "hashId": "ui-2", "issue_hashId": "i-1", "user_hashId": "u-member", "roleType": 2}]}],
             "messages": [], "avatars": [], "invitations": [], "userIssues": []}
            """;

    public final GlobalDelta delta;

    public TeamFixture() throws IOException {
        // Parsing with the session's mapper gives the test the same field mapping the app applies
        // to a delta from the server.
        delta = TalnoRenSession.getInstance().getPojoMapper().readValue(DELTA, GlobalDelta.class);
        TalnoRenSession.getInstance().setGlobalDelta(delta);
        ApiObjectLookupUtils.init();
    }

    public User lead() {
        return delta.self;
    }

    public User member() {
        return delta.users.get(0);
    }

    public Issue issue() {
        return delta.issues.get(0);
    }

    /**
     * Posts a message on the project as the server records it: kept in the delta's messages and
     * put first in the issue's latest messages.
     */
    public Message post(int type, User author) {
        Message message = new Message();
        // Ids follow the message count: the first post gets m-1, the second m-2.
        message.hashId = "m-" + (delta.messages.size() + 1);
        message.type = type;
        message.author_hashId = author.hashId;
        message.issue_hashId = issue().hashId;
        // Every post shares one fixed creation time, so posts cannot be told apart by timestamp;
        // their order lives only in list position.
        message.createdAt = "2026-01-02T00:00:00.000Z";
        message.updatedAt = message.createdAt;
        delta.messages.add(message);

        LatestMessage latestMessage = new LatestMessage();
        latestMessage.messageType = type;
        latestMessage.message_hashId = message.hashId;
        latestMessage.user_hashId = author.hashId;
        // Inserting at index 0 keeps the newest first: posting A and then B leaves latestMessages
        // as [B, A], while delta.messages holds [A, B].
        issue().latestMessages.add(0, latestMessage);
        return message;
    }
}
