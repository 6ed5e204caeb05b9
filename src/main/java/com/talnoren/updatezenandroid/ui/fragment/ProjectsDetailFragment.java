/*
 * Shows a set of projects (issues) as pager pages under a header: one user's projects, an
 * invitation's projects, or, in the update view, the unread issues of all active users. onCreate
 * reads the arguments, looks up the user, team lead and invitation, picks the issue list for the
 * view mode and keeps the issues' hash ids. onViewCreated builds one ProjectFragment per id for
 * the pager. resume and refresh fill the header, the unread count and the options menu from the
 * selected index, which the page listener keeps current. Menu actions show dialogs, then run issue
 * actions through PerformActionOnIssueUtil and refresh on success; the host activity must
 * implement ProjectsDetailFragmentCallback.
 */
package com.talnoren.updatezenandroid.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.controller.ProjectsFragmentPagerAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.model.IssueDecoration;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.activity.ProjectUpdateActivity;
import com.talnoren.updatezenandroid.ui.view.CustomViewPager;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.ImageUtils;
import com.talnoren.updatezenandroid.util.PerformActionOnIssueUtil;
import com.talnoren.updatezenandroid.util.RequestUpdateUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.TalnoRenPermissions;
import com.talnoren.updatezenandroid.util.TalnoRenRules;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the listener of every ProjectFragment page it builds, so page edits,
 * feedback clicks and edit-scroll requests come back to this fragment.
 */
public final class ProjectsDetailFragment extends Fragment implements ProjectFragment.ProjectFragmentListener {
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_TEAM_LEAD_ID = "ARG_TEAM_LEAD_ID";
    private static final String ARG_INITIALLY_SELECTED_ISSUE_HASH_ID = "ARG_INITIALLY_SELECTED_ISSUE_HASH_ID";
    
    private static final String ARG_INVITATION_ID = "ARG_INVITATION_ID";    
    private static final String ARG_IS_ARCHIVED_VIEW = "ARG_IS_ARCHIVED_VIEW";
    private static final String ARG_IS_OWN_PROJECT = "ARG_IS_OWN_PROJECT";
    private static final String ARG_IS_EDIT_PROJECT = "ARG_IS_EDIT_PROJECT";
    private static final String ARG_IS_UPDATE_VIEW = "ARG_IS_UPDTE_VIEW";
    /**
     * Stays at -1 until the host reports the action bar height; updateViewPagerHeight does nothing
     * while it is -1.
     */
    private int _actionBarHeight = -1;
    /**
     * Static, so it is shared by every instance and replaced on each
     * createJoinedUsersAndIssuesList call; in the update view it maps each page's issue to the
     * user it was collected for.
     */
    private static Map<Issue, User> issueUserMap;
    private TextView _userProjectIndexTextView;
    private TextView _teamMemberNumUpdatesTextView;

    private ScrollView _projectDetailScrollView;
    private View _projectDetailContainer;
    private View _teamMemberContainer;
    private View _teamMemberDivider;
    private CustomViewPager _viewPager;
    private ProjectsFragmentPagerAdapter _projectsFragmentPagerAdapter;
    private TextView _userName;
    private ImageView _userIcon;
    private TextView _userIconPlusLabel;
    private ImageView _userIsFormerIconWrapper;
    private boolean _userIsFormer;
    private String _userId;
    private String _teamLeadId;
    private int _invitationId;
    private boolean _isArchivedView;
    private boolean _isOwnProject;
    private boolean _isEditView;
    private boolean _isUpdateProjectView;    
    /**
     * Set to true by refresh and updateProjectIndexTextView when the team lead id is "SHARED";
     * read only when a request-update action is sent.
     */
    private boolean _isMyDetails = false;
    /**
     * Hash ids of the issues in page order; a page position and _selectedProjectIndex both index
     * into this list.
     */
    private List<String> _issueIds;
    private List<Issue> issues = null;

    private String _selectedIssueHashId;
    /**
     * Position of the page in view; the menu, header text and every menu action read the issue at
     * this index.
     */
    private int _selectedProjectIndex;

    private User _user;
    private User _teamLead;
    private Invitation _invitation;

    private ProjectsDetailFragmentCallback _callback;

    /**
     * Receives RequestUpdateUtil results and routes them to performActionOnIssue.
     */
    private MyRequestUpdateUtilCallback _requestUpdateUtilCallback;

    private MenuItem _action_unarchive_project;
    private MenuItem _action_archive_project;
    private MenuItem _action_request_update;
    private MenuItem _action_add_team_members_to_project;
    private MenuItem _action_see_project_history;

    public ProjectsDetailFragment() {

    }

    /**
     * Create new ProjectsDetailFragment
     */
    public static ProjectsDetailFragment createInstance(String userId, String teamLeadId, int invitationId, String initiallySelectedIssueHashId, boolean isArchivedView, boolean isOwnProject, boolean isEditMode, boolean isUpdateProject) {
        // Packs every option into the arguments Bundle so that onCreate can read them back,
        // including after the system recreates the fragment.
        ProjectsDetailFragment fragment = new ProjectsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER_ID, userId);
        args.putSerializable(ARG_TEAM_LEAD_ID, teamLeadId);
        args.putInt(ARG_INVITATION_ID, invitationId);
        args.putString(ARG_INITIALLY_SELECTED_ISSUE_HASH_ID, initiallySelectedIssueHashId);
        args.putBoolean(ARG_IS_ARCHIVED_VIEW, isArchivedView);
        args.putBoolean(ARG_IS_OWN_PROJECT, isOwnProject);
        args.putBoolean(ARG_IS_EDIT_PROJECT, isEditMode);
        args.putBoolean(ARG_IS_UPDATE_VIEW, isUpdateProject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here and not in onCreateView, so the issue list is ready before the
        // pager is built in onViewCreated.
        _userId = getArguments().getString(ARG_USER_ID);
        _teamLeadId = getArguments().getString(ARG_TEAM_LEAD_ID);
        Log.e("TeamLead", "Team Lead Id:"+_teamLeadId);
        _invitationId = getArguments().getInt(ARG_INVITATION_ID);
        _selectedIssueHashId = getArguments().getString(ARG_INITIALLY_SELECTED_ISSUE_HASH_ID);
        _isArchivedView = getArguments().getBoolean(ARG_IS_ARCHIVED_VIEW);
        _isOwnProject = getArguments().getBoolean(ARG_IS_OWN_PROJECT);
        _isEditView = getArguments().getBoolean(ARG_IS_EDIT_PROJECT, false);
        _isUpdateProjectView = getArguments().getBoolean(ARG_IS_UPDATE_VIEW, false);

        User user = ApiObjectLookupUtils.getUserWithHashId(_userId);
        // When the user hash id resolves to no user, the former-user flag is false.
        _userIsFormer = user == null ? false : user._isFormer;
        _teamLead = ApiObjectLookupUtils.getUserWithHashId(_teamLeadId);
        _user = ApiObjectLookupUtils.getUserWithHashId(_userId);
        _invitation = ApiObjectLookupUtils.getInvitationWithId(_invitationId);
        
        // Issue source by mode: with a user, own-project view uses the user's own projects
        // (archived or not), the update view collects unread issues from all active users, and
        // otherwise archived or active issues; without a user, the invitation's archived or active
        // list.
        if (_user != null) {
            if (_isOwnProject) {
            	issues = _isArchivedView ? ApiObjectLookupUtils.getMyOwnProjectForUser(_user, _teamLeadId, null, true) : ApiObjectLookupUtils.getMyOwnProjectForUser(_user, _teamLeadId, null, false);
            } else if(_isUpdateProjectView){
            	issues = createJoinedUsersAndIssuesList(ApiObjectLookupUtils.getACTIVE_USERS());
            	// The title shows the count of collected unread issues, for example 4 issues gives
            	// a count of 4.
            	getActivity().setTitle("Unread updates from Team: " + issues.size());
            }else
            {
            	issues = _isArchivedView ? ApiObjectLookupUtils.getArchivedIssuesForUser(_user, _teamLeadId, null) : ApiObjectLookupUtils.getActiveIssuesForUser(_user, _teamLeadId, null);
            }
        } else if (_invitation != null) {
            issues = _isArchivedView ? _invitation._archivedIssues : _invitation._activeIssues;
        }
        
        // When a concrete team lead id is given (anything other than "SHARED"), only that lead's
        // issues are kept, in a list of their own, so an invitation's own list stays whole.
        if(_teamLeadId!=null)
		if (!_teamLeadId.equals("SHARED")) {
            issues = ApiObjectLookupUtils.filterIssuesOnlyForTeamLead(issues, _teamLead);
        }
        
        // Hash ids are copied out so the pager adapter and page fragments work by id, not by Issue
        // objects.
        _issueIds = new ArrayList<String>();
        for (Issue issue : issues) {
            _issueIds.add(issue.hashId);
        }
        
        // A selected hash id that is not in the list falls back to the first page.
        _selectedProjectIndex = indexOfIssueHashId(_issueIds, _selectedIssueHashId);
        _requestUpdateUtilCallback = new MyRequestUpdateUtilCallback();

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

	/**
	 * Walks the users in order and appends each one's unread active issues, so pages are grouped
	 * by user; each issue is also put in issueUserMap so the page listener can switch the header
	 * to that issue's owner.
	 */
	private static List<Issue> createJoinedUsersAndIssuesList(List<User> users) {
		List<Issue> joinedUserIssuesList=new ArrayList<Issue>();
    	issueUserMap= new HashMap<Issue, User>();
    	List<Integer> userList= new ArrayList<Integer>();
    	userList.add(0);	
    	for(User user:users){
    		List<Issue> unreadIssuesForUser=ApiObjectLookupUtils.getAllActiveUnreadIssuesForUser(user, null, null, userList);
    		if(unreadIssuesForUser.size()>0){
    			for(Issue issue:unreadIssuesForUser){    				
    				joinedUserIssuesList.add(issue);
    				issueUserMap.put(issue, user);
    			}
    		}
    	}
		return joinedUserIssuesList;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_projects_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _userName = (TextView) view.findViewById(R.id.team_member_header_textview);
        _userProjectIndexTextView = (TextView) view.findViewById(R.id.team_member_project_index_textview);
        _teamMemberNumUpdatesTextView = (TextView) view.findViewById(R.id.team_member_num_updates_textview);
        
        _projectDetailScrollView = (ScrollView) view.findViewById(R.id.project_detail_scrollview);
        _projectDetailContainer = view.findViewById(R.id.project_detail_container);
        _teamMemberContainer = view.findViewById(R.id.team_member_container);
        _teamMemberDivider = view.findViewById(R.id.team_member_divider);
        _viewPager = (CustomViewPager) view.findViewById(R.id.projects_viewpager);
        _userIcon = (ImageView) view.findViewById(R.id.team_member_icon_imageview);
        _userIconPlusLabel = (TextView) view.findViewById(R.id.team_member_icon_plus_textview);
        _userIsFormerIconWrapper = (ImageView) view.findViewById(R.id.team_member_icon_is_former_wrapper_imageview);

        List<ProjectFragment> projectFragments = new ArrayList<ProjectFragment>();
        for (int i = 0; i < _issueIds.size(); i++) {
            // Each page gets the same context as this fragment plus its own issue id; the
            // invitation flag is true only when an invitation was found.
            ProjectFragment projectFragment = ProjectFragment.createInstance(_userId, _teamLeadId, _issueIds.get(i), _isOwnProject, _isArchivedView, _invitationId, _invitation != null , getArguments().getBoolean(ARG_IS_EDIT_PROJECT) );
            projectFragment.setListener(this);
            projectFragments.add(projectFragment);
        }
        _projectsFragmentPagerAdapter = new ProjectsFragmentPagerAdapter(getFragmentManager(), _issueIds, projectFragments);
        _viewPager.setAdapter(_projectsFragmentPagerAdapter);
        // Keeps one page on each side alive, so the pages next to the visible one are already
        // built when swiped to.
        _viewPager.setOffscreenPageLimit(1);
        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // In the update view, the header user switches to the owner of the new page's
                // issue, and resume runs after 250 ms to redraw the header for that user.
                if(position>= 0){
                	if(_isUpdateProjectView){
                		 _user= issueUserMap.get(issues.get(position));     
                		 new Handler().postDelayed(new Runnable() {
                	         	@Override
                	         	public void run() {
                	         		resume();
                	         		}
                			}, 250);  
                		}
                	// In edit mode the first page selection presses the update button of the
                	// selected page after 1000 ms; the flag is then cleared so later swipes do not
                	// repeat it.
                	if (_isEditView) {
                		new Handler().postDelayed(new Runnable() {
    	         			@Override
    	         			public void run() {
    	         				((ProjectFragment) _projectsFragmentPagerAdapter.getItem(_selectedProjectIndex)).clickUpdateButton();
    	         			}
                		}, 1000);
                		_isEditView = false;
                	}
                    // The index is stored before the header text and the arrow flash use it, so
                    // both match the newly shown page.
                    _selectedProjectIndex = position;
                    updateProjectIndexTextView(_userProjectIndexTextView, _selectedProjectIndex);
                    ((ProjectFragment) _projectsFragmentPagerAdapter.getItem(_selectedProjectIndex)).flashArrows();

                    // Move focus onto the user icon
                    ViewUtils.requestFocusForView(_userIcon);
                }
            }
            @Override public void onPageScrolled(int i, float v, int i2) { }
            @Override public void onPageScrollStateChanged(int i) { }
        });

        // The own-project header uses a fixed title and hides the unread count; resume leaves this
        // title as is because it skips the name when _isOwnProject is set.
        if (_isOwnProject) {
            _userName.setText(R.string.my_own_projects);
            _teamMemberNumUpdatesTextView.setVisibility(View.GONE);
        }
    }
   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every return to the fragment rebuilds the header and refreshes the current page.
     */
    @Override
    public void onResume() {
        super.onResume();
        resume();
    }
    
    private void resume() {
        // A tap on the header closes the host activity.
        _teamMemberContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        });
        _userIsFormerIconWrapper.setVisibility(_userIsFormer ? View.VISIBLE : View.GONE);

        if (_user != null) {
            // The plus label shows only for a user with no avatar when a team lead id is given.
            _userIconPlusLabel.setVisibility((_user._avatar == null && _teamLeadId!=null) ? View.VISIBLE : View.GONE);

            // A cached avatar is set at once; otherwise it loads in the background and, for a
            // former user, the black-and-white filter is applied after the bitmap is set, so the
            // filter acts on the loaded image.
            if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(_user)) {
            	 UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(_user, _userIcon);
                 if (_userIsFormer && _userIcon != null) {
                     ImageUtils.applyBlackAndWhiteFilterToImageView(_userIcon);
                 }
            } else {
                new UserAvatarImageLoaderAsyncTask(_user, _userIcon) {
                    @Override protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);

                        if (_userIsFormer && _userIcon != null) {
                            ImageUtils.applyBlackAndWhiteFilterToImageView(_userIcon);
                        }
                    }
                }.execute();
            }

            // With no team lead id the header shows the user's full name; with any team lead id it
            // shows the my-projects title.
            if (!_isOwnProject) {
            	if(_teamLeadId == null){
            		_userName.setText(_user.firstName + " " + _user.lastName);
				} else {
					_userName.setText(getString(R.string.title_my_projects));
				}
            }

            updateProjectIndexTextView(_userProjectIndexTextView, _selectedProjectIndex);
        } else if (_invitation != null) {
            // getResources needs an attached fragment, so the clock icon is set only when added.
            if (isAdded()) {
                _userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_clock));
            }

            _userIconPlusLabel.setVisibility(View.GONE);

            _userName.setText(_invitation.inviteeFirstName+ " " + _invitation.inviteeLastName);

            // The second line reads like "sent" plus a relative time of the invitation's last
            // send, built from the invitation_sent_format string.
            String lastSentAtRelativeTime = DateUtils.createRelativeTimeStringFromDate(_invitation.lastSentAt);
            String secondLine = String.format(getString(R.string.invitation_sent_format), lastSentAtRelativeTime);
            _userProjectIndexTextView.setText(secondLine);
        }

        // Each listener removes itself on its first layout pass and then tries the pager sizing;
        // the sizing runs only once all three views and the action bar have a height.
        _projectDetailContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() { _projectDetailContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this); updateViewPagerHeight(); }
        });
        _teamMemberContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() { _teamMemberContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this); updateViewPagerHeight(); }
        });
        _teamMemberDivider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() { _teamMemberDivider.getViewTreeObserver().removeGlobalOnLayoutListener(this); updateViewPagerHeight(); }
        });

        // Shows the selected page before refresh reads that page from the adapter.
        _viewPager.setCurrentItem(_selectedProjectIndex);

        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu depends on the selected issue. The team lead menu is used only when there is no
        // team lead id and this is not the own-project view; every other case gets the team member
        // menu. refresh() calls invalidateOptionsMenu so the menu is rebuilt after changes. With
        // no projects there is no menu.
        if (_issueIds.isEmpty()) {
            return;
        }
        // The index can point at an issue whose decoration is not yet known, so the decoration is
        // looked up fresh on every menu build.
        String issueId = _issueIds.get(_selectedProjectIndex);
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);      
        
        if (_teamLeadId == null && !_isOwnProject) {
            IssueDecoration decoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);

            // A former user gets the archived menu even for an active issue.
            if (decoration.isArchived || _userIsFormer) {
            	inflater.inflate(R.menu.projects_detail_is_archived, menu);
                _action_unarchive_project = menu.findItem(R.id.action_unarchive_project);
                _action_see_project_history = menu.findItem(R.id.action_see_project_history);
            } else {
                inflater.inflate(R.menu.projects_detail_tl, menu);
                _action_request_update = menu.findItem(R.id.action_request_update);
                _action_add_team_members_to_project = menu.findItem(R.id.action_add_team_members_to_project);
	            _action_see_project_history = menu.findItem(R.id.action_see_project_history);
                _action_archive_project = menu.findItem(R.id.action_archive_project);
            }
        }else{
        	IssueDecoration decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);

        	if (decoration.isArchived) {
        		inflater.inflate(R.menu.projects_detail_is_archived, menu);
        		_action_unarchive_project = menu.findItem(R.id.action_unarchive_project);
                _action_see_project_history = menu.findItem(R.id.action_see_project_history);
            } else {
        		inflater.inflate(R.menu.projects_detail_tm, menu);
           	    _action_add_team_members_to_project = menu.findItem(R.id.action_add_team_members_to_project);
	            _action_see_project_history = menu.findItem(R.id.action_see_project_history);
                _action_archive_project = menu.findItem(R.id.action_archive_project);                
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (_issueIds.isEmpty()) {
            return;
        }
        String issueId = _issueIds.get(_selectedProjectIndex);
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
        // Chooses the same branch as onCreateOptionsMenu, so the items stored in the fields there
        // belong to the menu shown.
        if (_teamLeadId == null && !_isOwnProject) {
            IssueDecoration decoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);

            if (decoration.isArchived || _userIsFormer) {
                onPrepareOptionsMenuForTeamLeadForArchivedIssue(menu, issue, decoration);
            } else {
                onPrepareOptionsMenuForTeamLeadForNormalIssue(menu, issue, decoration);
            }
        }
        else {
        	IssueDecoration decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);

            if (decoration.isArchived) {
                onPrepareOptionsMenuForTeamMemberForArchivedIssue(menu, issue, decoration);
            } else {
                onPrepareOptionsMenuForTeamMemberForNormalIssue(menu, issue, decoration);
            }
        }
    }

    /**
     * Items are null-checked because each menu resource holds only some of them. The history item
     * is not touched, so it stays as the menu resource sets it.
     */
    private void hideAllMenuItems(Menu menu, IssueDecoration decoration) {
        if (_action_unarchive_project != null) {
            _action_unarchive_project.setVisible(false);
        }
        if (_action_archive_project != null) {
            _action_archive_project.setVisible(false);
        }
        if (_action_request_update != null) {
            _action_request_update.setVisible(false);
        }
        
        if (_action_add_team_members_to_project != null) {
            _action_add_team_members_to_project.setVisible(false);
        }
    }

    private void onPrepareOptionsMenuForTeamLeadForArchivedIssue(Menu menu, Issue issue, IssueDecoration decoration) {
        hideAllMenuItems(menu, decoration);

        // A former user may un-archive the project.
        if (_userIsFormer && _action_unarchive_project != null) {
            _action_unarchive_project.setVisible(true);
        }
    }

    private void onPrepareOptionsMenuForTeamLeadForNormalIssue(Menu menu, Issue issue, IssueDecoration decoration) {
        hideAllMenuItems(menu, decoration);

        // Request update shows only when the issue has team members and the self user holds
        // permission 3; archive shows whenever the tl menu has that item.
        boolean containsTeamMembers = ApiObjectLookupUtils.getUsersOnIssue(issue, true).size() > 0;
        if (containsTeamMembers) {
            if (TalnoRenPermissions.doesUserHavePermissionTo(3, issue, TalnoRenSession.getInstance().getGlobalDelta().self)) {
                if (_action_request_update != null) {
                    _action_request_update.setVisible(true);
                }
            }
        }
        if (_action_archive_project != null) {
            _action_archive_project.setVisible(true);
        }
    }

    private void onPrepareOptionsMenuForTeamMemberForArchivedIssue(Menu menu, Issue issue, IssueDecoration decoration) {
        hideAllMenuItems(menu, decoration);

        // Un-archive shows only when the self user holds permission 12, the same code later sent
        // by unarchiveProject.
        if (TalnoRenPermissions.doesUserHavePermissionTo(12, issue, TalnoRenSession.getInstance().getGlobalDelta().self)) {
            if (_action_unarchive_project != null) {
                _action_unarchive_project.setVisible(true);
            }
        }
    }

    private void onPrepareOptionsMenuForTeamMemberForNormalIssue(Menu menu, Issue issue, IssueDecoration decoration) {
        hideAllMenuItems(menu, decoration);

        boolean containsTeamMembers = ApiObjectLookupUtils.getUsersOnIssue(issue, true).size() > 0;
        if (containsTeamMembers) {
        }

        // Suggested issues never show archive here; others need permission 7, the same code
        // archiveProject sends for non-suggested issues.
        if (!decoration.isSuggested) {
            if (TalnoRenPermissions.doesUserHavePermissionTo(7, issue, TalnoRenSession.getInstance().getGlobalDelta().self)) {
                if (_action_archive_project != null) {
                    _action_archive_project.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The issue id comes from the page fragment, and is passed on only for the history action.
		String issueId = ((ProjectFragment) _projectsFragmentPagerAdapter.getItem(_selectedProjectIndex)).getIssueId();

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home: {
                getActivity().finish();
                handled = true;
                break;
            }
            case R.id.action_request_update: {
                requestUpdate();
                handled = true;
                break;
            }
            case R.id.action_archive_project: {
                archiveProject();
                handled = true;
                break;
            }
            case R.id.action_see_project_history: {
                _callback.onViewProjectHistoryClicked(issueId);
                handled = true;
                break;
            }
            case R.id.action_unarchive_project: {
                unarchiveProject();
                handled = true;
                break;
            }
            case R.id.action_add_team_members_to_project: {
            	addTeamMembersToProject();
                handled = true;
                break;
            }
            case R.id.action_share_project_update: {
                shareProjectUpdate();
                handled = true;
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement ProjectsDetailFragmentCallback, or the cast throws
        // ClassCastException; it is told this fragment is the current one at once.
        _callback = (ProjectsDetailFragmentCallback) activity;
        _callback.currentFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to the old activity.
        _callback = null;
    }

    @Override
    public void onProjectUpdated() {
        refresh();
    }

    @Override
    public void onAddFeedbackClicked(String issueId) {
        _callback.onAddFeedbackClicked(issueId);
    }

    @Override
    public void onEdit() {
        // Waits 500 ms so the page layout has settled, then scrolls so the pager's top is at the
        // top of the scroll view.
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                _projectDetailScrollView.scrollTo(0, _viewPager.getTop());
            }
        }, 500);
    }

    /**
     * Refresh
     */
    public void refresh() {
        // Without an activity there are no resources or menu to update, so nothing is done.
        if (getActivity() == null) {
            return;
        }
        updateProjectIndexTextView(_userProjectIndexTextView, _selectedProjectIndex);
        // A view with no projects, such as the update view once all are read, has no page.
        if (!_issueIds.isEmpty()) {
            ((ProjectFragment) _projectsFragmentPagerAdapter.getItem(_selectedProjectIndex)).refresh();
            ((ProjectFragment) _projectsFragmentPagerAdapter.getItem(_selectedProjectIndex)).flashArrows();
        }

        // Forces onCreateOptionsMenu and onPrepareOptionsMenu to run again for the current issue.
        getActivity().invalidateOptionsMenu();

        if (_user != null) {
            // Archived views show no unread count.
            if (_isArchivedView) {
                _teamMemberNumUpdatesTextView.setVisibility(View.GONE);
            } else {
            	int numUnreadIssues;
            	// With no team lead id or "SHARED", the count is all of the user's active unread
            	// issues; with a concrete lead it is the unread count of that lead's team.
            	if(_teamLeadId == null){
            		numUnreadIssues = ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(_user, null);
            	} else if(_teamLeadId.equals("SHARED")){
            		_isMyDetails = true;
            		numUnreadIssues = ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(_user, null);
            	} else {
            		Team team = ApiObjectLookupUtils.getTeamForTeamLead(_teamLead);
            		numUnreadIssues = ApiObjectLookupUtils.unreadIssuesOnTeam(team.hashId);
            	}
                _teamMemberNumUpdatesTextView.setText(String.valueOf(numUnreadIssues));
            }
        } else if(_invitation != null) {
            _teamMemberNumUpdatesTextView.setVisibility(View.GONE);
        }
        
		// The update view hides the index line, since its pages come from many users.
		if(_isUpdateProjectView){
			_userProjectIndexTextView.setVisibility(View.GONE);
		}
    }

    public void onKeyboardVisibilityChanged(boolean isVisible) {
        // Swiping is turned off while the keyboard shows so typing on a page does not change
        // pages; the page's action bar and the activity are told too.
        _viewPager.setSwipingEnabled(!isVisible);
        ((ProjectFragment) _projectsFragmentPagerAdapter.getItem(_selectedProjectIndex)).updateActionBar(isVisible);
        _callback.onKeyboardVisibilityChanged(isVisible);
    }

    public void onActionBarHeightCalculated(int actionBarHeight) {
        // Resizes only when the height really changed, since the sizing is done once anyway.
        if (_actionBarHeight != actionBarHeight) {
            _actionBarHeight = actionBarHeight;
            updateViewPagerHeight();
        }
    }

    private void updateProjectIndexTextView(TextView userProjectIndexTextView, int selectedProjectIndex) {
    	// Three formats: no team lead uses the plain or archived "x of y" format, "SHARED" uses
    	// the all-team-leads format, and a concrete lead also passes the lead's first name. For
    	// index 0 of 5 issues the numbers passed are "1" and "5".
    	if(_teamLeadId == null){
	        if (isAdded()) {
	        	String projectIndexFormat = getResources().getString(_isArchivedView ? R.string.archived_projects_x_of_x_format : R.string.projects_x_of_x_format);
	            String projectIndex = String.format(projectIndexFormat,
	            		String.valueOf(selectedProjectIndex+1),
	            		String.valueOf(_issueIds.size()));
	            userProjectIndexTextView.setText(projectIndex);
	        }
    	} else {       		
    		String numProjects = "";
    		if(_teamLeadId.equals("SHARED")){
    			_isMyDetails = true;
    			if(isAdded()){
    				String numProjectsFormat = getResources().getString(R.string.for_all_team_leads_of_format);
    				numProjects	= String.format(numProjectsFormat,
    						String.valueOf(selectedProjectIndex+1),
    						String.valueOf(_issueIds.size()));
    			}
    		} else {
    			if(isAdded()){
        			String numProjectsFormat = getResources().getString(R.string.for_team_lead_of_format);
        			numProjects = String.format(numProjectsFormat,
		            		_teamLead.firstName,
		            		String.valueOf(selectedProjectIndex+1),
		            		String.valueOf(_issueIds.size()));
    			}
    		}
			// Outside the no-lead branch the text is set even when not added, and is then empty.
			userProjectIndexTextView.setText(numProjects);
    	}
    }

    /**
     * Returns the position of the first id equal to the given hash id, or 0 when none matches. For
     * ids [a, b, c], "b" gives 1 and "z" gives 0.
     */
    private static int indexOfIssueHashId(List<String> issueIds, String issueHashId) {
        for (String issueId : issueIds) {
            if (issueHashId.equals(issueId)) {
                return issueIds.indexOf(issueId) != -1 ? issueIds.indexOf(issueId) : 0;
            }
        }

        return 0;
    }

    private void requestUpdate() {
        // The self user both decides which request call is made and is the sender checked for
        // earlier messages.
        final User self = TalnoRenSession.getInstance().getGlobalDelta().self;

        String issueId = _issueIds.get(_selectedProjectIndex);
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);

        List<Message> messageList = new ArrayList<Message>();
        // Latest-message entries whose message is not found locally are skipped.
        for (LatestMessage lm : issue.latestMessages) {
            Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
            if (m != null) {
                messageList.add(m);
            }
        }

        // If the self user already sent a message of type 3 on this issue, the "again" flow is
        // used; otherwise the first request flow.
        boolean hasRequestedUpdateForThisIssue = ApiObjectLookupUtils.hasMessageOfType(3, issue, self, null, messageList);
        if (hasRequestedUpdateForThisIssue) {
            RequestUpdateUtil.requestUpdateAgain(getActivity(), issue, _requestUpdateUtilCallback);
        } else {
            RequestUpdateUtil.requestUpdate(getActivity(), issue, _requestUpdateUtilCallback);
        }
    }

    private void shareProjectUpdate() {
        List<Message> messageList = new ArrayList<Message>();

        String issueId = _issueIds.get(_selectedProjectIndex);
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
        for (LatestMessage lm : issue.latestMessages) {
            Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
            if (m != null) {
                messageList.add(m);
            }

        }
        // Sharing goes to the activity only when the issue has a message of type 1; otherwise an
        // alert explains it cannot be shared.
        boolean isForwardableMessageAvailable = ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList);
        if (isForwardableMessageAvailable) {
            _callback.onShareProjectUpdateClicked(issueId);
        } else {
            ShowAlertDialog.showAlertDialog(getActivity(), R.string.dialog_title_cant_share_project_update, R.string.dialog_message_cant_share_project_update, R.string.dialog_positive_button_cant_share_project_update, null, -1, null);
        }
    }

    private void archiveProject() {
    	String issueId = _issueIds.get(_selectedProjectIndex);       
    	Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);     
    	
        IssueDecoration decoration;
        // The decoration is taken from the team lead view when there is no team lead id, else from
        // the team member view.
        if (_teamLeadId == null) {
            decoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);
        } else {
            decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);
        }
        
        int messageId;
        // The own-project view uses its own confirmation text.
        if(_isOwnProject) {
        	messageId = R.string.dialog_message_archive_project_mop;
        } else {
        	messageId = R.string.dialog_message_archive_project;
        }
        
        // Suggested issues are archived with action 103 and others with action 7; each needs the
        // matching permission, and without it no dialog is shown.
        if (decoration.isSuggested) {
            if (TalnoRenPermissions.doesUserHavePermissionTo(103, issue, TalnoRenSession.getInstance().getGlobalDelta().self)) {
                ShowAlertDialog.showAlertDialog(getActivity(), R.string.dialog_title_archive_project, messageId, R.string.dialog_positive_button_archive_project, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						// The static flags on PerformActionOnIssueUtil are set just before the
						// action, so they hold the values of this call when it reads them.
						PerformActionOnIssueUtil.setMyOwnProject(_isOwnProject);
						performActionOnIssue(103, null, getString(R.string.success_archived));
                    }
                }, R.string.dialog_negative_button_archive_project, null);
            }
        } else {
            if (TalnoRenPermissions.doesUserHavePermissionTo(7, issue, TalnoRenSession.getInstance().getGlobalDelta().self)) {
                ShowAlertDialog.showAlertDialog(getActivity(), R.string.dialog_title_archive_project, messageId, R.string.dialog_positive_button_archive_project, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                    	PerformActionOnIssueUtil.setMyOwnProject(_isOwnProject);
                    	PerformActionOnIssueUtil.setArchiveProject(true);
						performActionOnIssue(7, null, getString(R.string.success_archived));
                    }
                }, R.string.dialog_negative_button_archive_project, null);
            }
        }
    }
    
    private void unarchiveProject() {
    	String issueId = _issueIds.get(_selectedProjectIndex);
    	Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueId);
    	// The invitation and the member are looked up before the branch, since either one names
    	// the person in the attention dialog.
    	Invitation invitation = ApiObjectLookupUtils.getInvitationWithId(issue.invitation_id);
    	UserIssue userIssue = ApiObjectLookupUtils.userIssueForUser(issue,TalnoRenSession.getInstance().getGlobalDelta().self);
    	User teamMember = ApiObjectLookupUtils.getAnyUserMemberFromIssue(issue);
    	// When the self user was removed from the issue, nothing is un-archived: an attention
    	// dialog names the team member, or with none the invitee by first name, or by email if the
    	// first name is empty.
    	if(userIssue!=null && userIssue.removedAt != null) {
    		String message;         
    		if(teamMember==null){
    			String inviteeName = (StringUtils.isStringEmpty(invitation.inviteeFirstName)) ? 
    					invitation.inviteeEmail : invitation.inviteeFirstName;
    					message = String.format(Locale.US, getString(R.string.dialog_message_must_join_attention_format), inviteeName); 				
    		} else {
    			message = String.format(Locale.US, getString(R.string.dialog_message_must_restore_attention_format), teamMember.firstName);
    		}
    		ShowAlertDialog.showAlertDialog(getActivity(), R.string.dialog_title_attention, message, R.string.dialog_positive_button_attention, null, R.string.dialog_negative_button_attention, null);
    	} else {
    		// Otherwise un-archiving runs action 12 after the user confirms.
    		ShowAlertDialog.showAlertDialog(getActivity(), R.string.dialog_title_unarchive_project, R.string.dialog_message_unarchive_project, R.string.dialog_positive_button_unarchive_project, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				PerformActionOnIssueUtil.setMyOwnProject(_isOwnProject);
    				PerformActionOnIssueUtil.setArchiveProject(true);
    				performActionOnIssue(12, null, getString(R.string.success_project_is_active));
    			}
    		}, R.string.dialog_negative_button_unarchive_project, null);
    	}
    }

    private void addTeamMembersToProject() {
        // Opens ProjectUpdateActivity for the selected page's issue, carrying this fragment's
        // user, team lead, own-project flag and invitation id as extras.
        final Intent i = new Intent(getActivity(), ProjectUpdateActivity.class);
        i.putExtra("EXTRA_USER_ID", _userId);
        i.putExtra("EXTRA_ISSUE_ID", _issueIds.get(_selectedProjectIndex));
        i.putExtra("EXTRA_TEAM_LEAD_ID", _teamLeadId);
        i.putExtra("EXTRA_IS_OWN_PROJECT", _isOwnProject);
        i.putExtra("EXTRA_INVITATION_ID", _invitationId);
        startActivity(i);
	}

    private void performActionOnIssue(int messageType, String description, String successMessage) {
        String issueId = _issueIds.get(_selectedProjectIndex);
        // The action applies to the issue selected at the moment this runs; on success the view
        // refreshes.
        PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, issueId, messageType, description, null, successMessage, true, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
            @Override
            public void onSuccess() {
                refresh();
            }

            @Override public void onFailure(BaseResponse baseResponse) {
                // An out-of-sync error fetches a fresh global delta and refreshes after it; any
                // other failure gets no handling here.
                if (baseResponse != null && baseResponse.errorCode == ErrorCode.UZ_ERROR_CODE_OBJECT_OUT_OF_SYNC.getValue()) {
                    ExecuteGlobalDeltaRequestUtil.fetchGlobalDelta(getActivity(), new ExecuteGlobalDeltaRequestUtil.ExecuteGlobalDeltaRequestUtilOnSuccess() {
                        @Override
                        public void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                            refresh();
                        }
                    });
                }
            }
        });
    }

    private void updateViewPagerHeight() {
        // Sizes the view pager to the space left below the header, once all heights are known.
        ViewGroup.LayoutParams lp = _viewPager.getLayoutParams();
        // The pager height is set only when the action bar height is known and the container,
        // header and divider all have a height above zero.
        if (_actionBarHeight != -1) {
            int projectDetailContainerHeight = _projectDetailContainer.getHeight();
            if (projectDetailContainerHeight > 0) {
                int teamMemberContainerHeight = _teamMemberContainer.getHeight();
                if (teamMemberContainerHeight > 0) {
                    int teamMemberDividerHeight = _teamMemberDivider.getHeight();
                    if (teamMemberDividerHeight > 0) {
                        // The tag marks that sizing is done, so later layout passes or height
                        // changes do not resize again.
                        if (_viewPager.getTag() == null) {
                            // For example a 1000 px container, 56 px action bar, 120 px header and
                            // 2 px divider give 1000 - 56 - 120 - 2 - 4 = 818 px.
                            lp.height = projectDetailContainerHeight - _actionBarHeight - teamMemberContainerHeight - teamMemberDividerHeight - 4;
                            _viewPager.setLayoutParams(lp);
                            _viewPager.setTag("Hack Successful!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach casts the activity to this type.
     */
    public interface ProjectsDetailFragmentCallback {
        void onViewProjectHistoryClicked(String issueId);
        void onShareProjectUpdateClicked(String issueId);
        void currentFragment(ProjectsDetailFragment fragment);
        void onAddFeedbackClicked(String issueId);
        void onKeyboardVisibilityChanged(boolean isVisible);
    }

    /**
     * Sets the update-project flag from _isMyDetails before sending the action, so the flag
     * matches the header mode at request time.
     */
    private final class MyRequestUpdateUtilCallback implements RequestUpdateUtil.RequestUpdateUtilCallback {
        @Override public void performActionOnIssue(int messageType, String successMessage) {
            PerformActionOnIssueUtil.setUpdateProject(_isMyDetails);
            ProjectsDetailFragment.this.performActionOnIssue(messageType, null, successMessage);
        }
    }
}
