/*
 * Sign-up step that checks the password's length, stores it in the SignUpInfo passed in, and
 * forwards both SignUpInfo and the invitation to ProvideNameActivity. When that screen returns
 * RESULT_OK, this one finishes with RESULT_OK too, so a successful sign-up closes the earlier
 * steps in turn.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.ViewUtils;

public final class CreatePasswordActivity extends BaseTalnoRenActivity {

    private static final String EXTRA_TEAM_MEMBER_INVITATION   = "EXTRA_TEAM_MEMBER_INVITATION";
    private static final String EXTRA_SIGN_UP_INFO             = "EXTRA_SIGN_UP_INFO";

    /**
     * Request code used to match ProvideNameActivity's result in onActivityResult.
     */
    private static final int    PROVIDE_NAME_ACTIVITY          = 1337;

    private FormEditText        _passwordFormEditText;
    private TextView            _formInvalidTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_password);

        _passwordFormEditText = (FormEditText) findViewById(R.id.create_password_edittext);
        _formInvalidTextView = (TextView) findViewById(R.id.form_invalid_textview);
        ViewUtils.requestFocusForView(_passwordFormEditText.getEditText());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the name step closes this screen. A cancel leaves it open so the
        // password can be edited.
        switch (requestCode) {
            case PROVIDE_NAME_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    public void nextOnClick(final View view) {
        final String password = ViewUtils.getTrimmedString(_passwordFormEditText.getEditText());

        // The pattern needs at least 8 characters of any kind, and group 1 is the whole match.
        // (?i) has no effect on ".". The input is trimmed first, so "  abc123  " counts as 6
        // characters and is rejected, while "abc12345" passes.
        final String passwordAtLeast8RegexPattern = "(^(?i).{8,}+)";
        final String passwordMatch = RegexUtil.findValue(password, passwordAtLeast8RegexPattern, 1);

        if (passwordMatch == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.min_8_chars));
        } else {
            // The incoming SignUpInfo is required. The password is set on it here and the same
            // object is forwarded.
            final SignUpInfo signUpInfo = (SignUpInfo) getIntent().getSerializableExtra(EXTRA_SIGN_UP_INFO);
            signUpInfo.password = password;

            // The invitation is passed through unchanged to the next step.
            final TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);

            final Intent intent = new Intent(this, ProvideNameActivity.class);
            intent.putExtra(EXTRA_SIGN_UP_INFO, signUpInfo);
            intent.putExtra(EXTRA_TEAM_MEMBER_INVITATION, teamMemberInvitation);
            startActivityForResult(intent, PROVIDE_NAME_ACTIVITY);
        }
    }
}
