/*
 * Blocks a user whose email is not yet verified, showing their address, and polls the server for
 * the global delta every five seconds while the screen is in the foreground; once the fetched self
 * reports a verified email, it routes into the app and finishes. onResume starts the poll chain
 * and onPause stops it, and _isPolling lets at most one request start at a time, whether
 * pull-to-refresh or the timer triggers it. The user can also edit the address and resend the
 * verification email after a format check.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.ResendVerificationEmailRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.List;

public final class EmailNotVerifiedActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(EmailNotVerifiedActivity.class);

    /**
     * The same literal key is used by DeepLinkHandlerActivity when it starts this screen.
     */
    private static final String EXTRA_USER_EMAIL = "EXTRA_USER_EMAIL";

    /**
     * Delay between poll ticks; a tick that finds a request still marked in flight sends nothing.
     */
    private static final long POLL_TIME_MILLIS = 5000;

    private FormEditText _emailFormEditText;
    private TextView _formInvalidTextView;

    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * True between onResume and onPause; refresh starts no request otherwise, and a response
     * arriving after onPause does not navigate.
     */
    private boolean _isActivityInForeground;

    private boolean _isPolling;

    /**
     * Bound to the main looper, so ticks run on the same thread as the lifecycle callbacks that
     * read and write the flags.
     */
    private final Handler _pollHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);
        setContentView(R.layout.activity_email_not_verified);

        String userEmail = getIntent().getStringExtra(EXTRA_USER_EMAIL);

        _emailFormEditText = (FormEditText) findViewById(R.id.email_not_verified_edittext);
        _formInvalidTextView = (TextView) findViewById(R.id.form_invalid_textview);
        _emailFormEditText.getEditText().setText(userEmail);

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EmailNotVerifiedActivity.this.refresh();
            }
        });

        _isActivityInForeground = false;
        _isPolling = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _isActivityInForeground = true;

        // Starts the poll chain: an immediate refresh, then a tick every POLL_TIME_MILLIS.
        autoRefresh();
    }

    @Override
    protected void onPause() {
        _isActivityInForeground = false;
        _isPolling = false;
        // onResume starts the poll again.
        _pollHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onBackPressed() { }

    /**
     * Sends the trimmed address typed in the field, which may differ from the one the screen
     * opened with; an address that fails the check shows an inline message and sends nothing.
     */
    public void resendOnClick(View v) {
        final String email = ViewUtils.getTrimmedString(_emailFormEditText.getEditText());
        if (RegexUtil.findValue(email, "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.please_enter_valid_email));
        } else {
            ViewUtils.hideKeyboardForView(findViewById(R.id.email_not_verified_container));
            new ApiCallAsyncTask<>(new BaseApiMethodAsyncTaskController<BaseResponse>(EmailNotVerifiedActivity.this) {
                @Override
                protected void onSuccess(BaseResponse baseResponse) {
                    DialogUtils.showCircleSuccessDialogWithMessage(EmailNotVerifiedActivity.this, getString(R.string.success_verification_email_resent));
                }

                @Override
                protected void onFailure(BaseResponse baseResponse) {
                    LOGGER.warn("onFailure");
                    DialogUtils.showCircleFailureDialogWithMessage(
                        EmailNotVerifiedActivity.this,
                        FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse)
                    );
                }
            }, new ResendVerificationEmailRequest(email)).execute();
        }
    }

    /**
     * Each tick refreshes and posts the next tick, so the chain runs until onPause removes the
     * pending one.
     */
    private void autoRefresh() {
        refresh();

        // launch again after x seconds
        _pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EmailNotVerifiedActivity.this.autoRefresh();
            }
        }, POLL_TIME_MILLIS);
    }

    private void refresh() {
        // Skips the request when the screen is paused or a request is already running.
        if (_isActivityInForeground && !_isPolling) {
            _isPolling = true;
            new ApiCallAsyncTask<>(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(EmailNotVerifiedActivity.this, true, false, false) {
                @Override
                protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                    // Both outcomes clear the swipe spinner and the in-flight flag, so the next
                    // tick or swipe can send again.
                    _swipeRefreshLayout.setRefreshing(false);
                    _isPolling = false;

                    if (_isActivityInForeground) { // checks if activity still active
                        GlobalDelta globalDelta = globalDeltaResponse.responseBody;
                        if (globalDelta != null) {
                            // check if email got verified, if so auto-launch EntryLoggedInActivity
                            if (globalDelta.self.isEmailVerified) launchEntryLoggedInActivity(null);
                        }
                    }
                }

                @Override
                protected void onFailure(BaseResponse baseResponse) {
                    LOGGER.warn("onFailure");
                    _swipeRefreshLayout.setRefreshing(false);
                    _isPolling = false;
                }
            }, new GlobalDeltaRequest()).execute();
        }
    }

    /**
     * Same routing as DeepLinkHandlerActivity's version, but without the tour screen. Its only
     * caller passes null, and it reads self from TalnoRenSession rather than from the delta just
     * fetched. An unverified team lead gets a new instance of this activity, and every branch ends
     * by setting the result and finishing.
     */
    private void launchEntryLoggedInActivity(TeamMemberInvitation teamMemberInvitation) {
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        if (ApiObjectLookupUtils.isTeamLead()) {
            if (self.isEmailVerified) {
                Intent i = new Intent(EmailNotVerifiedActivity.this, MyTeamActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(EmailNotVerifiedActivity.this, EmailNotVerifiedActivity.class);
                i.putExtra(EXTRA_USER_EMAIL, self.email);
                startActivity(i);
            }
        } else {
            List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
            User teamLead = null;
            for (User user : teamLeads) {
                // Picks the first lead whose hashId differs from self; if none qualifies, teamLead
                // stays null.
                if (!user.hashId.equals(self.hashId)) {
                    teamLead = user;
                    break;
                }
            }
            if (teamMemberInvitation == null) {
                String teamLeadHashId;
                // For a shared self, the literal "SHARED" is passed instead of a lead's hash id,
                // so teamLead is not read.
                if (self.shared) {
                    teamLeadHashId = "SHARED";
                } else {
                    teamLeadHashId = teamLead.hashId;
                }

                String selectedIssueId = null;
                Intent i = new Intent(EmailNotVerifiedActivity.this, MyProjectsListActivity.class);
                i.putExtra("EXTRA_TEAM_LEAD_ID", teamLeadHashId);
                i.putExtra("EXTRA_ISSUE_ID", selectedIssueId);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                // With more than one lead, the invitation goes to a confirmation screen; otherwise
                // the project list opens as in the no-invitation branch.
                if (teamLeads.size() > 1) {
                    Intent i = new Intent(EmailNotVerifiedActivity.this, ConfirmMyTeamLeadsActivity.class);
                    i.putExtra("EXTRA_TEAM_MEMBER_INVITATION", teamMemberInvitation);
                    startActivity(i);
                } else {
                    String teamLeadHashId;
                    if (self.shared) {
                        teamLeadHashId = "SHARED";
                    } else {
                        teamLeadHashId = teamLead.hashId;
                    }

                    String selectedIssueId = null;
                    Intent i = new Intent(EmailNotVerifiedActivity.this, MyProjectsListActivity.class);
                    i.putExtra("EXTRA_TEAM_LEAD_ID", teamLeadHashId);
                    i.putExtra("EXTRA_ISSUE_ID", selectedIssueId);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }

        setResult(RESULT_OK);
        finish();
    }
}
