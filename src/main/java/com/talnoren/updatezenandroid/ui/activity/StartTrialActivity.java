/*
 * Checks the trimmed e-mail locally first, then asks the server whether the address is taken; only
 * a free address moves on. The next step gets sign-up info: a TeamLeadSignUpInfo carrying the
 * invitation code when the launching intent holds an invitation, else a plain SignUpInfo. The
 * invitation itself is forwarded with it. When that step returns RESULT_OK, this activity passes
 * RESULT_OK up and closes, so the sign-up screens close one after another.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamLeadSignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.request.CheckEmailRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.CheckEmailResponse;
import com.talnoren.updatezenandroid.listener.FormFieldTextWatcher;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.ViewUtils;

/**
 * The e-mail step of sign-up, for a new team lead or for an invited team member (user mode 2 with
 * the invitation). An address not yet in use goes on, as sign-up info, to CreatePasswordActivity.
 */
public final class StartTrialActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(StartTrialActivity.class);

    /**
     * The invitation and user mode are read from the launching intent; the sign-up info is only
     * written, for the next step.
     */
    private static final String EXTRA_TEAM_MEMBER_INVITATION = "EXTRA_TEAM_MEMBER_INVITATION";
    private static final String EXTRA_USER_MODE = "EXTRA_USER_MODE";
    private static final String EXTRA_SIGN_UP_INFO = "EXTRA_SIGN_UP_INFO";

    private static final int RC_CREATE_PASSWORD_ACTIVITY = 1337;

    private FormEditText _emailFormEditText;
    private TextView _formInvalidTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trial);

        // A missing user mode counts as team lead, so only the team-member mode changes the title.
        boolean isTeamMember = getIntent().getIntExtra(EXTRA_USER_MODE, UserMode.USER_MODE_TEAM_LEAD) == UserMode.USER_MODE_TEAM_MEMBER;
        setTitle(isTeamMember ? R.string.title_join_your_team : R.string.title_start_free_trial);

        _emailFormEditText = (FormEditText) findViewById(R.id.start_trial_email_edittext);
        _formInvalidTextView = (TextView) findViewById(R.id.form_invalid_textview);

        // An invited user signs up with the address the invitation went to.
        TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
        if (teamMemberInvitation != null) {
            // Only prefilled, so it stays editable; next checks whatever the field holds at that
            // moment.
            _emailFormEditText.getEditText().setText(teamMemberInvitation.inviteeEmail);
        }
        ViewUtils.requestFocusForView(_emailFormEditText.getEditText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the password step, leaves this screen open with
        // its field unchanged.
        if (requestCode == RC_CREATE_PASSWORD_ACTIVITY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void nextOnClick(View v) {
        final String email = ViewUtils.getTrimmedString(_emailFormEditText.getEditText());
        // The text is checked against the first pattern in REGEX_TYPES. A null result for group 1
        // counts as invalid: a message fades in on the form and no request is made.
        if (RegexUtil.findValue(email, FormFieldTextWatcher.REGEX_TYPES[0], 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_valid_email));
            return;
        }
        // The keyboard is hidden only after the local check passes, so an invalid entry keeps it
        // up for correction.
        ViewUtils.hideKeyboardForView(_emailFormEditText.getEditText());

        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<CheckEmailResponse>(this) {
            @Override
            protected void onSuccess(CheckEmailResponse response) {
                // A taken address is reported on the form, like the local check, and the user
                // stays on this screen. Only exists == false moves on.
                if (response.responseBody.exists) {
                    AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.error_UZ_ERROR_CODE_USER_EMAIL_ALREADY_EXISTS));
                } else {
                    launchCreatePasswordActivity(email);
                }
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(StartTrialActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(StartTrialActivity.this, response));
            }
        }, new CheckEmailRequest(email)).execute();
    }

    /**
     * An invited user's sign-up carries the invitation's code, which joins the inviter's team.
     */
    private void launchCreatePasswordActivity(String email) {
        // A null invitation means a new team lead and a plain SignUpInfo.
        TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
        SignUpInfo signUpInfo;
        if (teamMemberInvitation != null) {
            TeamLeadSignUpInfo teamLeadSignUpInfo = new TeamLeadSignUpInfo();
            teamLeadSignUpInfo.teamLeadInvitationCode = teamMemberInvitation.code;
            signUpInfo = teamLeadSignUpInfo;
        } else {
            signUpInfo = new SignUpInfo();
        }
        // Set after the type is chosen, so both kinds carry the e-mail that was checked.
        signUpInfo.email = email;

        Intent intent = new Intent(this, CreatePasswordActivity.class);
        intent.putExtra(EXTRA_SIGN_UP_INFO, signUpInfo);
        // Forwarded even when null, so later steps see the same invitation, or none.
        intent.putExtra(EXTRA_TEAM_MEMBER_INVITATION, teamMemberInvitation);
        startActivityForResult(intent, RC_CREATE_PASSWORD_ACTIVITY);
    }
}
