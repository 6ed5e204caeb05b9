/*
 * Lets an invited team member choose between signing up as a new user or logging in with an email.
 * Either choice forwards the TeamMemberInvitation from this intent to the next screen, which is
 * started for a result. When that screen returns RESULT_OK, this one also returns RESULT_OK and
 * finishes, passing success up to its caller.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;

public final class JoinAsActivity extends BaseTalnoRenActivity {
    private static final String EXTRA_TEAM_MEMBER_INVITATION = "EXTRA_TEAM_MEMBER_INVITATION";

    /**
     * These codes tell the two child screens apart. Results carrying any other code are ignored.
     */
    private static final int RC_LOGIN_WITH_EMAIL_ACTIVITY = 1337;
    private static final int RC_NEW_USER_ACTIVITY = 1338;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before newUserOnClick uses AppEventsLogger.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_join_as);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_LOGIN_WITH_EMAIL_ACTIVITY:
            case RC_NEW_USER_ACTIVITY:
                // A cancelled child leaves this screen open, so the user can pick the other
                // option.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
        }
    }

    public void newUserOnClick(final View v) {
        // Read again on each click. If the extra is absent, null is forwarded unchanged.
        final TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent()
                .getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);

        AppEventsLogger.newLogger(this).logEvent("tm_signed_up");

        final Intent intent = new Intent(JoinAsActivity.this, StartTrialActivity.class);
        intent.putExtra(EXTRA_TEAM_MEMBER_INVITATION, teamMemberInvitation);
        // Passes USER_MODE_TEAM_MEMBER under "EXTRA_USER_MODE" to StartTrialActivity.
        intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
        startActivityForResult(intent, RC_NEW_USER_ACTIVITY);
    }

    public void existingUserOnClick(final View v) {
        final TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent()
                .getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);

        //Launch LoginWithEmail Activity.
        final Intent intent = new Intent(JoinAsActivity.this, LoginWithEmailActivity.class);
        intent.putExtra(EXTRA_TEAM_MEMBER_INVITATION, teamMemberInvitation);
        startActivityForResult(intent, RC_LOGIN_WITH_EMAIL_ACTIVITY);
    }
}
