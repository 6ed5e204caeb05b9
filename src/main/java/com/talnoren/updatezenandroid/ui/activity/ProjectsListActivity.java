/*
 * Shows the project list for one team member or pending invitation by hosting a
 * ProjectsListFragment in R.id.projects_list, and sends the fragment's callbacks on to the detail,
 * add-project and archived-list screens. Every setting comes from the launching intent's extras,
 * which each handler reads again and forwards to the next screen. The team lead id is shared
 * state: it is set from its extra, or to "SHARED" for own projects, it may be replaced later by
 * the fragment through currentFragment, and it is passed to every screen opened from here. When
 * the intent names an existing issue, the list is skipped and the detail screen opens at once.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.PromptType;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.fragment.ProjectsListFragment;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProjectsListActivity extends BaseTalnoRenActivity implements ProjectsListFragment.ProjectsListFragmentCallback {

    // activity request codes
    private static final int RC_ADD_PROJECT_ACTIVITY = 1337;

    // extras
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_INVITATION_ID = "EXTRA_INVITATION_ID";
    private static final String EXTRA_IS_ARCHIVED_VIEW = "EXTRA_IS_ARCHIVED_VIEW";
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";
    private static final String EXTRA_IS_OWN_PROJECT = "EXTRA_IS_OWN_PROJECT";
    private static final String EXTRA_TEAM_LEAD_ID = "EXTRA_TEAM_LEAD_ID";

    // UI elements
    private ProjectsListFragment _projectsListFragment;

    private boolean isOwnProject;
    /**
     * Forwarded to every screen this activity opens; "SHARED" for own projects, otherwise the
     * extra's value until currentFragment replaces it.
     */
    private String teamLeadHashId;

    /**
     * User looked up from EXTRA_USER_ID in onCreate, null when no user has that hash id;
     * showPrompt() passes it on.
     */
    private User teamMemberUser;
    /**
     * True after onCreate and false once showPrompt() has run on this instance.
     */
    public boolean isFirstTime;

    /**
     * Builds the list fragment from the extras, with invitation id defaulting to 0 and archived
     * view to false, and gives it the same team lead twice: once at creation and once through
     * setTeamLead. Because it uses add, each call puts another fragment into the container, so
     * callers run it only on a fresh start or when no fragment reference is held.
     */
    private void addFragment() {
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
        boolean isArchivedView = getIntent().getBooleanExtra(EXTRA_IS_ARCHIVED_VIEW, false);
        isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);
        // own projects use the shared team lead
        teamLeadHashId = getIntent().getStringExtra(EXTRA_TEAM_LEAD_ID);
        if (isOwnProject) {
            teamLeadHashId = "SHARED";
        }

        _projectsListFragment = ProjectsListFragment.createInstance(userId, invitationId,
                teamLeadHashId, isArchivedView, isOwnProject);
        _projectsListFragment.setTeamLead(teamLeadHashId);
        getSupportFragmentManager().beginTransaction().add(R.id.projects_list, _projectsListFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_list);
        isFirstTime = true;
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        User user = ApiObjectLookupUtils.getUserWithHashId(userId);
        int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
        Invitation invitation = ApiObjectLookupUtils.getInvitationWithId(invitationId);

        if (user != null) {
            // The title uses the user's first name, or else the invitee's first name; with
            // neither, the layout's default title stays.
            setTitle(String.format(getString(R.string.apostrophe_projects_format), user.firstName));
        } else if (invitation != null) {
            setTitle(String.format(getString(R.string.apostrophe_projects_format), invitation.inviteeFirstName));
        }

        // Read here as well as in addFragment, which a recreated screen does not call.
        isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);

        // a preselected issue is opened directly in its detail view
        String selectedIssueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);

        Issue selectedIssue = ApiObjectLookupUtils.getIssueWithHashId(selectedIssueId);
        if (selectedIssue != null) {
            // Clears the issue id from this screen's intent, so the archived-footer handler, which
            // forwards that extra, does not carry it on.
            getIntent().putExtra(EXTRA_ISSUE_ID, (String)null);
            // The team lead the fragment would get, as addFragment sets it.
            teamLeadHashId = isOwnProject ? "SHARED" : getIntent().getStringExtra(EXTRA_TEAM_LEAD_ID);
            // No fragment is added on this path, so _projectsListFragment stays null until
            // onActivityResult builds it when the detail screen returns.
            onProjectIndexSelected(selectedIssue.hashId, false);
        } else if (savedInstanceState == null) {
            addFragment();
        }
        teamMemberUser = user;

    }

    /**
     * Reads the stored prompt state as JSON and looks up a key made of the prompt-type key, "_"
     * and the user's hash id. For a shared user the shared prompt is shown when no entry exists
     * under type 16. For an unshared user the unshared prompt is shown when an entry exists under
     * type 17. user must be non-null, because user.shared is read directly.
     */
    private void showPrompt(User user) {

        final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        String prompts = self.prompts;
        // Prompt state that is empty or can't be read counts as no state.
        JSONObject jObject = new JSONObject();
        try {
            jObject = new JSONObject(prompts);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (user.shared) {
            Object value = jObject.opt(PromptType.keyForPromptType(16)+"_"+user.hashId);
            if (value == null) {
                showSharedPrompt(user);
            }
        } else {
            Object value = jObject.opt(PromptType.keyForPromptType(17)+"_"+user.hashId);
            if (value != null) {
                showUnSharedPrompt(user);
            }
        }
    }

    private void showSharedPrompt(User user) {
        List<User> teamLeadUsers = ApiObjectLookupUtils
                .getAllLeadUsersFromUserTeams(ApiObjectLookupUtils
                        .getUserTeamsByUserHash(user));
        // The lead names are joined with ", " after the first. For leads Ann Lee and Bo Kim the
        // text is "...shared with:\nAnn Lee, Bo Kim and yourself."; with no leads it ends in
        // "with:\n and yourself.".
        String messageText = user.firstName + "'s projects are now shared with:\n";
        int count = 0;
        for (User teamLeadUser : teamLeadUsers) {
            String addText = (count == 0 ? "" : ", ");
            messageText += addText + teamLeadUser.firstName + " " + teamLeadUser.lastName;
            count++;
        }
        messageText += " and yourself.";
        // Only a positive button is given; the nulls and -1 leave out the rest.
        ShowAlertDialog.showAlertDialog(
                this,
                "Projects are now shared",
                messageText,
                R.string.dialog_already_shared_pos_button,
                null,
                -1,
                null);
    }

    private void showUnSharedPrompt(User user) {
        String messageText = user.firstName + " is no longer sharing every project with every team lead. " +
                "Instead, you will only see your projects with " + user.firstName;
        ShowAlertDialog.showAlertDialog(
                this,
                "Projects no longer shared",
                messageText,
                R.string.dialog_already_shared_pos_button,
                null,
                -1,
                null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_ADD_PROJECT_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            String userId = getIntent().getStringExtra(EXTRA_USER_ID);
                            User user = ApiObjectLookupUtils.getUserWithHashId(userId);
                            int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
                            Invitation invitation = ApiObjectLookupUtils.getInvitationWithId(invitationId);

                            String name = "";
                            if (user != null) {
                                name = user.firstName;
                            } else if (invitation != null) {
                                // An invitee without a first name is named by email; with neither
                                // a user nor an invitation the name stays "".
                                if (StringUtils.isStringEmpty(invitation.inviteeFirstName)) {
                                    name = invitation.inviteeEmail;
                                } else {
                                    name = invitation.inviteeFirstName;
                                }
                            }

                            String successText = String.format(getString(R.string.success_been_notified_format), name);
                            // The success dialog appears only for a real user's list: invitation
                            // lists and own-project lists get none.
                            if (invitation == null && !isOwnProject) {
                                DialogUtils.showCircleSuccessDialogWithMessage(ProjectsListActivity.this, successText);
                            }
                        }
                    }, 100);
                }
                break;
            }
        }
        if (_projectsListFragment != null)
            _projectsListFragment.onActivityResult(requestCode, resultCode, data);
        else
            addFragment();
    }

    // ProjectsListFragmentCallback
    // ----------------------------

    @Override
    public void onProjectIndexSelected(String issueHashId, boolean isEditProject) {
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
        boolean isArchivedView = getIntent().getBooleanExtra(EXTRA_IS_ARCHIVED_VIEW, false);
        boolean isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);
        Intent i = new Intent(this, ProjectsDetailActivity.class);
        i.putExtra(EXTRA_USER_ID, userId);
        i.putExtra(EXTRA_INVITATION_ID, invitationId);
        i.putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issueHashId);
        i.putExtra(EXTRA_IS_ARCHIVED_VIEW, isArchivedView);
        i.putExtra(EXTRA_IS_OWN_PROJECT, isOwnProject);
        i.putExtra(EXTRA_TEAM_LEAD_ID, teamLeadHashId);
        i.putExtra("EXTRA_IS_EDIT_PROJECT", isEditProject);
        startActivityForResult(i, 137);
    }

    @Override
    public void onAddProjectSelected() {
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
        boolean isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);
        Intent i = new Intent(this, AddProjectActivity.class);
        i.putExtra(EXTRA_USER_ID, userId);
        i.putExtra(EXTRA_TEAM_LEAD_ID, teamLeadHashId);
        i.putExtra(EXTRA_INVITATION_ID, invitationId);
        i.putExtra(EXTRA_IS_OWN_PROJECT, isOwnProject);
        startActivityForResult(i, RC_ADD_PROJECT_ACTIVITY);
    }

    @Override
    public void onRefreshed() {

    }

    @Override
    public void onArchivedProjectsFooterClicked() {
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
        String selectedIssueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
        boolean isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);
        boolean isArchivedView = getIntent().getBooleanExtra(EXTRA_IS_ARCHIVED_VIEW, false);
        if (!isArchivedView) {
            Intent i = new Intent(this, ProjectsListActivity.class);
            i.putExtra(EXTRA_USER_ID, userId);
            i.putExtra(EXTRA_INVITATION_ID, invitationId);
            i.putExtra(EXTRA_ISSUE_ID, selectedIssueId);
            i.putExtra(EXTRA_IS_ARCHIVED_VIEW, true);
            i.putExtra(EXTRA_IS_OWN_PROJECT, isOwnProject);
            i.putExtra(EXTRA_TEAM_LEAD_ID, teamLeadHashId);
            startActivityForResult(i, 340);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void currentFragment(ProjectsListFragment projectsListFragment, String teamLeadHashId) {
        _projectsListFragment = projectsListFragment;
        this.teamLeadHashId = teamLeadHashId;
        _projectsListFragment.setTeamLead(teamLeadHashId);
    }

    /**
     * Uses the user stored in onCreate and then marks the prompt as done for this instance.
     */
    public void showPrompt() {
        showPrompt(teamMemberUser);
        isFirstTime = false;
    }
}
