/*
 * Fills one navigation drawer row from a NavDrawerItem. init inflates the row layout into this
 * LinearLayout, finds the icon, label and count views, restyles header rows, and then fills the
 * row through setUpdatedData. setUpdatedData picks the label and unread count by the item's
 * numeric type; for type 14 it looks up the team lead by hash id and calls showAvatar. init must
 * run before setUpdatedData, because the three views stay null until it has. A finished avatar
 * download notifies the shared adapter so the list redraws.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.controller.NavDrawerSectionedListAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.model.NavDrawerItem;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;

/**
 * One row of the navigation drawer: the label of its item, the unread count where the item has
 * one, and for a team lead's projects that lead's avatar. Header items (3 and 15) are drawn as
 * section headers.
 */
public final class NavDrawerItemView extends LinearLayout {

    private final NavDrawerSectionedListAdapter _adapter;
    /**
     * Not final: setUpdatedData replaces it when the row is filled for another item, and
     * getNavDrawerItemType and isHeader read whichever item is current.
     */
    private NavDrawerItem _navDrawerItem;

    private ImageView _icon;
    private TextView _label;
    private TextView _count;

    /**
     * The adapter is the drawer list's; it is told to redraw once a team lead's avatar arrives.
     */
    public NavDrawerItemView(Context context, NavDrawerSectionedListAdapter adapter, NavDrawerItem navDrawerItem) {
        super(context);
        _adapter = adapter;
        _navDrawerItem = navDrawerItem;
    }

    public int getNavDrawerItemType() {
        return _navDrawerItem._navDrawerItemType;
    }

    /**
     * Builds the row's views and fills them.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.row_nav_drawer_item, this, true);
        _icon = (ImageView) findViewById(R.id.row_nav_drawer_item_icon);
        _label = (TextView) findViewById(R.id.row_nav_drawer_item_label);
        _count = (TextView) findViewById(R.id.row_nav_drawer_item_count);
        // Inflating with attachToRoot true makes the layout's root the only child, so
        // getChildAt(0) is the row itself. Its top and bottom padding are halved; for example,
        // 16px becomes 8px.
        if (isHeader()) {
            View row = getChildAt(0);
            row.setBackgroundResource(R.color.light_purple);
            row.setPadding(row.getPaddingLeft(), row.getPaddingTop() / 2, row.getPaddingRight(), row.getPaddingBottom() / 2);
            _label.setTextColor(getResources().getColor(R.color.french_lilac));
        }
        // Goes through the same path that later refreshes use, so the first fill and every refill
        // set the views alike.
        setUpdatedData(_navDrawerItem);
    }

    /**
     * Fills the row again for the item now at its position: label, count and avatar.
     */
    public void setUpdatedData(NavDrawerItem navDrawerItem) {
        _navDrawerItem = navDrawerItem;
        // These defaults hide the views below: a null label makes the label GONE and a count of 0
        // hides the count. Types 3 to 13 keep count 0, and type 15 keeps both defaults.
        int count = 0;
        String label = null;
        switch (_navDrawerItem._navDrawerItemType) {
            case 1:
                label = getContext().getString(R.string.nav_drawer_my_team);
                count = ApiObjectLookupUtils.getNumUnreadIssues(null);
                break;
            case 2:
                label = getContext().getString(R.string.nav_drawer_shared_projects);
                count = ApiObjectLookupUtils.getNumberOfAllActiveUnreadIssuesForUser(
                        TalnoRenSession.getInstance().getGlobalDelta().self, null);
                break;
            case 3:
                label = getContext().getString(R.string.title_my_team_leads);
                break;
            case 4:
                label = getContext().getString(R.string.nav_drawer_videos);
                break;
            case 5:
                label = getContext().getString(R.string.nav_drawer_quick_tour);
                break;
            case 6:
                label = getContext().getString(R.string.nav_drawer_settings);
                break;
            case 7:
                label = getContext().getString(R.string.nav_drawer_excel_report);
                break;
            case 8:
                label = getContext().getString(R.string.nav_drawer_contact_us);
                break;
            case 9:
                label = getContext().getString(R.string.nav_drawer_about);
                break;
            case 10:
                label = getContext().getString(R.string.nav_drawer_tell_a_friend);
                break;
            case 11:
                label = getContext().getString(R.string.nav_drawer_rate_our_app);
                break;
            case 12:
                label = getContext().getString(R.string.title_account_management);
                break;
            case 13:
                label = getContext().getString(R.string.start_your_own_team);
                break;
            case 14:
                // If no user matches the hash id, the label stays null and the count 0, so both
                // are hidden and showAvatar is not called.
                User teamLead = ApiObjectLookupUtils.getUserWithHashId(_navDrawerItem._teamLeadHashId);
                if (teamLead != null) {
                    label = teamLead.firstName + " " + teamLead.lastName;
                    Team team = ApiObjectLookupUtils.getTeamForTeamLead(teamLead);
                    // With no team for this lead the count stays 0 and unreadIssuesOnTeam is not
                    // called.
                    count = team == null ? 0 : ApiObjectLookupUtils.unreadIssuesOnTeam(team.hashId);
                    showAvatar(teamLead);
                }
                break;
            default:
                // 15 closes the team leads' section with a bare header.
                break;
        }
        _label.setText(label);
        _label.setVisibility(label == null ? GONE : VISIBLE);
        _count.setText(String.valueOf(count));
        // Only a positive count is shown. A count of 3 shows "3", while 0 or any negative value
        // hides the count.
        _count.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private boolean isHeader() {
        // Only init reads this, so header styling is applied when the row is built.
        return _navDrawerItem._navDrawerItemType == 3 || _navDrawerItem._navDrawerItemType == 15;
    }

    private void showAvatar(User user) {
        _icon.setVisibility(VISIBLE);
        // An avatar that is already downloaded is set on the icon right away, with no task.
        if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(user)) {
            UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(user, _icon);
        } else {
            new UserAvatarImageLoaderAsyncTask(user, _icon) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    // The task's own post-execute step runs first, and then the whole drawer list
                    // is told to redraw.
                    super.onPostExecute(result);
                    _adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }
}
