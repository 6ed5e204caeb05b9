package com.talnoren.updatezenandroid.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.controller.UpdatesSectionedListAdapter;
import com.talnoren.updatezenandroid.controller.UsersArrayAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserTeam;
import com.talnoren.updatezenandroid.http.request.CancelInvitationRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.RemoveTeamMemberRequest;
import com.talnoren.updatezenandroid.http.request.ResendInvitationRequest;
import com.talnoren.updatezenandroid.http.request.ShowPersonalProjectRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.http.response.InvitationResponse;
import com.talnoren.updatezenandroid.model.UserItem;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.dialog.ShowDialog;
import com.talnoren.updatezenandroid.ui.helper.MyTeamActivityContainer;
import com.talnoren.updatezenandroid.ui.view.SectionedListViewWithSwipeMenu;
import com.talnoren.updatezenandroid.ui.view.SwipeMenu;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuCreator;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuItem;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuListView;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.ListViewUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;
import com.talnoren.updatezenandroid.util.PromptsUtil;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.UZAnalyticsLogger;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MyTeamActivity extends BaseNavigationDrawerActivity {

    // Request codes
    private static final int RC_ADD_TEAM_MEMBER_ACTIVITY = 1337;
    /**
     * Request codes must stay distinct, since onActivityResult switches on them.
     */
    private static final int RC_PROJECT_LIST_ACTIVITY = 340;
    private static final int RC_FORMER_TEAM_MEMBER_ACTIVITY = 1339;

    // Intent Extras

    private static final String EXTRA_JUST_BECAME_TEAM_LEAD = "EXTRA_JUST_BECAME_TEAM_LEAD";
    private static final String EXTRA_INVITEE_ID = "EXTRA_INVITEE_ID";
    private static final String EXTRA_INVITATION_ID = "EXTRA_INVITATION_ID";
    private static final String EXTRA_USER_HASH_ID = "EXTRA_USER_HASH_ID";
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";
    /**
     * Shared map of update counts by user hash id. sortUsersByUpdateCount fills it, and the
     * users adapter receives it.
     */
    public static final Map<String, Integer> _userHashIdNumUpdatesMap = new HashMap<>();
    private static final String IS_STARTING = "IS_STARTING";

    // Private Constants

    private static final Logger LOGGER = new Logger(FormerTeamMembersActivity.class);
    private MyTeamActivityContainer mc;
    private List<Object> activeUserList;
    final List<UserItem> userItems = new ArrayList<>();
    private String userTeamIdToRemove;
    private UpdatesSectionedListAdapter updatesSectionedListAdapter;
    private boolean isEditMode;
    private AppEventsLogger eventsLogger;
    private ArrayList<String> menuItemsList;
    private View _footer;
    private View _invitingTeamMembersVideoFooter;
    private View _formerUsersFooter;
    private String hashId = null;
    private int _selectedProjectIndex;
    private Issue _selectedIssue;
    private int numberOfRealUsersAndPendingInvitations;
    private UsersArrayAdapter usersArrayAdapter;
    private Self _self;
    private boolean isShowMyOwnProject;
    private int teamId;
    private boolean isStartingFromLogin;
    private ProgressDialog dialog;


    public MyTeamActivity() {
        super();

        // The real lists and adapters are created in onCreate; until then these stay null.
        this.activeUserList = null;
        this.updatesSectionedListAdapter = null;
        this.usersArrayAdapter = null;
        this.isEditMode = false;

    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_my_team;
    }

    @Override
    protected int getNavigationDrawerItemType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        FormerTeamMembersActivity.isFinished = false;
        this.mc = new MyTeamActivityContainer(this);
        // The sectioned adapter is bound to this list instance. Later updates change its contents
        // rather than replacing it.
        this.activeUserList = new ArrayList<>();
        this.updatesSectionedListAdapter = new UpdatesSectionedListAdapter(this,
                activeUserList);
        isStartingFromLogin = getIntent().getBooleanExtra(IS_STARTING, false);
        this._formerUsersFooter = getLayoutInflater().inflate(R.layout
                .listview_footer_textual_link_action, null);

        this._invitingTeamMembersVideoFooter = getLayoutInflater().inflate(R.layout
                .listview_footer_inviting_team_members, null);


        findUpdatesListView().setAdapter(updatesSectionedListAdapter);

        // Each refresh listener passes its own container, so only that spinner is stopped.
        findUsersSwipeContainer().setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(findUsersSwipeContainer(), false);
            }
        });

        findUpdatesSwipeContainer().setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(findUpdatesSwipeContainer(), false);
            }
        });

        findUpdatesNoneSwipeContainer().setOnRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(findUpdatesNoneSwipeContainer(), false);
            }
        });

        if (getIntent().getBooleanExtra(EXTRA_JUST_BECAME_TEAM_LEAD, false)) {
            DialogUtils.showCircleSuccessDialogWithMessage(MyTeamActivity.this,
                    getString(R.string.success_you_are_now_a_team_lead));
        }
        sendRegistrationIdToBackend();
        // Without IS_STARTING, a global delta is fetched with a loader and the views are built in
        // its success callback. With it, the session's current global delta is read and the views
        // are built once the background step below finishes.
        if (!isStartingFromLogin) {
            refresh(findUsersSwipeContainer(), true);
            isStartingFromLogin = true;
        } else {

            // The team is known before the background step below reads it.
            UserTeam userTeam = ApiObjectLookupUtils.getUserTeamForSelfAsTeamLead();
            this.teamId = userTeam.team_id;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    eventsLogger = AppEventsLogger.newLogger(MyTeamActivity.this);
                    // Global Delta
                    _self = TalnoRenSession.getInstance().getGlobalDelta().self;
                    isShowMyOwnProject = !(ApiObjectLookupUtils.isPersonalRemoved(teamId));
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    callMyUi();
                }
            }.execute();

        }
        registerForContextMenu(findUsersListView());
        registerForContextMenu(findUpdatesListView());
        //Handling Issue Id
        if (getIntent().getStringExtra(EXTRA_ISSUE_ID) != null){
            String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
            Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
            if (issue != null) {
                startActivityForResultProjectActivity(getIntent().getStringExtra(EXTRA_USER_HASH_ID), -1, issueId,
                        false, false);
            }
        } else if (getIntent().getStringExtra(EXTRA_INVITEE_ID) != null){
            String userId = getIntent().getStringExtra(EXTRA_INVITEE_ID);
            startActivityForResultProjectActivity(userId, -1, null, false, false);
        } else if (getIntent().hasExtra(EXTRA_INVITATION_ID)){
            int invitationId = getIntent().getIntExtra(EXTRA_INVITATION_ID, -1);
            startActivityForResultProjectActivity(null, invitationId, null, false, false);
        }
        //Show prompt if payment is remaining.
        checkSubscription();

    }


    //Check Subscription
    private void checkSubscription() {
        // Prompts only team leads, and only when PromptsUtil allows the given prompt id. 0 days
        // left uses id 15, 1 day uses 14, and 2 to 7 days use 13. More than 7 days, or a negative
        // count, shows nothing. The same id is passed as EXTRA_SUBCRIPTION_MESSAGE.
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        int subscriptionDaysRemaining = ApiObjectLookupUtils.getSubscriptionDaysRemainingForSelf(self);
        if (subscriptionDaysRemaining == 0 && PromptsUtil.shouldShowPrompt(15) &&
                ApiObjectLookupUtils.isTeamLead()){
            Intent intent = new Intent(MyTeamActivity.this, TrialEndActivity.class);
            intent.putExtra("EXTRA_SUBCRIPTION_DAYS_COUNT", subscriptionDaysRemaining);
            intent.putExtra("EXTRA_SUBCRIPTION_MESSAGE", 15);
            startActivity(intent);
        } else if (subscriptionDaysRemaining == 1 &&
                PromptsUtil.shouldShowPrompt(14) &&
                ApiObjectLookupUtils.isTeamLead()){
            Intent intent = new Intent(MyTeamActivity.this, TrialEndActivity.class);
            intent.putExtra("EXTRA_SUBCRIPTION_DAYS_COUNT", subscriptionDaysRemaining);
            intent.putExtra("EXTRA_SUBCRIPTION_MESSAGE", 14);
            startActivity(intent);
        } else if (subscriptionDaysRemaining <= 7 && subscriptionDaysRemaining >= 2 &&
                PromptsUtil.shouldShowPrompt(13) &&
                ApiObjectLookupUtils.isTeamLead()){
            Intent intent = new Intent(MyTeamActivity.this, TrialEndActivity.class);
            intent.putExtra("EXTRA_SUBCRIPTION_DAYS_COUNT", subscriptionDaysRemaining);
            intent.putExtra("EXTRA_SUBCRIPTION_MESSAGE", 13);
            startActivity(intent);
        }
    }

    private void callMyUi() {
        updateMyUserView();
        updateMyUpdateView();
        updateMyCommonView();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    public void updateMyUserView() {
        updateUsersListView();
    }


    public void updateMyUpdateView() {
        updateUpdatesListView();
    }

    public void updateMyCommonView() {
        updateCommon();
    }

    //Context Menu Creating
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo
            menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (null != menuItemsList) {
            for (String menuItem : menuItemsList) {
                // Every entry uses the view's id as its item id. onContextItemSelected tells them
                // apart only by title.
                menu.add(Menu.NONE, v.getId(), Menu.NONE, menuItem);
            }
        }
    }

    //Context Menu item select
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Titles must match the strings put in menuItemsList exactly.
        if (item.getTitle().equals("remove")) {
            confirmRemoveMember();
        } else if (item.getTitle().equals("resend invitation")) {
            ResendInvite();
        } else if (item.getTitle().equals("cancel invitation")) {
            CancelInvite();
        } else if (item.getTitle().equals("view update")) {
            // Opens the detail screen in edit mode for _selectedIssue.
            isEditMode = true;
            startActivityForResultProjectDetailActivity();
        }
        return true;
    }

    // function to remove member
    private void confirmRemoveMember() {
        final UserItem userItem = usersArrayAdapter.getItem(_selectedProjectIndex);
        // The message differs for the own-project row (type 3). On confirm, member rows (type 1)
        // go through removeMember, and every other type goes through removeMyOwnProject.
        ShowAlertDialog.showAlertDialog(this, R.string.dialog_cancel_invitation_title,
                userItem.type == UserItem.USER_ITEM_TYPE_MY_OWN_PROJECTS ? R.string.dialog_message_remove_own_project :
                        R.string.dialog_remove_message, R
                        .string.dialog_cancel_invitation_positive_button, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (userItem.type == UserItem.USER_ITEM_TYPE_USER) {
                            removeMember();
                        } else {
                            removeMyOwnProject();
                        }
                    }
                }, R.string.dialog_cancel_invitation_negative_button, null);
    }

    //function to cancel invite
    private void CancelInvite() {

        final UserItem userItem = usersArrayAdapter.getItem(_selectedProjectIndex);
        final Invitation _invitation = ApiObjectLookupUtils.getInvitationWithHashId(userItem
                .hashId);
        ShowAlertDialog.showAlertDialog(this, R.string.empty_title, R.string
                .dialog_cancel_invitation_message, R
                .string.dialog_cancel_invitation_positive_button, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelInvitation(_invitation);

            }
        }, R.string.dialog_cancel_invitation_negative_button, null);
    }

    //Function to resend invitation
    private void ResendInvite() {
        final UserItem userItem = usersArrayAdapter.getItem(_selectedProjectIndex);
        final Invitation _invitation = ApiObjectLookupUtils.getInvitationWithHashId(userItem
                .hashId);
        final ShowDialog.DialogEditTextHolder dialogEditTextHolder = new ShowDialog
                .DialogEditTextHolder();
        ShowAlertDialog.showAlertDialogWithEmailInput(this, dialogEditTextHolder, _invitation
                .inviteeEmail, R.string.dialog_resend_invitation_title, R.string
                .dialog_resend_invitation_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = ViewUtils.getTrimmedString(dialogEditTextHolder.input);
                // The trimmed input must match the email pattern; if it does not, the dialog
                // closes and nothing is sent. On a match, the entered address replaces the
                // invitation's inviteeEmail before the request is made.
                if (RegexUtil.findValue(email,
                        "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)",
                        1) != null) {
                    _invitation.inviteeEmail = email;

                    resendInvitation(_invitation);
                    // Log resend invitation event
                    eventsLogger.logEvent("tl_invited_tm");
                    eventsLogger.logEvent("fb_mobile_achievement_unlocked");
                }

            }
        }, R.string.dialog_resend_invitation_negative_button, null);

    }


    // function to remove own project
    private void removeMyOwnProject() {
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>
                (MyTeamActivity.this, true, true, true) {
            @Override
            protected void onSuccess(BaseResponse baseResponse) {
                // Removes by list position, which is the index saved at long press or swipe-menu
                // click.
                userItems.remove(_selectedProjectIndex);
                usersArrayAdapter.notifyDataSetChanged();
                hashId = null;
                isShowMyOwnProject = false;
                // The stored flag is read inverted (isShowMyOwnProject = !isPersonalRemoved).
                // Storing true therefore keeps the own-project row hidden after the refresh below
                // recomputes the field.
                ApiObjectLookupUtils.setPersonalRemoved(teamId, true);
                AddFooterView();
                refresh(findUsersSwipeContainer(), false);
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                showErrorAlert(baseResponse);
            }


        }, new ShowPersonalProjectRequest(0, teamId)).execute();
    }


    // function to remove
    private void removeMember() {


        // Looks up the member's user-team id from teamId and the hashId saved when the row was
        // long-pressed or swiped. hashId is cleared again on success.
        this.userTeamIdToRemove = String.valueOf(ApiObjectLookupUtils.getUserTeamIdToRemove(teamId,
                hashId));
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(MyTeamActivity
                .this, true, true, true) {
            @Override
            protected void onSuccess(BaseResponse baseResponse) {
                DialogUtils.showCircleSuccessDialogWithMessage(MyTeamActivity.this, "Team member removed");
                userItems.remove(_selectedProjectIndex);
                usersArrayAdapter.notifyDataSetChanged();
                AddFooterView();
                hashId = null;
                refresh(findUsersSwipeContainer(), false);
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                showErrorAlert(baseResponse);
            }


        }, new RemoveTeamMemberRequest(this.userTeamIdToRemove)).execute();

    }


    //Invitation 'cancel' functionality
    private void cancelInvitation(final Invitation invitation) {
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<InvitationResponse>
                (MyTeamActivity.this) {
            @Override
            protected void onSuccess(InvitationResponse invitationResponse) {
                Invitation invitation = invitationResponse.responseBody;
                ApiObjectLookupUtils.removeInvitationWithHashId(invitation.hashId);
                ApiObjectLookupUtils.refreshPendingInvitations();
                // The row is removed locally without a full refresh. The footers are rebuilt only
                // once the recount of members plus pending invitations reaches 0.
                userItems.remove(_selectedProjectIndex);
                numberOfRealUsersAndPendingInvitations = ApiObjectLookupUtils
                        .getNumberOfRealUsersAndPendingInvitations();
                if (numberOfRealUsersAndPendingInvitations == 0)
                    AddFooterView();

                usersArrayAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                showErrorAlert(baseResponse);
            }


        }, new CancelInvitationRequest(invitation)).execute();
    }


    //Invitation Resend functionality
    private void resendInvitation(final Invitation invitation) {
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<InvitationResponse>
                (MyTeamActivity.this) {
            @Override
            protected void onSuccess(InvitationResponse invitationResponse) {
                // Replace the stored invitation with the resent one.
                Invitation invitation = invitationResponse.responseBody;
                // The old entry is removed by hash id and the response's copy is appended. This
                // leaves the session list with one entry for this invitation, carrying the
                // server's fields, before refreshPendingInvitations is called.
                ApiObjectLookupUtils.removeInvitationWithHashId(invitation.hashId);
                TalnoRenSession.getInstance().getGlobalDelta().invitations.add(invitation);
                // Trigger Changes
                ApiObjectLookupUtils.refreshPendingInvitations();

                // Falls back to the email when the first name is empty.
                String displayName = StringUtils.isStringEmpty(invitation.inviteeFirstName) ?
                        invitation.inviteeEmail : invitation.inviteeFirstName;
                DialogUtils.showCircleSuccessDialogWithMessage(getActivity(), String.format(Locale
                                .US, getString(R.string.invitation_resent_to_format),
                        displayName));
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                showErrorAlert(baseResponse);
            }


        }, new ResendInvitationRequest(invitation)).execute();
    }


    // Show the error according to the error code.
    private void showErrorAlert(BaseResponse baseResponse) {
        ErrorCode errorCode = ErrorCode.fromInt(baseResponse.errorCode);
        switch (errorCode) {
            case UZ_ERROR_CODE_TEAM_READ_ONLY:
                ShowAlertDialog.showSubscriptionAlertDialog(this, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        UZAnalyticsLogger.logEventWithName(MyTeamActivity.this,
                                "clicked_subscribe_on_prompt");
                        startActivity(new Intent(MyTeamActivity.this,
                                AccountManagementActivity.class));
                    }
                }, null);
                break;
            default:
                DialogUtils.showCircleFailureDialogWithMessage(this, FriendlyErrorMessageUtils
                        .getErrorMessageForBaseResponse(getApplicationContext(), baseResponse));
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK refreshes with a loader. With RESULT_OK, the project
        // list triggers a refresh only when it reports a cancelled invitation. Every code without
        // its own case refreshes, including PROJECT_DETAILS_ACTIVITY and
        // RC_FORMER_TEAM_MEMBER_ACTIVITY.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_PROJECT_LIST_ACTIVITY:
                    //Getting data from intent if invitation is cancelled
                    if (data.getBooleanExtra("isCancelInvite", false)) {
                        refresh(findUsersSwipeContainer(), true);
                    }
                    break;
                case RC_ADD_TEAM_MEMBER_ACTIVITY:
                    if (resultCode == RESULT_OK) {
                        Handler handler = new Handler(getMainLooper());
                        // The success dialog and refresh run 500 ms later on the main thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showCircleSuccessDialogWithMessage(MyTeamActivity
                                        .this, getString(R.string.success_invitation_sent));
                                refresh(findUsersSwipeContainer(), true);
                            }
                        }, 500);
                    }

                    break;
                default: {
                    refresh(findUsersSwipeContainer(), true);
                    break;
                }
            }

        } else {
            refresh(findUsersSwipeContainer(), true);
        }
    }

    private void AddFooterView() {
        // Both footers are removed first, so repeated calls never stack duplicates. The
        // former-members footer is inflated afresh each time it is added.
        findUsersListView().removeFooterView(_invitingTeamMembersVideoFooter);
        findUsersListView().removeFooterView(_formerUsersFooter);
        // The video footer is shown only when there are no real users and no pending invitations.
        if (numberOfRealUsersAndPendingInvitations == 0) {
            _invitingTeamMembersVideoFooter.findViewById(R.id.footer_bubble_overlay)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MyTeamActivity.this, LoggedInWebContentActivity
                                    .class);
                            i.putExtra("EXTRA_URL",
                                    "https://app.teamapp.example/static/iphonevideo/72b0mkg8sj");
                            startActivity(i);

                        }
                    });
            _invitingTeamMembersVideoFooter.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                                    ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                                        @Override
                                                                                                        public void onGlobalLayout() {
                                                                                                            // The listener removes itself, so the overlay is
                                                                                                            // sized to the bubble's height only once. This
                                                                                                            // happens after the first layout has given the
                                                                                                            // bubble a real height.
                                                                                                            _invitingTeamMembersVideoFooter.getViewTreeObserver
                                                                                                                    ().removeGlobalOnLayoutListener(this);
                                                                                                            ViewGroup
                                                                                                                    .LayoutParams lp = _invitingTeamMembersVideoFooter.findViewById(R.id.footer_bubble_overlay).getLayoutParams();
                                                                                                            lp.height = _invitingTeamMembersVideoFooter.findViewById(R.id.footer_bubble).getHeight();
                                                                                                            _invitingTeamMembersVideoFooter.findViewById
                                                                                                                    (R.id.footer_bubble_overlay).setLayoutParams(lp);

                                                                                                        }
                                                                                                    });
            findUsersListView().addFooterView(_invitingTeamMembersVideoFooter);
        }
        // The former-members link is added when there is a former user or hidden own projects to
        // restore.
        if (ApiObjectLookupUtils.getFORMER_USERS().size() > 0 || !isShowMyOwnProject) {
            this._formerUsersFooter = getLayoutInflater().inflate(R.layout
                    .listview_footer_textual_link_action, null);
            _formerUsersFooter.findViewById(R.id.footer_action_link_textview)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MyTeamActivity.this, FormerTeamMembersActivity
                                    .class);
                            i.putExtra("EXTRA_TEAM_ID", teamId);
                            startActivityForResult(i, RC_FORMER_TEAM_MEMBER_ACTIVITY);

                        }
                    });
            findUsersListView().addFooterView(_formerUsersFooter);
        }
        usersArrayAdapter.notifyDataSetChanged();
    }

    /*****************************
     * Tabs
     *****************************/

    public void myTeamOnClick(View v) {
        // Both tab handlers set the same views to opposite states. A change in one needs the
        // matching change in the other.
        findTeamMembersTextView().setTextColor(getResources().getColor(R.color.default_text));
        findUpdatesTextView().setTextColor(getResources().getColor(R.color.header_disabled));
        findNumUpdatesTextView().setTextColor(getResources().getColor(R.color.header_disabled));
        findNumUpdatesTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable
                .bg_deselected_num_updates));
        findMyTeamSelectedContainer().setVisibility(View.VISIBLE);
        findUpdatesSelectedContainer().setVisibility(View.GONE);
    }

    public void updatesOnClick(View v) {
        findUpdatesTextView().setTextColor(getResources().getColor(R.color.default_text));
        findNumUpdatesTextView().setTextColor(getResources().getColor(R.color.default_text));
        findTeamMembersTextView().setTextColor(getResources().getColor(R.color.header_disabled));
        findNumUpdatesTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable
                .bg_selected_num_updates));
        findMyTeamSelectedContainer().setVisibility(View.GONE);
        findUpdatesSelectedContainer().setVisibility(View.VISIBLE);
    }

    /*****************************
     * Team Members Listview
     *****************************/
    private List<UserItem> sortUsersByUpdateCount(List<User> activeUsers) {

        List<UserItem> userItems = new ArrayList<>();
        //sort Team members according to number of updates.

        List<UserBin> userBins = new ArrayList<UserBin>();
        for (User user : activeUsers) {
            int updateCount = ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(user, null);
            UserBin bin = new UserBin();
            bin.setUpdateCount(updateCount);
            bin.setUserHash(user.hashId);
            userBins.add(bin);
        }

        // Order comes from UserBin's compareTo. Each user's count is stored by hash id in the
        // shared static map, which the adapter reads through setNumUpdatesByUserHashId. This class
        // only adds or overwrites entries in that map.
        Collections.sort(userBins);

        for (UserBin bin : userBins) {
            _userHashIdNumUpdatesMap.put(bin.getUserHash(), bin.getUpdateCount());
            userItems.add(new UserItem(bin.getUserHash(), UserItem.USER_ITEM_TYPE_USER));
        }


        return userItems;
    }

    //Update Team Members View
    public void updateUsersListView() {

        // Rows are built off the main thread into a local list in a fixed order. Active members
        // come first, sorted by sortUsersByUpdateCount (type 1). Pending invitations follow
        // (type 2), then the own project when isShowMyOwnProject is set (type 3). One "add team
        // member" row always comes last (type 4). The click, long-click and swipe handlers below
        // branch on these type numbers.
        final List<UserItem> userItems = new ArrayList<>();
        new AsyncTask<Void, Void, List<UserItem>>() {

            @Override
            protected void onPreExecute() {
                MyTeamActivity.this.dialog = ProgressSpinnerUtils.showProgressDialog(MyTeamActivity.this, true, true);
                super.onPreExecute();
            }

            @Override
            protected List<UserItem> doInBackground(Void... params) {


                numberOfRealUsersAndPendingInvitations = ApiObjectLookupUtils
                        .getNumberOfRealUsersAndPendingInvitations();
                userItems.addAll(sortUsersByUpdateCount(ApiObjectLookupUtils.getACTIVE_USERS()));

                // Pending invitations
                for (Invitation invitation : ApiObjectLookupUtils.getPENDING_INVITATIONS()) {
                    userItems.add(new UserItem(invitation.hashId, UserItem.USER_ITEM_TYPE_INVITATION));
                }

                // Own project
                if (isShowMyOwnProject) {
                    // Needs _self to have been loaded before this runs.
                    userItems.add(new UserItem(_self.hashId, UserItem.USER_ITEM_TYPE_MY_OWN_PROJECTS));
                }
                // "Add team member" row
                userItems.add(new UserItem(UserItem.USER_ITEM_TYPE_ADD_USER));

                return userItems;
            }

            @Override
            protected void onPostExecute(List<UserItem> userItems) {
                super.onPostExecute(userItems);
                // The adapter was built around this field list, so its contents are replaced in
                // place. Assigning a new list to the field would leave the adapter showing the old
                // rows.
                MyTeamActivity.this.userItems.clear();
                MyTeamActivity.this.userItems.addAll(userItems);
                ProgressSpinnerUtils.safeDismissProgressDialog(MyTeamActivity.this.dialog);
                // On the first pass the adapter has to exist before AddFooterView, which calls
                // notifyDataSetChanged on it. The footers are also added before setAdapter.
                if (usersArrayAdapter == null) {
                    usersArrayAdapter = new UsersArrayAdapter(MyTeamActivity.this, MyTeamActivity
                            .this.userItems);
                    AddFooterView();
                    usersArrayAdapter.setNumUpdatesByUserHashId(_userHashIdNumUpdatesMap);
                    MyTeamActivity.this.findUsersListView().setAdapter(usersArrayAdapter);
                } else {
                    usersArrayAdapter.setNumUpdatesByUserHashId(_userHashIdNumUpdatesMap);
                    AddFooterView();
                    usersArrayAdapter.notifyDataSetChanged();
                }
                // Below API 21 a drawable selector is set explicitly.
                if (Build.VERSION.SDK_INT < 21) {
                    MyTeamActivity.this.findUsersListView().setSelector(R.drawable
                            .list_selector_bg);
                }
                findUsersListView().setOnItemClickListener(new AdapterView
                        .OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A footer row has no item: only its link acts.
                        if (position >= usersArrayAdapter.getCount()) {
                            return;
                        }
                        UserItem userItem = usersArrayAdapter.getItem(position);
                        if (userItem.type == UserItem.USER_ITEM_TYPE_USER) {
                            startActivityForResultProjectActivity(userItem.hashId, -1, null, false,
                                    false);
                        } else if (userItem.type == UserItem.USER_ITEM_TYPE_INVITATION) {
                            Invitation invitation = ApiObjectLookupUtils
                                    .getInvitationWithHashId(userItem.hashId);
                            startActivityForResultProjectActivity(null, invitation.id, null,
                                    false, false);
                        } else if (userItem.type == UserItem.USER_ITEM_TYPE_MY_OWN_PROJECTS) {

                            startActivityForResultProjectActivity(userItem.hashId, -1, null, false,
                                    true);
                        } else if (userItem.type == UserItem.USER_ITEM_TYPE_ADD_USER) {
                            Intent i = new Intent(MyTeamActivity.this, AddTeamMemberActivity
                                    .class);
                            startActivityForResult(i, RC_ADD_TEAM_MEMBER_ACTIVITY);

                        }
                    }
                });

                // Swipe menu on long click
                findUsersListView().setOnItemLongClickListener(new AdapterView
                        .OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int
                            i, long l) {
                        if (i >= usersArrayAdapter.getCount()) {
                            return true;
                        }
                        UserItem userItem = usersArrayAdapter.getItem(i);
                        hashId = userItem.hashId;
                        menuItemsList = new ArrayList<>();
                        // The add-member row gets no swipe menu and leaves the selected index
                        // unchanged. Returning true consumes the long press, and the empty
                        // menuItemsList gives any context menu no entries.
                        if (userItem.type != UserItem.USER_ITEM_TYPE_ADD_USER) {
                            _selectedProjectIndex = i;
                            findUsersListView().smoothOpenMenu(i);

                        }
                        return true;
                    }
                });
            }
        }.execute();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread and needs eventsLogger and _self already set, which
                // onCreate's background step or refresh provides. Team leads log one of four
                // groups, checked in order: exactly one active user, then 1 to 4 issues, then 5 or
                // more issues, and otherwise the multiple-member group. For example, 2 active
                // users and 3 issues log tl_has_some_projects and fb_mobile_add_to_cart.
                if (ApiObjectLookupUtils.isTeamLead()) {
                    eventsLogger.logEvent("tl_signed_up");
                    // Facebook events
                    eventsLogger.logEvent("fb_mobile_complete_registration");
                    int numberOfIssues = ApiObjectLookupUtils.getAllIssuesForUser(_self, _self
                            .hashId).size();
                    if (ApiObjectLookupUtils.getACTIVE_USERS().size() == 1) {
                        eventsLogger.logEvent("tl_has_tm");
                        eventsLogger.logEvent("fb_mobile_initiated_checkout");
                    } else if (numberOfIssues > 0 && numberOfIssues < 5) {
                        eventsLogger.logEvent("tl_has_some_projects");
                        eventsLogger.logEvent("fb_mobile_add_to_cart");
                    } else if (numberOfIssues > 4) {
                        eventsLogger.logEvent("tl_has_some_projects");
                        eventsLogger.logEvent("tl_has_many_projects");
                        eventsLogger.logEvent("fb_mobile_add_to_cart");
                        eventsLogger.logEvent("fb_mobile_add_to_wishlist");
                    } else {
                        eventsLogger.logEvent("tl_has_tm");
                        eventsLogger.logEvent("tl_has_multiple_tm");
                        eventsLogger.logEvent("fb_mobile_initiated_checkout");
                        eventsLogger.logEvent("fb_mobile_rate");

                    }
                } else {
                    eventsLogger.logEvent("tm_signed_up");
                }
                return null;
            }
        }.execute();

// Swipe menu for each type item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {


                // View types other than 1 and 2 get no swipe items. Type 1 gets a single "remove"
                // item, and type 2 gets "cancel" and "resend" from InviteMenu.
                switch (menu.getViewType()) {
                    case 1:
                        // create "remove" item
                        SwipeMenuItem openItem = new SwipeMenuItem(MyTeamActivity.this);
// set item background
                        openItem.setBackground(new ColorDrawable(Color.rgb(0xE3, 0x54, 0x52)));
// set item width
                        openItem.setWidth(ListViewUtils.dp2px(MyTeamActivity.this, 90));
// set item title
                        openItem.setTitle("remove");
// set item title font color
                        openItem.setTitleColor(Color.WHITE);
// set item title fontsize
                        openItem.setTitleSize(18);
// add to menu

                        menu.addMenuItem(openItem);
                        break;
                    case 2:
                        InviteMenu(menu);
                        break;
                    default:
                        break;
                }
            }

        };
        // This creator on the updates list is replaced by the one set in updateUpdatesListView.
        // callMyUi and refresh run that method right after this one.
        this.findUpdatesListView().setMenuCreator(creator);

        this.findUsersListView().setMenuCreator(creator);

        findUsersListView().setOnMenuItemClickListener(new SwipeMenuListView
                .OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                SwipeMenuItem item = menu.getMenuItem(index);
                UserItem userItem = usersArrayAdapter.getItem(position);
                hashId = userItem.hashId;
                _selectedProjectIndex = position;
                // These titles must match the ones set in the swipe menu creator and InviteMenu
                // exactly. An item whose title matches none of them does nothing.
                if (item.getTitle().equals("remove")) {
                    confirmRemoveMember();
                } else if (item.getTitle().equals("resend")) {
                    ResendInvite();
                } else if (item.getTitle().equals("cancel")) {
                    CancelInvite();
                }
                return false;
            }
        });


    }


    private void addMyFooter() {
        this._footer = getLayoutInflater().inflate(R.layout
                .listview_footer_textual_link_action, null);
        _footer.findViewById(R.id.footer_action_link_textview).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ((TextView) _footer.findViewById(R.id.footer_action_link_textview)).setText(R.string
                .my_team_footer_former_members);
        findUsersListView().addFooterView(_footer);

    }

    /*****************************
     * Team Updates Listview
     *****************************/

    private static List<Object> createJoinedUsersAndIssuesList(List<User> users) {
        // Builds the flat list the sectioned updates adapter shows. Each user is followed directly
        // by that user's active unread issues, and users with none are left out. With users A (2
        // unread), B (0) and C (1), the result is [A, a1, a2, C, c1]. The item click handler in
        // updateUpdatesListView depends on this order to find an issue's user.
        List<Object> objects = new ArrayList<>();
        List<Integer> userList = new ArrayList<>();
        // The list starts with 0 and gains the id of every user already placed. The same growing
        // list goes to each lookup, so a later user's lookup sees the ids of all users listed
        // before it.
        userList.add(0); // hack
        for (User user : users) {
            List<Issue> unreadIssuesForUser = ApiObjectLookupUtils
                    .getAllActiveUnreadIssuesForUser(user, null, null, userList);
            if (unreadIssuesForUser.size() > 0) {
                userList.add(user.id);
                objects.add(user);
                objects.addAll(unreadIssuesForUser);
            }
        }

        return objects;
    }


    private void callAsyncForUpdate() {

        // This local list shadows the field of the same name. It is filled in the background, and
        // only the field is the list the adapter holds.
        final List<Object> activeUserList = new ArrayList<>();
        //fill the local activeUserList on background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                activeUserList.addAll(createJoinedUsersAndIssuesList(ApiObjectLookupUtils
                        .getACTIVE_USERS()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Swapped into the adapter's list on the main thread, keeping the same list
                // instance.
                MyTeamActivity.this.activeUserList.clear();
                MyTeamActivity.this.activeUserList.addAll(activeUserList);
                updatesSectionedListAdapter.notifyDataSetChanged();
                // The empty state has its own swipe container, so pull-to-refresh still works when
                // there are no updates.
                if (updatesSectionedListAdapter.getCount() == 0) {
                    findUpdatesSwipeContainer().setVisibility(View.GONE);
                    findUpdatesNoneSwipeContainer().setVisibility(View.VISIBLE);
                } else {
                    findUpdatesSwipeContainer().setVisibility(View.VISIBLE);
                    findUpdatesNoneSwipeContainer().setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    //Updates listview updation
    private void updateUpdatesListView() {

        callAsyncForUpdate();

        if (Build.VERSION.SDK_INT < 21) {
            findUpdatesListView().setSelector(R.drawable.list_selector_bg);
        }

        findUpdatesListView().setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = updatesSectionedListAdapter.getItem(position);
                if (object instanceof User) {
                    User user = (User) object;
                    startActivityForResultProjectActivity(user.hashId, -1, null, false, false);
                } else if (object instanceof Issue) {
                    User issueUser = null;
                    // Walks back from the tapped issue to the nearest preceding User. Given the
                    // layout built by createJoinedUsersAndIssuesList, that User is the issue's
                    // section header.
                    for (int i = position; i >= 0; i--) {
                        Object objectNew = updatesSectionedListAdapter.getItem(i);
                        if (objectNew instanceof User) {
                            issueUser = (User) objectNew;
                            break;
                        }
                    }
                    _selectedIssue = (Issue) object;
                    isEditMode = false;
                    startActivityForResultProjectDetailActivityForUpdates(issueUser);

                }
            }
        });

        // Swipe menu on long click
        findUpdatesListView().setOnItemLongClickListener(new AdapterView
                .OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object object = updatesSectionedListAdapter.getItem(i);
                menuItemsList = new ArrayList<>();
                if (object instanceof Issue) {

                    _selectedIssue = (Issue) object;
                    findUpdatesListView().smoothOpenMenu(i);

                }

                return true;
            }
        });

// Swipe menu for each type item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Create different menus depending on the view type
                switch (menu.getViewType()) {
                    case 1:
                        ViewUpdateMenu(menu, "view\nupdate");
                        break;
                    case 2:
                        ViewUpdateMenu(menu, "acknowledge\narchive");
                        break;
                    default:
                        break;
                }

            }

        };
// set Menu Creator
        findUpdatesListView().setMenuCreator(creator);

        findUpdatesListView().setOnMenuItemClickListener(new SwipeMenuListView
                .OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                SwipeMenuItem item = menu.getMenuItem(index);
                Object object = updatesSectionedListAdapter.getItem(position);
                _selectedProjectIndex = position;
                // Both titles contain a newline and must match the strings passed to
                // ViewUpdateMenu character for character. Both open the same detail screen with
                // edit mode off.
                if (item.getTitle().equals("view\nupdate") || item.getTitle().equals("acknowledge\narchive")) {
                    if (object instanceof Issue) {
                        _selectedIssue = (Issue) object;
                        isEditMode = false;
                        startActivityForResultProjectDetailActivity();
                    }
                }
                return false;
            }
        });
        // This runs before callAsyncForUpdate finishes, so it reflects the previous contents. The
        // async step sets the visibility again once its list is in.
        if (updatesSectionedListAdapter.getCount() == 0) {
            findUpdatesSwipeContainer().setVisibility(View.GONE);
            findUpdatesNoneSwipeContainer().setVisibility(View.VISIBLE);
        } else {
            findUpdatesSwipeContainer().setVisibility(View.VISIBLE);
            findUpdatesNoneSwipeContainer().setVisibility(View.GONE);
        }
    }

//Common view updation
    private void updateCommon() {
        int numUpdates = ApiObjectLookupUtils.getNumUnreadIssues(null);
        // Zero hides the badge instead of showing 0; a later refresh with updates shows it again.
        if (numUpdates > 0) findNumUpdatesTextView().setText(numUpdates + "");
        findNumUpdatesTextView().setVisibility(numUpdates > 0 ? View.VISIBLE : View.GONE);

    }

    /*****************************
     * Common Functionality
     *****************************/
    private void refresh(final SwipeRefreshLayout swipeContainerThatTriggeredRefresh, boolean
            shouldShowLoader) {
        // The container passed in is the one whose spinner is stopped, on success or failure. Only
        // a client-version-not-supported failure is shown to the user; other failures just stop
        // the spinner.
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>
                (MyTeamActivity.this, shouldShowLoader, true, true) {
            @Override
            protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                swipeContainerThatTriggeredRefresh.setRefreshing(false);
                GlobalDelta globalDelta = globalDeltaResponse.responseBody;
                // A null body leaves the current views as they are. The navigation drawer is
                // refreshed either way.
                if (globalDelta != null) {
                    UserTeam userTeam = ApiObjectLookupUtils.getUserTeamForSelfAsTeamLead();
                    teamId = userTeam.team_id;
                    eventsLogger = AppEventsLogger.newLogger(MyTeamActivity.this);
                    // Global Delta
                    _self = TalnoRenSession.getInstance().getGlobalDelta().self;
                    isShowMyOwnProject = !(ApiObjectLookupUtils.isPersonalRemoved(teamId)) ?
                            true : false;
                    // The user view runs before the updates view, so the updates list's swipe menu
                    // creator is the last one set.
                    updateMyUserView();
                    updateMyUpdateView();
                    updateMyCommonView();

                }

                // UI concerns
                if (_navigationDrawerFragment != null) {
                    _navigationDrawerFragment.refresh();
                }

            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                swipeContainerThatTriggeredRefresh.setRefreshing(false);
                ErrorCode error = ErrorCode.fromInt(baseResponse.errorCode);
                switch (error) {
                    case UZ_ERROR_CODE_CLIENT_VERSION_NOT_SUPPORTED:
                        DialogUtils.showCircleFailureDialogWithMessage(MyTeamActivity.this,
                                baseResponse.errorCode,
                                FriendlyErrorMessageUtils.getErrorMessageForBaseResponse
                                        (MyTeamActivity.this, baseResponse));
                        break;
                    default:
                        break;
                }
            }


        }, new GlobalDeltaRequest()).execute();

    }


    private TextView findTeamMembersTextView() {
        return (TextView) findViewById(R.id.my_team_my_team_action_header);
    }

    private TextView findUpdatesTextView() {
        return (TextView) findViewById(R.id.my_team_updates_action_header);
    }

    private TextView findNumUpdatesTextView() {
        return (TextView) findViewById(R.id.num_updates_textview);
    }

    private ViewGroup findMyTeamSelectedContainer() {
        return (ViewGroup) findViewById(R.id.my_team_selected_container);
    }

    private ViewGroup findUpdatesSelectedContainer() {
        return (ViewGroup) findViewById(R.id.updates_selected_container);
    }

    private SwipeRefreshLayout findUsersSwipeContainer() {
        return (SwipeRefreshLayout) findViewById(R.id.team_members_listview_swipe_container);
    }

    private SwipeRefreshLayout findUpdatesSwipeContainer() {
        return (SwipeRefreshLayout) findViewById(R.id.updates_listview_swipe_container);
    }

    private SwipeRefreshLayout findUpdatesNoneSwipeContainer() {
        return (SwipeRefreshLayout) findViewById(R.id.updates_none_listview_swipe_container);
    }

    private SwipeMenuListView findUsersListView() {
        return (SwipeMenuListView) findViewById(R.id.team_members_listview);
    }

    private SectionedListViewWithSwipeMenu findUpdatesListView() {
        return (SectionedListViewWithSwipeMenu) findViewById(R.id.updates_listview);
    }

    private void startActivityForResultProjectActivity(String userId, int invitationId, String
            selectedIssueId, boolean isArchivedView, boolean isOwnProject) {
        // Callers pass either a user hash id with invitation id -1, or a null user with an
        // invitation id.
        Intent i = new Intent(this, ProjectsListActivity.class);
        i.putExtra("EXTRA_USER_ID", userId);
        i.putExtra("EXTRA_INVITATION_ID", invitationId);
        i.putExtra("EXTRA_ISSUE_ID", selectedIssueId);
        i.putExtra("EXTRA_IS_ARCHIVED_VIEW", isArchivedView);
        i.putExtra("EXTRA_IS_OWN_PROJECT", isOwnProject);
        startActivityForResult(i, RC_PROJECT_LIST_ACTIVITY);
    }

    //Opening project details
    private static final int PROJECT_DETAILS_ACTIVITY = 137;

    private void startActivityForResultProjectDetailActivity() {
        // Uses _selectedIssue, which the caller must have set. The issue's user comes from
        // getUserForIssue.
        User user = ApiObjectLookupUtils.getUserForIssue(_selectedIssue);

        Intent i = new Intent(this, ProjectsDetailActivity.class);
        i.putExtra("EXTRA_USER_ID", user.hashId);
        i.putExtra("EXTRA_INVITATION_ID", -1);
        i.putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID",
                _selectedIssue.hashId);
        i.putExtra("EXTRA_IS_ARCHIVED_VIEW", false);
        i.putExtra("ARG_IS_OWN_PROJECT", false);
        i.putExtra("EXTRA_IS_EDIT_PROJECT", isEditMode);
        startActivityForResult(i, PROJECT_DETAILS_ACTIVITY);
        // The selection is cleared after each launch, so a new issue must be chosen before the
        // next call.
        _selectedIssue = null;
    }

    private void startActivityForResultProjectDetailActivityForUpdates(User user) {
        // Same launch as startActivityForResultProjectDetailActivity, but the user comes from the
        // updates list section header and EXTRA_IS_UPDTE_VIEW is set.
        Intent i = new Intent(this, ProjectsDetailActivity.class);
        i.putExtra("EXTRA_USER_ID", user.hashId);
        i.putExtra("EXTRA_INVITATION_ID", -1);
        i.putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID",
                _selectedIssue.hashId);
        i.putExtra("EXTRA_IS_ARCHIVED_VIEW", false);
        i.putExtra("ARG_IS_OWN_PROJECT", false);
        i.putExtra("EXTRA_IS_EDIT_PROJECT", isEditMode);
        i.putExtra("EXTRA_IS_UPDTE_VIEW", true);
        startActivityForResult(i, PROJECT_DETAILS_ACTIVITY);
        _selectedIssue = null;
    }

    private void InviteMenu(SwipeMenu menu) {

// create "cancel" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
// set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE3, 0x54, 0x52)));
// set item width
        deleteItem.setWidth(ListViewUtils.dp2px(this, 90));
        deleteItem.setTitle("cancel");
// set item title font color
        deleteItem.setTitleColor(Color.WHITE);
// set item title fontsize
        deleteItem.setTitleSize(18);
// add to menu

        menu.addMenuItem(deleteItem);

// create "resend" item
        SwipeMenuItem openItem = new SwipeMenuItem(this);
// set item background
        openItem.setBackground(new ColorDrawable(Color.rgb(0x7A, 0xBF, 0x9E)));
// set item width
        openItem.setWidth(ListViewUtils.dp2px(this, 90));
// set item title
        openItem.setTitle("resend");
// set item title font color
        openItem.setTitleColor(Color.WHITE);
// set item title fontsize
        openItem.setTitleSize(18);
// add to menu

        menu.addMenuItem(openItem);
    }


    private void ViewUpdateMenu(SwipeMenu menu, String title) {


// create the update item
        SwipeMenuItem updateItem = new SwipeMenuItem(this);
        // set item background and width

        if (title.equals("view\nupdate")) {
            // Only the exact "view\nupdate" title gets this 90 dp item. Every other title falls to
            // the 110 dp branch below.
            updateItem.setBackground(new ColorDrawable(Color.rgb(0x5E, 0xBB, 0xDE)));
            updateItem.setWidth(ListViewUtils.dp2px(this, 90));
        } else {
            updateItem.setBackground(new ColorDrawable(Color.rgb(124, 103, 138)));
            updateItem.setWidth(ListViewUtils.dp2px(this, 110));
        }

        updateItem.setTitle(title);
// set item title font color
        updateItem.setTitleColor(Color.WHITE);
// set item title fontsize
        updateItem.setTitleSize(18);
        // add to menu
        menu.addMenuItem(updateItem);
    }


    @Override
    public void onLowMemory() {
        Log.e("Low memory called: ", "@@@@@@@@@@@@@@@@@");
        super.onLowMemory();
        Log.e("Low memory called: ", "!!!!!!!!!!!!!!!!!!!");

    }
}
