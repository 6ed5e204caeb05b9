/*
 * Lets the user pick people to add to an issue's team from a server-supplied list of potential
 * participants, and hands the choice back to the launching screen. onCreate reads the current and
 * newly added member IDs, team, issue and team lead IDs from the intent extras, then getMembers
 * fetches candidates asynchronously. On success it fills participantsList and selectedMembers,
 * marks existing members, and only then attaches the footer and adapter. Row clicks toggle
 * selection and enable the add button once more people are picked than were preselected.
 * AddToProjectOnClick either returns the selection at once or first posts the new users to the
 * issue through AddTeamMembers.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.PotentialParticipantResponseBody;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssueData;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;
import com.talnoren.updatezenandroid.http.request.AddTeamMemberToIssueRequest;
import com.talnoren.updatezenandroid.http.request.GetPotentialParticipantRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddMemberToProjectActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(AddMemberToProjectActivity.class);
    private ListView _membersListView;
    private View _footerView;
    /**
     * Rows backing ParticipantsAdapter. The footer is appended after these rows, so a list view
     * position equals an index here.
     */
    private List<UserIssueData> participantsList = new ArrayList<>();
    /**
     * Users already on the team. Replaced by the extras when a bundle is present, and compared by
     * user ID when rows are marked and when AddTeamMembers picks who to send.
     */
    private List<Integer> teamMembersIDList = new ArrayList<>();
    /**
     * Subset of the team member IDs that still show as a toggleable selection rather than as fixed
     * old members.
     */
    private List<Integer> newTeamMembersIDList = new ArrayList<>();
    /**
     * Everything currently ticked, including old members and, in team lead mode, role-type-1 users
     * who are never listed. sendResult returns this whole list.
     */
    private ArrayList<UserIssueData> selectedMembers = new ArrayList<>();
    private ParticipantsAdapter participantsAdapter;
    private String teamId;
    private String teamLeadId;
    private String issueId;
    private TextView footer_action_link_textview;
    /**
     * Size of selectedMembers right after loading. The add button is enabled only while the
     * selection is larger: with 3 preselected, ticking one new user gives 4 > 3 and enables it,
     * and unticking gives 3 and disables it again.
     */
    private int _oldMemberCount = 0;
    private static final String EXTRA_NEW_TEAM_MEMBER_IDS = "EXTRA_NEW_TEAM_MEMBER_IDS";
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";
    private static final String EXTRA_TEAM_LEAD_ID = "EXTRA_TEAM_LEAD_ID";
    private static final String EXTRA_TEAM_ID = "EXTRA_TEAM_ID";
    private static final String EXTRA_TEAM_MEMBER_IDS = "EXTRA_TEAM_MEMBER_IDS";
    private Button add_team_button;
    /**
     * Possessive name text shown in the footer, built in getMembers, for example "A's or B's" for
     * two team leads, or "your" when no team lead ID was passed.
     */
    private String _tlNameText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_member_to_project);
        _membersListView = (ListView) findViewById(R.id.membersListview);
        add_team_button = (Button) findViewById(R.id.add_team_button);

        // Before Lollipop the list gets an explicit selector drawable; later versions keep the
        // default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            _membersListView.setSelector(R.drawable.list_selector_bg);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamMembersIDList = bundle.getIntegerArrayList(EXTRA_TEAM_MEMBER_IDS);
            // The new-member extra is optional, so when it is absent the empty list from the field
            // initializer stays in place.
            if (bundle.containsKey(EXTRA_NEW_TEAM_MEMBER_IDS)) {
                newTeamMembersIDList = bundle.getIntegerArrayList(EXTRA_NEW_TEAM_MEMBER_IDS);
            }
            teamId = bundle.getString(EXTRA_TEAM_ID);
            issueId = bundle.getString(EXTRA_ISSUE_ID);
            teamLeadId = bundle.getString(EXTRA_TEAM_LEAD_ID);
        }
        // Inflated with no parent because it is attached to the list only after the members load
        // in getMembers.
        _footerView = getLayoutInflater().inflate(R.layout.listview_footer_textual_link_action, null);
        footer_action_link_textview = (TextView) _footerView.findViewById(R.id.footer_action_link_textview);
        footer_action_link_textview.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);

        // The load is asynchronous; the list has no adapter until onSuccess runs, so there are no
        // rows to click before then.
        getMembers();

        _membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UserIssueData item = (UserIssueData) parent.getItemAtPosition
                        (position);

                // The footer row carries no data
                if (item == null) {
                    return;
                }

                // Old members keep their fixed check mark and cannot be toggled off, but the
                // button state below is still recomputed.
                if (!item.isOldMember()) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        // The contains check makes removal a no-op when the item was marked
                        // selected without being in selectedMembers.
                        if (selectedMembers.contains(item)) {
                            selectedMembers.remove(item);
                        }
                    } else {
                        item.setSelected(true);
                        selectedMembers.add(item);
                    }

                    // Stores the same object back at its index; this relies on rows preceding the
                    // footer so position is a valid participantsList index.
                    participantsList.set(position, item);

                    if (participantsAdapter != null) {
                        participantsAdapter.notifyDataSetChanged();
                    }
                }
                add_team_button.setEnabled(selectedMembers.size() > _oldMemberCount);
            }
        });
    }

    @Override
    protected void executeEnterAnimation() {
        overridePendingTransition(R.animator.activity_slide_up_enter, R.animator.activity_slide_up_exit);
    }

    @Override
    protected void executeExitAnimation() {
        overridePendingTransition(0, R.animator.activity_slide_down_exit);
    }

    /**
     * Only an issue ID that is empty or whitespace skips the server call and returns the selection
     * directly; a null ID or a real one goes through AddTeamMembers.
     */
    public void AddToProjectOnClick(View v) {

        if (issueId != null && issueId.trim().length() == 0) {
            sendResult();
        } else {
            AddTeamMembers();
        }
    }

    /**
     * Reads participantsList live, so notifyDataSetChanged after changing the list or an item's
     * flags is enough to redraw.
     */
    private class ParticipantsAdapter extends BaseAdapter {
        private ParticipantsAdapter() {
        }

        public int getCount() {
            return participantsList.size();
        }

        public UserIssueData getItem(int position) {
            return participantsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentView) {

            // View holder pattern: a new row view caches its child views in its tag, and a
            // recycled one reuses them instead of searching again.
            ViewHolder _holder = null;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) AddMemberToProjectActivity.this
                        .getSystemService
                                (Context
                                        .LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.listview_item_add_project_member, parentView, false);
                _holder = new ViewHolder();
                _holder._teamMemberImageView = (ImageView) view
                        .findViewById(R.id.team_member_icon_imageview);
                _holder._teamMemberNameTextView = (TextView) view
                        .findViewById(R.id.team_member_name_textview);
                _holder._selectImg = (ImageView) view.findViewById(R.id.select_img);
                view.setTag(_holder);
            } else
                _holder = (ViewHolder) view.getTag();

            // SELECT IMAGE
            _holder._selectImg.setVisibility((getItem(position).isSelected() || getItem(position)
                    .isOldMember()) ? View.VISIBLE : View.GONE);
            // Old members show ic_check and newly picked users ic_check_select; rows that are
            // neither hide the image, as set above.
            _holder._selectImg
                    .setImageResource(getItem(position).isOldMember() ? R.drawable.ic_check : R
                            .drawable.ic_check_select);

            // AVATAR IMAGE
            final User user = getItem(position).getUser();
            // A cached avatar is set synchronously; otherwise a loader task is started for this
            // row's image view.
            if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(user)) {
                UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(
                        user,
                        _holder._teamMemberImageView);
            } else {
                // When the avatar arrives, the whole list is redrawn so the new bitmap is shown.
                new UserAvatarImageLoaderAsyncTask(user, _holder._teamMemberImageView) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // The avatar has been loaded, so refresh the list to show it.
                        notifyDataSetChanged();
                    }
                }.execute();
            }

            _holder._teamMemberNameTextView.setText(user.firstName + " " + user.lastName);
            return view;
        }

        private class ViewHolder {
            ImageView _teamMemberImageView;
            TextView _teamMemberNameTextView;
            ImageView _selectImg;
        }
    }

    /**
     * Reuses the launching intent to carry the result, putting the full selectedMembers list under
     * "Team_Members" and finishing with RESULT_OK.
     */
    private void sendResult() {
        Intent i = getIntent();
        Bundle b = new Bundle();
        b.putSerializable("Team_Members", selectedMembers);
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Sends only the selected users whose IDs are not already team members, each as string user
     * ID, team ID and role type, and returns the result only after the server accepts.
     */
    private void AddTeamMembers() {
        final ArrayList<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypesList = new
                ArrayList<UsersWithTeamsAndRoleTypes>();

        for (UserIssueData userIssueData : selectedMembers) {
            if (!teamMembersIDList.contains(userIssueData.getUser().id)) {
                UsersWithTeamsAndRoleTypes usersWithTeamsAndRoleTypes = new UsersWithTeamsAndRoleTypes
                        (userIssueData.getUser().id + "", userIssueData.getTeamId() + "",
                         userIssueData.getRoleType() + "");
                usersWithTeamsAndRoleTypesList.add(usersWithTeamsAndRoleTypes);
            }
        }

        // Read before the call so the failure dialog can tell whether the current user leads the
        // issue.
        final User self = TalnoRenSession.getInstance().getGlobalDelta().self;
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
                new BaseApiMethodAsyncTaskController<BaseResponse>(AddMemberToProjectActivity
                        .this) {
                    @Override
                    protected void onSuccess(BaseResponse responseObject) {
                        LOGGER.info(responseObject.description);
                        // The result still contains old members, not just the users that were
                        // sent.
                        sendResult();
                    }

                    @Override
                    protected void onFailure(BaseResponse responseObject) {
                        LOGGER.info(responseObject.description);
                        // On failure the activity stays open with the selection intact, so the
                        // user can press the button again.
                        DialogUtils.showCircleFailureDialogWithMessage(AddMemberToProjectActivity
                                                                               .this,
                                                                       responseObject
                                                                               .errorCode,
                                                                       FriendlyErrorMessageUtils
                                                                               .getErrorMessageForBaseResponse
                                                                                       (AddMemberToProjectActivity.this, responseObject),
                                                                       ApiObjectLookupUtils.isTeamLead
                                                                               (ApiObjectLookupUtils.getIssueWithHashId(issueId), self));
                    }
                },
                new AddTeamMemberToIssueRequest(issueId, usersWithTeamsAndRoleTypesList));
        apiCallAsyncTask.execute();
    }

    /**
     * Requests potential participants for the current user alone: their ID, the first team from
     * getTeamsForSelf with a flag set when no team lead ID was given, and role type "2" when a
     * team lead ID exists or "1" otherwise.
     */
    private void getMembers() {
        final ArrayList<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypesList = new
                ArrayList<UsersWithTeamsAndRoleTypes>();
        UsersWithTeamsAndRoleTypes usersWithTeamsAndRoleTypes = new UsersWithTeamsAndRoleTypes
                (String.valueOf(TalnoRenSession
                        .getInstance().getGlobalDelta().self.id), ApiObjectLookupUtils
                        .getTeamsForSelf(teamLeadId == null).get(0).id + "", String.valueOf
                        (teamLeadId != null ? 2 : 1));

        usersWithTeamsAndRoleTypesList.add(usersWithTeamsAndRoleTypes);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
                new BaseApiMethodAsyncTaskController<PotentialParticipantResponseBody>
                        (AddMemberToProjectActivity.this) {
                    @Override
                    protected void onSuccess(PotentialParticipantResponseBody
                                                     responseObject) {

                        // Duplicate guard used only in the team lead branch; it is reset per
                        // candidate by the search loop below.
                        boolean isAddMember = true;

                        for (UserIssueData userIssueData : responseObject.getResponseBody()
                                .getUserIssueData()) {

                            // Without a team lead, role-type-1 entries are dropped. Every other
                            // entry is listed, and one matching a team member ID is marked
                            // selected if it is new or old otherwise, then added to
                            // selectedMembers.
                            if (teamLeadId == null) {
                                if (userIssueData.getRoleType() != 1) {
                                    for (int id : teamMembersIDList) {
                                        if (id == userIssueData.getUser().id) {
                                            if (newTeamMembersIDList.contains(userIssueData.getUser()
                                                                                      .id)) {
                                                userIssueData.setSelected(true);
                                            } else {
                                                userIssueData.setOldMember(true);
                                            }
                                            selectedMembers.add(userIssueData);
                                        }
                                    }
                                    participantsList.add(userIssueData);
                                }
                            } else {
                                // With a team lead, candidates are marked the same way, but a user
                                // ID already in participantsList is skipped so the first
                                // occurrence wins.
                                if (userIssueData.getRoleType() != 1) {
                                    for (int id : teamMembersIDList) {
                                        if (id == userIssueData.getUser().id) {
                                            if (newTeamMembersIDList.contains(userIssueData.getUser
                                                                                      ().id)) {
                                                userIssueData.setSelected(true);
                                            } else {

                                                userIssueData.setOldMember(true);
                                            }
                                        }
                                    }

                                    // The flag ends false only when a listed row has the same user
                                    // ID; each non-matching row sets it back to true, and an empty
                                    // list leaves it at its previous value.
                                    for (UserIssueData listedParticipant : participantsList) {
                                        if (listedParticipant.getUser().id == userIssueData.getUser()
                                                .id) {
                                            isAddMember = false;
                                            break;
                                        }
                                        isAddMember = true;
                                    }
                                    if (isAddMember) {
                                        // Only marked candidates join selectedMembers here, so
                                        // they count toward _oldMemberCount.
                                        if (userIssueData.isOldMember() || userIssueData.isSelected()) {
                                            selectedMembers.add(userIssueData);
                                        }
                                        participantsList.add(userIssueData);
                                    }
                                } else {

                                    // Role-type-1 users in team lead mode are counted as selected
                                    // but never shown as rows.
                                    selectedMembers.add(userIssueData);

                                    if (userIssueData.getUser().id != TalnoRenSession.getInstance()
                                            .getGlobalDelta().self.id) {

                                        // Names other than the current user's are joined with " or
                                        // ": the first gives "A's", a second gives "A's or B's".
                                        _tlNameText = StringUtils.isStringEmpty(_tlNameText) ? userIssueData
                                                .getUser().firstName + "'s" : _tlNameText
                                                + " or " + userIssueData
                                                .getUser().firstName + "'s";
                                    }
                                }
                            }
                        }
                        // Overrides any collected names, since that branch never gathers them.
                        if (teamLeadId == null) {
                            _tlNameText = "your";
                        }

                        participantsAdapter = new ParticipantsAdapter();

                        // Fills the footer string resource with the possessive text, for example
                        // "your" or "A's".
                        footer_action_link_textview.setText(String.format(getResources().getString(R
                                                                                                  .string
                                                                                                  .add_member_footer_text), _tlNameText));

                        // The footer is added before setAdapter because older Android versions
                        // reject addFooterView once an adapter is set.
                        _membersListView.addFooterView(_footerView);
                        _membersListView.setAdapter(participantsAdapter);

                        // Taken after all marking so only picks made after loading can enable the
                        // add button.
                        _oldMemberCount = selectedMembers.size();
                    }

                    @Override
                    protected void onFailure(BaseResponse responseObject) {
                        // The list and footer are never attached, so the screen stays empty
                        // under the failure message.
                        LOGGER.info(responseObject.description);
                        DialogUtils.showCircleFailureDialogWithMessage(AddMemberToProjectActivity.this, responseObject.errorCode,
                                FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(AddMemberToProjectActivity.this, responseObject));
                    }
                },
                new GetPotentialParticipantRequest(usersWithTeamsAndRoleTypesList));
        apiCallAsyncTask.execute();
    }
}
