package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.ui.view.SectionedListView;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.TalnoRenPermissions;
import com.talnoren.updatezenandroid.util.TalnoRenRules;

import java.util.List;

/**
 * The team lead's list of unread updates: each team member, as a pinned section header with the
 * member's number of updates, followed by the member's projects with news. The view types are the
 * ones the swipe menus are made for: 0 a member (no menu), 1 a project with an update to view,
 * 2 a project whose member asked to archive it.
 */
public final class UpdatesSectionedListAdapter extends ArrayAdapter<Object>
        implements SectionedListView.SectionedListAdapter {

    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_UPDATE = 1;
    private static final int VIEW_TYPE_ARCHIVE_REQUESTED = 2;

    /**
     * Shows the given list of users and issues itself, so the screen refills it in place and
     * notifies.
     */
    public UpdatesSectionedListAdapter(Context context, List<Object> usersAndIssues) {
        super(context, R.layout.row_project, usersAndIssues);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (!(item instanceof Issue)) {
            return VIEW_TYPE_USER;
        }
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        return TalnoRenPermissions.doesUserHavePermissionTo(8, (Issue) item, self)
                ? VIEW_TYPE_ARCHIVE_REQUESTED : VIEW_TYPE_UPDATE;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == VIEW_TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View row = convertView;
        if (item instanceof Issue) {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.row_project, parent, false);
            }
            Issue issue = (Issue) item;
            Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
            ProjectsArrayAdapter.showIssue(row, issue, TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, self));
        } else {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.row_team_member, parent, false);
            }
            User user = (User) item;
            UsersArrayAdapter.showUser(row, user,
                    ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(user, null), this);
        }
        return row;
    }
}
