/*
 * Shows one issue as a project card on a pager page, and lets the viewer rename it, edit its
 * description, post updates, set a due date, acknowledge messages and answer feedback. Creation
 * arguments fix the viewer, an optional team lead id, the issue hash id and the own, archived and
 * invitation flags, and onViewCreated binds the views and calls refresh. refresh restores a
 * baseline with reset, rebuilds _issue and messageList, then runs refreshTl when no team lead id
 * is set or refreshTm otherwise. Each of those picks one card state from the decoration, the
 * permissions and the message types present. Actions go through PerformActionOnIssueUtil; success
 * mostly calls refresh or the listener's onProjectUpdated, and an out-of-sync failure fetches a
 * new global delta before telling the listener.
 */
package com.talnoren.updatezenandroid.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.listener.DefaultTextWatcher;
import com.talnoren.updatezenandroid.model.IssueDecoration;
import com.talnoren.updatezenandroid.ui.activity.ProjectUpdateActivity;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.view.AspectRatioImageView;
import com.talnoren.updatezenandroid.ui.view.FeedbackAvatarButtonView;
import com.talnoren.updatezenandroid.ui.view.MemberFeedbackView;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.ApiResourceUtils;
import com.talnoren.updatezenandroid.util.CountUtil;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.PerformActionOnIssueUtil;
import com.talnoren.updatezenandroid.util.RequestUpdateUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.TalnoRenPermissions;
import com.talnoren.updatezenandroid.util.TalnoRenRules;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ProjectFragment extends Fragment {

    /**
     * Bundle keys: createInstance writes them, and onCreate and the add-member click handler read
     * them back, so a key renamed in one place must be renamed in the other.
     */
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_TEAM_LEAD_ID = "ARG_TEAM_LEAD_ID";
    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";
    private static final String ARG_IS_OWN_PROJECT = "ARG_IS_OWN_PROJECT";
    private static final String ARG_IS_ARCHIVED_VIEW = "ARG_IS_ARCHIVED_VIEW";
    private static final String ARG_INVITATION_ID = "ARG_INVITATION_ID";
    private static final String ARG_IS_INVITATION_VIEW = "ARG_IS_INVITATION_VIEW";
    private static final String ARG_IS_EDIT_VIEW = "ARG_IS_EDIT_VIEW";

    /**
     * Guards flashArrows so a call made while the arrow animation still runs does not start a
     * second one; the animation's end and cancel callbacks clear it, but only while the fragment
     * is added.
     */
    private boolean _isFlashArrowsInProgress = false;
    /**
     * Filled anew by every refresh: refreshTl makes two slots and refreshTm four. Slot i shows the
     * user of _teamLeadUserIssues entry i, and hideTeamLeadAvatars walks whichever array was made
     * last.
     */
    private FeedbackAvatarButtonView[] _teamLeadAvatars;
    /**
     * Set by refresh from currentTeamLeadUserIssuesSortedByJoinTeamDateCapped with argument 0. Its
     * order defines avatar slots, the index passed to the feedback view, and the sort order of
     * unread comments in loadNewComment.
     */
    private List<UserIssue> _teamLeadUserIssues;
    private String _userId;
    /**
     * Null selects the refreshTl path and margins of 10 or 8 dp; any other value selects
     * refreshTm. The literal "SHARED" is handled specially in getUserOfUnreadCount.
     */
    private String _teamLeadId;
    private String _issueId;
    private boolean _isArchivedView;
    private boolean _isOwnProject;
    /**
     * Read once in onCreate from the session's global delta; refresh does not reassign it, while
     * some handlers read the session's self afresh at the moment they run.
     */
    private Self _self;
    private boolean isInvitation;
    /**
     * Cleared by reset at the start of each refresh and set by the archive and unarchive request
     * loaders. While true, avatar touches are ignored, avatar badges are not set, and
     * showFeedbackViewForTeamLead skips its automatic type-5 acknowledgement.
     */
    private boolean _forceFeedback = false;
    /**
     * Set true only on a successful acknowledgeAndExecuteAnimation call made with
     * shouldSetToDefaultStateOnFailure false; the animation's end or cancel callback then shows
     * _archivedTextView and clears it.
     */
    private boolean istextViewVisible = false;

    //Initialized in onViewCreated
    private View _projectCardContainer;
    private View _projectFooterDivider;
    private TextView _projectCurrentStatusTextView;
    private TextView _archivedTextView;
    private TextView _projectStatusLastUpdatedDateTextView;
    private EditText _projectName;
    private TextView _projectNameCounterTextView;
    private TextView _projectNoStatusMessageTextView;
    private EditText _projectStatusMessageEditText;
    private TextView _projectStatusMessageTextView;
    private TextView _projectDueDateTextView;
    private Button _projectDueDateButton;
    private TextView _projectAckStatus; // displays the issue subtitle for the current decoration
    private View _projectDividerLineView;
    private TextView _projectStatusMessageCounterTextView;
    private TextView _tapToAcknowledgeTextView;
    private ImageView _tapToAcknowledgeImageView;
    private View _addFeedbackContainer;
    private TextView _requestUpdateTextView;
    private ImageView _addTeamMemberImageView;
    private View _acknowledgedContainer;
    private Button _updateButton;
    private Button _acceptButton;
    private ImageView _leftArrow;
    private ImageView _rightArrow;

    private AspectRatioImageView _editTitle;
    private AspectRatioImageView _editDescription;
    private MemberFeedbackView _memberFeedbackView;
    /**
     * Bound in onViewCreated to the tl_ container, but refreshTm rebinds it to
     * team_lead_icons_container, so every later show or hide acts on whichever container the last
     * refresh path chose.
     */
    private View _projectTeamLeadsContainer;
    private FeedbackAvatarButtonView fabvFirst;
    /**
     * Rebuilt by checkDueDate at the end of each refresh path, so the date it opens on and whether
     * it offers a clear button follow the current _issue.dueAt.
     */
    private DatePickerDialogWithClearButton _dueDatePickerDialog;
    private MyRequestUpdateUtilCallback _requestUpdateUtilCallback;
    private ProjectNameTextWatcher _projectNameTextWatcher;
    private ProjectDescriptionTextWatcher _projectDescriptionTextWatcher;

    /**
     * Looked up again by hash id on every refresh, and nearly every helper reads this field rather
     * than a value passed in, so helpers see the issue as of the last refresh.
     */
    private Issue _issue;
    private View view;

    /**
     * Captures the update button's label just before makeEditStatusToRead relabels it.
     */
    private String previousButtonText = null;

    /**
     * Rebuilt by refresh from _issue.latestMessages. The hasMessageOfType, newest-message and
     * unacknowledged checks in this class all read this list, except showUpdateViewForMemberNew,
     * which builds a local list the same way.
     */
    private List<Message> messageList;

    private String firstCreatedAt;

    /**
     * May be null: every call through it is guarded by a null check, so a fragment without a
     * listener still works but tells nobody about edits or updates.
     */
    private ProjectFragmentListener _listener;

    /**
     * onEdit fires when the name or description field gains focus; onProjectUpdated after a
     * successful action, an acknowledge animation, or an out-of-sync delta fetch;
     * onAddFeedbackClicked on a press of the feedback container, with the issue's hash id.
     */
    public interface ProjectFragmentListener {
        public void onEdit();
        public void onProjectUpdated();
        public void onAddFeedbackClicked(String issueHashId);
    }

    /**
     * Puts every value into the arguments bundle rather than fields, so the framework can
     * re-create the fragment and onCreate can read the same values back.
     */
    public static ProjectFragment createInstance(String myUserId, String teamLeadId, String issueHashId, boolean ownProject, boolean archivedView, int invitationId, boolean newInvitation, boolean ownedIssueEdit) {
        ProjectFragment fragment = new ProjectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, myUserId);
        args.putString(ARG_TEAM_LEAD_ID, teamLeadId);
        args.putInt(ARG_INVITATION_ID, invitationId);
        args.putString(ARG_ISSUE_ID, issueHashId);
        args.putBoolean(ARG_IS_OWN_PROJECT, ownProject);
        args.putBoolean(ARG_IS_ARCHIVED_VIEW, archivedView);
        args.putBoolean(ARG_IS_INVITATION_VIEW, newInvitation);
        args.putBoolean(ARG_IS_EDIT_VIEW, ownedIssueEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor; all state comes
     * from the arguments bundle instead.
     */
    public ProjectFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the session already holds a global delta; a null delta would throw here before
        // any view exists.
        _self=TalnoRenSession.getInstance().getGlobalDelta().self;

        // getArguments is non-null only when the fragment came from createInstance; one built with
        // the bare constructor would throw here.
        _userId = getArguments().getString(ARG_USER_ID);
        _teamLeadId = getArguments().getString(ARG_TEAM_LEAD_ID);
        _issueId = getArguments().getString(ARG_ISSUE_ID);
        // Absent flags read as false, so a bundle missing a flag gives a plain member view of an
        // active issue.
        _isOwnProject = getArguments().getBoolean(ARG_IS_OWN_PROJECT, false);
        _isArchivedView = getArguments().getBoolean(ARG_IS_ARCHIVED_VIEW, false);
        isInvitation = getArguments().getBoolean(ARG_IS_INVITATION_VIEW, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the host container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_project, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _projectCardContainer = view.findViewById(R.id.project_card_container);
        _projectFooterDivider = view.findViewById(R.id.footer_divider);
        _projectName = (EditText) view.findViewById(R.id.project_name_edittext);
        _projectNameCounterTextView = (TextView) view.findViewById(R.id.project_name_counter_textview);
        _projectAckStatus = (TextView) view.findViewById(R.id.project_ack_status_textview);
        _projectDueDateTextView = (TextView) view.findViewById(R.id.project_due_date_textview);
        _projectDueDateButton=(Button) view.findViewById(R.id.project_due_date_button);
        _projectDividerLineView = view.findViewById(R.id.project_divider_line_view);
        _projectCurrentStatusTextView = (TextView) view.findViewById(R.id.project_current_status_textview);
        _projectStatusLastUpdatedDateTextView = (TextView) view.findViewById(R.id.project_status_last_updated_date_textview);
        _projectStatusMessageEditText = (EditText) view.findViewById(R.id.project_status_message_edittext);
        _projectStatusMessageTextView = (TextView) view.findViewById(R.id.project_status_message_textview);
        _projectStatusMessageCounterTextView = (TextView) view.findViewById(R.id.project_status_message_counter_textview);
        _projectNoStatusMessageTextView = (TextView) view.findViewById(R.id.project_no_status_message_textview);
        _tapToAcknowledgeTextView = (TextView) view.findViewById(R.id.tap_to_acknowledge_textview);
        _tapToAcknowledgeImageView = (ImageView) view.findViewById(R.id.tap_to_acknowledge_imageview);
        _addFeedbackContainer = view.findViewById(R.id.add_feedback_container);
        _requestUpdateTextView = (TextView) view.findViewById(R.id.request_update_textview);
        _addTeamMemberImageView = (ImageView) view.findViewById(R.id.add_team_member_imageview);
        _acknowledgedContainer = view.findViewById(R.id.acknowledged_container);
        _archivedTextView = (TextView) view.findViewById(R.id.archived_textview);
        _leftArrow = (ImageView) view.findViewById(R.id.project_left_arrow_imageview);
        _rightArrow = (ImageView) view.findViewById(R.id.project_right_arrow_imageview);
        _editTitle = (AspectRatioImageView) view.findViewById(R.id.edit_title);
        _editDescription = (AspectRatioImageView) view.findViewById(R.id.edit_description);
        _acceptButton = (Button) view.findViewById(R.id.accept_button);
        _updateButton = (Button) view.findViewById(R.id.update_button);
        _memberFeedbackView = (MemberFeedbackView) view.findViewById(R.id.member_feedback_view);
        _projectTeamLeadsContainer = view.findViewById(R.id.tl_team_lead_icons_container);

        // The plain due-date text view stays hidden; the button carries the due date text or
        // calendar icon that checkDueDate sets.
        _projectDueDateTextView.setVisibility(View.GONE);
        _projectDueDateButton.setVisibility(View.VISIBLE);
        _projectDueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picker that the last checkDueDate built, so the picker always matches
                // the due date shown at the last refresh.
                _dueDatePickerDialog.show();
            }
        });
        // Built once so the same instances can be added on focus and removed later;
        // removeTextChangedListener only removes the exact object that was added.
        _requestUpdateUtilCallback = new MyRequestUpdateUtilCallback();
        _projectNameTextWatcher = new ProjectNameTextWatcher();
        _projectDescriptionTextWatcher = new ProjectDescriptionTextWatcher();

        _requestUpdateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the viewer from the session at click time rather than using _self.
                User self=TalnoRenSession.getInstance().getGlobalDelta().self;

                // When messageList already holds a type-3 message for the viewer the util's
                // requestUpdateAgain path runs, otherwise requestUpdate; both report back through
                // MyRequestUpdateUtilCallback, which forwards to performActionOnIssue.
                if(ApiObjectLookupUtils.hasMessageOfType(3,_issue,self,null,messageList)){
                    RequestUpdateUtil.requestUpdateAgain(getActivity(), _issue,_requestUpdateUtilCallback);
                }else {
                    RequestUpdateUtil.requestUpdate(getActivity(), _issue,_requestUpdateUtilCallback);
                }
            }
        });

        _addTeamMemberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same identity this fragment was built with to ProjectUpdateActivity;
                // the invitation id is read from the arguments because no field keeps it.
                final Intent i = new Intent(getActivity(), ProjectUpdateActivity.class);
                i.putExtra("EXTRA_USER_ID", _userId);
                i.putExtra("EXTRA_ISSUE_ID", _issueId);
                i.putExtra("EXTRA_TEAM_LEAD_ID", _teamLeadId);
                i.putExtra("EXTRA_IS_OWN_PROJECT", _isOwnProject);
                i.putExtra("EXTRA_INVITATION_ID",getArguments().getInt(ARG_INVITATION_ID));
                startActivity(i);
            }
        });

        // refresh runs before the visibility overrides below, so on first display these rules win
        // over whatever the refresh branch chose; reset repeats the same rules at the start of
        // later refreshes.
        refresh();

        if (_isOwnProject && !_isArchivedView) {
            _updateButton.setOnClickListener(new UpdateButtonOnClickListener());
            _requestUpdateTextView.setVisibility(View.GONE);
            _updateButton.setVisibility(View.VISIBLE);
            _addFeedbackContainer.setVisibility(View.GONE);
            _projectTeamLeadsContainer.setVisibility(View.GONE);
            _acknowledgedContainer.setVisibility(View.GONE);
            _addTeamMemberImageView.setVisibility(View.GONE);
        }

        if (_isArchivedView || _isOwnProject||isInvitation) {
            _tapToAcknowledgeImageView.setVisibility(View.GONE);
            _tapToAcknowledgeTextView.setVisibility(View.GONE);
            _addTeamMemberImageView.setVisibility(View.GONE);
            _projectTeamLeadsContainer.setVisibility(View.GONE);
        }

        // A fresh lookup separate from _issue; its member decoration feeds only the suggested test
        // below, which the && short-circuit skips when _teamLeadId is null.
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(_issueId);
        IssueDecoration decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);

        if(_teamLeadId!=null && (decoration.isSuggested || isInvitation)){
            _addTeamMemberImageView.setVisibility(View.GONE);
        }

        if(isInvitation){
            _requestUpdateTextView.setVisibility(View.GONE);

        }

        if(_teamLeadId!=null && _isArchivedView){

            _addTeamMemberImageView.setVisibility(View.VISIBLE);

        }

        // Final say on the add-member icon: hidden when the tap-to-acknowledge image is visible,
        // for invitation, own or archived views, or for a suggested member issue, and shown
        // otherwise. Example: with a team lead id and the archived flag, the icon is first made
        // visible, then hidden again here because of the archived flag.
        if(_tapToAcknowledgeImageView.getVisibility()==View.VISIBLE||isInvitation || _isOwnProject||_isArchivedView||(_teamLeadId!=null && (decoration.isSuggested  || isInvitation))){
            _addTeamMemberImageView.setVisibility(View.GONE);
        }
        else{
            _addTeamMemberImageView.setVisibility(View.VISIBLE);


        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only after updateActionBar(true) has turned the options menu on with
        // setHasOptionsMenu.
        inflater.inflate(R.menu.frag_project_save, menu);

        MenuItem menuItem = menu.findItem(R.id.action_save);
        // Save is enabled while the description count is at most 250: a count of 251 gives -1
        // remaining and disables it. The description watcher calls invalidateOptionsMenu after
        // each edit, so this check runs again.
        final int descLength = CountUtil.getCharCountForDescriptionField(_projectStatusMessageEditText);
        final int descLengthRemaining = 250 - descLength;
        menuItem.setEnabled((descLengthRemaining >= 0));

        if (_isOwnProject && !_isArchivedView) {
            _addFeedbackContainer.setVisibility(View.GONE);
            _projectTeamLeadsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == R.id.action_save) {
            // isScreenDirty yields at most one change, with a rename checked first; type -1 means
            // nothing to send. The keyboard is hidden and the item consumed in both cases.
            UpdateMessagePack ump = isScreenDirty();
            if (ump.messageType!=-1) {
                performActionOnIssue(ump.messageType, ump.newValue, ump.successMessage);
            }
            ViewUtils.hideKeyboardForView(_projectCardContainer);
            consumed = true;
        }
        else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page pauses, for example when swiped away while the name
        // or description is being edited.
        ViewUtils.hideKeyboardForView(_projectCardContainer);
    }

    public String getIssueId(){
        return _issueId;
    }

    public void setListener(ProjectFragmentListener listener) {
        this._listener = listener;
    }

    /**
     * Waits 100 ms on a Handler bound to the calling thread's looper, then reinstalls the normal
     * update listener, since makeEditStatusToRead may have replaced it, and clicks it. The null
     * check covers a call before onViewCreated has bound the button.
     */
    public void clickUpdateButton(){
        if(getActivity()!=null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(_updateButton!=null){
                        _updateButton.setOnClickListener(new UpdateButtonOnClickListener());
                        _updateButton.performClick();
                    }
                }
            },100);
        }
    }

    /**
     * true switches the card to editing: the save menu appears, the description edit text replaces
     * its text view, and the action buttons and avatars hide. false drops the menu and calls
     * refresh, which rebuilds the whole card.
     */
    public void updateActionBar(boolean isTransitionedToKeyboard) {
        setHasOptionsMenu(isTransitionedToKeyboard);
        getActivity().invalidateOptionsMenu();

        if (_projectStatusMessageEditText.isEnabled()) {
            _projectStatusMessageTextView.setVisibility(isTransitionedToKeyboard ? View.GONE : View.VISIBLE);
            _projectStatusMessageEditText.setVisibility(isTransitionedToKeyboard ? View.VISIBLE : View.GONE);
        }

        if (isTransitionedToKeyboard) {
            _acceptButton.setVisibility(View.GONE);
            _updateButton.setVisibility(View.GONE);
            _projectTeamLeadsContainer.setVisibility(View.GONE);

            // An empty description gets one space so the edit text holds something to place the
            // cursor in at position 0.
            if (_projectStatusMessageEditText.getText().length() == 0) {
                _projectStatusMessageEditText.setText(" ");
                _projectStatusMessageEditText.setSelection(0);
            }

            // Own, non-archived projects hide the acknowledged container while typing; other views
            // keep whatever refresh gave it.
            if (_isOwnProject && !_isArchivedView) {
                _acknowledgedContainer.setVisibility(View.GONE);
            }
        } else {
            refresh();

            if (_isOwnProject && !_isArchivedView) {
                _addFeedbackContainer.setVisibility(View.GONE);
                hideTeamLeadAvatars();
            }
        }
    }

    /**
     * Does nothing while detached, since getActivity is null then. reset runs first to clear the
     * previous state; messageList must be rebuilt before refreshTl or refreshTm because every
     * branch in them reads it.
     */
    public void refresh() {
        if (getActivity() != null) {
            reset();

            _issue = ApiObjectLookupUtils.getIssueWithHashId(_issueId);
            messageList=new ArrayList<>();
            // Messages the lookup cannot find are skipped, so messageList can hold fewer entries
            // than latestMessages, and a missing message counts as absent in all later type
            // checks.
            for(LatestMessage lm: _issue.latestMessages){
                Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);

                if(m!=null) {
                    messageList.add(m);
                }
            }

            _projectName.setText(_issue.name);
            _teamLeadUserIssues = ApiObjectLookupUtils.currentTeamLeadUserIssuesSortedByJoinTeamDateCapped(_issue, 0);
            if (_teamLeadId == null) {
                refreshTl();
            } else {
                refreshTm();
            }
        }
    }

    /**
     * The options menu is turned off on every call, even when no animation starts. The arrows are
     * visible only for the length of the animation; a null _leftArrow, before onViewCreated, skips
     * it.
     */
    public void flashArrows() {
        setHasOptionsMenu(false);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (!_isFlashArrowsInProgress) {
            if (_leftArrow != null) {
                _isFlashArrowsInProgress = true;
                AnimUtils.flashArrows(_leftArrow, _rightArrow, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        _leftArrow.setVisibility(View.VISIBLE);
                        _rightArrow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Views and the flag are touched only while the fragment is still added,
                        // because the animation can end after the page has been removed.
                        if(isAdded()){
                            _isFlashArrowsInProgress = false;
                            _leftArrow.setVisibility(View.GONE);
                            _rightArrow.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(isAdded()){
                            _isFlashArrowsInProgress = false;
                            _leftArrow.setVisibility(View.GONE);
                            _rightArrow.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    /**
     * Team-lead path, used when _teamLeadId is null, with two avatar slots. The first matching
     * branch wins: archived, permission 8, permission 13, suggested, a type-12 or type-13 message
     * from the viewer, no type-1 message at all, permission 2, and finally the
     * already-acknowledged state. The due date, removal and invitation rules then run after the
     * chosen branch.
     */
    private void refreshTl() {
        _teamLeadAvatars = new FeedbackAvatarButtonView[2];
        _teamLeadAvatars[0] = (FeedbackAvatarButtonView) _projectTeamLeadsContainer.findViewById(R.id.tl_team_lead_avatar_0);
        _teamLeadAvatars[1] = (FeedbackAvatarButtonView) _projectTeamLeadsContainer.findViewById(R.id.tl_team_lead_avatar_1);

        IssueDecoration decoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(_issue, TalnoRenSession.getInstance().getGlobalDelta().self);
        _projectAckStatus.setText(ApiResourceUtils.getIssueSubtitleForDecoration(decoration, _issue));
        // getResources throws while the fragment is not attached, so every colour and drawable
        // lookup in this class sits behind an isAdded check.
        if (isAdded()) {
            _projectAckStatus.setTextColor(getResources().getColor(ApiResourceUtils.getTextColorForDecoration(decoration)));
        }
        if (isAdded()) {
            _projectDividerLineView.setBackgroundColor(getResources().getColor(ApiResourceUtils.getLineColorForDecoration(decoration)));
        }

        if (decoration.isArchived) {
            disableNameField();
            showArchive();
            loadArchive();
        }
        else if (TalnoRenPermissions.doesUserHavePermissionTo(8, _issue, _self)) {

            disableNameField();
            User userOfIssue=null;
            List<User> users = ApiObjectLookupUtils.getUserForIssueList(_issue);
            // Scans the issue's users in list order for one with a type-7 message; a match shows
            // showArchiveRequest, otherwise showArchiveRequestByTL reads the newest type-7
            // message's author.
            for(User user:users) {
                boolean hasRequestedArchive=ApiObjectLookupUtils.hasMessageOfType(7, _issue, user, null, messageList);
                if(hasRequestedArchive){
                    userOfIssue = user;
                    break;
                }
            }
            if(userOfIssue!=null){
                showArchiveRequest();
            }else{
                showArchiveRequestByTL();
            }
            _addTeamMemberImageView.setVisibility(View.GONE);
        }
        else if (TalnoRenPermissions.doesUserHavePermissionTo(13, _issue, _self)) {
            // Same scan as the permission-8 branch, but for type-12 messages, choosing between
            // showUnarchiveRequest and showUnarchiveRequestByTL.
            List<User> users = ApiObjectLookupUtils.getUserForIssueList(_issue);
            User issueUser=null;
            for (User user:users) {
                boolean hasRequestedUnarchive=ApiObjectLookupUtils.hasMessageOfType(12, _issue, user, null, messageList);
                if(hasRequestedUnarchive){
                    issueUser=user;
                    break;
                }
            }
            if(issueUser!=null){
                showUnarchiveRequest();
            }else{
                showUnarchiveRequestByTL();
            }
            _addTeamMemberImageView.setVisibility(View.GONE);
        }
        else if (decoration.isSuggested) {
            showSuggest();
            _requestUpdateTextView.setVisibility(View.VISIBLE);
        }
        else if (ApiObjectLookupUtils.hasMessageOfType(12, _issue, _self, null, messageList)
                || ApiObjectLookupUtils.hasMessageOfType(13, _issue, _self, null, messageList)) {
            _projectStatusMessageTextView.setVisibility(View.GONE);
            _projectNoStatusMessageTextView.setText(R.string.project_active_again);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
            if (ApiObjectLookupUtils.hasMessageOfType(13, _issue, _self, null, messageList)) {
               showAlreadyAcknowledged();
                _addTeamMemberImageView.setVisibility(View.GONE);
            }

            _addFeedbackContainer.setVisibility(View.VISIBLE);
            _addTeamMemberImageView.setVisibility(View.VISIBLE);
            updateAvatarButtonsAnimated(false, getUserOfUnreadCount());
        }
        else if (!ApiObjectLookupUtils.hasMessageOfType(1, _issue, null, null, messageList)) {
            _projectNoStatusMessageTextView.setText(R.string.no_update_was_posted);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectStatusMessageTextView.setVisibility(View.GONE);
            _requestUpdateTextView.setVisibility(View.VISIBLE);
        }
        else if (TalnoRenPermissions.doesUserHavePermissionTo(2, _issue, _self)) {
            showStatus();
            showAcknowledge();
            disableNameField();
            _addTeamMemberImageView.setVisibility(View.GONE);

        }
        else {
            //I have acknowledged this before
            showStatus();
            showAlreadyAcknowledged();
            _addFeedbackContainer.setVisibility(View.VISIBLE);
            // The add-member icon follows the archived label: hidden while _archivedTextView
            // shows, visible otherwise.
            _addTeamMemberImageView.setVisibility(_archivedTextView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            updateAvatarButtonsAnimated(false, getUserOfUnreadCount());
        }

        // Runs after the branch so the picker and button text match dueAt; it never changes the
        // button's visibility, so a branch that hid the button through disableNameField keeps it
        // hidden.
        checkDueDate();

        // The lookup key is the viewer's own hash id; a found record with removedAt set strips the
        // remaining controls last, so removal wins over the branch above.
        UserIssue userIssue = ApiObjectLookupUtils.getUserIssueWithHashId(_self.hashId);
        if (userIssue != null) {
            if (userIssue.removedAt != null) {
                showRemovedFromTeam();
            }
        }

        // Repeated at the end because the suggested and no-update branches may have shown the
        // request link again.
        if(isInvitation){
            _requestUpdateTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Member path, used when _teamLeadId is set, with four avatar slots. Branches run in the same
     * order as refreshTl but use the load helpers; unread comments also open the feedback view
     * through loadNewComment.
     */
    private void refreshTm() {

        // getView is read on each use, as the page's view is made anew when the pager brings it
        // back. It is non-null only after onCreateView has returned a view.
        view=getView();

        // Rebinds the shared container field to the member layout's container; on the first
        // refresh, reset has already hidden the tl_ container bound in onViewCreated.
        _projectTeamLeadsContainer = view.findViewById(R.id.team_lead_icons_container);
        _teamLeadAvatars = new FeedbackAvatarButtonView[4];
        _teamLeadAvatars[0] = (FeedbackAvatarButtonView) _projectTeamLeadsContainer.findViewById(R.id.team_lead_avatar_0);
        _teamLeadAvatars[1] = (FeedbackAvatarButtonView) _projectTeamLeadsContainer.findViewById(R.id.team_lead_avatar_1);
        _teamLeadAvatars[2] = (FeedbackAvatarButtonView) _projectTeamLeadsContainer.findViewById(R.id.team_lead_avatar_2);
        _teamLeadAvatars[3] = (FeedbackAvatarButtonView) _projectTeamLeadsContainer.findViewById(R.id.team_lead_avatar_3);

        // The member decoration decides the subtitle, its colour and the divider colour, and its
        // isArchived, isSuggested and isRed flags pick branches below.
        IssueDecoration decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(_issue, TalnoRenSession.getInstance().getGlobalDelta().self);
        _projectAckStatus.setText(ApiResourceUtils.getIssueSubtitleForDecoration(decoration, _issue));
        if (isAdded()) {

            _projectAckStatus.setTextColor(getResources().getColor(ApiResourceUtils.getTextColorForDecoration(decoration)));
        }
        if (isAdded()) {

            _projectDividerLineView.setBackgroundColor(getResources().getColor(ApiResourceUtils.getLineColorForDecoration(decoration)));
        }

        if (decoration.isArchived) {
            loadArchive();
        }
        else if (TalnoRenPermissions.doesUserHavePermissionTo(8, _issue, _self)) {
            loadArchiveRequest();
        }
        else if (TalnoRenPermissions.doesUserHavePermissionTo(13, _issue, _self)) {
            //TL requested an un-archive
            loadUnarchiveRequest();
        }
        else if (decoration.isSuggested) {
            loadSuggest();
        }
        else if (ApiObjectLookupUtils.hasMessageOfType(13, _issue, _self, null, messageList)
                || ApiObjectLookupUtils.hasMessageOfType(12, _issue, _self, null, messageList)) {

            loadUnarchiveAcknowledged();

            if (ApiObjectLookupUtils.hasUnacknowledgedComment(_issue, _self, messageList)) {
                loadNewComment(false);
            }
        }
        else if (!ApiObjectLookupUtils.hasMessageOfType(1, _issue, null, null, messageList)) {
            loadNoUpdate();
            if(ApiObjectLookupUtils.hasMessageOfType(3,_issue,null,null,messageList)) {
                loadUpdateRequested();
            }
        }
        else if (ApiObjectLookupUtils.hasUnacknowledgedComment(_issue, _self, messageList)) {
            loadUpdate();
            loadNewComment(false);
        }
        else {
            loadUpdate();
            if(decoration.isRed) { // to load update request
                loadUpdateRequested();
            }
        }

        // Same as in refreshTl: rebuilds the picker and sets the due-date text, leaving the
        // button's visibility as the branch left it.
        checkDueDate();
    }



    /**
     * Returns the user whose id isUnread stores for the viewer, or null; refresh paths pass it to
     * updateAvatarButtonsAnimated, which opens that member's update view.
     */
    private User getUserOfUnreadCount() {
        Map<String, Integer> unreads = _issue.isUnread;
        User user = null;
        if (unreads != null && unreads.get(String.valueOf(_self.id)) != null) {
            // Example: viewer id 42, isUnread {"42": 7}, and the team lead's user has id 3; 7 is
            // neither 3 nor 0, so the user with id 7 is returned. A stored 3 or 0 returns null.
            int updateUserId = unreads.get(String.valueOf(_self.id));
            // isUnread is keyed by the string form of the viewer's id. A user is returned only in
            // a member view other than "SHARED", when the stored id is non-zero and is not the
            // team lead's id, and none while the map holds no entry for the viewer.
            if (_teamLeadId != null && !_teamLeadId.equals("SHARED") && updateUserId != ApiObjectLookupUtils.getUserWithHashId(_teamLeadId).id && updateUserId!=0) {
                user = ApiObjectLookupUtils.getUserByUserId(updateUserId);
            }
        }
        return user;
    }

    /**
     * Two modes: without dueAt the button is a square calendar icon and the picker opens on today;
     * with dueAt it shows the formatted date, coloured by overdue state, and the picker opens on
     * that date with a clear option.
     */
    private void checkDueDate(){
        if(_issue.dueAt==null){
            _projectDueDateButton.setText("");
            if(isAdded()){
                _projectDueDateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_calendar));
            }

            ViewGroup.LayoutParams lp= _projectDueDateButton.getLayoutParams();
            // Copies the height value into the width so the icon button is as wide as its layout
            // height.
            lp.width=lp.height;
            _projectDueDateButton.setLayoutParams(lp);
            Calendar newCal=Calendar.getInstance();

            // Opens on today's date and passes false where the dueAt branch passes true; onClear
            // does nothing in this mode.
            _dueDatePickerDialog=new DatePickerDialogWithClearButton(getActivity(),newCal.get(Calendar.YEAR),newCal.get(Calendar.MONTH),newCal.get(Calendar.DAY_OF_MONTH), false, new DatePickerDialogWithClearButton.DatePickerDialogWithClearButtonCallback() {
                @Override
                public void onClear() {

                }

                @Override
                public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate=Calendar.getInstance();
                    // Calendar.set changes only year, month and day, so newDate keeps the current
                    // time of day; months are zero-based, so 0 is the first month. The date is
                    // formatted by DateUtils and sent as type 14.
                    newDate.set(year,monthOfYear,dayOfMonth);
                    Date newDueDate=newDate.getTime();
                    final String newDueAt=DateUtils.stringFromDueDate(newDueDate);

                    performActionOnIssue(14, newDueAt, getString(R.string.success_due_date_set));
                }
            });

        }
        else{

            final Calendar currentDueDateCal=Calendar.getInstance();
            // The stored dueAt is parsed with DateUtils.dateFromISO8601DateString so the picker
            // opens on the current due date.
            Date dueDate=DateUtils.dateFromISO8601DateString(_issue.dueAt);
            currentDueDateCal.setTime(dueDate);

            _dueDatePickerDialog=new DatePickerDialogWithClearButton(getActivity(),currentDueDateCal.get(Calendar.YEAR),currentDueDateCal.get(Calendar.MONTH),currentDueDateCal.get(Calendar.DAY_OF_MONTH), true, new DatePickerDialogWithClearButton.DatePickerDialogWithClearButtonCallback() {
                @Override
                public void onClear() {
                    // Clearing sends type 14 with null text, then the success string for a cleared
                    // due date.
                    performActionOnIssue(14, null, getString(R.string.success_due_date_cleared));
                }

                @Override
                public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                    // Picking the same year, month and day as the current due date sends nothing;
                    // only a different day sends type 14.
                    if(year==currentDueDateCal.get(Calendar.YEAR)&& monthOfYear==currentDueDateCal.get(Calendar.MONTH)&& dayOfMonth==currentDueDateCal.get(Calendar.DAY_OF_MONTH)) {

                    }
                    else{
                        Calendar newDate=Calendar.getInstance();
                        newDate.set(year,monthOfYear,dayOfMonth);
                        Date newDueDate=newDate.getTime();
                        final String newDueAt=DateUtils.stringFromDueDate(newDueDate);

                        performActionOnIssue(14, newDueAt, getString(R.string.success_due_date_set));
                    }

                }
            });

            // Fills due_at_format with the abbreviated date, switches to the pill background, and
            // lets the width wrap the text instead of the square icon size.
            String dueDateString = String.format(getString(R.string.due_at_format), DateUtils.getAbbreviatedDateString(_issue.dueAt));
            _projectDueDateButton.setText(dueDateString);
            if(isAdded()){
                _projectDueDateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_due_date_button));
            }

            ViewGroup.LayoutParams lp= _projectDueDateButton.getLayoutParams();
            lp.width= ViewGroup.LayoutParams.WRAP_CONTENT;
            _projectDueDateButton.setLayoutParams(lp);

            // Overdue dates are drawn in valencia, others in electric_green.
            if (ApiObjectLookupUtils.isIssueOverdue(_issue)) {
                if(isAdded()){
                    _projectDueDateButton.setTextColor(getResources().getColor(R.color.valencia));
                }
            } else {
                if(isAdded()){
                    _projectDueDateButton.setTextColor(getResources().getColor(R.color.electric_green));
                }
            }
        }
    }

    /**
     * Puts the card back into one baseline before each refresh: white card, plain divider,
     * uncoloured arrows, status views hidden, description locked, name editable, _forceFeedback
     * cleared. INVISIBLE on the feedback and acknowledged containers keeps their layout space,
     * unlike GONE.
     */
    private void reset() {
        if (isAdded()) {

            _projectCardContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        if (isAdded()) {

            _projectFooterDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.footer_divider));
        }
        _leftArrow.clearColorFilter();
        _rightArrow.clearColorFilter();
        _projectCurrentStatusTextView.setText(R.string.current_status);
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.malibu));
        }
        _archivedTextView.setVisibility(View.GONE);
        _projectName.setCursorVisible(false);
        // The name watcher is removed so the counter reappears only after the field regains focus
        // and its focus listener adds the watcher again.
        _projectName.removeTextChangedListener(_projectNameTextWatcher);
        _projectNameCounterTextView.setVisibility(View.GONE);
        _projectStatusLastUpdatedDateTextView.setVisibility(View.GONE);
        _projectNoStatusMessageTextView.setVisibility(View.GONE);
        _projectNoStatusMessageTextView.setText(R.string.no_update_yet);
        _projectStatusMessageEditText.setVisibility(View.GONE);
        _projectStatusMessageTextView.setVisibility(View.GONE);
        _tapToAcknowledgeTextView.setVisibility(View.GONE);
        _tapToAcknowledgeImageView.setVisibility(View.GONE);
        _addFeedbackContainer.setVisibility(View.INVISIBLE);
        _requestUpdateTextView.setVisibility(View.GONE);
        _acknowledgedContainer.setVisibility(View.INVISIBLE);
        _acceptButton.setVisibility(View.GONE);
        _updateButton.setVisibility(View.GONE);
        _updateButton.setText(R.string.update_button);
        _forceFeedback = false;

        disableDescriptionField();
        enableNameField();

        // Repeats the visibility rules that onViewCreated applies after its first refresh, so
        // every later refresh starts from the same rules.
        if (_isOwnProject && !_isArchivedView) {
            _updateButton.setOnClickListener(new UpdateButtonOnClickListener());
            _requestUpdateTextView.setVisibility(View.GONE);
            _updateButton.setVisibility(View.VISIBLE);
            _addFeedbackContainer.setVisibility(View.GONE);
            _projectTeamLeadsContainer.setVisibility(View.GONE);
            _acknowledgedContainer.setVisibility(View.GONE);
        }

        if (_isArchivedView || _isOwnProject||isInvitation) {
            _tapToAcknowledgeImageView.setVisibility(View.GONE);
            _tapToAcknowledgeTextView.setVisibility(View.GONE);
            _addTeamMemberImageView.setVisibility(View.GONE);
            _projectTeamLeadsContainer.setVisibility(View.GONE);
        }

        if(isInvitation){
            _requestUpdateTextView.setVisibility(View.GONE);

        }

        if(_teamLeadId!=null && _isArchivedView){

            _addTeamMemberImageView.setVisibility(View.VISIBLE);

        }

        // Same lookup and final add-member rule as in onViewCreated; it reads the tap image's
        // visibility as reset has just left it.
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(_issueId);
        IssueDecoration decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);
        if(_tapToAcknowledgeImageView.getVisibility()==View.VISIBLE|| isInvitation || _isOwnProject||_isArchivedView||(_teamLeadId!=null && (decoration.isSuggested  || isInvitation))){
            _addTeamMemberImageView.setVisibility(View.GONE);
        }
        else{
            _addTeamMemberImageView.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Archive-request card on the team-lead path: purple card, the last status or a no-update
     * note, and the tap control with the archive icon. The click re-checks permissions at tap
     * time, so a global delta change between display and tap changes which action is sent.
     */
    private void showArchiveRequest() {
        if (isAdded()) {
            _projectCardContainer.setBackgroundColor(getResources().getColor(R.color.light_purple));
        }
        if (isAdded()) {
            _projectFooterDivider.setBackgroundColor(getResources().getColor(R.color.french_lilac));
        }
        if (isAdded()) {
            _leftArrow.setColorFilter(getResources().getColor(R.color.french_lilac));
        }
        if (isAdded()) {
            _rightArrow.setColorFilter(getResources().getColor(R.color.french_lilac));
        }
        _projectCurrentStatusTextView.setText(R.string.last_updated_status);
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.french_lilac));
        }

        if (ApiObjectLookupUtils.hasMessageOfType(1, _issue, null, null, messageList)) {
            showStatus();
        } else {
            _projectNoStatusMessageTextView.setText(R.string.no_update_was_posted);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectStatusMessageTextView.setVisibility(View.GONE);
        }

        _tapToAcknowledgeTextView.setVisibility(View.VISIBLE);
        if (isAdded()) {
            _tapToAcknowledgeTextView.setTextColor(getResources().getColor(R.color.french_lilac));
        }
        _tapToAcknowledgeImageView.setVisibility(View.VISIBLE);
        _tapToAcknowledgeImageView.setImageResource(R.drawable.ic_ack_archive);
        _tapToAcknowledgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TalnoRenPermissions.doesUserHavePermissionTo(8, _issue, _self)) {
                    acknowledgeArchive(true);
                } else if (TalnoRenPermissions.doesUserHavePermissionTo(13, _issue, _self)) {
                    acknowledgeUnarchive(true);
                } else {
                    acknowledgeUpdate();
                }
            }
        });
    }

    /**
     * _forceFeedback is set before showFeedbackViewForTeamLead so that, on this team-lead path, it
     * skips the automatic type-5 acknowledgement and shows no avatar badges. The author's user
     * issue can be null when the author is not among the current team leads.
     */
    private void showArchiveRequestByTL() {
        final Message archiveMessage = ApiObjectLookupUtils.getNewestMessageOfType(7, _issue, null, null, messageList);
        _forceFeedback = true;
        User author = ApiObjectLookupUtils.getUserWithHashId(archiveMessage.author_hashId);
        UserIssue archiveRequestUserIssue = teamLeadUserIssueForTeamLead(author);
        showFeedbackViewForTeamLead(archiveRequestUserIssue, true);
        showSingleAvatar(author);
    }

    /**
     * Active-again card with malibu accents; showAcknowledge then decides the tap control and
     * add-member icon.
     */
    private void showUnarchiveRequest() {
        _projectCurrentStatusTextView.setText(R.string.current_status);
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.malibu));
        }
        if (isAdded()) {
            _projectFooterDivider.setBackgroundColor(getResources().getColor(R.color.malibu));
        }
        if (isAdded()) {
            _leftArrow.setColorFilter(getResources().getColor(R.color.malibu));
        }
        if (isAdded()) {
            _rightArrow.setColorFilter(getResources().getColor(R.color.malibu));
        }

        _projectStatusMessageTextView.setVisibility(View.GONE);
        _projectNoStatusMessageTextView.setText(R.string.project_active_again);
        _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
        showAcknowledge();
    }

    /**
     * Same flow as showArchiveRequestByTL, keyed on the newest type-12 message.
     */
    private void showUnarchiveRequestByTL() {
        final Message unarchiveMessage = ApiObjectLookupUtils.getNewestMessageOfType(12, _issue, null, null, messageList);
        _forceFeedback = true;
        User author = ApiObjectLookupUtils.getUserWithHashId(unarchiveMessage.author_hashId);
        UserIssue unarchiveRequestUserIssue = teamLeadUserIssueForTeamLead(author);
        showFeedbackViewForTeamLead(unarchiveRequestUserIssue, true);
        showSingleAvatar(author);
    }

    /**
     * showUpdate fills the status text; when an update exists this adds the updated_format text, a
     * line break, "by " and the author's full name, or "you" when the author's id equals the
     * viewer's.
     */
    private void showStatus() {
        Message update = showUpdate();
        if(update!=null){
            User user = ApiObjectLookupUtils.getUserWithHashId(update.author_hashId);
            final String relativeTimeString = DateUtils.createRelativeTimeStringFromDate(update.createdAt);
            String updatedTimestampText = String.format(getString(R.string.updated_format), relativeTimeString);
            String userName;
            if (user.id == _self.id) {
                userName = "you";
            } else {
                userName = user.firstName + " " + user.lastName;
            }
            _projectStatusLastUpdatedDateTextView.setText(updatedTimestampText + "\nby " + userName);
            _projectStatusLastUpdatedDateTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The newest type-101 text fills both the text view and the edit text; editing is enabled only
     * on the team-lead path.
     */
    private void showSuggest() {
        _projectCurrentStatusTextView.setText(R.string.project_description);
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.bright_gray_half_transparent));
        }
        _projectStatusLastUpdatedDateTextView.setVisibility(View.GONE);

        Message description = ApiObjectLookupUtils.getNewestMessageOfType(101, _issue, null, null, messageList);

        if (description == null) {
            _projectNoStatusMessageTextView.setText(R.string.no_description);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectStatusMessageTextView.setVisibility(View.GONE);
        } else {
            _projectStatusMessageTextView.setText(description.text);
            _projectStatusMessageEditText.setText(description.text);
            _projectStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectNoStatusMessageTextView.setVisibility(View.GONE);
        }

        if (_teamLeadId == null) {
            enableDescriptionField();
        }
    }

    /**
     * Like showArchiveRequest but without a tap control, since there is nothing left to
     * acknowledge.
     */
    private void showArchive() {
        if (isAdded()) {
            _projectCardContainer.setBackgroundColor(getResources().getColor(R.color.light_purple));
        }
        if (isAdded()) {
            _projectFooterDivider.setBackgroundColor(getResources().getColor(R.color.french_lilac));
        }
        if (isAdded()) {
            _leftArrow.setColorFilter(getResources().getColor(R.color.french_lilac));
        }
        if (isAdded()) {
            _rightArrow.setColorFilter(getResources().getColor(R.color.french_lilac));
        }
        _projectCurrentStatusTextView.setText(R.string.last_updated_status);
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.french_lilac));
        }

        if (ApiObjectLookupUtils.hasMessageOfType(1, _issue, null, null, messageList)) {
            showStatus();
        }
        else {
            _projectNoStatusMessageTextView.setText(R.string.no_update_was_posted);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectStatusMessageTextView.setVisibility(View.GONE);
        }
        _tapToAcknowledgeTextView.setVisibility(View.GONE);
        _tapToAcknowledgeImageView.setVisibility(View.GONE);
    }

    /**
     * Shows the tap-to-acknowledge control. An invitation hides it again and shows
     * _archivedTextView; the closing check then keys the add-member icon off the tap image as it
     * stands after that override.
     */
    private void showAcknowledge() {
        _tapToAcknowledgeTextView.setVisibility(View.VISIBLE);
        _tapToAcknowledgeImageView.setVisibility(View.VISIBLE);
        _addFeedbackContainer.setVisibility(View.INVISIBLE);
        _acknowledgedContainer.setVisibility(View.INVISIBLE);

        if(isInvitation){
            _addTeamMemberImageView.setVisibility(View.GONE);
            _tapToAcknowledgeTextView.setVisibility(View.GONE);
            _tapToAcknowledgeImageView.setVisibility(View.GONE);
            _requestUpdateTextView.setVisibility(View.GONE);
            istextViewVisible=false;
            _archivedTextView.setVisibility(View.VISIBLE);
        }
        // Permissions are read at tap time, in the same order as in showArchiveRequest: 8, then
        // 13, then a plain update acknowledgement.
        _tapToAcknowledgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TalnoRenPermissions.doesUserHavePermissionTo(8, _issue, _self)) {
                    acknowledgeArchive(true);
                } else if (TalnoRenPermissions.doesUserHavePermissionTo(13, _issue, _self)) {
                    acknowledgeUnarchive(true);
                } else {
                    acknowledgeUpdate();
                }
            }
        });

        if (_tapToAcknowledgeImageView.getVisibility() == View.VISIBLE){
            _addTeamMemberImageView.setVisibility(View.GONE);
        }else{
            _addTeamMemberImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends type 5 referencing the given message. On success refresh rebuilds messageList first,
     * so the unread check below sees the acknowledgement.
     */
    private void acknowledgeFeedbackInResponseTo(Message message) {
        PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issueId, 5, null, message, null, false, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
            @Override
            public void onSuccess() {
                refresh();

                if (ApiObjectLookupUtils.hasUnacknowledgedComment(_issue, _self, messageList)) {
                    // still have unread, load next
                    loadNewComment(true);
                }
                else {
                    // done with unread, close the feedback view
                    _memberFeedbackView.setVisibility(View.GONE);
                    _memberFeedbackView.onClosed();
                }

            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                handleFailureResponse(baseResponse);
            }
        });
    }

    /**
     * Marks the util's archive flag before sending. The animated path sends type 8 and keeps the
     * icon on failure; the feedback-view path sends directly and on success closes the view before
     * refreshing.
     */
    private void acknowledgeArchive(boolean shouldRunAnimation /* false means feedback view */) {
        PerformActionOnIssueUtil.setArchiveProject(true);
        if (shouldRunAnimation) {
            acknowledgeAndExecuteAnimation(8, false);
        }
        else {
            PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issueId, 8, null, null, null, false, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                @Override
                public void onSuccess() {
                    _memberFeedbackView.setVisibility(View.GONE);
                    _memberFeedbackView.onClosed();
                    refresh();
                }

                @Override
                public void onFailure(BaseResponse baseResponse) {
                    handleFailureResponse(baseResponse);
                }
            });
        }
    }

    /**
     * Same as acknowledgeArchive but sends type 13, and the animated path resets the icon on
     * failure.
     */
    private void acknowledgeUnarchive(boolean shouldRunAnimation /* false means feedback view */) {
        PerformActionOnIssueUtil.setArchiveProject(true);
        if (shouldRunAnimation) {
            acknowledgeAndExecuteAnimation(13, true);
        }
        else {
            PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issueId, 13, null, null, null, false, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                @Override
                public void onSuccess() {
                    _memberFeedbackView.setVisibility(View.GONE);
                    _memberFeedbackView.onClosed();
                    refresh();
                }

                @Override
                public void onFailure(BaseResponse baseResponse) {
                    handleFailureResponse(baseResponse);
                }
            });
        }
    }

    /**
     * Swaps in the acknowledged icon before the request so the tap shows at once; a failure puts
     * ic_acknowledge back because the flag passed is true.
     */
    private void acknowledgeUpdate() {
        if (isAdded()) {
            _tapToAcknowledgeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_acknowledged));
        }
        acknowledgeAndExecuteAnimation(2, true);
    }

    /**
     * The feedback container reacts to ACTION_DOWN and consumes it; with no listener it returns
     * false, so the touch passes on.
     */
    private void showAlreadyAcknowledged() {
        _acknowledgedContainer.setVisibility(View.VISIBLE);
        _addTeamMemberImageView.setVisibility(View.VISIBLE);
        _addFeedbackContainer.setVisibility(View.VISIBLE);
        _tapToAcknowledgeImageView.setVisibility(View.GONE);
        _tapToAcknowledgeTextView.setVisibility(View.GONE);
        _addFeedbackContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN && _listener != null) {
                    _listener.onAddFeedbackClicked(_issue.hashId);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Called last in refreshTl, so a viewer removed from the team loses the acknowledge, feedback,
     * request and edit controls whatever branch ran.
     */
    private void showRemovedFromTeam() {
        _tapToAcknowledgeTextView.setVisibility(View.GONE);
        _tapToAcknowledgeImageView.setVisibility(View.GONE);
        _addFeedbackContainer.setVisibility(View.INVISIBLE);
        _requestUpdateTextView.setVisibility(View.GONE);
        disableDescriptionField();
        disableNameField();
    }

    /**
     * Locking the name also hides the due-date button and counter, so every state that disables
     * renaming also hides due-date editing.
     */
    private void disableNameField() {
        _projectName.setEnabled(false);
        _editTitle.setVisibility(View.INVISIBLE);
        _projectDueDateButton.setVisibility(View.GONE);
        _projectNameCounterTextView.setVisibility(View.GONE);
        _projectName.removeTextChangedListener(_projectNameTextWatcher);
    }

    /**
     * Focus gain shows the cursor, starts the length counter and calls onEdit. Focus loss drops
     * the watcher, restores _issue.name and hides the counter, so an unsaved rename lasts only
     * while the field keeps focus.
     */
    private void enableNameField() {

        _projectName.setEnabled(true);

        _editTitle.setVisibility(View.VISIBLE);
        _projectDueDateButton.setVisibility(View.VISIBLE);
        _projectName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _projectName.setCursorVisible(true);

                    _projectName.addTextChangedListener(_projectNameTextWatcher);
                    if(_listener != null) {
                        _listener.onEdit();
                    }

                } else {
                    _projectName.removeTextChangedListener(_projectNameTextWatcher);
                    _projectName.setText(_issue.name);

                    _projectNameCounterTextView.setVisibility(View.GONE);
                }
            }
        });
        _editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting focus runs the focus listener above, which starts editing.
                ViewUtils.requestFocusForView(_projectName);
            }
        });
    }

    /**
     * Shows the read-only text view and drops the description watcher, so the counter stops
     * updating until the edit text regains focus.
     */
    private void disableDescriptionField() {
        _projectStatusMessageTextView.setVisibility(View.VISIBLE);
        _projectStatusMessageEditText.setVisibility(View.GONE);
        _editDescription.setVisibility(View.INVISIBLE);
        _projectStatusMessageCounterTextView.setVisibility(View.INVISIBLE);
        _projectStatusMessageEditText.removeTextChangedListener(_projectDescriptionTextWatcher);
    }

    /**
     * Focus loss restores the newest type-101 text, or an empty field with the no-status note, and
     * swaps the text view back in, so an unsaved description is dropped.
     */
    private void enableDescriptionField() {
        _editDescription.setVisibility(View.VISIBLE);
        _projectStatusMessageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _projectStatusMessageEditText.addTextChangedListener(_projectDescriptionTextWatcher);
                    if(_listener != null) {
                        _listener.onEdit();
                    }
                } else {
                    Message description = ApiObjectLookupUtils.getNewestMessageOfType(101, _issue, null, null, messageList);
                    _projectStatusMessageEditText.removeTextChangedListener(_projectDescriptionTextWatcher);
                    if (description == null) {
                        _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
                        _projectStatusMessageEditText.setText("");
                    }
                    else {
                        _projectStatusMessageEditText.setText(description.text);
                    }

                    _projectStatusMessageCounterTextView.setVisibility(View.INVISIBLE);
                    _projectStatusMessageEditText.setVisibility(View.GONE);
                    _projectStatusMessageTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        _editDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon replaces both text views with the edit text and opens the keyboard
                // on it.
                _projectNoStatusMessageTextView.setVisibility(View.GONE);
                _projectStatusMessageTextView.setVisibility(View.GONE);
                _projectStatusMessageEditText.setVisibility(View.VISIBLE);
                ViewUtils.showKeyboardForEditText(getActivity(), _projectStatusMessageEditText);
            }
        });
    }

    /**
     * Archived card on the member path, also run after showArchive on the team-lead path.
     * loadUpdate shows the update button and avatar container, so hiding them must come after it.
     */
    private void loadArchive() {
        if (isAdded()) {
            _projectCardContainer.setBackgroundColor(getResources().getColor(R.color.light_purple));
        }
        if (isAdded()) {
            _projectFooterDivider.setBackgroundColor(getResources().getColor(R.color.french_lilac));
        }
        if (isAdded()) {
            _leftArrow.setColorFilter(getResources().getColor(R.color.french_lilac));
        }
        if (isAdded()) {
            _rightArrow.setColorFilter(getResources().getColor(R.color.french_lilac));
        }
        disableNameField();
        _projectCurrentStatusTextView.setText(R.string.last_updated_status);
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.french_lilac));
        }
        _archivedTextView.setVisibility(View.VISIBLE);
        hideTeamLeadAvatars();

        if (ApiObjectLookupUtils.hasMessageOfType(1, _issue, null, null, messageList)) {
            loadUpdate();
            disableDescriptionField();
        }
        else {
            _projectNoStatusMessageTextView.setText(R.string.no_update_was_posted);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectStatusMessageTextView.setVisibility(View.GONE);
        }
        _updateButton.setVisibility(View.GONE);
        _projectTeamLeadsContainer.setVisibility(View.GONE);
        _addTeamMemberImageView.setVisibility(View.GONE);
    }

    private void loadArchiveRequest() {
        final Message archiveMessage = ApiObjectLookupUtils.getNewestMessageOfType(7, _issue, null, null, messageList);
        User author = ApiObjectLookupUtils.getUserWithHashId(archiveMessage.author_hashId);
        UserIssue archiveRequestUserIssue = teamLeadUserIssueForTeamLead(author);
        showFeedbackViewForTeamLead(archiveRequestUserIssue, true);
        disableNameField();
        showSingleAvatar(author);
        _forceFeedback = true;
    }

    /**
     * Linear search of the list fetched with argument 0 for the first entry whose user hash id
     * matches; returns null when none matches.
     */
    private UserIssue teamLeadUserIssueForTeamLead(User teamLead) {
        List<UserIssue> userIssues = ApiObjectLookupUtils.currentTeamLeadUserIssuesSortedByJoinTeamDate(_issue, 0);
        for (UserIssue ui : userIssues) {
            if (ui.user_hashId.equals(teamLead.hashId)) {
                return ui;
            }
        }

        return null;
    }

    /**
     * Same search as teamLeadUserIssueForTeamLead but over the list fetched with argument 1.
     */
    private UserIssue teamLeadUserIssueForTeamMember(User teamMember) {
        List<UserIssue> userIssues = ApiObjectLookupUtils.currentTeamLeadUserIssuesSortedByJoinTeamDate(_issue, 1);
        for (UserIssue ui : userIssues) {
            if (ui.user_hashId.equals(teamMember.hashId)) {
                return ui;
            }
        }

        return null;
    }
    private void showUpdateViewForMemberNew(UserIssue userIssue){
        // A local list built the same way as refresh builds the field, and it shadows that field
        // inside this method.
        List<Message> messageList=new ArrayList<>();

        for(LatestMessage lm: _issue.latestMessages){
            Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);

            if(m!=null) {
                messageList.add(m);
            }
        }

        User user=null;
        if (userIssue == null) {
            user = ApiObjectLookupUtils.getUserWithHashId(null);
        } else {
            user = ApiObjectLookupUtils.getUserWithHashId(userIssue.user_hashId);
        }

        // When any type-1 message exists, the update message for the viewer and this user turns
        // the update button into a read acknowledgement.
        if(ApiObjectLookupUtils.hasMessageOfType(1,_issue,null,null,messageList)){
            Message message=ApiObjectLookupUtils.getUpdateMessage(_issue,_self,user,messageList);
            makeEditStatusToRead(message);
        }
        else if(ApiObjectLookupUtils.hasMessageOfType(7,_issue,user,null,messageList) && TalnoRenPermissions.doesUserHavePermissionTo(8,_issue,_self)){
            showToast("1");

        }
        else if(ApiObjectLookupUtils.hasMessageOfType(12,_issue,user,null,messageList) && TalnoRenPermissions.doesUserHavePermissionTo(13,_issue,_self)){
            showToast("2");

        }
        else if(ApiObjectLookupUtils.hasUnacknowledgedComment(_issue,_self,user,messageList)){
            showToast("3");

        }
        else if(ApiObjectLookupUtils.hasMessageOfType(4,_issue,user,null,messageList)){
            showToast("4");

        }
        else if(ApiObjectLookupUtils.hasMessageOfType(2,_issue,user,null,messageList)){
            showToast("5");

        }
        else{
            showToast("6");
        }

    }

    /**
     * Sends type 16 referencing the message; refresh on success runs reset, which puts the update
     * button's usual label back.
     */
    private void updateAckTM(final Message message){
        PerformActionOnIssueUtil.performActionOnIssue(
                getActivity(),
                _userId,
                _issueId,
                16,
                null,
                message,
                null,
                false,
                new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                    @Override
                    public void onSuccess() {
                        refresh();
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        handleFailureResponse(baseResponse);
                    }
                });
    }

    /**
     * Acts only while the update button is visible: it saves the label, relabels the button
     * ok_i_read and replaces its listener, so a tap sends type 16 instead of opening the editor
     * until a later refresh or clickUpdateButton reinstalls the normal listener.
     */
    private void makeEditStatusToRead(final Message message) {
        if(_updateButton.getVisibility()==View.VISIBLE){

            previousButtonText=_updateButton.getText().toString();

            if(isAdded()){
                _updateButton.setText(getResources().getString(R.string.ok_i_read));
            }

            _updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // marks the update as read
                    updateAckTM(message);
                }
            });


        }
        else{
            showToast("not visible");

        }
    }

    private void showToast(String text){
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

    }
    private void showUpdateViewForMember(UserIssue userIssue) {
    }

    /**
     * Shows the team-lead container with margins of 10 dp left in special mode or 8 dp otherwise
     * on the team-lead path, and 20 dp left on the member path; right is always 20 dp. The first
     * cast throws ClassCastException when the container's params are not LinearLayout ones, and
     * the catch applies the same margins as RelativeLayout params.
     */
    private void showFeedbackViewForTeamLead(UserIssue userIssue, boolean shouldAlwaysShowInSpecialView) {
        try {
            _projectTeamLeadsContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _projectTeamLeadsContainer.getLayoutParams();
            if (shouldAlwaysShowInSpecialView) {
                if (_teamLeadId == null) {
                    params.setMargins(convertDpToPixels(10), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                else {
                    params.setMargins(convertDpToPixels(20), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                _projectTeamLeadsContainer.setLayoutParams(params);
            }
            else {
                if (_teamLeadId == null) {
                    params.setMargins(convertDpToPixels(8), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                else {
                    params.setMargins(convertDpToPixels(20), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                _projectTeamLeadsContainer.setLayoutParams(params);
            }
        } catch (Exception e) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _projectTeamLeadsContainer.getLayoutParams();
            if (shouldAlwaysShowInSpecialView) {
                if (_teamLeadId == null) {
                    params.setMargins(convertDpToPixels(10), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                else {
                    params.setMargins(convertDpToPixels(20), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                _projectTeamLeadsContainer.setLayoutParams(params);
            }
            else {
                if (_teamLeadId == null) {
                    params.setMargins(convertDpToPixels(8), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                else {
                    params.setMargins(convertDpToPixels(20), convertDpToPixels(0), convertDpToPixels(20), convertDpToPixels(0));
                }
                _projectTeamLeadsContainer.setLayoutParams(params);

            }
        }

        // Index of the user issue within _teamLeadUserIssues, which is -1 when it is absent or
        // null.
        final int teamLeadAvatarVisualIndex = _teamLeadUserIssues.indexOf(userIssue);

            _memberFeedbackView.setVisibility(View.VISIBLE);
            // The feedback view's callbacks route acknowledgements to the non-animated paths,
            // which close the view and refresh on success.
            _memberFeedbackView.showFeedbackViewForTeamLead(userIssue, _self, _issue, teamLeadAvatarVisualIndex, _teamLeadId == null, new MemberFeedbackView.MemberFeedbackViewCallback() {
                @Override
                public void memberFeedbackViewDidSelectAcknowledgeFeedbackInResponseToMessage(Message feedbackMessage) {
                    acknowledgeFeedbackInResponseTo(feedbackMessage);
                }

                @Override
                public void memberFeedbackViewDidAcknowledgeArchive() {
                    acknowledgeArchive(false);
                }

                @Override
                public void memberFeedbackViewDidAcknowledgeUnarchive() {
                    acknowledgeUnarchive(false);
                }
            }, shouldAlwaysShowInSpecialView);

        User user;
        if (userIssue == null) {
            user = ApiObjectLookupUtils.getUserWithHashId(null);
        } else {
            user = ApiObjectLookupUtils.getUserWithHashId(userIssue.user_hashId);
        }

        // On the team-lead path, unless forced, opening the view sends type 5 for that user's
        // first unacknowledged comment or, failing that, their unacknowledged acknowledge-update.
        // Only one message is acknowledged per opening, then refresh rebuilds the card.
        if (_teamLeadId == null && !_forceFeedback) {
            if (ApiObjectLookupUtils.hasUnacknowledgedComment(_issue, _self, user, messageList)) {
                Message unacknowledgedComment = ApiObjectLookupUtils.getUnacknowledgedComment(_issue, _self, user, messageList);
                PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issue.hashId, 5, null, unacknowledgedComment, null, false, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                    @Override
                    public void onSuccess() {
                        refresh();
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        handleFailureResponse(baseResponse);
                    }
                });



            }
            else if (ApiObjectLookupUtils.hasUnacknowledgedAcknowledgeUpdate(_issue, _self, user, messageList)) {
                Message acknowledgeUpdateMessage = ApiObjectLookupUtils.getUnacknowledgedAcknowledgeUpdate(_issue, _self, user, messageList);
                PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issue.hashId, 5, null, acknowledgeUpdateMessage, null, false, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
                    @Override
                    public void onSuccess() {
                        refresh();
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        handleFailureResponse(baseResponse);
                    }
                });
            }
        }
    }

    /**
     * Shows only slot 0 with shouldBeUpBeforeGoingDown false, so this avatar never carries a
     * badge; the feedback container also hides on the team-lead path.
     */
    private void showSingleAvatar(User user) {
        hideTeamLeadAvatars();
        _projectTeamLeadsContainer.setVisibility(View.VISIBLE);
        initFeedbackAvatarButtonAtIndex(user, 0, true, false);
        if (_teamLeadId == null) {
            _addFeedbackContainer.setVisibility(View.GONE);
        }
        _addTeamMemberImageView.setVisibility(View.GONE);
    }

    /**
     * Member-side unarchive request: same flow as loadArchiveRequest, keyed on the newest type-12
     * message.
     */
    private void loadUnarchiveRequest() {
        final Message unarchiveMessage = ApiObjectLookupUtils.getNewestMessageOfType(12, _issue, null, null, messageList);
        User author = ApiObjectLookupUtils.getUserWithHashId(unarchiveMessage.author_hashId);
        UserIssue unarchiveRequestUserIssue = teamLeadUserIssueForTeamLead(author);
        showFeedbackViewForTeamLead(unarchiveRequestUserIssue, true);
        disableNameField();
        showSingleAvatar(author);
        _forceFeedback = true;
    }

    /**
     * Suggested issue on the member path: name and avatars locked away, and the accept button
     * sends type 102.
     */
    private void loadSuggest() {
        showSuggest();
        disableNameField();
        hideTeamLeadAvatars();
        _acceptButton.setVisibility(View.VISIBLE);
        _acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performActionOnIssue(102, null, getString(R.string.success_accepted));
            }
        });
    }

    private void loadUnarchiveAcknowledged() {
        _projectStatusMessageTextView.setVisibility(View.GONE);
        _projectNoStatusMessageTextView.setText(R.string.project_active_again);
        _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
        _updateButton.setVisibility(View.VISIBLE);
        _updateButton.setOnClickListener(new UpdateButtonOnClickListener());

        // Avatars are refreshed after the update button is set up, since an unread entry can pass
        // to showUpdateViewForMemberNew and relabel that button.
        updateAvatarButtonsAnimated(false, getUserOfUnreadCount());
        _projectTeamLeadsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Slot i shows _teamLeadUserIssues entry i; slots without an entry, or all slots when the list
     * is null, are hidden. Example: four member slots and two entries show slots 0 and 1 and hide
     * 2 and 3. A non-null userOfUpdate then has its member user issue looked up and its update
     * view opened.
     */
    private void updateAvatarButtonsAnimated(boolean animated, User userOfUpdate) {


        for(int i = 0; i < _teamLeadAvatars.length; i++) {
            final FeedbackAvatarButtonView fabv = _teamLeadAvatars[i];
            if (_teamLeadUserIssues == null) {
                fabv.setVisibility(View.GONE);
            } else {
                UserIssue ui;
                if (i>= _teamLeadUserIssues.size()) {
                    ui = null;
                } else {
                    ui = _teamLeadUserIssues.get(i);
                }
                if (ui == null) {
                    fabv.setVisibility(View.GONE);
                } else {
                    final User user = ApiObjectLookupUtils.getUserWithHashId(ui.user_hashId);

                    initFeedbackAvatarButtonAtIndex(user, i, _teamLeadId != null, true);
                }
            }
        }

        if (userOfUpdate!=null) {
            UserIssue userIssue=teamLeadUserIssueForTeamMember(userOfUpdate);

            showUpdateViewForMemberNew(userIssue);

        }
    }

    /**
     * reset clears badge flags left from an earlier refresh before new ones are set. The checks
     * form one chain: an unacknowledged comment, any type-4 message, an unacknowledged
     * acknowledge-update, then any type-2 message, so at most one flag is set, and none while
     * _forceFeedback is set or shouldBeUpBeforeGoingDown is false.
     */
    private void initFeedbackAvatarButtonAtIndex(User user, int index, boolean isMember, boolean shouldBeUpBeforeGoingDown) {

        _projectTeamLeadsContainer.setVisibility(View.VISIBLE);
        final FeedbackAvatarButtonView fabv = _teamLeadAvatars[index];
        fabv.setVisibility(View.VISIBLE);
        fabv.setOnTouchListener(new TeamMemberClickingOnTeamLeadAvatarListener(index));

        fabv.reset();
        fabv._user = user;

        if (ApiObjectLookupUtils.hasUnacknowledgedComment(_issue, _self, user, messageList)) {
            if (!_forceFeedback && shouldBeUpBeforeGoingDown){
                fabv._newComment = true;
            }
        } else if (ApiObjectLookupUtils.hasMessageOfType(4, _issue, user, null, messageList)) {
            if (!_forceFeedback && shouldBeUpBeforeGoingDown) {
                fabv._hasComment = true;
            }
        }

        else if (ApiObjectLookupUtils.hasUnacknowledgedAcknowledgeUpdate(_issue, _self, user, messageList)) {

            if (!_forceFeedback && shouldBeUpBeforeGoingDown){
                fabv._newAcknowledge=true;
            }
        } else if (ApiObjectLookupUtils.hasMessageOfType(2, _issue, user, null, messageList)) {
            if (!_forceFeedback && shouldBeUpBeforeGoingDown) {
                fabv._hasAcknowledge  = true;
            }

        }

        // The view reads the flags set above only when refresh runs, so refresh must come last.
        fabv.refresh();
    }

    /**
     * Callers run this only after hasUnacknowledgedComment is true, because comments.get(0) throws
     * on an empty list.
     */
    private void loadNewComment(boolean forceUnreadDisplay) {
        List<Message> comments = ApiObjectLookupUtils.getUnacknowledgedComments(_issue, _self, messageList);
        // order comments by the position of their author among the team lead avatars
        Collections.sort(comments, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                UserIssue ui1 = null;
                for (int i = 0; i < _teamLeadUserIssues.size(); i++) {
                    UserIssue ui = _teamLeadUserIssues.get(i);
                    if (ui.user_hashId.equals(lhs.author_hashId)) {
                        ui1 = _teamLeadUserIssues.get(i);
                    }
                }
                UserIssue ui2 = null;
                for (int i = 0; i < _teamLeadUserIssues.size(); i++) {
                    UserIssue ui = _teamLeadUserIssues.get(i);
                    if (ui.user_hashId.equals(rhs.author_hashId)) {
                        ui2 = _teamLeadUserIssues.get(i);
                    }
                }

                int indexOfUi1 = _teamLeadUserIssues.indexOf(ui1);
                int indexOfUi2 = _teamLeadUserIssues.indexOf(ui2);

                return (indexOfUi1 < indexOfUi2) ? -1 : ((indexOfUi1 == indexOfUi2) ? 0 : 1);
            }
        });
        final Message message = comments.get(0);
        User author = ApiObjectLookupUtils.getUserWithHashId(message.author_hashId);

        // Opens the feedback view for the first comment's author in non-special margins, then
        // refreshes the avatars.
        showFeedbackViewForTeamLead(teamLeadUserIssueForTeamLead(author), false);

        updateAvatarButtonsAnimated(false, getUserOfUnreadCount());
        disableNameField();
    }

    /**
     * Without a type-101 description the no-status note shows; with one its text replaces the
     * status under the description header. Either way the update button reads write_update_button.
     */
    private void loadNoUpdate() {
        Message description = ApiObjectLookupUtils.getNewestMessageOfType(101, _issue, null, null, messageList);

        if (description == null) {
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
        }
        else {
            _projectCurrentStatusTextView.setText(R.string.project_description);
            if (isAdded()) {
                _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.bright_gray_half_transparent));
            }
            _projectStatusMessageTextView.setText(description.text);
            _projectStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectNoStatusMessageTextView.setVisibility(View.GONE);
            disableDescriptionField();
        }

        _updateButton.setVisibility(View.VISIBLE);
        _updateButton.setOnClickListener(new UpdateButtonOnClickListener());
        _updateButton.setText(R.string.write_update_button);
        _projectTeamLeadsContainer.setVisibility(View.VISIBLE);
        updateAvatarButtonsAnimated(false, getUserOfUnreadCount());
    }

    /**
     * A pending update request only locks the name field and due-date button.
     */
    private void loadUpdateRequested() {
        disableNameField();
    }

    /**
     * Shows the latest status with an author line built the same way as in showStatus, then sets
     * up the update button and avatars for a member.
     */
    private void loadUpdate() {
        Message update = showUpdate();
        if(update!=null){
            User user = ApiObjectLookupUtils.getUserWithHashId(update.author_hashId);
            final String relativeTimeString = DateUtils.createRelativeTimeStringFromDate(update.createdAt);
            String updatedTimestampText = String.format(getString(R.string.updated_format), relativeTimeString);
            String userName;
            if (user.id == _self.id) {
                userName = "you";
            } else {
                userName = user.firstName + " " + user.lastName;
            }
            _projectStatusLastUpdatedDateTextView.setText(updatedTimestampText + "\nby " + userName);
            _projectStatusLastUpdatedDateTextView.setVisibility(View.VISIBLE);
        }
        _updateButton.setVisibility(View.VISIBLE);
        _projectTeamLeadsContainer.setVisibility(View.VISIBLE);
        _updateButton.setOnClickListener(new UpdateButtonOnClickListener());
        updateAvatarButtonsAnimated(false, getUserOfUnreadCount());
    }

    /**
     * Walks the array made by the last refreshTl or refreshTm, so it must not run before one of
     * them has filled _teamLeadAvatars.
     */
    private void hideTeamLeadAvatars() {
        _projectTeamLeadsContainer.setVisibility(View.GONE);
        for (FeedbackAvatarButtonView fabv : _teamLeadAvatars) {
            fabv.setVisibility(View.GONE);
        }
    }

    /**
     * Only the out-of-sync error code leads anywhere: the global delta is fetched again and the
     * listener told, while a null response or any other code does nothing here.
     */
    private void handleFailureResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            if (baseResponse.errorCode == ErrorCode.UZ_ERROR_CODE_OBJECT_OUT_OF_SYNC.getValue()) { //object out of sync
                ExecuteGlobalDeltaRequestUtil.fetchGlobalDelta(getActivity(), new ExecuteGlobalDeltaRequestUtil.ExecuteGlobalDeltaRequestUtilOnSuccess() {
                    @Override
                    public void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                        if (_listener != null) {
                            _listener.onProjectUpdated();
                        }
                    }
                });
            }
        }
    }

    /**
     * Success calls refresh nowhere here; the card changes only when the listener reacts to
     * onProjectUpdated.
     */
    private void performActionOnIssue(int messageType, final String text, final String successMessage) {
        PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issueId, messageType, text, null, successMessage, true, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
            @Override
            public void onSuccess() {
                if (_listener != null) {
                    _listener.onProjectUpdated();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                handleFailureResponse(baseResponse);
            }
        });
    }

    /**
     * Sends the given type with no text or referenced message. Both outcomes on success play the
     * shrink animation; with the flag false, as for acknowledgeArchive, the archived label is also
     * shown when the animation finishes. Example: acknowledgeUpdate passes 2 and true,
     * acknowledgeArchive passes 8 and false.
     */
    private void acknowledgeAndExecuteAnimation(int messageType, final boolean shouldSetToDefaultStateOnFailure) {
        istextViewVisible=false;
        _tapToAcknowledgeImageView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        PerformActionOnIssueUtil.performActionOnIssue(getActivity(), _userId, _issueId, messageType, null, null, null, false, new PerformActionOnIssueUtil.PerformActionOnIssueUtilCallback() {
            @Override
            public void onSuccess() {
                if (shouldSetToDefaultStateOnFailure) {
                    executeAcknowledgedAnimationAndRefresh();
                } else {

                    istextViewVisible=true;
                    executeAcknowledgedAnimationAndRefresh();
                }
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (shouldSetToDefaultStateOnFailure) {
                    if (isAdded()) {
                        _tapToAcknowledgeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_acknowledge));
                    }
                    else if (isAdded()) {
                        _tapToAcknowledgeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_ack_archive));
                    }
                }
                handleFailureResponse(baseResponse);
            }
        });
    }

    /**
     * Shrinks the tap image to 0.3 of its size while moving it onto the acknowledged container,
     * then lets the listener rebuild the page. Both sets take the duration resource and play
     * together.
     */
    private void executeAcknowledgedAnimationAndRefresh() {
        final float origScale = 1.0f;
        final float endScale = 0.3f;

        List<Animator> shrinkObjectAnimators = new LinkedList<>();

        ObjectAnimator shrinkAnimator = ObjectAnimator.ofFloat(_tapToAcknowledgeImageView, "scaleX", origScale, endScale);
        shrinkAnimator.setInterpolator(new AccelerateInterpolator());
        shrinkObjectAnimators.add(shrinkAnimator);

        shrinkAnimator = ObjectAnimator.ofFloat(_tapToAcknowledgeImageView, "scaleY", origScale, endScale);
        shrinkAnimator.setInterpolator(new AccelerateInterpolator());
        shrinkObjectAnimators.add(shrinkAnimator);

        AnimatorSet shrinkAnimationSet = new AnimatorSet();
        if (isAdded()) {
            shrinkAnimationSet.setDuration(getResources().getInteger(R.integer.shrink_and_move_ack_button_animation_duration));
        }
        shrinkAnimationSet.playTogether(shrinkObjectAnimators);

        // Views scale around their centre by default, so at 0.3 scale the visible left edge moves
        // in by (1 - 0.3) / 2 = 0.35 of the width. Example: container x 300, image x 100, width 80
        // gives 300 - 100 - 28 = 172 px, placing the shrunk image's left edge on the container's.
        float translateX = _acknowledgedContainer.getX() - _tapToAcknowledgeImageView.getX() - _tapToAcknowledgeImageView.getWidth() * 0.35f;
        // The same 0.35 factor lifts the shrunk image's top edge back to where the full image's
        // top was; a height of 80 gives -28 px.
        float translateY =  _tapToAcknowledgeImageView.getHeight() * -0.35f;

        List<Animator> translateObjectAnimators = new LinkedList<>();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(_tapToAcknowledgeImageView, "translationX", 0.0f, translateX);
        translateAnimator.setInterpolator(new AccelerateInterpolator());
        translateObjectAnimators.add(translateAnimator);

        translateAnimator = ObjectAnimator.ofFloat(_tapToAcknowledgeImageView, "translationY", 0.0f, translateY);
        translateAnimator.setInterpolator(new AccelerateInterpolator());
        translateObjectAnimators.add(translateAnimator);

        AnimatorSet translateAnimationSet = new AnimatorSet();
        if (isAdded()) {
            translateAnimationSet.setDuration(getResources().getInteger(R.integer.shrink_and_move_ack_button_animation_duration));
        }
        translateAnimationSet.playTogether(translateObjectAnimators);

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(shrinkAnimationSet, translateAnimationSet);
        resultSet.start();

        resultSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Nothing happens once the page is detached or has no listener. After notifying
                // the listener, the add-member icon and feedback container appear only when the
                // tap image's drawable shares ic_acknowledge's constant state.
                if (isAdded() && _listener != null) {

                    _listener.onProjectUpdated();
                    if(istextViewVisible){
                        istextViewVisible=false;

                        _archivedTextView.setVisibility(View.VISIBLE);


                    }
                    Drawable myDrawable=_tapToAcknowledgeImageView.getDrawable();
                        if(myDrawable.getConstantState().equals(getResources().getDrawable(R.drawable.ic_acknowledge).getConstantState())){
                            _addTeamMemberImageView.setVisibility(View.VISIBLE);
                            _addFeedbackContainer.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation still notifies the listener and shows the archived label,
                // but skips the drawable check.
                if (isAdded() && _listener != null) {
                    if(istextViewVisible){
                        istextViewVisible=false;
                        _archivedTextView.setVisibility(View.VISIBLE);
                    }
                    _listener.onProjectUpdated();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Each avatar gets its own listener holding its slot index. A press toggles the feedback view
     * for that slot's team lead: it closes when that slot is already shown, otherwise it opens.
     * Presses are ignored while _forceFeedback is set, and only ACTION_DOWN is consumed.
     */
    private final class TeamMemberClickingOnTeamLeadAvatarListener implements View.OnTouchListener {
        private final int _index;

        public TeamMemberClickingOnTeamLeadAvatarListener(int index) {
            _index = index;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            if (!_forceFeedback && event.getAction() == MotionEvent.ACTION_DOWN) {
                UserIssue ui = _teamLeadUserIssues.get(_index);
                if (_memberFeedbackView.getCurrentlyDisplayedForTeamLeadAtIndex() == _index) {
                    // Hiding feedback view
                    _memberFeedbackView.setVisibility(View.GONE);
                    _memberFeedbackView.onClosed();
                } else {
                    showFeedbackViewForTeamLead(ui, false);
                }
                result = true;
            }
            return result;
        }
    }

    /**
     * With unread comments a dialog offers to go on to the editor or to read the next comment
     * first; without them the editor opens directly.
     */
    private void updateAfterHistoryPrompt() {

        if (ApiObjectLookupUtils.hasUnacknowledgedComment(_issue, _self, messageList)) {
            ShowAlertDialog.showAlertDialog(
                    getActivity(),
                    R.string.dialog_title_others_left_feedback,
                    R.string.dialog_message_others_left_feedback,
                    R.string.dialog_positive_button_others_left_feedback,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateAfterCommentsUnreadPrompt();
                        }
                    },
                    R.string.dialog_negative_button_others_left_feedback,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadNewComment(false);
                        }
                    }
            );
        }
        else {
            updateAfterCommentsUnreadPrompt();
        }
    }


    /**
     * Colours the header unread_text, loads the newest type-1 text into the edit text through
     * showUpdate, and opens it with the keyboard; the edit icon stays hidden since editing starts
     * at once.
     */
    private void updateAfterCommentsUnreadPrompt() {
        if (isAdded()) {
            _projectCurrentStatusTextView.setTextColor(getResources().getColor(R.color.unread_text));
        }
        _projectCurrentStatusTextView.setText(R.string.current_status);

        showUpdate();
        enableDescriptionField();
        _editDescription.setVisibility(View.INVISIBLE);
        _projectNoStatusMessageTextView.setVisibility(View.GONE);
        _projectStatusMessageTextView.setVisibility(View.GONE);
        _projectStatusMessageEditText.setVisibility(View.VISIBLE);
        ViewUtils.showKeyboardForEditText(getActivity(), _projectStatusMessageEditText);
    }

    /**
     * New instances are installed at each setup point, so replacing the update button's listener
     * elsewhere lasts only until the next refresh.
     */
    private final class UpdateButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            _acknowledgedContainer.setVisibility(View.GONE);
            updateAfterHistoryPrompt();
        }
    }

    /**
     * Forwards the request-update util's action to the fragment's performActionOnIssue with null
     * text.
     */
    private final class  MyRequestUpdateUtilCallback implements RequestUpdateUtil.RequestUpdateUtilCallback {
        @Override
        public void performActionOnIssue(int actionType, String successMessage) {
            ProjectFragment.this.performActionOnIssue(actionType, null, successMessage);
        }
    }

    /**
     * Counter for a 30-character name. Example: 33 characters leave -3, shown in valencia; 28
     * leave 2, in button_gray.
     */
    private final class ProjectNameTextWatcher extends DefaultTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            int titleLength = _projectName.getText().toString().length();
            int titleLengthRemaining = 30 - titleLength;
            _projectNameCounterTextView.setText(String.valueOf(titleLengthRemaining));
            _projectNameCounterTextView.setVisibility(View.VISIBLE);
            if (isAdded()) {
                _projectNameCounterTextView.setTextColor(getResources().getColor((titleLengthRemaining < 0) ? R.color.valencia : R.color.button_gray));
            }
        }
    }

    /**
     * Counts with CountUtil against 250 and marks every character from index 250 to the end with a
     * valencia background when the limit is passed.
     */
    private final class  ProjectDescriptionTextWatcher extends DefaultTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            final int descLength = CountUtil.getCharCountForDescriptionField(_projectStatusMessageEditText);
            final int descLengthRemaining = 250 - descLength;
            _projectStatusMessageCounterTextView.setText(String.valueOf(descLengthRemaining));
            _projectStatusMessageCounterTextView.setVisibility(View.VISIBLE);
            if (isAdded()) {
                _projectStatusMessageCounterTextView.setTextColor(getResources().getColor((descLengthRemaining < 0) ? R.color.valencia : R.color.button_gray));
            }

            // setText below moves the cursor, so its end position is saved first; -1, meaning no
            // selection, falls back to the end of the text.
            int selectionEnd = _projectStatusMessageEditText.getSelectionEnd();
            if (selectionEnd == -1) {
                selectionEnd = _projectStatusMessageEditText.getText().toString().length();
            }

            // highlight everything past the 250 character limit
            if (descLengthRemaining < 0) {
                Spannable wordtoSpan = new SpannableString(_projectStatusMessageEditText.getText().toString());
                if (isAdded()) {
                    wordtoSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.valencia)), 250, _projectStatusMessageEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // setText fires afterTextChanged again, so the watcher is removed around it to
                // stop this method re-entering itself.
                _projectStatusMessageEditText.removeTextChangedListener(this);
                _projectStatusMessageEditText.setText(wordtoSpan);
                _projectStatusMessageEditText.addTextChangedListener(this);
                _projectStatusMessageEditText.setSelection(selectionEnd);
            }

            // Re-runs onCreateOptionsMenu, which enables or disables save from the new count.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The newest type-1 message fills both the text view and the edit text; without one both are
     * emptied and the no-status note shows. The message is returned so callers can add the author
     * line.
     */
    private Message showUpdate() {
        Message update = ApiObjectLookupUtils.getNewestMessageOfType(1, _issue, null, null, messageList);

        if (update == null) {
            _projectStatusMessageTextView.setText("");
            _projectStatusMessageEditText.setText("");
            _projectStatusMessageTextView.setVisibility(View.GONE);
            _projectStatusMessageEditText.setVisibility(View.GONE);
            _projectNoStatusMessageTextView.setVisibility(View.VISIBLE);
        }
        else {
            _projectStatusMessageTextView.setText(update.text);
            _projectStatusMessageEditText.setText(update.text);
            _projectStatusMessageTextView.setVisibility(View.VISIBLE);
            _projectNoStatusMessageTextView.setVisibility(View.GONE);
        }
        return update;
    }

    /**
     * A rename wins: a changed, non-empty name gives type 10. Otherwise, on the team-lead path a
     * changed, non-empty description of at most 250 characters gives type 101, compared against
     * the newest type-101 text or an empty one. On the member path any non-empty text of at most
     * 250 gives type 1, even when unchanged. Example: unchanged name, member path, text "Done"
     * gives type 1.
     */
    private UpdateMessagePack isScreenDirty() {
        UpdateMessagePack result = new UpdateMessagePack();
        result.oldValue = _issue.name;
        result.newValue = ViewUtils.getTrimmedString(_projectName);
        result.successMessage = getString(R.string.success_project_renamed);
        if (!result.oldValue.equals(result.newValue) && !StringUtils.isStringEmpty(result.newValue)) {
            result.messageType = 10;
        }
        else {
            result.messageType = -1;
        }
        if (result.messageType == -1) { // Can't save both name and description at the same time
            if (_teamLeadId == null) {
                Message description = ApiObjectLookupUtils.getNewestMessageOfType(101, _issue, null, null, messageList);
                if (description == null) {
                    result.oldValue = ("");
                }
                else {
                    result.oldValue = description.text;
                }
                result.newValue = ViewUtils.getTrimmedString(_projectStatusMessageEditText);
                result.successMessage = (isInvitation) ? null : getString(R.string.success_description_updated);
                if (!result.oldValue.equals(result.newValue) && result.newValue.length() <= 250 && !StringUtils.isStringEmpty(result.newValue)) {
                    result.messageType = 101;
                }
                else {
                    result.messageType = -1;
                }
            }
            else {
                result.newValue = ViewUtils.getTrimmedString(_projectStatusMessageEditText);
                result.successMessage = (_isOwnProject) ? null : getString(R.string.success_update_submitted);
                if (result.newValue.length() <= 250 && !StringUtils.isStringEmpty(result.newValue)) {
                    result.messageType = 1;
                }
                else {
                    result.messageType = -1;
                }
            }
        }

        return result;
    }

    /**
     * messageType -1 means nothing to save; oldValue is kept only for the comparison in
     * isScreenDirty.
     */
    private final class UpdateMessagePack {
        int messageType = -1;
        String oldValue;
        String newValue;
        String successMessage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume because refresh paths can show these controls again for an own
        // project.
        if (_isOwnProject) {
            _addFeedbackContainer.setVisibility(View.GONE);
            _requestUpdateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 while detached. Multiplies dp by the display density and truncates: 20 dp at
     * density 2.0 gives 40 px, and 10 dp at 1.5 gives 15 px.
     */
    private int convertDpToPixels(float dp) {
        float result = 0;
        if (isAdded()) {
            result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }
        return (int) result;
    }
}
