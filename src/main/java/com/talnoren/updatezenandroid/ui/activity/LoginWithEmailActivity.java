/*
 * Signs a user in with e-mail and password. On success it hands the auth result and any invitation
 * to ExecuteGlobalDeltaRequestUtil, which fetches the global delta and opens the logged-in screen.
 * An invitation arrives as a serializable extra: it pre-fills the e-mail and is read again after
 * sign-in so it is passed on. getValidEmail guards both the login button and the reset-password
 * button and shows its own message, so callers only need to return on null. Bad input shows in the
 * fading form text view; sign-in and server errors show in a failure dialog.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.SignInAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Auth0Result;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.request.ResetPasswordRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.listener.FormFieldTextWatcher;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.EntryPointUtil;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.ViewUtils;

/**
 * Logs in with an e-mail and password, fetches the global delta and opens the first logged-in
 * screen, carrying an invitation when there is one. A forgotten password is reset by e-mail.
 */
public final class LoginWithEmailActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(LoginWithEmailActivity.class);

    /**
     * Callers put the invitation under this key. Both onCreate and the sign-in callback read it
     * back from the intent.
     */
    private static final String EXTRA_TEAM_MEMBER_INVITATION = "EXTRA_TEAM_MEMBER_INVITATION";

    private FormEditText _emailFormEditText;
    private FormEditText _passwordFormEditText;
    private TextView _formInvalidTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email);

        _emailFormEditText = (FormEditText) findViewById(R.id.login_email_edittext);
        _passwordFormEditText = (FormEditText) findViewById(R.id.login_password_edittext);
        _formInvalidTextView = (TextView) findViewById(R.id.form_invalid_textview);

        TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
        // With an invitation the e-mail is already known, so focus goes straight to the password
        // field.
        if (teamMemberInvitation != null) {
            _emailFormEditText.getEditText().setText(teamMemberInvitation.inviteeEmail);
            ViewUtils.requestFocusForView(_passwordFormEditText.getEditText());
        } else {
            ViewUtils.requestFocusForView(_emailFormEditText.getEditText());
        }
    }

    /**
     * Null when the address is not valid; the reason is shown.
     */
    private String getValidEmail() {
        String email = ViewUtils.getTrimmedString(_emailFormEditText.getEditText());
        // The first regex type is used as the e-mail pattern. A null from findValue for group 1
        // means the trimmed text did not match it.
        if (RegexUtil.findValue(email, FormFieldTextWatcher.REGEX_TYPES[0], 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_valid_email));
            return null;
        }
        return email;
    }

    public void logInOnClick(View v) {
        // The e-mail is checked first, so an empty form shows only the e-mail message. The
        // password message appears only once the address is valid.
        String email = getValidEmail();
        String password = ViewUtils.getTrimmedString(_passwordFormEditText.getEditText());
        if (email == null) {
            return;
        }
        // The password is trimmed before this check, so a password made only of spaces counts as
        // empty and is never sent.
        if (password.length() == 0) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_password));
            return;
        }
        // The keyboard is hidden only after both fields pass, so after a form error it stays up
        // for the user to correct the input.
        ViewUtils.hideKeyboardForView(_passwordFormEditText.getEditText());

        new SignInAsyncTask(this, email, password, new SignInAsyncTask.SignInAsyncTaskCallback() {
            @Override
            public void onSignedIn(Auth0Result auth0Result) {
                // The invitation is read again from the intent rather than kept in a field. It may
                // be null, and the util is given it either way.
                TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
                new ExecuteGlobalDeltaRequestUtil().fetchGlobalDeltaAndLaunchEntryActivityAsTopLogin(LoginWithEmailActivity.this, auth0Result, teamMemberInvitation);
            }

            @Override
            public void onSignInFailed(String message) {
                // A null failure message falls back to the generic error text, so the dialog is
                // never empty.
                DialogUtils.showCircleFailureDialogWithMessage(LoginWithEmailActivity.this, message != null ? message : getString(R.string.error_oops));
            }
        }).execute();
    }

    public void forgotPasswordOnClick(View v) {
        // Only the address is needed here; the password field is not read and may be empty.
        String email = getValidEmail();
        if (email == null) {
            return;
        }
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                DialogUtils.showCircleSuccessDialogWithMessage(LoginWithEmailActivity.this, getString(R.string.success_password_reset_sent));
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(LoginWithEmailActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(LoginWithEmailActivity.this, response));
            }
        }, new ResetPasswordRequest(email)).execute();
    }

    /**
     * Opens the first logged-in screen; EntryPointUtil reports RESULT_OK and closes this one.
     */
    public void launchEntryLoggedInActivity(TeamMemberInvitation teamMemberInvitation) {
        EntryPointUtil.createInstance().launchEntryLoggedInActivity(this, teamMemberInvitation);
    }
}
