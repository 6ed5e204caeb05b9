/*
 * Entry point opened from a push notification. It fetches a fresh global delta, then reads the
 * notification extras to pick a destination screen, starts it and finishes itself. Extras are
 * checked in a fixed order: issue hash id first, then invitee, invitation and action, and the
 * first one present chooses the intent builder. A builder returning null, or no matching extra at
 * all, falls back to SplashActivity. On failure the activity just finishes, and both outcomes
 * reset the static guard.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.Logger;

public class GcmActivity extends Activity
{
    private static final Logger LOGGER = new Logger(GcmActivity.class);
    /**
     * Static guard: while a fetch is in progress, any further instance finishes at once. It is
     * reset to true when the fetch ends, whether it succeeds or fails.
     */
    private static boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if(isFirstTime)
        {
            isFirstTime = false;
            // Captured before the request so the success callback can read the notification data
            // after the delta arrives.
            final Bundle extras = getIntent().getExtras();
            final BaseApiMethodAsyncTaskController<GlobalDeltaResponse> globalDeltaApiMethodAsyncTaskController = new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(GcmActivity.this)
            {
                @Override
                protected void onSuccess(final GlobalDeltaResponse response)
                {
                    Intent intent = null;
                    String issueId = extras.getString("gcm.issueHashId");
                    String invitationId = extras.getString("gcm.invitationHashId");
                    String inviteeId = extras.getString("gcm.inviteeHashId");
                    String action = extras.getString("gcm.action");
                    // Only the first non-null extra in this chain is used, even when a
                    // notification carries several.
                    if (issueId != null)
                    {
                        LOGGER.debug("starting with issue " + issueId);
                        intent = getIntentForIssue(issueId);
                    }
                    else if (inviteeId != null)
                    {
                        LOGGER.debug("starting with invitee " + inviteeId);
                        intent = getIntentForInvitee(inviteeId);
                    }
                    else if (invitationId != null)
                    {
                        LOGGER.debug("starting with invitation " + invitationId);
                        intent = getIntentForInvitation(invitationId);
                    }
                    else if (action != null)
                    {
                        LOGGER.debug("starting with action " + action);
                        intent = getIntentForAction(action);
                    }
                    if (intent == null)
                    {
                        LOGGER.debug("no interaction found, just launching app");
                        intent = new Intent(GcmActivity.this, SplashActivity.class);
                    }
                    // Reset before starting the next screen so a later notification can start
                    // another fetch.
                    isFirstTime = true;
                    startActivity(intent);
                    finish();
                }

                @Override
                protected void onFailure(final BaseResponse response)
                {
                    LOGGER.warn("onFailure");
                    isFirstTime = true;
                    finish();
                }
            };

            final ApiCallAsyncTask<GlobalDeltaResponse, GlobalDeltaRequest> globalDeltaApiCallAsyncTask = new ApiCallAsyncTask<>(
                    globalDeltaApiMethodAsyncTaskController,
                    new GlobalDeltaRequest());
            globalDeltaApiCallAsyncTask.execute();
        }
        else
        {
            finish();
        }
    }

    private Intent getIntentForIssue(String issueId)
    {
        Intent intent = null;
        final Issue issue;
        final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        final Team team;
        final User user;

        issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
        if(issue != null)
        {
            // The sender hash id comes from the first entry of latestMessages.
            String user_hashId  = issue.latestMessages.get(0).user_hashId;
            final UserIssue ui = ApiObjectLookupUtils.userIssueForUser(issue, self);
            if(ui != null)
            {
                // roleType 1 opens MyTeamActivity directly. Any other role looks up the team from
                // the user-issue and opens MyProjectsListActivity for that team's lead.
                if(ui.roleType == 1)
                {
                    intent = new Intent(this, MyTeamActivity.class);
                    intent.putExtra("EXTRA_ISSUE_ID", issueId);
                    intent.putExtra("EXTRA_USER_HASH_ID",user_hashId);
                    // NEW_TASK with CLEAR_TASK replaces the existing task, so the destination
                    // becomes its root activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                else
                {
                    Log.e("userissue team hash id", ui.team_hashId);
                    team = ApiObjectLookupUtils.getTeamWithHashId(ui.team_hashId);
                    user = ApiObjectLookupUtils.getTeamLeadForTeam(team);
                    // With no lead found, intent stays null and the caller falls back to the
                    // splash screen.
                    if(user != null)
                    {
                        Log.e("user hash id", user.hashId);
                        intent = new Intent(this, MyProjectsListActivity.class);
                        // Shared users receive the literal SHARED in place of the lead's hash id.
                        intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : user.hashId);
                        intent.putExtra("EXTRA_ISSUE_ID", issueId);
                        intent.putExtra("IS_STARTING", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                }
            }
        }
        return intent;
    }

    private Intent getIntentForInvitee(String inviteeId)
    {
        // No lookup is done here, so an invitee id always yields an intent.
        Intent intent = new Intent(this, MyTeamActivity.class);
        intent.putExtra("EXTRA_INVITEE_ID", inviteeId);
        return intent;
    }

    private Intent getIntentForInvitation(String invitationId)
    {
        Invitation invitation = ApiObjectLookupUtils.getInvitationWithHashId(invitationId);
        // An invitation the delta does not hold falls back to the splash screen.
        if (invitation == null)
        {
            return null;
        }
        Intent intent = new Intent(this, MyTeamActivity.class);
        LOGGER.debug("Invitation ID: " + invitation.id);
        intent.putExtra("EXTRA_INVITATION_ID", invitation.id);
        return intent;
    }

    private Intent getIntentForAction(String action)
    {
        Intent intent = null;
        // Only "account" is recognised; any other action returns null and leads to the splash
        // screen.
        switch (action)
        {
            case "account":
                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("EXTRA_DEFAULT_OPTION", getString(R.string.title_account_management));
                break;
        }
        return intent;
    }
}
