package com.talnoren.updatezenandroid.constants;

import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;

/**
 * Names of the message types: the action that secure/issue/action sends for each type, and the
 * line that an issue's history shows for it.
 */
public final class MessageType {

    /**
     * The action names match the server's latestMessage_&lt;action&gt; keys of an Issue. A lead and
     * a member send the same name; the server tells them apart by the sender's role on the issue.
     * Null for a type that no action sends.
     */
    public static String stringForMessageType(int messageType, int roleType) {
        switch (messageType) {
            case 1: return "update";
            case 2: return "acknowledgeUpdate";
            case 3: return "requestUpdate";
            case 4: return "commentOnUpdate";
            case 5: return "acknowledgeFeedback";
            case 7: return "requestArchive";
            case 8: return "acknowledgeArchive";
            case 10: return "rename";
            case 11: return "create";
            case 12: return "requestUnarchive";
            case 13: return "acknowledgeUnarchive";
            case 14: return "dueDate";
            case 16: return "acknowledgeUpdateTm";
            case 100: return "suggest";
            case 101: return "description";
            case 102: return "acceptSuggestion";
            case 103: return "archiveSuggestion";
            default: return null;
        }
    }

    /**
     * For example "You updated this project" or "Dana Levi archived this project". An unknown
     * author is left out of the line.
     */
    public static String getFriendlyStringForHistoryForUser(Message message, User author, Self self) {
        String name = "";
        if (author != null) {
            name = self != null && author.hashId != null && author.hashId.equals(self.hashId)
                    ? "You " : author.firstName + " " + author.lastName + " ";
        }
        return name + historyTextForMessageType(message.type);
    }

    private static String historyTextForMessageType(int messageType) {
        switch (messageType) {
            case 1: return "updated this project";
            case 2: return "acknowledged the update";
            case 3: return "requested an update";
            case 4: return "left feedback";
            case 5: return "acknowledged the feedback";
            case 7: return "archived this project";
            case 8: return "acknowledged the archive";
            case 10: return "renamed this project";
            case 11: return "added this project";
            case 12: return "unarchived this project";
            case 13: return "acknowledged the unarchive";
            case 14: return "changed the due date";
            case 16: return "read the update";
            case 100: return "added this project";
            case 101: return "described this project";
            case 102: return "accepted this project";
            case 103: return "archived this project";
            default: return "";
        }
    }

    private MessageType() {

    }
}
