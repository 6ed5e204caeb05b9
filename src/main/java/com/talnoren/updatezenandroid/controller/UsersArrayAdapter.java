package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.model.UserItem;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Rows of the team list: active members with their number of updates, pending invitations, the
 * lead's own projects and the "add team member" row. The view types are the ones the team screen's
 * swipe menus are made for: 1 for members and the own projects (remove), 2 for invitations (cancel
 * and resend), 0 for the add row (no menu).
 */
public final class UsersArrayAdapter extends ArrayAdapter<UserItem> {

    private static final int VIEW_TYPE_ADD_USER = 0;
    private static final int VIEW_TYPE_USER = 1;
    private static final int VIEW_TYPE_INVITATION = 2;

    private Map<String, Integer> _numUpdatesByUserHashId = Collections.emptyMap();

    /**
     * Shows the given list itself, so the screen refills it in place and notifies.
     */
    public UsersArrayAdapter(Context context, List<UserItem> userItems) {
        super(context, R.layout.row_team_member, userItems);
    }

    /**
     * The number of updates of each member, by user hash id.
     */
    public void setNumUpdatesByUserHashId(Map<String, Integer> numUpdatesByUserHashId) {
        _numUpdatesByUserHashId = numUpdatesByUserHashId;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        switch (getItem(position).type) {
            case UserItem.USER_ITEM_TYPE_USER:
            case UserItem.USER_ITEM_TYPE_MY_OWN_PROJECTS:
                return VIEW_TYPE_USER;
            case UserItem.USER_ITEM_TYPE_INVITATION:
                return VIEW_TYPE_INVITATION;
            default:
                return VIEW_TYPE_ADD_USER;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_team_member, parent, false);
        UserItem userItem = getItem(position);
        switch (userItem.type) {
            case UserItem.USER_ITEM_TYPE_USER:
                User user = ApiObjectLookupUtils.getUserWithHashId(userItem.hashId);
                Integer numUpdates = _numUpdatesByUserHashId.get(userItem.hashId);
                showUser(row, user, numUpdates == null ? 0 : numUpdates, this);
                break;
            case UserItem.USER_ITEM_TYPE_INVITATION:
                Invitation invitation = ApiObjectLookupUtils.getInvitationWithHashId(userItem.hashId);
                showRow(row, R.drawable.avatar_gray, StringUtils.isStringEmpty(invitation.inviteeFirstName)
                        ? invitation.inviteeEmail : invitation.inviteeFirstName + " " + invitation.inviteeLastName);
                TextView subtitle = (TextView) row.findViewById(R.id.row_team_member_subtitle);
                subtitle.setText(getContext().getString(R.string.row_invited_format,
                        DateUtils.createRelativeTimeStringFromDate(invitation.lastSentAt)));
                subtitle.setVisibility(View.VISIBLE);
                break;
            case UserItem.USER_ITEM_TYPE_MY_OWN_PROJECTS:
                showRow(row, R.drawable.avatar_gray, getContext().getString(R.string.row_my_own_projects));
                break;
            default:
                showRow(row, 0, getContext().getString(R.string.row_add_team_member));
                row.findViewById(R.id.row_team_member_icon).setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.row_team_member_name)).setTextColor(
                        getContext().getResources().getColor(R.color.malibu));
                break;
        }
        return row;
    }

    /**
     * Resets a row_team_member row to an icon and a name alone.
     */
    private static void showRow(View row, int iconResId, String name) {
        ImageView icon = (ImageView) row.findViewById(R.id.row_team_member_icon);
        TextView nameTextView = (TextView) row.findViewById(R.id.row_team_member_name);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(iconResId);
        nameTextView.setText(name);
        nameTextView.setTextColor(row.getResources().getColor(R.color.black));
        row.findViewById(R.id.row_team_member_subtitle).setVisibility(View.GONE);
        row.findViewById(R.id.row_team_member_count).setVisibility(View.GONE);
    }

    /**
     * Fills a row_team_member row with a user's avatar, name and title, and the count when it is
     * above 0. The adapter redraws once the avatar has been downloaded.
     */
    static void showUser(View row, User user, int count, final BaseAdapter adapter) {
        showRow(row, R.drawable.avatar_gray, user.firstName + " " + user.lastName);
        ImageView icon = (ImageView) row.findViewById(R.id.row_team_member_icon);
        if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(user)) {
            UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(user, icon);
        } else {
            new UserAvatarImageLoaderAsyncTask(user, icon) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
        TextView subtitle = (TextView) row.findViewById(R.id.row_team_member_subtitle);
        subtitle.setText(user.title);
        subtitle.setVisibility(StringUtils.isStringEmpty(user.title) ? View.GONE : View.VISIBLE);
        TextView countTextView = (TextView) row.findViewById(R.id.row_team_member_count);
        countTextView.setText(String.valueOf(count));
        countTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
