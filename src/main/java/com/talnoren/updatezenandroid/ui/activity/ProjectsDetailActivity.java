/*
 * Builds ProjectsDetailFragment from the intent's extras on first creation and then acts as its
 * callback target. The fragment registers itself through currentFragment; until it does, the field
 * is null and keyboard and action-bar updates are dropped. A global-layout listener on the
 * container works out whether the keyboard is showing and reports only changes. The same listener
 * hands the fragment the action bar's height on every layout. A history request opens a dialog,
 * sharing starts SelectContactsActivity, and feedback goes through PerformActionOnIssueUtil, which
 * refreshes the fragment on success.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.controller.ProjectHistoryArrayAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.listener.OnKeyboardVisibilityListener;
import com.talnoren.updatezenandroid.ui.fragment.ProjectsDetailFragment;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.PerformActionOnIssueUtil;
import com.talnoren.updatezenandroid.util.StringUtils;

/**
 * Hosts ProjectsDetailFragment for the projects a lead (or a member, in MyProjectsDetailActivity)
 * pages through: it passes on the action bar's height and the keyboard's visibility, and answers
 * the fragment's requests to show a project's history, leave feedback and share an update.
 */
public class ProjectsDetailActivity extends BaseTalnoRenActivity implements ProjectsDetailFragment.ProjectsDetailFragmentCallback, OnKeyboardVisibilityListener {

    /**
     * The user-id and issue-id keys also name the extras passed on to SelectContactsActivity.
     */
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_TEAM_LEAD_ID = "EXTRA_TEAM_LEAD_ID";
    private static final String EXTRA_INVITATION_ID = "EXTRA_INVITATION_ID";
    private static final String EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID = "EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID";
    private static final String EXTRA_IS_ARCHIVED_VIEW = "EXTRA_IS_ARCHIVED_VIEW";
    private static final String EXTRA_IS_OWN_PROJECT = "EXTRA_IS_OWN_PROJECT";
    private static final String EXTRA_IS_EDIT_PROJECT = "EXTRA_IS_EDIT_PROJECT";
    private static final String EXTRA_IS_UPDATE_VIEW = "EXTRA_IS_UPDTE_VIEW";
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";

    private ProjectsDetailFragment _projectsDetailFragment;
    /**
     * Starts false, so a first layout with the keyboard hidden reports nothing.
     */
    private boolean _isKeyboardVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_detail);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Missing extras take defaults: -1 for the invitation id, false for each flag and null
            // for each string.
            getSupportFragmentManager().beginTransaction().add(R.id.projects_detail_container, ProjectsDetailFragment.createInstance(
                    intent.getStringExtra(EXTRA_USER_ID),
                    intent.getStringExtra(EXTRA_TEAM_LEAD_ID),
                    intent.getIntExtra(EXTRA_INVITATION_ID, -1),
                    intent.getStringExtra(EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID),
                    intent.getBooleanExtra(EXTRA_IS_ARCHIVED_VIEW, false),
                    intent.getBooleanExtra(EXTRA_IS_OWN_PROJECT, false),
                    intent.getBooleanExtra(EXTRA_IS_EDIT_PROJECT, false),
                    intent.getBooleanExtra(EXTRA_IS_UPDATE_VIEW, false))).commit();
        }

        // The window is resized for the keyboard, so a visible area much smaller than the screen
        // means the keyboard is up.
        final View container = findViewById(R.id.projects_detail_container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleArea = new Rect();
                container.getWindowVisibleDisplayFrame(visibleArea);
                int screenHeight = container.getRootView().getHeight();
                // More than a quarter of the screen hidden counts as the keyboard. With a
                // 1920-pixel root and a 1200-pixel visible area, the gap of 720 is over 480, so
                // the keyboard is visible; a 100-pixel gap is not.
                boolean isKeyboardVisible = screenHeight - visibleArea.height() > screenHeight / 4;
                // This listener fires on every layout pass, so only a change in visibility is
                // reported.
                if (isKeyboardVisible != _isKeyboardVisible) {
                    _isKeyboardVisible = isKeyboardVisible;
                    onVisibilityChanged(isKeyboardVisible);
                }
                if (_projectsDetailFragment != null) {
                    // Sent on every layout, not only on a change, so the fragment gets the height
                    // again each time.
                    _projectsDetailFragment.onActionBarHeightCalculated(getSupportActionBar().getHeight());
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The event is dropped while no fragment has registered.
        if (_projectsDetailFragment != null) {
            _projectsDetailFragment.onKeyboardVisibilityChanged(visible);
        }
    }

    @Override
    public void currentFragment(ProjectsDetailFragment fragment) {
        _projectsDetailFragment = fragment;
    }

    /**
     * The fragment has already turned swiping and its save action on or off.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onViewProjectHistoryClicked(String issueId) {
        // The history shown is the one for the session's own user, and the adapter is told whether
        // that user leads this project.
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        ListView historyListView = new ListView(this);
        historyListView.setAdapter(new ProjectHistoryArrayAdapter(this, ApiObjectLookupUtils.getHistoryForUser(issue, self),
                ApiObjectLookupUtils.isTeamLead(issue, self), true));
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setTitle(issue.name).setView(historyListView).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onShareProjectUpdateClicked(String issueId) {
        Intent intent = new Intent(this, SelectContactsActivity.class);
        // The user id is taken from this activity's own intent, not from the fragment.
        intent.putExtra(EXTRA_USER_ID, getIntent().getStringExtra(EXTRA_USER_ID));
        intent.putExtra(EXTRA_ISSUE_ID, issueId);
        startActivity(intent);
    }

    /**
     * The lead writes feedback on the latest update; it is sent as a feedback message.
     */
    @Override
    public void onAddFeedbackClicked(final String issueId) {
        final EditText feedbackEditText = new EditText(this);
        feedbackEditText.setHint(R.string.hint_feedback);
        new AlertDialog.Builder(this).setTitle(R.string.title_add_feedback).setView(feedbackEditText)
                .setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String feedback = feedbackEditText.getText().toString().trim();
                        // Blank or space-only feedback is dropped without a request. The dialog
                        // still closes, since the positive button dismisses it.
                        if (StringUtils.isStringEmpty(feedback)) {
                            return;
                        }
                        PerformActionOnIssueUtil.performActionOnIssue(ProjectsDetailActivity.this, getIntent().getStringExtra(EXTRA_USER_ID),
                                issueId, 4, feedback, null, getString(R.string.success_feedback_sent), true,
                                new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The fragment is redrawn after the feedback is sent; a
                                        // failure leaves it as it was.
                                        _projectsDetailFragment.refresh();
                                    }

                                    @Override
                                    public void onFailure(BaseResponse response) {
                                    }
                                });
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
