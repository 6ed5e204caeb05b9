/*
 * Landing screen for an invitation code. On every resume it validates the code in the
 * TeamMemberInvitation extra with the server. It fills the team lead's name, title, avatar and
 * join-button text from the returned inviter and stores that inviter on the invitation. The join
 * button goes straight to ConfirmMyTeamLeadsActivity when the loaded session's email equals the
 * invitee email. Otherwise it opens JoinAsActivity for a result and finishes with RESULT_OK when
 * that succeeds. The tour link works only after the inviter is known.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Avatar;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Inviter;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.model.ValidateInvitationCodeResponseWrapper;
import com.talnoren.updatezenandroid.http.request.ValidateInvitationCodeRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.ValidateInvitationCodeResponse;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.Locale;

public final class JoinTeamActivity extends BaseTalnoRenActivity {
    private static final Logger LOGGER = new Logger(JoinTeamActivity.class);
    private static final String EXTRA_TEAM_MEMBER_INVITATION = "EXTRA_TEAM_MEMBER_INVITATION";

    /**
     * This is the only request code this screen starts a child with.
     */
    private static final int RC_JOIN_AS_ACTIVITY = 1337;

    /**
     * Read in onCreate and then changed in place: validation sets its inviter. The updated object
     * is what later screens receive.
     */
    private TeamMemberInvitation _teamMemberInvitation;

    /**
     * Holds the body of the last successful validation. It stays null if the server returned no
     * body.
     */
    private ValidateInvitationCodeResponseWrapper _validateInvitationCodeResponseWrapper;

    //Views
    private TextView _teamLeadNameTextView;
    private TextView _teamLeadTitleTextView;
    private ImageView _teamLeadImageView;
    private Button _joinTeamButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before whatIsTalnoRenOnClick uses AppEventsLogger.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_join_team);

        _teamLeadNameTextView = (TextView) findViewById(R.id.team_lead_name_textview);
        _teamLeadTitleTextView = (TextView) findViewById(R.id.team_lead_title_textview);
        _teamLeadImageView = (ImageView) findViewById(R.id.team_lead_imageview);
        _joinTeamButton = (Button) findViewById(R.id.join_team_button);
        final TextView whatIsTalnoRenTextView = (TextView) findViewById(R.id
                .what_is_talnoren_textview);

        final Spannable wordtoSpan = new SpannableString(getString(R.string.what_is_talnoren));
        // These offsets are hard-coded positions in the what_is_talnoren string and must be
        // updated if its text changes. End offsets are exclusive, so 14 to 17 colours three
        // characters.
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .default_text)), 0, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .malibu)), 14, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Because start and end are both 18, this span is empty and colours no character of the
        // current text.
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .default_text)), 18, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        whatIsTalnoRenTextView.setText(wordtoSpan);

        // This extra must be present, since onResume reads its code without a null check.
        _teamMemberInvitation = (TeamMemberInvitation) getIntent()
                .getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including returns from child screens, so a new validation request
        // is sent each time and the header is refilled.
        super.onResume();

        final ValidateInvitationCodeRequest request = new ValidateInvitationCodeRequest(
                _teamMemberInvitation.code);

        new ApiCallAsyncTask(
                new BaseApiMethodAsyncTaskController<ValidateInvitationCodeResponse>(this) {
                    @Override
                    protected void onSuccess(final ValidateInvitationCodeResponse response) {
                        _validateInvitationCodeResponseWrapper = response.responseBody;
                        // A success with no body leaves the views as laid out and the inviter
                        // unset, so the tour link does nothing.
                        if (_validateInvitationCodeResponseWrapper != null) {
                            final Inviter inviter = _validateInvitationCodeResponseWrapper.inviter;
                            // The inviter is stored on the invitation so it travels in the extras
                            // to later screens. whatIsTalnoRenOnClick also reads
                            // inviter.firstName from it.
                            _teamMemberInvitation.inviter = inviter;
                            _teamLeadNameTextView.setText(inviter.firstName + " " +
                                    inviter.lastName);
                            _teamLeadTitleTextView.setText(inviter.title);
                            // The title view is hidden when the title is empty, so no blank gap
                            // shows under the name.
                            _teamLeadTitleTextView.setVisibility(StringUtils.isStringEmpty
                                    (inviter.title) ? View.GONE : View.VISIBLE);
                            // Locale.US fixes the formatting. The format receives the inviter's
                            // first name only.
                            _joinTeamButton.setText(String.format(Locale.US,
                                    getString(R.string.join_team_format), inviter.firstName));

                            // Only the first avatar in the list is used. A null or empty list
                            // leaves the image view as laid out.
                            final Avatar avatar = (inviter._avatarList == null || inviter
                                    ._avatarList.size() == 0) ? null :
                                    inviter._avatarList.get(0);
                            if (avatar != null) {
                                // Assigned before the loader starts, since the loader is given the
                                // inviter itself.
                                inviter._avatar = avatar;
                                new UserAvatarImageLoaderAsyncTask(inviter, _teamLeadImageView)
                                        .execute();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(final BaseResponse baseResponse) {
                        LOGGER.warn("onFailure");
                        DialogUtils.showCircleFailureDialogWithMessage(
                                JoinTeamActivity.this, FriendlyErrorMessageUtils
                                        .getErrorMessageForBaseResponse(getApplicationContext(),
                                                baseResponse));
                    }
                }, request).execute();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_JOIN_AS_ACTIVITY:
                // Success from JoinAsActivity, whether from sign-up or login, is passed up to this
                // screen's caller.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
        }
    }

    public void joinTeamOnClick(final View v) {
        final GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
        if (gd != null && gd.self.email.equals(_teamMemberInvitation.inviteeEmail)) {
            final Intent intent = new Intent(JoinTeamActivity.this,
                    ConfirmMyTeamLeadsActivity.class);
            intent.putExtra(EXTRA_TEAM_MEMBER_INVITATION, _teamMemberInvitation);
            startActivity(intent);
            // This screen closes because ConfirmMyTeamLeadsActivity takes over. No result is
            // returned to the caller on this path.
            finish();
        } else {
            final Intent intent = new Intent(JoinTeamActivity.this, JoinAsActivity.class);
            intent.putExtra(EXTRA_TEAM_MEMBER_INVITATION, _teamMemberInvitation);
            startActivityForResult(intent, RC_JOIN_AS_ACTIVITY);
        }
    }

    public void whatIsTalnoRenOnClick(final View view) {
        // The tour names the inviter, who is known once the code has been validated.
        if (_teamMemberInvitation.inviter == null) {
            return;
        }
        final String teamLeadFirstName = _teamMemberInvitation.inviter.firstName;

        // Logs the same event name that JoinAsActivity logs for new sign-ups.
        AppEventsLogger.newLogger(this).logEvent("tm_signed_up");

        final Intent intent = new Intent(JoinTeamActivity.this, TourActivity.class);
        intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
        intent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", teamLeadFirstName);
        startActivity(intent);
    }
}
