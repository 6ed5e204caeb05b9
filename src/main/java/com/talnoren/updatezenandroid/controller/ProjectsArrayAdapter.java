package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.model.IssueDecoration;
import com.talnoren.updatezenandroid.model.ProjectItem;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.ApiResourceUtils;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.TalnoRenPermissions;
import com.talnoren.updatezenandroid.util.TalnoRenRules;

import java.util.List;

/**
 * Rows of a projects list, each decorated as the current user sees the project: as its team lead
 * (user mode 1) or as a team member (2). The view type says which swipe menu the row gets:
 * 0 an update to view, 1 nothing new (archive, and request or post an update), 2 waiting for the
 * member's update, 3 waiting for the update the lead requested, 4 archived, 5 added by the lead
 * and not accepted yet, 6 the "add project" row (no menu).
 */
public final class ProjectsArrayAdapter extends ArrayAdapter<ProjectItem> {

    private static final int VIEW_TYPE_VIEW_UPDATE = 0;
    private static final int VIEW_TYPE_NO_UPDATE = 1;
    private static final int VIEW_TYPE_UPDATE_NOW = 2;
    private static final int VIEW_TYPE_UPDATE_REQUESTED = 3;
    private static final int VIEW_TYPE_ARCHIVED = 4;
    private static final int VIEW_TYPE_ACCEPT = 5;
    private static final int VIEW_TYPE_ADD_PROJECT = 6;

    private int _userMode;

    /**
     * Shows the given list itself, so the screen refills it in place and notifies.
     */
    public ProjectsArrayAdapter(Context context, List<ProjectItem> projectItems, int userMode) {
        super(context, R.layout.row_project, projectItems);
        _userMode = userMode;
    }

    public void setUserMode(int userMode) {
        _userMode = userMode;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        Issue issue = getIssue(getItem(position));
        if (issue == null) {
            return VIEW_TYPE_ADD_PROJECT;
        }
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        IssueDecoration decoration = getDecoration(issue, self);
        if (decoration.isArchived) {
            return VIEW_TYPE_ARCHIVED;
        } else if (_userMode == UserMode.USER_MODE_TEAM_MEMBER && TalnoRenPermissions.doesUserHavePermissionTo(102, issue, self)) {
            return VIEW_TYPE_ACCEPT;
        } else if (_userMode == UserMode.USER_MODE_TEAM_MEMBER && "update now".equals(decoration.buttonText)) {
            return VIEW_TYPE_UPDATE_NOW;
        } else if (_userMode == UserMode.USER_MODE_TEAM_LEAD && decoration.isGreen) {
            return VIEW_TYPE_UPDATE_REQUESTED;
        } else if (decoration.isUnread) {
            return VIEW_TYPE_VIEW_UPDATE;
        } else {
            return VIEW_TYPE_NO_UPDATE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_project, parent, false);
        Issue issue = getIssue(getItem(position));
        if (issue != null) {
            showIssue(row, issue, getDecoration(issue, TalnoRenSession.getInstance().getGlobalDelta().self));
        } else {
            showIssue(row, null, new IssueDecoration());
            TextView name = (TextView) row.findViewById(R.id.row_project_name);
            name.setText(R.string.row_add_project);
            name.setTextColor(getContext().getResources().getColor(R.color.malibu));
        }
        return row;
    }

    /**
     * The project of a project row; null for the "add project" row.
     */
    private static Issue getIssue(ProjectItem projectItem) {
        if (projectItem.type != ProjectItem.PROJECT_ITEM_TYPE_PROJECT) {
            return null;
        }
        return projectItem.issue != null ? projectItem.issue : ApiObjectLookupUtils.getIssueWithHashId(projectItem.hashId);
    }

    private IssueDecoration getDecoration(Issue issue, Self self) {
        return _userMode == UserMode.USER_MODE_TEAM_LEAD ? TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, self)
                : TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, self);
    }

    /**
     * Fills a row_project row with a project's name and the subtitle, colours and button of its
     * decoration. A null issue leaves the row blank.
     */
    static void showIssue(View row, Issue issue, IssueDecoration decoration) {
        Resources resources = row.getResources();
        row.setBackgroundColor(resources.getColor(ApiResourceUtils.getIssueBackgroundColorForDecoration(decoration)));
        row.findViewById(R.id.row_project_line).setBackgroundColor(
                resources.getColor(ApiResourceUtils.getLineColorForDecoration(decoration)));
        TextView name = (TextView) row.findViewById(R.id.row_project_name);
        name.setText(issue == null ? null : issue.name);
        name.setTextColor(resources.getColor(ApiResourceUtils.getTextColorForDecoration(decoration)));
        TextView subtitle = (TextView) row.findViewById(R.id.row_project_subtitle);
        String subtitleText = issue == null ? null : ApiResourceUtils.getIssueSubtitleForDecoration(decoration, issue);
        subtitle.setText(subtitleText);
        subtitle.setVisibility(StringUtils.isStringEmpty(subtitleText) ? View.GONE : View.VISIBLE);
        TextView button = (TextView) row.findViewById(R.id.row_project_button);
        button.setText(decoration.buttonText);
        button.setBackgroundResource(ApiResourceUtils.getChevronBackgroundDrawableResourceIdForDecoration(decoration));
        button.setVisibility(StringUtils.isStringEmpty(decoration.buttonText) ? View.GONE : View.VISIBLE);
    }
}
