/*
 * Lets the user edit and send an invitation to one team member. onCreate reads the Invitee from
 * the intent and the current user from the session's GlobalDelta, then fills the editable text
 * from a template with placeholders replaced. sendOnClick copies the trimmed text into that same
 * Invitee and posts it in an async API call. On success the returned invitation, issue and
 * messages are merged into the shared GlobalDelta and the screen closes with RESULT_OK. On failure
 * a dialog shows and the screen stays open.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitee;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.request.SendInvitationRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.ViewUtils;

public final class InviteTeamMemberActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(InviteTeamMemberActivity.class);

    private static final String EXTRA_INVITEE = "EXTRA_INVITEE";
    /**
     * Intent extra key for a boolean flag, which reads as false when the extra is absent.
     */
    private static final String IS_PROJECT_OPTIONAL = "IS_PROJECT_OPTIONAL";

    private EditText _inviteTeamMemberEditText;
    /**
     * Set once in onCreate and reused by sendOnClick, which writes the message into it and sends
     * it as the request.
     */
    private Invitee _invitee;
    private boolean _isProjectOptional;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_team_member);

        //Extract the passed in Invitee object and boolean.
        _invitee = (Invitee) getIntent().getSerializableExtra(EXTRA_INVITEE);
        _isProjectOptional = getIntent().getBooleanExtra(IS_PROJECT_OPTIONAL, false);

        //Find views and other objects.
        final TextView inviteTeamMemberToTextView = (TextView) findViewById(R.id
                .invite_team_member_to_textview);
        final TextView inviteTeamMemberFromTextView = (TextView) findViewById(R.id
                .invite_team_member_from_textview);
        _inviteTeamMemberEditText = (EditText) findViewById(R.id.invite_team_member_edittext);

        // EXTRA_INVITEE must be present, since _invitee is used without a null check.
        inviteTeamMemberToTextView.setText(_invitee.email);
        // The session's GlobalDelta must already be loaded. First and last names are joined by one
        // space, so "Ana" and "Lee" give "Ana Lee".
        final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        final String selfName = self.firstName + " " + self.lastName;
        inviteTeamMemberFromTextView.setText(String.format(
                getString(R.string.invite_team_member_from_format), selfName));

        // A non-empty issueName picks the template that names the project. issueName must not be
        // null, since length() is called on it.
        String message = getString(_invitee.issueName.length() > 0 ? R.string
                .invite_team_member_message_with_project_name : R.string
                .invite_team_member_message);

        // String.replace swaps every literal occurrence. A placeholder missing from the chosen
        // template leaves the text unchanged.
        message = message.replace("TEAMMEMBER", _invitee.firstName);
        message = message.replace("TEAMLEAD", TalnoRenSession.getInstance().getGlobalDelta().self
                .firstName);
        message = message.replace("PROJECTNAME", _invitee.issueName);
        _inviteTeamMemberEditText.setText(message);

        // Tapping the field explicitly brings up the keyboard for it.
        _inviteTeamMemberEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ViewUtils.showKeyboardForEditText(InviteTeamMemberActivity.this,
                        _inviteTeamMemberEditText);
            }
        });
    }

    public void sendOnClick(final View view) {
        // No emptiness check is made, so a blank field sends an empty message.
        _invitee.message = ViewUtils.getTrimmedString(_inviteTeamMemberEditText);

        new ApiCallAsyncTask(
                new BaseApiMethodAsyncTaskController<SendInvitationResponse>(this) {
                    @Override
                    protected void onSuccess(final SendInvitationResponse sendInvitationResponse) {
                        final GlobalDelta globalDelta = TalnoRenSession.getInstance()
                                .getGlobalDelta();
                        // The server's records are merged into the shared session state so other
                        // screens see them without another fetch.
                        globalDelta.invitations.add(sendInvitationResponse.responseBody.invitation);
                        if (sendInvitationResponse.responseBody.issue != null) {
                            globalDelta.issues.add(sendInvitationResponse.responseBody.issue);
                        }

                        // Each returned message is first removed by hashId and then all are added,
                        // so a message already held is replaced rather than duplicated.
                        if (sendInvitationResponse.responseBody.messages != null) {
                            for (final Message message :
                                    sendInvitationResponse.responseBody.messages) {
                                ApiObjectLookupUtils.removeMessageWithHashId(message.hashId);
                            }
                            globalDelta.messages.addAll(sendInvitationResponse.responseBody
                                    .messages);
                        }

                        //Refresh the pending invitations.
                        ApiObjectLookupUtils.refreshPendingInvitations();

                        // Tells the launching activity that the invitation was sent.
                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    protected void onFailure(final BaseResponse baseResponse) {
                        LOGGER.warn("onFailure");
                        DialogUtils.showCircleFailureDialogWithMessage(
                                InviteTeamMemberActivity.this, baseResponse.errorCode,
                                FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(
                                        getApplicationContext(), baseResponse),
                                ApiObjectLookupUtils.isTeamLead());
                    }
                }, new SendInvitationRequest(_invitee)).execute();
    }
}
