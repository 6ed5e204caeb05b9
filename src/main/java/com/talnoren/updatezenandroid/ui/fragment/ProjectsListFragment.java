/*
 * Lists the projects of one user, or of one pending invitation, in a swipe-menu list under a
 * header with name, avatar, project count and unread count. The host activity supplies the user,
 * invitation and team lead ids as arguments and receives selections through the callback
 * interface. update looks up the user, invitation and issues in the background, and then
 * callOtherUi fills the header and rebuilds the rows. Swipe and context menu actions act on the
 * row saved in _selectedProjectIndex, reading the parallel _issueIds and issues lists. After a
 * successful action or a returned activity result, refresh fetches a global delta and runs update
 * again.
 */
package com.talnoren.updatezenandroid.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.controller.ProjectsArrayAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.request.CancelInvitationRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.ResendInvitationRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.http.response.InvitationResponse;
import com.talnoren.updatezenandroid.model.IssueDecoration;
import com.talnoren.updatezenandroid.model.ProjectItem;
import com.talnoren.updatezenandroid.ui.activity.ProfileActivity;
import com.talnoren.updatezenandroid.ui.activity.ProjectsListActivity;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.dialog.ShowDialog;
import com.talnoren.updatezenandroid.ui.view.SwipeMenu;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuCreator;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuItem;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuListView;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.ImageUtils;
import com.talnoren.updatezenandroid.util.ListViewUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.PerformActionOnIssueUtil;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.RequestUpdateUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.TalnoRenPermissions;
import com.talnoren.updatezenandroid.util.TalnoRenRules;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A retained fragment: its fields, including the fetched issue lists, persist across configuration
 * changes, while the view fields are rebound in each onViewCreated.
 */
public final class ProjectsListFragment extends Fragment {
    private static final Logger LOGGER = new Logger(ProjectsListFragment.class);

    /**
     * The hosting activity must implement this interface; onAttach throws otherwise, and every
     * call through _callback goes to that activity.
     */
    public interface ProjectsListFragmentCallback {
        void onProjectIndexSelected(String hashId, boolean shouldDisplayUpdate);
        void currentFragment(ProjectsListFragment fragment, String teamLeadHashId);
        void onAddProjectSelected();
        void onArchivedProjectsFooterClicked();
        void onRefreshed();
    }

    /**
     * Null after onDetach, so click handlers check it before forwarding to the host activity.
     */
    private ProjectsListFragmentCallback _callback;

    private View _main_layout;
    private ImageView _userIcon;
    private ImageView _userIsFormerIconWrapper;
    private TextView _userName;
    private TextView _userNumUpdates;
    private TextView _userNumProjectsTextView;
    private TextView _userIconPlusLabel;
    private View _teamMemberContainer;
    private View _invitationButtonsContainer;
    private Button _cancelInvitationButton;
    private Button _resendInvitationButton;
    private View _footer;

    private String _userId;
    private String _teamLeadHashId;
    /**
     * Only used to look up an invitation when no user exists for _userId; it defaults to 0 when
     * the argument is absent.
     */
    private int _invitationId;
    private boolean _isArchivedView;
    private boolean _isOwnProject;

    private User _user;
    private User _teamLead;
    private Invitation _invitation;
    /**
     * Set by onActivityResult so that the next onResume skips its own update, because refresh has
     * already started one. update also reads it to decide whether to drop the footer.
     */
    private boolean isFromResult = false;
    /**
     * Both counts are written by background tasks and read on the main thread in onPostExecute and
     * updateArchiveView.
     */
    private int numUnreadIssues;
    private int numArchivedIssues;

    /**
     * Built in the same order as issues, so index i here, issues.get(i) and project row i all
     * refer to the same issue.
     */
    private List<String> _issueIds;
    private List<Issue> issues;

    private MyRequestUpdateUtilCallback _requestUpdateUtilCallback;
    private ProgressDialog myDialog;

    /**
     * Set when the team lead id is the "SHARED" marker, or in callOtherUi when a team lead is set
     * and the view is not the own-projects view; it feeds the flags passed to
     * PerformActionOnIssueUtil and the swipe button title.
     */
    private boolean isMyProjectsView = false;

    private ProjectsArrayAdapter projectsArrayAdapter;
    /**
     * Backing list owned by the adapter; it is refilled in place rather than replaced, so the
     * adapter keeps seeing the current contents.
     */
    private List<ProjectItem> projectItems = new ArrayList<ProjectItem>();

    private SwipeRefreshLayout swipe_container;
    private SwipeMenuListView projects_listview;
    private ArrayList<String> menuItemsList;
    /**
     * Position of the row whose swipe menu was clicked; the archive, unarchive, accept, update and
     * request-update helpers all index with it.
     */
    private int _selectedProjectIndex;

    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_INVITATION_ID = "ARG_INVITATION_ID";
    private static final String ARG_TEAM_LEAD_ID = "ARG_TEAM_LEAD_ID";
    private static final String ARG_IS_ARCHIVED_VIEW = "ARG_IS_ARCHIVED_VIEW";
    private static final String ARG_IS_OWN_PROJECT = "ARG_IS_OWN_PROJECT";

    /**
     * Packs all five values into the argument bundle that onCreate reads back, so the fragment can
     * be recreated by the framework with the same state.
     */
    public static ProjectsListFragment createInstance(String userId, int invitationId, String teamLeadHashId,
                                          final boolean isArchivedView, final boolean isOwnProject) {
        ProjectsListFragment fragment = new ProjectsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putInt(ARG_INVITATION_ID, invitationId);
        args.putBoolean(ARG_IS_ARCHIVED_VIEW, isArchivedView);
        args.putBoolean(ARG_IS_OWN_PROJECT, isOwnProject);
        args.putString(ARG_TEAM_LEAD_ID, teamLeadHashId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only for instances built by createInstance; a missing int key
        // yields 0 and a missing boolean yields false.
        _userId = getArguments().getString(ARG_USER_ID);
        _invitationId = getArguments().getInt(ARG_INVITATION_ID);
        _teamLeadHashId = getArguments().getString(ARG_TEAM_LEAD_ID);
        _isArchivedView = getArguments().getBoolean(ARG_IS_ARCHIVED_VIEW);
        _isOwnProject = getArguments().getBoolean(ARG_IS_OWN_PROJECT);

        // Created once and reused by every requestUpdate call.
        _requestUpdateUtilCallback = new MyRequestUpdateUtilCallback();

        // Keeps this instance, and the issue lists and counts it holds, when the activity is
        // recreated; only the view hierarchy is rebuilt.
        setRetainInstance(true);

    }

    @Override
    public void onResume() {
        super.onResume();


        // The team lead object is looked up again on every resume, so it follows changes in the
        // cached session data.
        setTeamLead(_teamLeadHashId);
        // Runs update on a normal resume; when returning from a result, refresh has already queued
        // one, so the flag is just cleared here.
        if (!isFromResult) {
            update();
        } else {
            isFromResult = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Facebook SDK is initialized with the host activity before the layout is inflated.
        FacebookSdk.sdkInitialize(getActivity());

        return inflater.inflate(R.layout.fragment_projects_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipe_container = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        projects_listview = (SwipeMenuListView)view.findViewById(R.id.projects_listview);
        _userName = (TextView) view.findViewById(R.id.team_member_header_textview);
        _userNumProjectsTextView = (TextView) view.findViewById(R.id.team_member_num_projects_textview);
        _userNumUpdates = (TextView) view.findViewById(R.id.team_member_num_updates_textview);
        _userIcon = (ImageView) view.findViewById(R.id.team_member_icon_imageview);
        _userIsFormerIconWrapper = (ImageView) view.findViewById(R.id.team_member_icon_is_former_wrapper_imageview);
        _userIconPlusLabel = (TextView) view.findViewById(R.id.team_member_icon_plus_textview);
        _teamMemberContainer = view.findViewById(R.id.team_member_container);
        _main_layout = view.findViewById(R.id.main_layout);
        _invitationButtonsContainer = view.findViewById(R.id.invitation_buttons_container);
        _cancelInvitationButton = (Button) view.findViewById(R.id.invitation_cancel_button);
        _resendInvitationButton = (Button) view.findViewById(R.id.invitation_resend_button);


        // The own-projects header shows a fixed title, no unread count and no drawable beside the
        // project count.
        if (_isOwnProject) {
            _userName.setText(getString(R.string.my_own_projects));
            _userNumUpdates.setVisibility(View.GONE);
            _userNumProjectsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // "SHARED" is a literal marker compared by value; it switches the header to the
            // my-projects title.
            if ((_teamLeadHashId != null) && (_teamLeadHashId.equals("SHARED"))) {
                isMyProjectsView = true;
                _userName.setText(getString(R.string.title_my_projects));
            }
        }

        // With no team lead, the project count line loses its compound drawables.
        if (_teamLeadHashId == null)
            _userNumProjectsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // A pull-to-refresh passes true, so refresh gives the controller false as its second
        // argument while the swipe spinner is already showing.
        findSwipeContainer().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });

        registerForContextMenu(findProjectsListView());
        // The adapter starts in team-lead mode only when no team lead id is set and this is not
        // the own-projects view; every other combination uses team-member mode.
        projectsArrayAdapter = new ProjectsArrayAdapter(getActivity(), projectItems, _teamLeadHashId == null && !_isOwnProject ? UserMode.USER_MODE_TEAM_LEAD : UserMode.USER_MODE_TEAM_MEMBER);
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        addMyFooter();
        findProjectsListView().setAdapter(projectsArrayAdapter);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast at attach time, so later code can cast without checks.
        if (!(activity instanceof ProjectsListFragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        _callback = (ProjectsListFragmentCallback) activity;
        // On first attach this runs before onCreate, so _teamLeadHashId still holds its default
        // null; after a retained re-attach it holds the argument value.
        _callback.currentFragment(this, _teamLeadHashId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops later async results from calling into a detached activity.
        _callback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag must be set before refresh so that the following onResume does not start a
        // second update.
        isFromResult = true;
        refresh(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // One menu entry is added per stored string; all entries share the clicked view's id, so
        // onContextItemSelected tells them apart by title.
        if (menuItemsList != null) {
            for (String menuItem: menuItemsList) {
                menu.add(Menu.NONE, v.getId(), Menu.NONE, menuItem);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu titles are compared as plain text, unlike the swipe menu titles, which
        // contain a line break.
        if(item.getTitle().equals("archive")) {
            // Archive and request update go ahead only when the session user is a team lead;
            // otherwise the selection is consumed and nothing happens.
            if (ApiObjectLookupUtils.isTeamLead())
                archiveProject();
        } else if(item.getTitle().equals("request update")) {
            if (ApiObjectLookupUtils.isTeamLead())
                requestUpdate();
        } else if(item.getTitle().equals("update now")) {
            updateNow();
        } else if (item.getTitle().equals("view update") || item.getTitle().equals("view project")) {
            // With no host attached, the selection is still reported as handled.
            if (_callback == null) {
                return true;
            }
            // Reads through the list's own adapter at the saved index; "view update" opens the
            // project with its update shown, while "view project" opens it without.
            ProjectItem projectItem = (ProjectItem) findProjectsListView().getAdapter().getItem(_selectedProjectIndex);

            if(projectItem.type == ProjectItem.PROJECT_ITEM_TYPE_PROJECT){
                _callback.onProjectIndexSelected(projectItem.hashId, item.getTitle().equals("view update"));
            } else if(projectItem.type == ProjectItem.PROJECT_ITEM_TYPE_ADD_PROJECT){
                _callback.onAddProjectSelected();
            }
        } else if(item.getTitle().equals("unarchive")) {
            unarchiveProject();
        } else if (item.getTitle().equals("accept")) {
            // The accept flag must be set on the shared util before performActionOnIssue sends the
            // action.
            PerformActionOnIssueUtil.setAcceptProject(isMyProjectsView || _isOwnProject);
            // The message type number is passed unchanged to PerformActionOnIssueUtil, together
            // with the success text it shows.
            performActionOnIssue(102, null, getString(R.string.success_accepted));

        }
        return true;
    }


    /**
     * Stores the id and resolves it to a cached user; for null or "SHARED", the result depends on
     * the lookup and is not checked here.
     */
    public void setTeamLead(String teamLeadHashId) {
        _teamLeadHashId = teamLeadHashId;
        _teamLead = ApiObjectLookupUtils.getUserWithHashId(_teamLeadHashId);
    }

    public void refreshWithTeamLead(String teamLeadHashId) {
        setTeamLead(teamLeadHashId);
        // Here the mode depends only on the team lead id: null gives team-lead mode, any other
        // value gives team-member mode.
        projectsArrayAdapter.setUserMode(teamLeadHashId == null ? UserMode.USER_MODE_TEAM_LEAD : UserMode.USER_MODE_TEAM_MEMBER);
        projectsArrayAdapter.notifyDataSetChanged();
        // The adapter is notified first so existing rows redraw in the new mode before fresh data
        // arrives.
        refresh(false);
    }

    @Override
    public void setSharedElementEnterTransition(Object transition) {
        // Only forwards to the base class implementation.
        super.setSharedElementEnterTransition(transition);
    }

    /**
     * Fetches a fresh global delta from the API; on success it reruns update against the refreshed
     * cache and tells the host, and on failure it only stops the spinner and may show a dialog.
     */
    private void refresh(boolean isRefreshing) {
        // The second constructor argument is the inverse of isRefreshing; the other three are
        // fixed.
        BaseApiMethodAsyncTaskController<GlobalDeltaResponse> apiMethodAsyncTaskController = new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(getActivity(), !isRefreshing, true, true) {
            @Override
            protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                // The swipe spinner is stopped on both success and failure, so a pull never leaves
                // it spinning.
                findSwipeContainer().setRefreshing(false);
                GlobalDelta globalDelta = globalDeltaResponse.responseBody;
                // A response with no body skips the rebuild, but the host is still told the
                // refresh finished.
                if (globalDelta != null) {
                    update();
                }

                if (_callback != null) _callback.onRefreshed();


            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                findSwipeContainer().setRefreshing(false);
                // Only the unsupported-client-version code shows a dialog; every other error code
                // is logged and otherwise dropped.
                ErrorCode error = ErrorCode.fromInt(baseResponse.errorCode);
                switch (error) {
                    case UZ_ERROR_CODE_CLIENT_VERSION_NOT_SUPPORTED:
                        // The controller may report after detach, when getActivity returns null
                        // and no dialog can be shown.
                        if (getActivity() != null) {
                            DialogUtils.showCircleFailureDialogWithMessage(getActivity(), baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(), baseResponse));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The controller above receives the outcome of this request through its onSuccess or
        // onFailure.
        new ApiCallAsyncTask(apiMethodAsyncTaskController, new GlobalDeltaRequest()).execute();
    }

    /**
     * Three stages: on the main thread, optionally remove the footer; in the background, resolve
     * the user or invitation and its issue list; back on the main thread, dismiss the spinner and
     * hand off to callOtherUi. Exceptions at any stage are printed and swallowed, leaving the old
     * rows in place.
     */
    private void update() {
        try {
            if (_footer != null) {
                // The footer is dropped only after returning from another activity;
                // updateArchiveView adds it back when archived issues exist.
                if (isFromResult) {
                    findProjectsListView().removeFooterView(_footer);
                }

            }


            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog is shown on the main thread before the background work
                    // starts; onPostExecute dismisses it.
                    myDialog = ProgressSpinnerUtils.showProgressDialog(getActivity(), true, true);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The user is tried first; the invitation is only consulted when no user
                    // matches _userId.
                    _user = ApiObjectLookupUtils.getUserWithHashId(_userId);
                    _invitation = ApiObjectLookupUtils.getInvitationWithId(_invitationId);

                    // Starts as an empty list, so when neither a user nor an invitation is found,
                    // no issue rows are built.
                    issues = new ArrayList<Issue>();

                    if (_user != null) {
                        if (_isOwnProject) {	// only return my own issues
                            // The last argument picks the archived or active own projects; the
                            // team lead id narrows the result.
                            issues = (_isArchivedView) ? ApiObjectLookupUtils.getMyOwnProjectForUser(_user, _teamLeadHashId, null, true) : ApiObjectLookupUtils.getMyOwnProjectForUser(_user, _teamLeadHashId, null, false);
                        } else {
                            issues = (_isArchivedView) ? ApiObjectLookupUtils.getArchivedIssuesForUser(_user, _teamLeadHashId, null) : ApiObjectLookupUtils.getActiveIssuesForUser(_user, _teamLeadHashId, null);
                        }
                    } else if (_invitation != null) {
                        // The invitation's own lists are used directly rather than copied.
                        issues = (_isArchivedView) ? _invitation._archivedIssues : _invitation._activeIssues;
                    }

                    // Rebuilt on each pass from issues in the same order; the menu actions rely on
                    // this alignment with the rows.
                    _issueIds = new ArrayList<String>();
                    for(Issue issue : issues) _issueIds.add(issue.hashId);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The dialog is dismissed before any UI work, so a failure in callOtherUi
                    // cannot leave it open.
                    ProgressSpinnerUtils.safeDismissProgressDialog(myDialog);
                    try {
                        // If the fragment was detached while the lookup ran, the results are kept
                        // in fields but the views are not touched.
                        if (getActivity() != null)
                            callOtherUi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only in the no-team-lead view does this ask the host, cast to ProjectsListActivity, to show
     * its first-time prompt; any exception, including a failed cast, is swallowed.
     */
    private void callPrompt(){
        try {
            if (_teamLeadHashId == null) {
                ProjectsListActivity activity = (ProjectsListActivity) getActivity();
                if (activity.isFirstTime)
                    activity.showPrompt();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills the header for either the user or the invitation, refreshes the archived-projects
     * footer, then builds the new row list in the background and installs the click, long-click
     * and swipe menu handlers. It expects update to have set _user, _invitation and _issueIds.
     */
    private void callOtherUi(){
        if (_user != null) {
            // Captured as a final local so the avatar task callback below can read it.
            final boolean userIsFormer = _user._isFormer;
            _userIsFormerIconWrapper.setVisibility(userIsFormer ? View.VISIBLE : View.GONE);

            // The plus label shows only when the user has no avatar and a team lead id is set; for
            // example, a null avatar with "SHARED" shows it, while a null avatar with no team lead
            // hides it.
            _userIconPlusLabel.setVisibility(_user._avatar != null ? View.GONE : _teamLeadHashId == null ? View.GONE : View.VISIBLE);
            // Same condition as the label: when it fails, null is set, which clears any listener
            // left from a previous pass.
            _teamMemberContainer.setOnClickListener(_user._avatar != null ? null : _teamLeadHashId == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ProfileActivity.class);
                    getActivity().startActivity(i);
                }
            });

            // A cached avatar is applied at once; otherwise a download task sets it. In both paths
            // the grayscale filter is applied only after the image is in place.
            if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(_user)) {
                UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(_user, _userIcon);
                if (userIsFormer) {
                    if (_userIcon != null) {
                        ImageUtils.applyBlackAndWhiteFilterToImageView(_userIcon);
                    }
                }
            } else {
                new UserAvatarImageLoaderAsyncTask(_user, _userIcon) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // super.onPostExecute runs first so the filter is applied to the
                        // downloaded bitmap rather than to the old image.
                        super.onPostExecute(result);
                        if (userIsFormer) {
                            if (_userIcon != null) {
                                ImageUtils.applyBlackAndWhiteFilterToImageView(_userIcon);
                            }
                        }
                    }
                }.execute();
            }
            // Without a team lead the header names the user, unless this is the own-projects view,
            // whose title was set in onViewCreated.
            if (_teamLeadHashId == null) {
                if (!_isOwnProject)
                _userName.setText(_user.firstName + " " + _user.lastName);
                if (isAdded()) {
                    String numProjectsFormat = getResources().getString(_isArchivedView ? R.string.num_archived_projects_format : R.string.num_projects_format);
                    // The count is passed as a string; with three issue ids the format receives
                    // "3".
                    String numProjects = String.format(numProjectsFormat, String.valueOf(_issueIds.size()));
                    _userNumProjectsTextView.setText(numProjects);
                }
            } else {
                // Any team lead id, including "SHARED", marks the view as my-projects unless it is
                // the own-projects view.
                if (!_isOwnProject) {
                    isMyProjectsView = true;
                    _userName.setText(getString(R.string.title_my_projects));
                }

                String numProjects = "";
                // "SHARED" uses the all-team-leads format with only the count; any other id fills
                // the team lead's first name and the count.
                if (_teamLeadHashId.equals("SHARED")) {
                    if (isAdded()) {
                        String numProjectsFormat = getResources().getString(R.string.for_all_team_lead_format);
                        numProjects = String.format(numProjectsFormat, String.valueOf(_issueIds.size()));
                    }
                } else if (isAdded()) {
                    String numProjectsFormat = getResources().getString(R.string.for_team_lead_format);
                    // _teamLead was resolved in setTeamLead from the same id.
                    numProjects = String.format(numProjectsFormat, _teamLead.firstName, String.valueOf(_issueIds.size()));
                }
                // If the fragment is not added, the empty default string is shown.
                _userNumProjectsTextView.setText(numProjects);
                _userNumProjectsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The archived view has no unread count; the active view computes the unread and
            // archived counts off the main thread.
            if (_isArchivedView) {
                _userNumProjectsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                _userNumUpdates.setVisibility(View.GONE);
            } else {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Null and "SHARED" both count all active unread issues of the user; a
                        // specific team lead counts unread issues on that lead's team.
                        if (_teamLeadHashId == null) {
                            numUnreadIssues = ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(_user, null);
                        } else if (_teamLeadHashId.equals("SHARED")) {
                            numUnreadIssues = ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(_user, null);
                        } else {
                            Team team = ApiObjectLookupUtils.getTeamForTeamLead(_teamLead);
                            numUnreadIssues = ApiObjectLookupUtils.unreadIssuesOnTeam(team.hashId);
                        }
                        // The archived count uses the same team lead id, so the footer reflects
                        // the current filter.
                        numArchivedIssues = ApiObjectLookupUtils.getNumberOfArchivedIssuesForUser(_user, _teamLeadHashId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Results are applied only while the fragment is still added, because the
                        // views and resources belong to the attached activity.
                        if (isAdded()) {
                            _userNumUpdates.setText(String.valueOf(numUnreadIssues));
                            updateArchiveView();
                        }
                    }
                }.execute();
            }
        } else if (_invitation != null) {
            // The cancel and resend buttons appear only in the active view of an invitation.
            if (!_isArchivedView) {
                _invitationButtonsContainer.setVisibility(View.VISIBLE);
            }

            // Cancelling asks for confirmation first; only the positive button calls
            // cancelInvitation.
            _cancelInvitationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAlertDialog.showAlertDialog(getActivity(),
                            R.string.empty_title,
                            R.string.dialog_cancel_invitation_message,
                            R.string.dialog_cancel_invitation_positive_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cancelInvitation(_invitation);
                                }
                            },
                            R.string.dialog_cancel_invitation_negative_button,
                            null
                    );
                }
            });

            _resendInvitationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is filled by the dialog with its input field, which the positive
                    // button reads.
                    final ShowDialog.DialogEditTextHolder dialogEditTextHolder = new ShowDialog.DialogEditTextHolder();

                    ShowAlertDialog.showAlertDialogWithEmailInput(getActivity(),
                            dialogEditTextHolder,
                            _invitation.inviteeEmail,
                            R.string.dialog_resend_invitation_title,
                            R.string.dialog_resend_invitation_positive_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String email = ViewUtils.getTrimmedString(dialogEditTextHolder.input);
                                    // The trimmed input is checked against an email pattern and
                                    // capture group 1 is read; with no match, the result is null
                                    // and the dialog closes without sending anything.
                                    String matchResult = RegexUtil.findValue(email, "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)", 1);
                                    if (matchResult != null) {
                                        // The cached invitation takes the new address before the
                                        // request is built from it.
                                        _invitation.inviteeEmail = email;
                                        resendInvitation(_invitation);
                                    }
                                }
                            },
                            R.string.dialog_resend_invitation_negative_button,
                            null
                    );
                }
            });

            if (isAdded()) {
                // A pending invitation shows a clock icon instead of an avatar; getResources needs
                // the fragment to be added.
                _userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_clock));
            }
            _userIconPlusLabel.setVisibility(View.GONE);
            _userName.setText(_invitation.inviteeFirstName + " " + _invitation.inviteeLastName);
            // The second header line reports how long ago the invitation was last sent, as
            // relative time.
            String lastSentAtRelativeTime = DateUtils.createRelativeTimeStringFromDate(_invitation.lastSentAt);
            String secondLine = String.format(getString(R.string.invitation_sent_format),lastSentAtRelativeTime);
            _userNumProjectsTextView.setText(secondLine);
            _userNumProjectsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            _userNumUpdates.setVisibility(View.GONE);
            _userIsFormerIconWrapper.setVisibility(View.GONE);

            // The archived count comes straight from the invitation's archived list and feeds the
            // footer decision below.
            numArchivedIssues = _invitation._archivedIssues.size();
        }

        // For a user in the active view, this call sees the count from the previous pass; the
        // background task above calls updateArchiveView again once the new count is ready.
        if (isAdded()) updateArchiveView();



        // Rows are collected into a separate list in the background and swapped into the adapter's
        // list only on the main thread.
        final List<ProjectItem> newProjectItems = new ArrayList<ProjectItem>();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                for (String issueId:_issueIds) {
                    newProjectItems.add(new ProjectItem(issueId , ProjectItem.PROJECT_ITEM_TYPE_PROJECT));
                }
                // trailing "add project" item
                if (!_isArchivedView) {
                    newProjectItems.add(new ProjectItem(ProjectItem.PROJECT_ITEM_TYPE_ADD_PROJECT));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Cleared and refilled in place, because the adapter holds this same list object.
                projectItems.clear();
                projectItems.addAll(newProjectItems);

                projectsArrayAdapter.notifyDataSetChanged();
                // The main layout becomes visible once the first row set is in place.
                _main_layout.setVisibility(View.VISIBLE);

                // Before Lollipop, an explicit selector drawable is set on the list.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
                    findProjectsListView().setSelector(R.drawable.list_selector_bg);
                }
                findProjectsListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // Tapping a project row opens it without showing its update, and tapping the
                // trailing row starts adding a project.
                findProjectsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Clicks after detach, and on the footer row, are ignored.
                    if (_callback == null || i >= projectsArrayAdapter.getCount()) {
                        return;
                    }

                        // Positions below the adapter count map straight to adapter items, since
                        // the list has no header view.
                        ProjectItem projectItem = projectsArrayAdapter.getItem(i);
                        if(projectItem.type == ProjectItem.PROJECT_ITEM_TYPE_PROJECT){
                            _callback.onProjectIndexSelected(projectItem.hashId, false);
                        } else if(projectItem.type == ProjectItem.PROJECT_ITEM_TYPE_ADD_PROJECT){
                            _callback.onAddProjectSelected();
                        }
                    }
                });


                // Long press opens the row's swipe menu; returning true consumes the press, so the
                // list's context menu does not open for it.
                findProjectsListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        findProjectsListView().smoothOpenMenu(i);
                        return true;
                    }
                });
            }
        }.execute();

        // The creator and listener are reinstalled on every pass, so menu titles reflect the
        // current team lead id and flags.
        findProjectsListView().setMenuCreator(GetSwipeMenuCreator());
        findProjectsListView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                SwipeMenuItem item = menu.getMenuItem(index);
                // Saved before dispatch, because the action helpers read the row from this field.
                _selectedProjectIndex = position;
                // Index 0 is the first menu button; index 1 exists only in the two-button menu
                // built by noUpdateMenu.
                switch (index) {
                    case 0:
                        // These titles match the strings set by GetSwipeMenuCreator and
                        // noUpdateMenu, including the line breaks.
                        if(item.getTitle().equals("view\nupdate") || item.getTitle().equals("view\nproject")) {
                            if (_callback != null) {
                                ProjectItem projectItem = projectsArrayAdapter.getItem(position);
                                if(projectItem.type == ProjectItem.PROJECT_ITEM_TYPE_PROJECT){
                                    _callback.onProjectIndexSelected(projectItem.hashId, false);
                                } else if(projectItem.type == ProjectItem.PROJECT_ITEM_TYPE_ADD_PROJECT){
                                    _callback.onAddProjectSelected();
                                }
                            }
                        } else if(item.getTitle().equals("update\nnow")) {
                            updateNow();
                        } else if(item.getTitle().equals("archive")) {
                            archiveProject();
                        } else if(item.getTitle().equals("unarchive")) {
                            unarchiveProject();
                        } else if (item.getTitle().equals("accept")) {
                            PerformActionOnIssueUtil.setAcceptProject(isMyProjectsView || _isOwnProject);
                            performActionOnIssue(102, null, getString(R.string.success_accepted));
                        }
                        break;
                    case 1:
                        // The second button is either request update, allowed only for team leads,
                        // or update now.
                        if(item.getTitle().equals("request\nupdate")) {
                            if (ApiObjectLookupUtils.isTeamLead())
                                requestUpdate();
                        }
                        else {
                            updateNow();
                        }
                        break;
                }
                return false;
            }
        });

        // Removes any touch listener previously set on the list.
        findProjectsListView().setOnTouchListener(null);

    }


    /**
     * Builds each row's swipe menu from the view type the adapter reports for that row; each type
     * gets one button, except type 1, which gets two.
     */
    private SwipeMenuCreator GetSwipeMenuCreator() {

        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                switch (menu.getViewType()) {
                    case 0:
                        String title = "";
                        // Shared rows open the project view, while other rows open the update
                        // view.
                        if(_teamLeadHashId != null && _teamLeadHashId.equals("SHARED")) {
                            title = "view\nproject";
                        } else {
                            title = "view\nupdate";
                        }

                        // The colors are plain RGB values for the button backgrounds.
                        SingleItemMenu(menu, title, new ColorDrawable(Color.rgb(94, 187, 222)));
                        break;
                    case 1:
                        noUpdateMenu(menu);
                        break;

                    case 2:	// waiting for your update
                        SingleItemMenu(menu, "update\nnow", new ColorDrawable(Color.rgb(100, 188, 226)));
                        break;

                    case 3:	// waiting for another user's update
                        SingleItemMenu(menu, "archive", new ColorDrawable(Color.rgb(125, 104, 142)));
                        break;

                    case 4:	// issue is archived
                        SingleItemMenu(menu, "unarchive", new ColorDrawable(Color.rgb(167, 169, 172)));
                        break;

                    case 5:
                        SingleItemMenu(menu, "accept", new ColorDrawable(Color.rgb(100, 188, 226)));
                        break;
                }
            }

        };

    }

    /**
     * Each call inflates a new footer view, stores it in _footer and adds it to the list; without
     * an attached activity nothing changes.
     */
    private void addMyFooter(){
        if(getActivity() != null) {
            _footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_textual_link_action, null);
            _footer.findViewById(R.id.footer_action_link_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer link forwards to the host only while it is attached.
                    if (_callback != null) {
                        _callback.onArchivedProjectsFooterClicked();
                    }

                }
            });

            ((TextView) _footer.findViewById(R.id.footer_action_link_textview)).setText(R.string.projects_footer_view_archived);
            // The footer's text is set here to the view-archived label; updateArchiveView replaces
            // it in the archived view.
            findProjectsListView().addFooterView(_footer);
        }
    }

    /**
     * In the active view with at least one archived issue, the old footer is swapped for a fresh
     * one; with zero archived issues, nothing is re-added. In the archived view, the existing
     * footer's link is relabeled instead.
     */
    private void updateArchiveView(){
        if ((!_isArchivedView) && (numArchivedIssues > 0)) {
            if (_footer != null) {
                findProjectsListView().removeFooterView(_footer);
            }
            addMyFooter();
            projectsArrayAdapter.notifyDataSetChanged();
        }

        if (_isArchivedView) {
            ((TextView) _footer.findViewById(R.id.footer_action_link_textview)).setText(R.string.projects_footer_view_current);
        }
    }

    /**
     * Resends the invitation; on success the cached copy is replaced by the server's, pending
     * invitations are recomputed and a confirmation is shown.
     */
    private void resendInvitation(Invitation invitation) {
        BaseApiMethodAsyncTaskController<InvitationResponse> apiMethodAsyncTaskController =
                new BaseApiMethodAsyncTaskController<InvitationResponse>(getActivity()) {
                    @Override
                    protected void onSuccess(final InvitationResponse invitationResponse) {
                        final Invitation invitation = invitationResponse.responseBody;

                        // The old entry is removed by hash id before the returned copy is added,
                        // so the session's invitation list does not hold both.
                        ApiObjectLookupUtils.removeInvitationWithHashId(invitation.hashId);
                        TalnoRenSession.getInstance().getGlobalDelta().invitations.add(invitation);
                        ApiObjectLookupUtils.refreshPendingInvitations();
                        // The invitee's first name is used when present; an empty name falls back
                        // to the email address.
                        String inviteeName = StringUtils.isStringEmpty(invitation.inviteeFirstName) ? invitation.inviteeEmail : invitation.inviteeFirstName;
                        DialogUtils.showCircleSuccessDialogWithMessage(getActivity(), String.format(Locale.US, getString(R.string.invitation_resent_to_format), inviteeName));
                    }

                    @Override
                    protected void onFailure(BaseResponse baseResponse) {
                        LOGGER.warn("onFailure");
                        // The last argument is true only when no team lead id is set.
                        DialogUtils.showCircleFailureDialogWithMessage(getActivity(), baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(), baseResponse), _teamLeadHashId == null);
                    }
                };

        ResendInvitationRequest request = new ResendInvitationRequest(invitation);
        new ApiCallAsyncTask(apiMethodAsyncTaskController, request).execute();
    }

    /**
     * Cancels the invitation; on success it drops it from the cache and finishes the host activity
     * with RESULT_OK and the isCancelInvite extra, leaving the caller to react.
     */
    private void cancelInvitation(Invitation invitation) {
        BaseApiMethodAsyncTaskController<InvitationResponse> apiMethodAsyncTaskController =
                new BaseApiMethodAsyncTaskController<InvitationResponse>(getActivity()) {
                    @Override
                    protected void onSuccess(final InvitationResponse invitationResponse) {
                        final Invitation invitation = invitationResponse.responseBody;

                        ApiObjectLookupUtils.removeInvitationWithHashId(invitation.hashId);
                        ApiObjectLookupUtils.refreshPendingInvitations();
                        // The activity's own starting intent is reused as the result data.
                        Intent intent = getActivity().getIntent();
                        intent.putExtra("isCancelInvite", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    protected void onFailure(BaseResponse baseResponse) {
                        LOGGER.warn("onFailure");
                        DialogUtils.showCircleFailureDialogWithMessage(getActivity(), baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(), baseResponse), _teamLeadHashId == null);
                    }
                };

        CancelInvitationRequest request = new CancelInvitationRequest(invitation);
        new ApiCallAsyncTask(apiMethodAsyncTaskController, request).execute();
    }


    private SwipeRefreshLayout findSwipeContainer(){
        // Null until onViewCreated has run.
        return swipe_container;
    }

    private SwipeMenuListView findProjectsListView(){
        // Null until onViewCreated has run; every list operation in this class goes through this
        // accessor.
        return projects_listview;
    }

    /**
     * Adds a single 90 dp button with the given title and background, white 18-size text.
     */
    private void SingleItemMenu(SwipeMenu menu, String title, ColorDrawable colorDrawable) {
        SwipeMenuItem item1 = new SwipeMenuItem(
                getActivity());
        item1.setBackground(colorDrawable);
        // set item width
        item1.setWidth(ListViewUtils.dp2px(getActivity(), 90));
        // set item title
        item1.setTitle(title);
        // set item title color and font size
        item1.setTitleColor(Color.WHITE);
        item1.setTitleSize(18);
        // add to menu
        menu.addMenuItem(item1);
    }

    /**
     * Builds a two-button menu: archive at index 0 and an update button at index 1, matching the
     * indexes used in the swipe menu click handler.
     */
    private void noUpdateMenu(SwipeMenu menu){
        // create "archive" item
        SwipeMenuItem item1 = new SwipeMenuItem(
                getActivity());
        // set item background
        item1.setBackground(new ColorDrawable(Color.rgb(124, 103, 138)));
        // set item width
        item1.setWidth(ListViewUtils.dp2px(getActivity(), 90));
        // set item title
        item1.setTitle("archive");
        // set item title color and font size
        item1.setTitleColor(Color.WHITE);
        item1.setTitleSize(18);
        // add to menu
        menu.addMenuItem(item1);

        // create "update" item
        SwipeMenuItem item2 = new SwipeMenuItem(
                getActivity());
        // set item background
        item2.setBackground(new ColorDrawable(Color.rgb(94, 187, 222)));
        // set item width
        item2.setWidth(ListViewUtils.dp2px(getActivity(), 90));
        // The second button reads "request update" only when this is neither the my-projects nor
        // the own-projects view and the session user is a team lead; for example, a team lead in
        // the own-projects view still sees "update now".
        item2.setTitle(isMyProjectsView ? "update\nnow" : _isOwnProject ? "update\nnow" : ApiObjectLookupUtils.isTeamLead() ? "request\nupdate" : "update\nnow");
        item2.setTitleColor(Color.WHITE);
        item2.setTitleSize(18);

        // add to menu
        menu.addMenuItem(item2);
    }

    /**
     * Opens the selected row with its update displayed; it reads projectItems, which also contains
     * the trailing add-project row.
     */
    private void updateNow() {
        ProjectItem projectItem = projectItems.get(_selectedProjectIndex);
        _callback.onProjectIndexSelected(projectItem.hashId, true);
    }

    /**
     * Collects the issue's latest messages from the cache, skipping ids with no cached message; if
     * a message of type 3 exists for the session user, the request-again flow runs, otherwise the
     * first request flow.
     */
    private void requestUpdate() {
        User self = TalnoRenSession.getInstance().getGlobalDelta().self;
        String issueId = _issueIds.get(_selectedProjectIndex);
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);

        List<Message> messageList = new ArrayList<Message>();
        for(LatestMessage lm:issue.latestMessages) {
            Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
            if (m != null) messageList.add(m);
        }

        // The type number and the null argument are passed unchanged to the lookup helper.
        if (ApiObjectLookupUtils.hasMessageOfType(3, issue, self, null, messageList)) {
            RequestUpdateUtil.requestUpdateAgain(getActivity(), issue, _requestUpdateUtilCallback);
        } else {
            RequestUpdateUtil.requestUpdate(getActivity(), issue, _requestUpdateUtilCallback);
        }
    }

    /**
     * Bridges RequestUpdateUtil back to this fragment: it sets the update flag on the shared util
     * and sends the action for the selected row.
     */
    private final class MyRequestUpdateUtilCallback implements RequestUpdateUtil.RequestUpdateUtilCallback {
        @Override
        public void performActionOnIssue(int messageType, String successMessage) {
            PerformActionOnIssueUtil.setUpdateProject(isMyProjectsView || _isOwnProject);
            ProjectsListFragment.this.performActionOnIssue(messageType, null, successMessage);
        }
    }

    /**
     * Chooses between two archive actions from the issue's team-lead decoration. A suggested issue
     * needs permission for type 103, any other issue for type 7; without that permission no dialog
     * appears. The chosen type is sent only after the user confirms.
     */
    private void archiveProject() {
        String issueId = _issueIds.get(_selectedProjectIndex);
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
        User self = TalnoRenSession.getInstance().getGlobalDelta().self;
        IssueDecoration decoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, self);

        // The own-projects view uses a different confirmation message.
        int messageId = _isOwnProject ? R.string.dialog_message_archive_project_mop : R.string.dialog_message_archive_project;
        if (decoration.isSuggested) {
            if (TalnoRenPermissions.doesUserHavePermissionTo(103, issue, self)) {
                ShowAlertDialog.showAlertDialog(getActivity(),
                        R.string.dialog_title_archive_project,
                        messageId,
                        R.string.dialog_positive_button_archive_project,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PerformActionOnIssueUtil.setMyOwnProject(_isOwnProject);
                                performActionOnIssue(103, null, getString(R.string.success_archived));
                            }
                        },					// Positive click listener
                        R.string.dialog_negative_button_archive_project,
                        null							// Negative click listener
                );
            }
        } else {
            if (TalnoRenPermissions.doesUserHavePermissionTo(7, issue, self)) {
                ShowAlertDialog.showAlertDialog(getActivity(),
                        R.string.dialog_title_archive_project,
                        messageId,
                        R.string.dialog_positive_button_archive_project,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PerformActionOnIssueUtil.setMyOwnProject(_isOwnProject);
                                // Only the non-suggested path sets the archive flag before
                                // sending.
                                PerformActionOnIssueUtil.setArchiveProject(true);
                                performActionOnIssue(7, null, getString(R.string.success_archived));
                            }
                        },					// Positive click listener
                        R.string.dialog_negative_button_archive_project,
                        null							// Negative click listener
                );
            }
        }
    }

    /**
     * If the session user's link to the issue has a removal time, only an explanatory dialog is
     * shown: it names another member of the issue, or the invitee when no member is found.
     * Otherwise it asks for confirmation and sends action type 12.
     */
    private void unarchiveProject() {
        String s = _issueIds.get(_selectedProjectIndex);
        // issues and _issueIds share indexes, so this is the same issue as the id above.
        Issue issue = issues.get(_selectedProjectIndex);
        Invitation invitation = ApiObjectLookupUtils.getInvitationWithId(issue.invitation_id);

        UserIssue userIssue = ApiObjectLookupUtils.userIssueForUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);
        User teamMember = ApiObjectLookupUtils.getAnyUserMemberFromIssue(issue);

        if (userIssue != null && userIssue.removedAt != null) {
            String message;
            if (teamMember == null) {	// only the invitation member left
                // The invitee's first name is used when present, otherwise the email address.
                String inviteeName = StringUtils.isStringEmpty(invitation.inviteeFirstName) ? invitation.inviteeEmail : invitation.inviteeFirstName;
                message = String.format(Locale.US, getString(R.string.dialog_message_must_join_attention_format), inviteeName);
            } else {	// some other team member left
                message = String.format(Locale.US, getString(R.string.dialog_message_must_restore_attention_format), teamMember.firstName);
            }
            ShowAlertDialog.showAlertDialog(getActivity(),
                    R.string.dialog_title_attention,
                    message,
                    R.string.dialog_positive_button_attention,
                    null,
                    R.string.dialog_negative_button_attention,
                    null
            );
        } else {
            ShowAlertDialog.showAlertDialog(getActivity(),
                    R.string.dialog_title_unarchive_project,
                    R.string.dialog_message_unarchive_project,
                    R.string.dialog_positive_button_unarchive_project,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PerformActionOnIssueUtil.setMyOwnProject(_isOwnProject);
                            PerformActionOnIssueUtil.setArchiveProject(true);
                            performActionOnIssue(12, null, getString(R.string.success_project_is_active));
                        }
                    },					// Positive click listener
                    R.string.dialog_negative_button_unarchive_project,
                    null							// Negative click listener
            );
        }
    }

    /**
     * Sends the action for the selected row through PerformActionOnIssueUtil, with this fragment's
     * user id. Success triggers refresh. An out-of-sync error first fetches a new global delta and
     * then refreshes; any other failure gets no further handling here.
     */
    private void performActionOnIssue(int messageType, String text, String successMessage) {
        String issueId = _issueIds.get(_selectedProjectIndex);
        PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, issueId, messageType, text, null, successMessage,
                true, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                    @Override
                    public void onSuccess() {
                        refresh(false);
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        // A null response is treated like any other failure without a sync.
                        if ((baseResponse != null) && (baseResponse.errorCode == ErrorCode.UZ_ERROR_CODE_OBJECT_OUT_OF_SYNC.getValue())) {
                            ExecuteGlobalDeltaRequestUtil.fetchGlobalDelta(getActivity(), new ExecuteGlobalDeltaRequestUtil.ExecuteGlobalDeltaRequestUtilOnSuccess() {
                                @Override
                                public void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                                    refresh(false);
                                }
                            });
                        }
                    }
                }
        );
    }
}
