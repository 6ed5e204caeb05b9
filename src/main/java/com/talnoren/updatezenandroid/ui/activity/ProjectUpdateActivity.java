/*
 * Has no work of its own beyond a hand-off. onCreate builds the list of the project's current
 * participants and starts AddMemberToProjectActivity for a result. onActivityResult then either
 * refreshes the global delta and finishes, or finishes straight away.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.ArrayList;

/**
 * Adds team members to a project: it opens AddMemberToProjectActivity with the project's current
 * participants, which sends the new ones to the server, and then fetches the global delta so the
 * project shows them.
 */
public final class ProjectUpdateActivity extends BaseTalnoRenActivity {

    /**
     * The same keys name the extras read from this activity's intent and the ones passed on to
     * AddMemberToProjectActivity.
     */
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";
    private static final String EXTRA_TEAM_LEAD_ID = "EXTRA_TEAM_LEAD_ID";
    private static final String EXTRA_TEAM_ID = "EXTRA_TEAM_ID";
    private static final String EXTRA_TEAM_MEMBER_IDS = "EXTRA_TEAM_MEMBER_IDS";

    /**
     * Request code matched in onActivityResult to recognise the add-member result.
     */
    private static final int RC_ADD_MEMBER_TO_PROJECT_ACTIVITY = 1337;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // This runs only on first creation. After a recreation the add-member screen is already
        // open, and its result still comes back here.
        if (savedInstanceState == null) {
            String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
            Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
            ArrayList<Integer> participantIds = new ArrayList<Integer>();
            for (UserIssue userIssue : issue.userIssues) {
                // Only user-issues with an empty removedAt count as current participants. For
                // example, three rows with one removal time set give two ids.
                if (StringUtils.isStringEmpty(userIssue.removedAt)) {
                    participantIds.add(userIssue.user_id);
                }
            }
            Intent intent = new Intent(this, AddMemberToProjectActivity.class);
            intent.putExtra(EXTRA_ISSUE_ID, issueId);
            intent.putExtra(EXTRA_TEAM_LEAD_ID, getIntent().getStringExtra(EXTRA_TEAM_LEAD_ID));
            intent.putExtra(EXTRA_TEAM_ID, issue.team_id);
            intent.putIntegerArrayListExtra(EXTRA_TEAM_MEMBER_IDS, participantIds);
            startActivityForResult(intent, RC_ADD_MEMBER_TO_PROJECT_ACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel, finishes at once without a refresh.
        if (requestCode == RC_ADD_MEMBER_TO_PROJECT_ACTIVITY && resultCode == RESULT_OK) {
            ExecuteGlobalDeltaRequestUtil.fetchGlobalDelta(this, new ExecuteGlobalDeltaRequestUtil.ExecuteGlobalDeltaRequestUtilOnSuccess() {
                @Override
                public void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
