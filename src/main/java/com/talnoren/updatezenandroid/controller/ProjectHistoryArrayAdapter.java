/*
 * Binds a list of messages to rows showing who wrote each entry, a subject line, a timestamp and
 * the message text. Consecutive messages by the same author are grouped: only the first of a run
 * shows the author's avatar and name, on the right when the signed-in user wrote it and on the
 * left otherwise. The two constructor flags decide whether the user's own messages appear at all
 * and which background they get. Avatars are set at once when already downloaded, or fetched by a
 * background task that refreshes the list when it finishes.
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
import com.talnoren.updatezenandroid.constants.MessageType;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.List;

public final class ProjectHistoryArrayAdapter extends ArrayAdapter<Message> {
	private final Context _context;
	
	/**
	 * getCount and getItem read this list directly, so each bind reflects its current contents.
	 */
	private final List<Message> _messages;

	private boolean isTeamLeadView;
	
	private boolean isProjectHistory;

	public ProjectHistoryArrayAdapter(Context context, List<Message> messages, boolean isTeamLeadView, boolean isProjectHistory) {
		super(context, R.layout.listview_item_project_history, messages);
		this._context = context;
		this._messages = messages;
		this.isTeamLeadView = isTeamLeadView;
		this.isProjectHistory = isProjectHistory;
	}
	
	@Override
	public int getCount() {
		return this._messages.size();
	}

	@Override
	public Message getItem(int index) {
		return this._messages.get(index);
	}
	
	/**
	 * Rows are recycled through a holder in the view tag, and every view whose text or visibility
	 * can change is set again on each bind so nothing carries over from the row's previous
	 * message.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View entryRow = convertView;

		ProjectHistoryItemHolder holder = null;
		
		if (entryRow == null) {

			LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			entryRow = inflater.inflate(R.layout.listview_item_project_history, parent, false);

			// User Avatar Image
			View showAvatarsContainer = (View) entryRow.findViewById(R.id.project_history_avatars_container);
			ImageView leftUserAvatarImage = (ImageView) entryRow.findViewById(R.id.project_history_left_imageview);
			TextView leftUserNameTextView = (TextView) entryRow.findViewById(R.id.project_history_left_user_name_textview);

			ImageView rightUserAvatarImage = (ImageView) entryRow.findViewById(R.id.project_history_right_imageview);
			TextView rightUserNameTextView = (TextView) entryRow.findViewById(R.id.project_history_right_user_name_textview);

			View noshowAvatarsContainer = (View) entryRow.findViewById(R.id.project_history_no_avatars_container);
			
			// Entry Text
			TextView entrySubjectTextView = (TextView) entryRow.findViewById(R.id.project_history_entry_subject_textview);
			TextView entryTimestampTextView = (TextView) entryRow.findViewById(R.id.project_history_entry_timestamp_textview);
			TextView entryTextTextView = (TextView) entryRow.findViewById(R.id.project_history_entry_text_textview);

			holder = new ProjectHistoryItemHolder();
			holder.showAvatarsContainer = showAvatarsContainer;
			holder.leftAvatar = leftUserAvatarImage;
			holder.leftUserName = leftUserNameTextView;
			holder.rightAvatar = rightUserAvatarImage;
			holder.rightUserName = rightUserNameTextView;
			holder.noshowAvatarsContainer = noshowAvatarsContainer;
			holder.entrySubject = entrySubjectTextView;
			holder.entryTimestamp = entryTimestampTextView;
			holder.entryText = entryTextTextView;

			entryRow.setTag(holder);

		} else {
			holder = (ProjectHistoryItemHolder)entryRow.getTag();
		}

		// Decided only from the neighbouring message, so the list must already be in display
		// order.
		final boolean showAvatar = showAvatarForMessageAtIndex(pos);
		// Populate the data
		final Message currentMessage = this.getItem(pos);

		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
		final User messageAuthor = ApiObjectLookupUtils.getUserWithHashId(currentMessage.author_hashId);
		// Picks the side and the background below; self comes from the session's global delta and
		// must be present.
		final boolean isMessageAuthorSelf = self.hashId.equals(currentMessage.author_hashId);
		
		// This is true unless all three hold: it is the team lead view, the user wrote the
		// message, and it is not project history. In that one case the row shows nothing.
		if ((this.isTeamLeadView && !isMessageAuthorSelf) || !this.isTeamLeadView
				|| (this.isProjectHistory && this.isTeamLeadView)) {
			if (showAvatar) {
				holder.showAvatarsContainer.setVisibility(View.VISIBLE);

				TextView nameTextView;
				ImageView userAvatarImageView;

				// The unused side is set to GONE explicitly, since a recycled row may have shown
				// the other side.
				if (isMessageAuthorSelf) {
					holder.leftAvatar.setVisibility(View.GONE);
					holder.leftUserName.setVisibility(View.GONE);

					holder.rightAvatar.setVisibility(View.VISIBLE);
					holder.rightUserName.setVisibility(View.VISIBLE);

					nameTextView = holder.rightUserName;
					userAvatarImageView = holder.rightAvatar;
				} else {
					holder.leftAvatar.setVisibility(View.VISIBLE);
					holder.leftUserName.setVisibility(View.VISIBLE);

					holder.rightAvatar.setVisibility(View.GONE);
					holder.rightUserName.setVisibility(View.GONE);

					nameTextView = holder.leftUserName;
					userAvatarImageView = holder.leftAvatar;
				}

				final User author = ApiObjectLookupUtils.getUserWithHashId(currentMessage.author_hashId);
				nameTextView.setText(author.firstName + " " + author.lastName);

				if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(author)) {
					UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(author,
							userAvatarImageView);
				} else {
					// Subclassed so that, after the base class handles the loaded bitmap, the
					// whole list is rebound with notifyDataSetChanged.
					new UserAvatarImageLoaderAsyncTask(author, userAvatarImageView){
						@Override
						protected void onPostExecute(Bitmap result) {
							super.onPostExecute(result);
							ProjectHistoryArrayAdapter.this.notifyDataSetChanged();
						}
					}.execute();
				}
			} else {
				holder.showAvatarsContainer.setVisibility(View.GONE);
			}

			holder.entrySubject.setText(MessageType.getFriendlyStringForHistoryForUser(currentMessage,
					messageAuthor, self));

			if (currentMessage.createdAt != null) {
				holder.entryTimestamp.setText(DateUtils.getAbbreviatedDateString(currentMessage.createdAt));
			} else {
				// Clearing the text keeps a recycled row from showing an earlier message's time.
				holder.entryTimestamp.setText(null);
			}

			// Reset to visible on every bind, because a recycled row may have been hidden by the
			// placeholder check below, or wholly as a row that shows nothing.
			holder.noshowAvatarsContainer.setVisibility(View.VISIBLE);
			holder.entrySubject.setVisibility(View.VISIBLE);
			holder.entryTimestamp.setVisibility(View.VISIBLE);

			if (!StringUtils.isStringEmpty(currentMessage.text)) {
				// This exact text marks an entry with no update: its text is still shown, but
				// subject and timestamp are hidden.
				if (currentMessage.text.equals("No Update Yet")) {
					holder.entrySubject.setVisibility(View.GONE);
					holder.entryTimestamp.setVisibility(View.GONE);
				}
			}
			holder.entryText.setText(currentMessage.text);
			holder.entryText.setVisibility(StringUtils.isStringEmpty(currentMessage.text)
					? View.GONE : View.VISIBLE);

			// Some special cases for changing drawables on the background
			if ((isMessageAuthorSelf && !this.isTeamLeadView) ||
					(this.isTeamLeadView && this.isProjectHistory && isMessageAuthorSelf)) {
				// Within this branch a self-authored message in team lead view appears only for
				// project history, so the self background is chosen exactly when the user wrote
				// the message.
				holder.noshowAvatarsContainer.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.bg_project_history_entry_is_self));
			} else {
				holder.noshowAvatarsContainer.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.bg_project_history_entry_is_member));		
			}
		} else {
			// Both containers are hidden, leaving an empty row for the user's own message in team
			// lead view outside project history.
			holder.showAvatarsContainer.setVisibility(View.GONE);
			holder.noshowAvatarsContainer.setVisibility(View.GONE);
		}
		return entryRow;
	}
	
	/**
	 * Example: authors A, A, B at positions 0, 1, 2 give true, false, true, since position 0 has
	 * no previous message and position 1 repeats A.
	 */
	private boolean showAvatarForMessageAtIndex(int pos) {
		boolean result = true;
		if (pos != 0) {
			final Message currentMessage = this.getItem(pos);
			final Message previousMessage = this.getItem(pos - 1);
			
			if (currentMessage.author_hashId.equals(previousMessage.author_hashId)) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Row views cached in each row's tag so recycling skips findViewById.
	 */
	private static class ProjectHistoryItemHolder {
		public View showAvatarsContainer;
		public ImageView leftAvatar;
		public TextView leftUserName;
		public ImageView rightAvatar;
		public TextView rightUserName;
		public View noshowAvatarsContainer;
		public TextView entrySubject;
		public TextView entryTimestamp;
		public TextView entryText;
	}
}
