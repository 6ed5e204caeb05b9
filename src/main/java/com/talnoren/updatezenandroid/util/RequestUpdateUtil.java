/*
 * Prepares an update request on an issue and hands the actual sending to a callback from the
 * caller, as message type 3 with a success text. requestUpdate builds that text from any member of
 * the issue. requestUpdateAgain first finds when the previous request was made and asks the user
 * to confirm in an alert dialog, calling requestUpdate only from the positive button.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RequestUpdateUtil {

    public interface RequestUpdateUtilCallback {
        void performActionOnIssue(int messageType, String successMessage);
    }

    public static void requestUpdateAgain(Activity activity, final Issue issue, final RequestUpdateUtilCallback callback) {

        List<Message> mesgsForIssue = new ArrayList<>();

        // Only the issue's latest messages that are still in the lookup cache are collected;
        // missing hash ids are skipped.
        for (LatestMessage latestMsg : issue.latestMessages) {
            Message message = ApiObjectLookupUtils.getMessageWithHashId(latestMsg.message_hashId);
            if (message != null) {
                mesgsForIssue.add(message);
            }
        }

        final User self = TalnoRenSession.getInstance().getGlobalDelta().self;
        final User teamMember = ApiObjectLookupUtils.getAnyUserMemberFromIssue(issue);

        // 3 is the update request message type
        Message latestRequestUpdate = ApiObjectLookupUtils.getNewestMessageOfType(3, issue, self, null, mesgsForIssue);

        // teamMember and latestRequestUpdate are read without null checks, so this path assumes
        // the issue has a member and that an earlier type-3 message is found.
        String message = String.format(Locale.US, activity.getString(R.string.dialog_message_already_requested_format), teamMember.firstName, DateUtils.createRelativeTimeStringFromDate(latestRequestUpdate.createdAt));

        // The negative button has no listener, and requestUpdate runs only from the positive one,
        // so declining sends nothing.
        ShowAlertDialog.showAlertDialog(activity, R.string.dialog_title_already_requested, message, R.string.dialog_positive_button_already_requested, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestUpdate(activity, issue, callback);
            }
        }, R.string.dialog_negative_button_already_requested, null);

    }

    public static void requestUpdate(Activity activity, final Issue issue, final RequestUpdateUtilCallback callback) {

        final User to = ApiObjectLookupUtils.getAnyUserMemberFromIssue(issue);

        String successMessage;

        // When no member is found the generic message is used; otherwise the member's first name
        // is formatted in with the US locale.
        if (to == null) {
            successMessage = activity.getString(R.string.success_update_request_sent);
        } else {
            successMessage = String.format(Locale.US, activity.getString(R.string.success_message_update_request_sent_format), to.firstName);
        }

        // Sending is left to the caller; 3 is the update request type, as in requestUpdateAgain.
        callback.performActionOnIssue(3, successMessage);

    }
}
