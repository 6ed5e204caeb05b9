/*
 * Lists a team's former members and lets the user restore one through a swipe menu, a long press
 * or a context menu. When the user's own personal project was removed, the current user is also
 * appended to the list. onCreate reads the lead team, the session's self and EXTRA_TEAM_ID, then
 * update() rebuilds the list from ApiObjectLookupUtils and wires the list listeners.
 * Pull-to-refresh and any return from a child screen fetch a fresh global delta and call update()
 * again. A restore confirms first, then calls RestoreMember or RestoreMyOwnProject depending on
 * whether the selected row is the current user.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.controller.FormerUsersArrayAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.RestoreMemberRequest;
import com.talnoren.updatezenandroid.http.request.ShowPersonalProjectRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.view.SwipeMenu;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuCreator;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuItem;
import com.talnoren.updatezenandroid.ui.view.SwipeMenuListView;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.ListViewUtils;
import com.talnoren.updatezenandroid.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class FormerTeamMembersActivity extends BaseTalnoRenActivity {
	
    private static final Logger LOGGER = new Logger(FormerTeamMembersActivity.class);
    /**
     * Public static flag, set false on every resume and true in onDestroy; nothing in this class
     * reads it.
     */
    public static boolean isFinished;

    /**
     * Set after any successful restore; onBackPressed sets RESULT_OK only when it is true.
     */
    private boolean isChanged = false;
    /**
     * When true, update() appends _self so the own personal project appears as a restorable row;
     * cleared once that restore succeeds.
     */
    private boolean isShowMyOwnProject;
    private FormerUsersArrayAdapter formerUsersArrayAdapter;
    private List<User> formerUsersList;
    /**
     * Row position of the entry being acted on. The long-click and swipe-menu listeners write it,
     * and the dialog and restore callbacks read it later, so it must still name the same row when
     * they run.
     */
    private int _selectedProjectIndex;
    private Self _self;
    private int teamId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_former_team_members);
		
		findSwipeContainer().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh();
            }
        });
		
		// The lead team id only decides whether the own project is shown; restore requests use
		// teamId from the intent, which defaults to 0 when the extra is absent.
		final int leadTeamId = ApiObjectLookupUtils.getUserTeamForSelfAsTeamLead().team_id;
		isShowMyOwnProject = ApiObjectLookupUtils.isPersonalRemoved(leadTeamId);
		_self = TalnoRenSession.getInstance().getGlobalDelta().self;
        teamId = getIntent().getIntExtra("EXTRA_TEAM_ID", 0);
		// Must run after _self is set, because update() compares row ids with _self.id and may
		// append _self.
		update();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning child activity triggers a refresh, whatever its request or result code.
        refresh();
    }

    private void refresh()
    {
        final BaseApiMethodAsyncTaskController<GlobalDeltaResponse> controller = new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(this, true, false, false)
        {
            @Override
            protected void onSuccess(final GlobalDeltaResponse response)
            {
                // The spinner is stopped on both success and failure, otherwise the pull indicator
                // would keep turning.
                findSwipeContainer().setRefreshing(false);
                final GlobalDelta newGlobalDelta = response.responseBody;
                // The list is rebuilt by update() from ApiObjectLookupUtils rather than from
                // newGlobalDelta; a null body leaves the list unchanged.
                if (newGlobalDelta != null)
                {
                    update();
                }
            }

            @Override
            protected void onFailure(final BaseResponse response)
            {
                LOGGER.warn("onFailure");
                findSwipeContainer().setRefreshing(false);
            }
        };

        final GlobalDeltaRequest request = new GlobalDeltaRequest();
        final ApiCallAsyncTask<GlobalDeltaResponse, GlobalDeltaRequest> asyncTask = new ApiCallAsyncTask<>(controller, request);
        asyncTask.execute();
    }
	
	@Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // onContextItemSelected matches this exact title, so the two literals must stay equal.
        menu.add(0, v.getId(), 0, "restore");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem aItem)
    {
        if (aItem.getTitle().equals("restore"))
        {
            ShowRestoreAlert();
        }
        // Returns true for every item, so the selection counts as handled even when it is not the
        // restore entry.
        return true;
    }
	
	private void update()
	{
		formerUsersList = new ArrayList<>();
		formerUsersList = ApiObjectLookupUtils.getFORMER_USERS();
		if (isShowMyOwnProject)
        {
            formerUsersList.add(_self);
        }

        formerUsersArrayAdapter = new FormerUsersArrayAdapter(this, formerUsersList, _self.id);
		findUsersListView().setAdapter(formerUsersArrayAdapter);
		// Before API 21 the selector drawable is set explicitly.
		if (Build.VERSION.SDK_INT < 21)
        {
            findUsersListView().setSelector(R.drawable.list_selector_bg);
        }

        findUsersListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                User user = (User)parent.getItemAtPosition(position);
                // Tapping the user's own row does nothing. Other rows open ProjectsListActivity
                // for that user's hash id with request code 340, and the return path reaches
                // onActivityResult, which refreshes the list.
                if (user.id != _self.id)
                {
                    String issueId = null;
                    final Intent intent = new Intent(FormerTeamMembersActivity.this, ProjectsListActivity.class);
                    intent.putExtra("EXTRA_USER_ID", formerUsersArrayAdapter.getItem(position).hashId);
                    intent.putExtra("EXTRA_INVITATION_ID", -1);
                    intent.putExtra("EXTRA_ISSUE_ID", issueId);
                    intent.putExtra("EXTRA_IS_ARCHIVED_VIEW", false);
                    intent.putExtra("EXTRA_IS_OWN_PROJECT",false);
                    startActivityForResult(intent, 340);
                }
            }
        });

        findUsersListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press only opens the swipe menu for that row; the restore itself waits
                // for a tap on the menu item.
                _selectedProjectIndex = position;
                findUsersListView().smoothOpenMenu(_selectedProjectIndex);
                return true;
            }
        });

        final SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem openItem = new SwipeMenuItem(FormerTeamMembersActivity.this);
                openItem.setBackground(new ColorDrawable(Color.rgb(0x7A, 0xBF, 0x9E)));
                // 90 dp converted to pixels for the current screen density.
                openItem.setWidth(ListViewUtils.dp2px(FormerTeamMembersActivity.this, 90));
                openItem.setTitle("restore");
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(18);
                menu.addMenuItem(openItem);
            }
        };

        findUsersListView().setMenuCreator(creator);
        findUsersListView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                final SwipeMenuItem item = menu.getMenuItem(index);
                _selectedProjectIndex = position;
                // Matched by title, the same literal set on the item in create().
                if (item.getTitle().equals("restore"))
                {
                    ShowRestoreAlert();
                }
                return false;
            }
        });

	}

    private SwipeRefreshLayout findSwipeContainer()
    {
        return ((SwipeRefreshLayout)findViewById(R.id.swipe_container));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isFinished = false;
    }

    private SwipeMenuListView findUsersListView()
    {
        return ((SwipeMenuListView)findViewById(R.id.former_team_members_listview));
    }

    @Override
    protected void onDestroy()
    {
        isFinished = true;
        super.onDestroy();
    }

    private void ShowRestoreAlert()
    {
        // The message depends on the adapter's view type at the selected row: type 0 uses the
        // restore-project text, and any other type uses the restore-member text. The negative
        // button has no listener and only closes the dialog.
        ShowAlertDialog.showAlertDialog(this,
                R.string.empty_title,
                formerUsersArrayAdapter.getItemViewType(_selectedProjectIndex) == 0 ? R.string.dialog_message_restore_project: R.string.dialog_message_restore_member,
                R.string.dialog_cancel_invitation_positive_button,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // The row's id, not its view type, picks the request: the user's own row
                        // restores the personal project, and any other row restores a team
                        // membership.
                        if (formerUsersList.get(_selectedProjectIndex).id != _self.id)
                        {
                            RestoreMember();
                        }
                        else
                        {
                            RestoreMyOwnProject();
                        }
                        }
                },
                R.string.dialog_cancel_invitation_negative_button,
                null);
    }

    private void RestoreMember()
    {
        // The user-team record to restore is looked up from teamId and the selected user's id,
        // then sent as a string.
        int userTeamId = ApiObjectLookupUtils.getUserTeamIdToRestore(teamId, formerUsersList.get(_selectedProjectIndex).id);
        final String userTeamIdString = String.valueOf(userTeamId);
        final BaseApiMethodAsyncTaskController<BaseResponse> apiMethodAsyncTaskController = new BaseApiMethodAsyncTaskController<BaseResponse>(this, true, true, true)
        {
            @Override
            protected void onSuccess(final BaseResponse response)
            {
                // The selected user is moved from the shared former list to the active list,
                // skipping the add if already present. All of this reads the row by
                // _selectedProjectIndex, so the removal from formerUsersList must stay after these
                // reads.
                ApiObjectLookupUtils.refreshUsers();
                ApiObjectLookupUtils.getFORMER_USERS().remove(formerUsersList.get(_selectedProjectIndex));
                if (!ApiObjectLookupUtils.getACTIVE_USERS().contains(formerUsersList.get(_selectedProjectIndex)))
                {
                    ApiObjectLookupUtils.getACTIVE_USERS().add(formerUsersList.get(_selectedProjectIndex));
                }
                formerUsersList.remove(_selectedProjectIndex);
                formerUsersArrayAdapter.notifyDataSetChanged();
                isChanged = true;
            }

            @Override
            protected void onFailure(final BaseResponse response)
            {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(FormerTeamMembersActivity.this, response.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), response), true);
            }
        };

        final RestoreMemberRequest request = new RestoreMemberRequest(userTeamIdString);
        final ApiCallAsyncTask<BaseResponse, RestoreMemberRequest> restoreMemberAsyncTask = new ApiCallAsyncTask<>(apiMethodAsyncTaskController, request);
        restoreMemberAsyncTask.execute();
    }

    private void RestoreMyOwnProject()
    {
        final BaseApiMethodAsyncTaskController<BaseResponse> apiMethodAsyncTaskController = new BaseApiMethodAsyncTaskController<BaseResponse>(this, true, true, true)
        {
            @Override
            protected void onSuccess(final BaseResponse response)
            {
                // Removing the row and clearing both the stored personal-removed flag for teamId
                // and isShowMyOwnProject keeps a later update() from appending _self again.
                formerUsersList.remove(_selectedProjectIndex);
                formerUsersArrayAdapter.notifyDataSetChanged();
                ApiObjectLookupUtils.setPersonalRemoved(teamId, false);
                isShowMyOwnProject = false;
                isChanged = true;
            }

            @Override
            protected void onFailure(final BaseResponse response)
            {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(FormerTeamMembersActivity.this, response.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), response), true);
            }
        };

        final ShowPersonalProjectRequest request = new ShowPersonalProjectRequest(1, teamId);
        final ApiCallAsyncTask<BaseResponse, ShowPersonalProjectRequest> restoreMyOwnProjectAsyncTask = new ApiCallAsyncTask<>(apiMethodAsyncTaskController, request);
        restoreMyOwnProjectAsyncTask.execute();
    }
	
	@Override
    public void onBackPressed()
    {
        if (isChanged)
        {
            // The launching intent is returned as result data; when nothing changed, no result is
            // set before finish.
            setResult(RESULT_OK, getIntent());
        }
        finish();
    }
}
