/*
 * Collects a project title, a description, an optional due date and an optional member selection,
 * then submits them through one of three API requests. Text watchers on the two fields update the
 * character counters and rebuild the options menu, which offers saving only while the title is
 * non-empty and the description count is at most 250. Members picked in AddMemberToProjectActivity
 * come back through onActivityResult into selectedMembers. That list is used both when the picker
 * is reopened and when the user and role list for the request is built. On success, the returned
 * issue and messages are merged into the session's GlobalDelta and the activity finishes with
 * RESULT_OK.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssueData;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;
import com.talnoren.updatezenandroid.http.request.CreateIssueRequest;
import com.talnoren.updatezenandroid.http.request.MyOwnProjectRequest;
import com.talnoren.updatezenandroid.http.request.SuggestIssueRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.IssueAndMessagesResponse;
import com.talnoren.updatezenandroid.http.response.MyOwnProjectResponse;
import com.talnoren.updatezenandroid.listener.DefaultTextWatcher;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.fragment.DatePickerDialogWithClearButton;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.CountUtil;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity used to add a project via an API call
 */
public final class AddProjectActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(AddProjectActivity.class);

    /**
     * Intent extra keys read from getIntent() throughout the activity; the caller sets them when
     * it starts this screen.
     */
    private static final String EXTRA_IS_FROM_MY_PROJECT_LIST = "EXTRA_IS_FROM_MY_PROJECT_LIST";
    private static final String EXTRA_IS_OWN_PROJECT = "EXTRA_IS_OWN_PROJECT";
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_INVITATION_ID = "EXTRA_INVITATION_ID";
    /**
     * Request code passed to startActivityForResult when opening the member picker, and matched
     * again in onActivityResult.
     */
    public static final int ADD_TEAM_MEMBER = 2489;
    private static final String EXTRA_TEAM_LEAD_ID = "EXTRA_TEAM_LEAD_ID";

    private TextView _projectTitleTextView;
    private TextView _projectTitleCounterTextView;
    private EditText _projectTitleEditText;

    private TextView _projectDescriptionTextView;
    private TextView _projectDescriptionCounterTextView;
    private EditText _projectDescriptionEditText;
    private DatePickerDialogWithClearButton _dueDatePickerDialog;
    /**
     * Stays null until the member picker returns RESULT_OK with data; while null, the request
     * falls back to a single entry for the user from EXTRA_USER_ID.
     */
    private ArrayList<UserIssueData> selectedMembers;

    /**
     * Set by the date picker callback and cleared by its clear button; null means the request
     * carries no due date.
     */
    private Date _dueDate;

    /**
     * Defaults to the first team of the current user in onCreate, and is recomputed by getTeamID
     * before the member picker opens and before saving.
     */
    private String teamId;
    private String teamLeadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_project);

        boolean isFromMyProject = getIntent().getBooleanExtra(EXTRA_IS_FROM_MY_PROJECT_LIST, false);
        boolean isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);

        _projectTitleTextView = (TextView) findViewById(R.id.add_project_title_textview);
        _projectTitleCounterTextView = (TextView) findViewById(R.id.add_project_title_counter_textview);
        _projectTitleEditText = (EditText) findViewById(R.id.add_project_title_edittext);
    
        final View descriptionContainer = (View) findViewById(R.id.add_project_description_container);
        
        _projectDescriptionTextView = (TextView) findViewById(R.id.add_project_description_textview);
        _projectDescriptionCounterTextView = (TextView) findViewById(R.id.add_project_description_counter_textview);
        _projectDescriptionEditText = (EditText) findViewById(R.id.add_project_description_edittext);

        

        // Projects opened from the user's own list, or marked as own projects, relabel the
        // description as a current-status field.
        if (isFromMyProject || isOwnProject) {
            _projectDescriptionTextView.setText(R.string.project_description_textview_current_status);
        }

        _projectTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The label turns highlighted while focused, and the counter shows only when the
                // field is focused and already holds text.
                _projectTitleTextView.setTextColor(getResources().getColor(hasFocus ? R.color.malibu : R.color.button_gray));
                int titleLength = _projectTitleEditText.getText().toString().length();
                _projectTitleCounterTextView.setVisibility(hasFocus && (titleLength != 0) ? View.VISIBLE : View.GONE);
            }
        });

        _projectTitleEditText.addTextChangedListener(new DefaultTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                int titleLength = _projectTitleEditText.getText().toString().length();
                
                // The description container is only ever made visible here, once the title has at
                // least one character; clearing the title later does not hide it again.
                if(titleLength > 0){
                	descriptionContainer.setVisibility(View.VISIBLE);
                }
                
                // Rebuilding the menu lets onCreateOptionsMenu switch between the menu with save
                // and the one without, based on the new title length.
                invalidateOptionsMenu();

                // The title budget is 30 characters, so 25 typed characters show 5. The counter
                // turns valencia from 0 remaining, at exactly 30 characters, while the description
                // counter only turns red once it goes below zero.
                int titleLengthRemaining = 30 - titleLength;
                _projectTitleCounterTextView.setText(String.valueOf(titleLengthRemaining));
                _projectTitleCounterTextView.setVisibility(titleLength == 0 ? View.GONE : View.VISIBLE);
                _projectTitleCounterTextView.setTextColor(getResources().getColor(
                        titleLengthRemaining <= 0 ? R.color.valencia : R.color.button_gray));
            }
        });

        _projectDescriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                _projectDescriptionTextView.setTextColor(getResources().getColor(hasFocus ? R.color.malibu : R.color.button_gray));

                // The description length comes from CountUtil rather than the raw string length,
                // and the same measure is used in the watcher and in onCreateOptionsMenu.
                int descLength = CountUtil.getCharCountForDescriptionField(_projectDescriptionEditText);

                _projectDescriptionCounterTextView.setVisibility(hasFocus && (descLength != 0) ? View.VISIBLE : View.GONE);
            }
        });

        // Anything longer than 250 should have the long text background color (valencia)
        _projectDescriptionEditText.addTextChangedListener(new ProjectDescriptionDefaultTextWatcher());

        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on today's date; the true flag and the callback are handled by
        // DatePickerDialogWithClearButton.
        _dueDatePickerDialog = new DatePickerDialogWithClearButton(this, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), true,
                new DatePickerDialogWithClearButton.DatePickerDialogWithClearButtonCallback() {

                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only year, month and day are set, so the resulting Date keeps the
                        // current time of day from Calendar.getInstance().
                        newDate.set(year, monthOfYear, dayOfMonth);
                        _dueDate = newDate.getTime();
                    }

                    @Override
                    public void onClear() {
                        _dueDate = null;
                    }
                });
    
        // The code expects the lookup to return at least one team, because index 0 is read
        // directly to seed teamId.
        List<Team> userTeams = ApiObjectLookupUtils.getTeamsForSelf();

        teamId = String.valueOf(userTeams.get(0).id);
        
        // Either a hash id or the literal "SHARED", or null when absent; getTeamID and the choice
        // of save request both branch on it.
        teamLeadId = getIntent().getStringExtra(EXTRA_TEAM_LEAD_ID);
    }

    /**
     * Updates the description counter and paints characters past position 250 with a valencia
     * background, so the overflowing part stands out in the field.
     */
    private final class ProjectDescriptionDefaultTextWatcher extends DefaultTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            int descLength = CountUtil.getCharCountForDescriptionField(_projectDescriptionEditText);

            // For example, 260 counted characters give -10. The counter turns valencia and the
            // span branch below runs, while 250 characters give 0 and stay gray.
            int descLengthRemaining = 250 - descLength;
            _projectDescriptionCounterTextView.setText(String.valueOf(descLengthRemaining));
            _projectDescriptionCounterTextView.setVisibility(View.VISIBLE);
            _projectDescriptionCounterTextView.setTextColor(getResources().getColor(
                    descLengthRemaining < 0 ? R.color.valencia : R.color.button_gray));

            // The cursor position is saved before setText, because replacing the text resets the
            // selection; a value of -1 (no selection) falls back to the end of the text.
            int selectionEnd = _projectDescriptionEditText.getSelectionEnd();
            if (selectionEnd == -1) {
                selectionEnd = _projectDescriptionEditText.getText().toString().length();
            }

            if (descLengthRemaining < 0) {
                Spannable wordtoSpan = new SpannableString(_projectDescriptionEditText.getText().toString());

                // The span runs from index 250 to the end of the plain string, so with 260
                // characters, indices 250 to 259 get the background.
                wordtoSpan.setSpan(
                        new BackgroundColorSpan(getResources().getColor(R.color.valencia)),
                        250,
                        _projectDescriptionEditText.getText().toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The watcher is detached around setText because setText fires afterTextChanged
                // again, which would otherwise re-enter this method for every update.
                _projectDescriptionEditText.removeTextChangedListener(this);

                _projectDescriptionEditText.setText(wordtoSpan);

                _projectDescriptionEditText.addTextChangedListener(this);
                _projectDescriptionEditText.setSelection(selectionEnd);
            }

            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called at creation and again after each invalidateOptionsMenu from the two watchers, so
        // the inflated menu always reflects the current field lengths.
        int titleLength = _projectTitleEditText.getText().toString().length();
        int descLength = CountUtil.getCharCountForDescriptionField(_projectDescriptionEditText);

        //build menu based on data in various UI elements
        if (titleLength > 0 && descLength <= 250) {
            getMenuInflater().inflate(R.menu.act_add_project_with_save, menu);

            MenuItem addMemberItem = menu.findItem(R.id.action_add_member);
            // Add member is hidden for own projects and whenever an invitation id is present; -1
            // is the default that means no invitation extra was supplied.
            addMemberItem.setVisible(!getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false) && getIntent().getIntExtra(EXTRA_INVITATION_ID, -1) == -1
                    ? true : false);
        } else {
            getMenuInflater().inflate(R.menu.act_add_project, menu);

            MenuItem addMemberItem = menu.findItem(R.id.action_add_member);
            addMemberItem.setVisible(!getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false) && getIntent().getIntExtra(EXTRA_INVITATION_ID, -1) == -1
                    ? true : false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The due-date and save branches return true without calling super; every other item, home
        // included, falls through to super.onOptionsItemSelected.
        if (item.getItemId() == R.id.action_set_due_date) {
            _dueDatePickerDialog.show();
        } else if (item.getItemId() == R.id.action_save) {
            // An empty description triggers a confirmation dialog first; a non-empty one saves at
            // once.
            if (StringUtils.isStringEmpty(_projectDescriptionEditText.getText().toString())) {
                promptSaveIssue();
            } else {
                saveIssue();
            }
        } else {
            if (item.getItemId() == R.id.action_add_member) {

                Intent intent = new Intent(AddProjectActivity.this, AddMemberToProjectActivity.class);

                Bundle bundle = new Bundle();
                // The team is recomputed from the lead id and the user from EXTRA_USER_ID, so the
                // picker sees the team that the save will also use.
                teamId = getTeamID(teamLeadId, getIntent().getStringExtra(EXTRA_USER_ID));
                int currentUserID = ApiObjectLookupUtils.getUserWithHashId(getIntent().getStringExtra(EXTRA_USER_ID)).id;
                ArrayList<Integer> newTeamMembersIDList = new ArrayList<Integer>();
                ArrayList<Integer> teamMembersIDList = new ArrayList<Integer>();

                // Every selected member goes into the full id list, but only role type 2 members
                // other than the current user count as new. For example, A (role 2), B (role 1)
                // and current user C give full [A, B, C] and new [A].
                if(selectedMembers != null){
    	            for (UserIssueData selectedMember : selectedMembers) {
    	                teamMembersIDList.add(selectedMember.getUser().id);
    	                if (selectedMember.getRoleType().intValue() == 2
    	                		&& selectedMember.getUser().id != currentUserID) {
    	                    newTeamMembersIDList.add(selectedMember.getUser().id);
    	                }
    	            }
            	}
                // The current user is always added last to the full list, even when nothing has
                // been selected yet.
                teamMembersIDList.add(currentUserID);

                bundle.putIntegerArrayList("EXTRA_TEAM_MEMBER_IDS", teamMembersIDList);
                bundle.putIntegerArrayList("EXTRA_NEW_TEAM_MEMBER_IDS", newTeamMembersIDList);
                bundle.putString("EXTRA_TEAM_ID", teamId);
                // An empty issue id is passed because the project does not exist on the server
                // until it is saved.
                bundle.putString("EXTRA_ISSUE_ID", "");
                bundle.putString("EXTRA_TEAM_LEAD_ID", teamLeadId);

                intent.putExtras(bundle);
                startActivityForResult(intent, ADD_TEAM_MEMBER);
            } else if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void executeEnterAnimation() {
        // Enter slides up; exit only animates the outgoing screen sliding down, with no animation
        // for the screen underneath.
        overridePendingTransition(R.animator.activity_slide_up_enter, R.animator.activity_slide_up_exit);
    }

    @Override
    protected void executeExitAnimation() {
        overridePendingTransition(0, R.animator.activity_slide_down_exit);
    }

    /**
     * The positive button saves without a description, while the negative button closes the dialog
     * and moves focus to the description field for editing.
     */
    private void promptSaveIssue() {
        ShowAlertDialog
                .showAlertDialog(this, R.string.dialog_title_no_description, R.string.dialog_message_no_description,
                        R.string.dialog_positive_button_no_description, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveIssue();
                            }
                        }, R.string.dialog_negative_button_no_description, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ViewUtils.requestFocusForView(_projectDescriptionEditText);
                            }
                        });
    }


    /**
     * With "SHARED", the member's first team is used, and a null or empty team list keeps the
     * current teamId. Any other non-null lead id uses that lead's team, and a null lead id keeps
     * the value set in onCreate. The result is written to the teamId field and also returned.
     */
    private String getTeamID(String teamLeadId, String teamMemberId) {
		if(teamLeadId != null && teamLeadId.equals("SHARED")) {
			User teamMember=ApiObjectLookupUtils.getUserWithHashId(teamMemberId);
			List<Team> teams =  ApiObjectLookupUtils.getTeamsForTeamMember(teamMember);
			if(teams != null && teams.size() >= 1) {
				teamId = String.valueOf(teams.get(0).id);
			}
		}else if(teamLeadId != null){
			User teamLead=ApiObjectLookupUtils.getUserWithHashId(teamLeadId);
			Team team = ApiObjectLookupUtils.getTeamForTeamLead(teamLead);
			teamId = String.valueOf(team.id);
		}

		return teamId;
	}
    
    private void saveIssue() {
        boolean isOwnProject = getIntent().getBooleanExtra(EXTRA_IS_OWN_PROJECT, false);
        final String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // Here the default is 0, while onCreateOptionsMenu uses -1. A missing invitation is
        // resolved through getInvitationWithId, and a null result leaves invitationHashId null.
        int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, 0);
        String name = ViewUtils.getTrimmedString(_projectTitleEditText);
        String description = ViewUtils.getTrimmedString(_projectDescriptionEditText);
        String dueAt = _dueDate == null ? null : DateUtils.stringFromDueDate(_dueDate);
        User _user = ApiObjectLookupUtils.getUserWithHashId(userId);
        teamId=getTeamID(teamLeadId, userId);
        Invitation invitation = ApiObjectLookupUtils.getInvitationWithId(invitationId);
        String invitationHashId = invitation == null ? null : invitation.hashId;
        // Non-own projects use SuggestIssueRequest when there is no team lead id and
        // CreateIssueRequest otherwise. Own projects always use MyOwnProjectRequest with the
        // resolved teamId and user object.
        if (!isOwnProject) {
            new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<IssueAndMessagesResponse>(this) {

                @Override
                protected void onSuccess(IssueAndMessagesResponse issueAndMessagesResponse) {
                    GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
                    // Response data goes into the session's GlobalDelta rather than straight into
                    // the UI, so other screens can pick up the new issue from the shared session.
                    if (issueAndMessagesResponse.responseBody.issue != null) {
                        gd.issues.add(issueAndMessagesResponse.responseBody.issue);
                    }
                    if (issueAndMessagesResponse.responseBody.messages != null) {
                        for (Message message : issueAndMessagesResponse.responseBody.messages) {
                            // Any stored message with the same hash id is removed before the
                            // returned list is appended, so a re-sent message is not held twice.
                            ApiObjectLookupUtils.removeMessageWithHashId(message.hashId);
                        }
                        gd.messages.addAll(issueAndMessagesResponse.responseBody.messages);
                    }

                    // indicate that the user's details need to be refreshed
                    if (userId != null) {
                        User user = ApiObjectLookupUtils.getUserWithHashId(userId);
                        ApiObjectLookupUtils.refreshUser(user);
                    }
                    // RESULT_OK tells the caller that a project was created before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                protected void onFailure(BaseResponse baseResponse) {
                    LOGGER.warn("onFailure");
                    // On failure the screen stays open with its input kept, and focus returns to
                    // the title before the error dialog appears.
                    ViewUtils.requestFocusForView(_projectTitleEditText);
                    DialogUtils.showCircleFailureDialogWithMessage(AddProjectActivity.this, baseResponse.errorCode,
                            FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse),teamLeadId == null);
                }
            }, teamLeadId == null
                    ? new SuggestIssueRequest(name, description, teamId,invitationHashId == null ? CreateUserWithRoleTypes(userId) : null, invitationHashId,dueAt)
                    : new CreateIssueRequest(name, description,CreateUserWithRoleTypes(userId), dueAt)).execute();
        } else {
            new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<MyOwnProjectResponse>(this, true, true, true) {
                @Override
                protected void onSuccess(MyOwnProjectResponse myOwnProjectResponse) {
                	GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
	                    if (myOwnProjectResponse.responseBody.issues != null) {
	                        // Here the response field issues holds a single issue, added the same
	                        // way as in the non-own branch.
	                        gd.issues.add(myOwnProjectResponse.responseBody.issues);
	                    }
	                    if (myOwnProjectResponse.responseBody.messages != null) {
	                        for (Message message : myOwnProjectResponse.responseBody.messages) {
	                            ApiObjectLookupUtils.removeMessageWithHashId(message.hashId);
	                        }
	                        gd.messages.addAll(myOwnProjectResponse.responseBody.messages);
	                    }
	
	                    // indicate that the user's details need to be refreshed
	                    if (userId != null) {
	                        User user = ApiObjectLookupUtils.getUserWithHashId(userId);
	                        ApiObjectLookupUtils.refreshUser(user);
	                    }
	                setResult(RESULT_OK);
	                finish();
	            }
	
	            @Override
	            protected void onFailure(BaseResponse baseResponse) {
	                LOGGER.warn("onFailure");
	                ViewUtils.requestFocusForView(_projectTitleEditText);
	                // The last argument to the failure dialog is always true here, while the
	                // non-own branch passes whether teamLeadId is null.
	                DialogUtils.showCircleFailureDialogWithMessage(AddProjectActivity.this, baseResponse.errorCode,
	                        FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse),true);
                }
            }, new MyOwnProjectRequest(name, description, teamId, dueAt,_user)).execute();
        }
    }

    
    /**
     * Builds the participant list as string triples of user id, team id and role type. With no
     * selection, it is a single entry for the given user, using the current teamId and role "2".
     * Otherwise there is one entry per selected member, using that member's own team id and role
     * type.
     */
    private List<UsersWithTeamsAndRoleTypes> CreateUserWithRoleTypes(String userId) {
    	List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypesList=new ArrayList<UsersWithTeamsAndRoleTypes>();
    	if(selectedMembers == null){
    		// This path needs the hash id to resolve to a user, because its numeric id is read
    		// directly.
    		UsersWithTeamsAndRoleTypes usersWithTeamsAndRoleTypes = new UsersWithTeamsAndRoleTypes(""+ApiObjectLookupUtils.getUserWithHashId(userId).id,teamId,"2");
        	usersWithTeamsAndRoleTypesList.add(usersWithTeamsAndRoleTypes);
    	}
    	else{
	    	for(UserIssueData selectedMember:selectedMembers){
	    		UsersWithTeamsAndRoleTypes usersWithTeamsAndRoleTypes=new UsersWithTeamsAndRoleTypes(""+selectedMember.getUser().id,""+selectedMember.getTeamId(),""+selectedMember.getRoleType());
	        	usersWithTeamsAndRoleTypesList.add(usersWithTeamsAndRoleTypes);
	    	}
    	}
    	
		return usersWithTeamsAndRoleTypesList;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the member picker replaces the selection, and each return
        // overwrites it completely rather than merging.
        if (resultCode == RESULT_OK && requestCode == ADD_TEAM_MEMBER) {
            if (data != null) {
                // The picker returns the chosen members as a serializable list under the
                // "Team_Members" key.
                selectedMembers = (ArrayList<UserIssueData>) data.getExtras().getSerializable("Team_Members");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the activity finishes, so it does not linger over the
        // previous screen.
        ViewUtils.hideKeyboardForView(_projectTitleEditText);
        super.onBackPressed();
    }
}
