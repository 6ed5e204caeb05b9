/*
 * Shows one row per user in the given list. The user whose id equals the constructor's userId
 * becomes a "my own projects" row with a restore hint, and every other user appears as a former
 * member with name and title. For each row the avatar comes from UserAvatarImageLoaderAsyncTask's
 * cache when it is already downloaded, and is otherwise loaded asynchronously. Either way, a
 * black-and-white filter is then applied to the icon.
 */
package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.util.ImageUtils;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.List;

public final class FormerUsersArrayAdapter extends ArrayAdapter<User> {

	private final Context _context;
	/**
	 * The same list is passed to super; getCount and getItem read this reference directly.
	 */
	private final List<User> _users;
    private int userId;

	public FormerUsersArrayAdapter(Context context,
			List<User> users, int userId) {
		super(context, R.layout.listview_item_former_team_member, users);

		_context = context;
		_users = users;
        this.userId = userId;
	}

	@Override
	public int getCount() {
		return _users.size();
	}

	@Override
	public User getItem(int index) {
		return _users.get(index);
	}

	@Override
	public int getItemViewType(int position) {

		// View type 0 marks the user matching userId and 1 marks everyone else, which agrees with
		// the count of 2 below.
		return getItem(position).id == userId ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		UserHolder holder = null;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listview_item_former_team_member, parent,
					false);

			ImageView userIcon = (ImageView) v
					.findViewById(R.id.team_member_icon_imageview);
			TextView userName = (TextView) v
					.findViewById(R.id.team_member_header_textview);
			TextView userRole = (TextView) v
					.findViewById(R.id.listview_item_sub_header_textview);

			holder = new UserHolder();
			holder.userIcon = userIcon;
			holder.userName = userName;
			holder.userRole = userRole;

			v.setTag(holder);
		} else {
			holder = (UserHolder) v.getTag();
		}

		User user = getItem(position);
		// The view type is derived again from the user id, so this branch matches getItemViewType.
		if (getItemViewType(position) == 0) {
            // My own projects
            holder.userIcon.setImageResource(R.drawable.avatar_gray);
            holder.userName.setText(R.string.my_own_projects);
            holder.userRole.setText(R.string.tap_hold_to_restore);
        } else {
            // User
            holder.userIcon.setImageResource(R.drawable.avatar_former);
            holder.userName.setText(user.firstName + " " + user.lastName);
            holder.userRole.setText(user.title);
            // An empty title hides the role line instead of leaving a blank gap.
            holder.userRole.setVisibility(StringUtils
                    .isStringEmpty(user.title) ? View.GONE
                    : View.VISIBLE);
        }
		
		// The avatar step runs for both view types, so a loaded avatar replaces the icon just set
		// for the own-projects row too.
		if (UserAvatarImageLoaderAsyncTask
				.isAvatarAlreadyDownloadedForUser(user)) {
			UserAvatarImageLoaderAsyncTask
					.setAvatarBitmapForUser(user, holder.userIcon);
			ImageUtils.applyBlackAndWhiteFilterToImageView(holder.userIcon);
		} else {
			final UserHolder viewHolder = holder;
			// After super.onPostExecute, the icon is filtered and notifyDataSetChanged makes the
			// list call getView again. If the loader stored the avatar, that later call takes the
			// cached branch above.
			new UserAvatarImageLoaderAsyncTask(user, holder.userIcon) {

				@Override
				protected void onPostExecute(Bitmap result) {

					super.onPostExecute(result);

					if (viewHolder.userIcon != null) {
						ImageUtils
								.applyBlackAndWhiteFilterToImageView(viewHolder.userIcon);
					}
					
					FormerUsersArrayAdapter.this.notifyDataSetChanged();
				}
				
			}.execute();
		}

		return v;
	}

	private static class UserHolder {

		public ImageView userIcon;
		public TextView userName;
		public TextView userRole;
	}
}
