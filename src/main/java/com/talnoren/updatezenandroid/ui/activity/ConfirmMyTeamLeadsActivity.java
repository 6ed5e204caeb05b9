/*
 * Shows the team leads a team member will work under after accepting an invitation and lets them
 * choose between sharing all projects with every lead or keeping each project separate. onCreate
 * reads the invitation from the intent and puts its inviter at index 0 ahead of the current user's
 * existing leads. It fills up to six fixed avatar slots and highlights the option that matches the
 * session's current shared flag. Both choice handlers end in acceptInvitation, which sends the
 * accept request, then a global delta request, and only then calls launchEntryLoggedInActivity to
 * pick the next screen from the session state.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.AcceptInvitationRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.view.FeedbackAvatarButtonView;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.PromptsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ConfirmMyTeamLeadsActivity extends BaseTalnoRenActivity {
    private static final Logger                    LOGGER                                  = new Logger(ConfirmMyTeamLeadsActivity.class);
    private static final String                    EXTRA_TEAM_MEMBER_INVITATION            = "EXTRA_TEAM_MEMBER_INVITATION";

    private Button                                 _shareAllProjectsButton;
    private Button                                 _maintainEachProjectButton;

    /**
     * The three arrays are parallel, with six slots each: slot i holds the container, avatar and
     * name label for _teamLeads.get(i).
     */
    private FeedbackAvatarButtonView[]             _teamLeadAvatars;
    /**
     * Index 0 is always the inviter; the dialog messages read get(0) as the inviter's name.
     */
    private List<User>                             _teamLeads;
    private TextView[]                             _teamLeadTextViews;
    private View[]                                 _teamLeadContainers;

    private TeamMemberInvitation                   _teamMemberInvitation;
    private Self                                   _self;
    /**
     * First names in the same order as _teamLeads, handed to LearnMoreActivity.
     */
    private ArrayList<String>                      leadNames = new ArrayList<String>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_my_team_leads);

        _teamLeadContainers = new View[6];
        _teamLeadContainers[0] = findViewById(R.id.team_lead_container_0);
        _teamLeadContainers[1] = findViewById(R.id.team_lead_container_1);
        _teamLeadContainers[2] = findViewById(R.id.team_lead_container_2);
        _teamLeadContainers[3] = findViewById(R.id.team_lead_container_3);
        _teamLeadContainers[4] = findViewById(R.id.team_lead_container_4);
        _teamLeadContainers[5] = findViewById(R.id.team_lead_container_5);

        _teamLeadAvatars = new FeedbackAvatarButtonView[6];
        _teamLeadAvatars[0] = (FeedbackAvatarButtonView) findViewById(R.id.team_lead_avatar_0);
        _teamLeadAvatars[1] = (FeedbackAvatarButtonView) findViewById(R.id.team_lead_avatar_1);
        _teamLeadAvatars[2] = (FeedbackAvatarButtonView) findViewById(R.id.team_lead_avatar_2);
        _teamLeadAvatars[3] = (FeedbackAvatarButtonView) findViewById(R.id.team_lead_avatar_3);
        _teamLeadAvatars[4] = (FeedbackAvatarButtonView) findViewById(R.id.team_lead_avatar_4);
        _teamLeadAvatars[5] = (FeedbackAvatarButtonView) findViewById(R.id.team_lead_avatar_5);

        _teamLeadTextViews = new TextView[6];
        _teamLeadTextViews[0] = (TextView) findViewById(R.id.team_lead_icon_0_textview);
        _teamLeadTextViews[1] = (TextView) findViewById(R.id.team_lead_icon_1_textview);
        _teamLeadTextViews[2] = (TextView) findViewById(R.id.team_lead_icon_2_textview);
        _teamLeadTextViews[3] = (TextView) findViewById(R.id.team_lead_icon_3_textview);
        _teamLeadTextViews[4] = (TextView) findViewById(R.id.team_lead_icon_4_textview);
        _teamLeadTextViews[5] = (TextView) findViewById(R.id.team_lead_icon_5_textview);

        _shareAllProjectsButton = (Button) findViewById(R.id.share_all_projects_button);
        _maintainEachProjectButton = (Button) findViewById(R.id.maintain_each_project_button);

        // The caller must supply this extra, because the lines below read its inviter straight
        // away.
        _teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
        _teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
        // Inserting at index 0 shifts the existing leads right, so the inviter takes the first
        // avatar slot.
        _teamLeads.add(0, _teamMemberInvitation.inviter);

        for (User user : _teamLeads) {
            leadNames.add(user.firstName);
        }
        // Hides unused slots. For example, with 3 leads, slots 3 to 5 are set to GONE; with six or
        // more leads this loop does not run.
        for (int i = _teamLeads.size(); i < _teamLeadContainers.length; i++) {
            _teamLeadContainers[i].setVisibility(View.GONE);
        }

        // Capped at six, so with 8 leads only the first six get avatars, although
        // teamLeadNamesString still names all eight.
        for (int i = 0; i < Math.min(_teamLeads.size(), _teamLeadContainers.length); i++) {
            _teamLeadContainers[i].setVisibility(View.VISIBLE);
            // The user and color flag are set before refresh so the avatar draws with the new
            // data.
            _teamLeadAvatars[i]._user = _teamLeads.get(i);
            _teamLeadAvatars[i]._showColor = true;
            _teamLeadAvatars[i].refresh();
            _teamLeadTextViews[i].setText(_teamLeads.get(i).firstName);
        }

        // The shared flag decides which option starts highlighted and whether choosing separate
        // projects needs a confirmation.
        _self = TalnoRenSession.getInstance().getGlobalDelta().self;

        // Highlights the current choice: the selected background and malibu text for one button,
        // the unselected background and black text for the other.
        if (_self.shared) {
            _shareAllProjectsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_share_project_option_selected_button));
            _shareAllProjectsButton.setTextColor(getResources().getColor(R.color.malibu));
            _maintainEachProjectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_share_project_option_not_selected_button));
            _maintainEachProjectButton.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            _maintainEachProjectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_share_project_option_selected_button));
            _maintainEachProjectButton.setTextColor(getResources().getColor(R.color.malibu));
            _shareAllProjectsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_share_project_option_not_selected_button));
            _shareAllProjectsButton.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Confirms before accepting with sharing on. The message gets the inviter's first name, then
     * the joined names of all leads. The negative button has a null listener, so cancelling sends
     * nothing.
     */
    public void shareAllProjectsOnClick(final View view) {
        String dialogMessage = String.format(Locale.US, getString(R.string.dialog_share_message), _teamLeads.get(0).firstName, teamLeadNamesString());

        ShowAlertDialog.showAlertDialog(this, R.string.dialog_share_title, dialogMessage, R.string.dialog_share_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                acceptInvitation(true);
            }
        }, R.string.dialog_share_negative_button, null);
    }

    /**
     * A confirmation is only shown when the user currently shares; otherwise the invitation is
     * accepted at once without sharing. The format arguments are in the reverse order of the share
     * dialog: the names list first, then the inviter.
     */
    public void maintainEachProjectSeparatelyOnClick(final View view) {
        if (_self.shared) {
            String message = String.format(Locale.US, getString(R.string.dialog_dont_share_message), teamLeadNamesString(), _teamLeads.get(0).firstName);

            ShowAlertDialog.showAlertDialog(this, R.string.dialog_dont_share_title, message, R.string.dialog_dont_share_positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    acceptInvitation(false);
                }
            }, R.string.dialog_dont_share_negative_button, null);
        }
        else {
            acceptInvitation(false);
        }
    }

    /**
     * Two chained requests. The global delta request is only started from the accept request's
     * success callback, so it runs after the server has taken the share choice. Each failure logs
     * and shows a failure dialog, and the screen stays open so the user can try again.
     */
    private void acceptInvitation(final boolean shareProjects) {

        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override
            protected void onSuccess(final BaseResponse baseResponse) {
                new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(ConfirmMyTeamLeadsActivity.this) {
                    @Override
                    protected void onSuccess(final GlobalDeltaResponse globalDeltaResponse) {
                        // A null invitation sends launchEntryLoggedInActivity down its
                        // non-invitation branches, which never reopen this screen.
                        launchEntryLoggedInActivity(null);
                    }

                    @Override
                    protected void onFailure(final BaseResponse baseResponse) {
                        LOGGER.warn("onFailure");
                        DialogUtils.showCircleFailureDialogWithMessage(ConfirmMyTeamLeadsActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse));
                    }
                }, new GlobalDeltaRequest()).execute();
            }

            @Override
            protected void onFailure(final BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                // Unlike the delta failure, this dialog also gets the response's error code and
                // whether the user is a team lead.
                DialogUtils.showCircleFailureDialogWithMessage(ConfirmMyTeamLeadsActivity.this, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse), ApiObjectLookupUtils.isTeamLead());
            }
        }, new AcceptInvitationRequest(_teamMemberInvitation.code, shareProjects)).execute();
    }

    public void learnMoreOnClick(View view) {
        Intent intent = new Intent(this, LearnMoreActivity.class);
        intent.putStringArrayListExtra("TEAM_LEADS", leadNames);
        startActivity(intent);
    }

    /**
     * Builds an English list of every lead's first name. With A, B, C it gives "A, B, and C"; with
     * A, B it gives "A and B"; with A alone it gives "A and other leads". After onCreate the list
     * holds at least the inviter, so the empty case is not reached from this screen.
     */
    private String teamLeadNamesString() {
        String names = "";
        if (_teamLeads.size() >= 3) {

            // Appends every name but the last, each followed by ", ", so three or more names keep
            // the comma before "and".
            for (int i = 0; i < _teamLeads.size() - 1; i++) {
                names += _teamLeads.get(i).firstName;
                names += ", ";
            }
            names += "and ";
            names += _teamLeads.get(_teamLeads.size() - 1).firstName;

        } else if (_teamLeads.size() == 2) {
            names += String.format(Locale.US, "%s and %s", _teamLeads.get(0).firstName, _teamLeads.get(1).firstName);
        } else if (_teamLeads.size() == 1) {
            names += String.format(Locale.US, "%s and %s", _teamLeads.get(0).firstName, "other leads");
        } else {
            names = "other leads";
        }
        return names;
    }

    /**
     * Picks the next screen from the session's self and the user's role, starts it, reports
     * RESULT_OK and finishes this screen. Team members go to the tour, the projects list or this
     * screen again. Team leads go to the tour or MyTeamActivity, or to EmailNotVerifiedActivity if
     * their email is not verified.
     */
    private void launchEntryLoggedInActivity(final TeamMemberInvitation teamMemberInvitation) {

        Intent nextIntent = null;

        final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

        if (ApiObjectLookupUtils.isTeamLead() == false) { // if team member

            final List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
            User teamLeadUser = null;

            // first team lead other than the current user
            for (final User teamLead : teamLeads) {
                // Skips the user's own entry. The team-member branches below read teamLeadUser, so
                // they assume at least one lead other than the user.
                if (teamLead.hashId.equals(self.hashId) == false) {
                    teamLeadUser = teamLead;
                    break;
                }
            }

            // The only call in this class passes null, so after accepting, a team member reaches
            // either the tour or the projects list.
            if (teamMemberInvitation == null) {
                // Prompt 1 decides whether the tour comes first. The tour is told to open the team
                // screen when it completes and gets the lead's first name.
                if (PromptsUtil.shouldShowPrompt(1)) {

                    final Intent intent = new Intent(this, TourActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back does not return to
                    // the sign-up screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
                    intent.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                    intent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", teamLeadUser.firstName);
                    nextIntent = intent;
                } else {

                    final Intent intent = new Intent(this, MyProjectsListActivity.class);
                    // "SHARED" stands in for a lead id when the user shares all projects;
                    // otherwise the projects of the first other lead are shown.
                    intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : teamLeadUser.hashId);
                    intent.putExtra("EXTRA_ISSUE_ID", (String) null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    nextIntent = intent;
                }
            } else {
                // With more than one lead, the user must first confirm them here, and the
                // invitation is passed on.
                if (teamLeads.size() > 1) {
                    final Intent intent = new Intent(this, ConfirmMyTeamLeadsActivity.class);
                    intent.putExtra(ConfirmMyTeamLeadsActivity.EXTRA_TEAM_MEMBER_INVITATION, teamMemberInvitation);
                    nextIntent = intent;
                } else {

                    if (PromptsUtil.shouldShowPrompt(1)) {

                        final Intent intent = new Intent(this, TourActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
                        intent.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                        intent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", teamLeadUser.firstName);
                        nextIntent = intent;
                    } else {

                        final Intent intent = new Intent(this, MyProjectsListActivity.class);
                        intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : teamLeadUser.hashId);
                        intent.putExtra("EXTRA_ISSUE_ID", (String) null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        nextIntent = intent;
                    }
                }
            }
        } else {
            // A team lead with an unverified email is sent to the verification screen whatever the
            // prompt state.
            if (self.isEmailVerified == true) {

                if (PromptsUtil.shouldShowPrompt(1)) {

                    final Intent intent = new Intent(this, TourActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_LEAD);
                    intent.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                    intent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", (String) null);
                    nextIntent = intent;
                } else {

                    final Intent intent = new Intent(this, MyTeamActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    nextIntent = intent;
                }
            } else {

                // No clear-task flags are set here, so the activities below this one stay on the
                // stack.
                final Intent intent = new Intent(this, EmailNotVerifiedActivity.class);
                intent.putExtra("EXTRA_USER_EMAIL", self.email);
                nextIntent = intent;
            }
        }

        // The result is set before finish so the activity that started this one receives
        // RESULT_OK.
        startActivity(nextIntent);
        setResult(RESULT_OK);
        finish();
    }
}
