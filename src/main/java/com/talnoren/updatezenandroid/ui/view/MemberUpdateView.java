package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Bubble showing a team member's newest type 1 message, or a placeholder when there is none.
 */
public final class MemberUpdateView extends RelativeLayout {
	public interface MemberUpdateViewCallback {
		void memberUpdate(Message message);
	}

	private int _currentlyDisplayedForTeamLeadAtIndex = -1; //index of avatar that the view is showing right now.
	private MemberUpdateViewCallback _callback;

	private ImageView _bg_blue_bubble;
	private View _bg_blue_bubble_container;
	private ImageView _bottom_arrow_1;
	private ImageView _bottom_arrow_2;
	private TextView _commentText;
	private TextView _commentAuthor;
	private TextView _commentTimestamp;

	public MemberUpdateView(final Context context) {
		super(context);
		init(context, null, 0);
	}

	public MemberUpdateView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public MemberUpdateView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Sets up the bubble with the newest update of the team member at the given avatar index.
	 */
	public void showUpdateViewForTeamMember(final UserIssue ui, final User self, final Issue issue, final int avatarIndex, final MemberUpdateViewCallback callback) {
		// Hash ids that do not resolve are dropped, so the list may be empty. issue.latestMessages
		// must not be null.
		final List<Message> messageList = new ArrayList<>();
		for (final LatestMessage lm : issue.latestMessages) {
			Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
			if (m!=null) {
				messageList.add(m);
			}
		}
		// put the view into a consistent state that we can then work with below.
		reset();
		_currentlyDisplayedForTeamLeadAtIndex = avatarIndex;
		_callback = callback;
		// Only the container background is used. The arrow fields are bound in reset, so reset
		// must run before this.
		_bg_blue_bubble_container.setVisibility(View.VISIBLE);
		_bottom_arrow_1.setVisibility(View.INVISIBLE);
		_bottom_arrow_2.setVisibility(View.INVISIBLE);
		// Indices 0 and 1 map to the two arrows; any other index leaves both hidden.
		switch (avatarIndex) {
			case 0: _bottom_arrow_1.setVisibility(View.VISIBLE); break;
			case 1: _bottom_arrow_2.setVisibility(View.VISIBLE); break;
		}
		// ui must not be null here.
		User teamMember = ApiObjectLookupUtils.getUserWithHashId(ui.user_hashId);
		final Message message = ApiObjectLookupUtils.getNewestMessageOfType(1, issue, teamMember, null, messageList);
		// With no message, the author falls back to the user behind ui so the label still has a
		// name.
		final User messageAuthor = ApiObjectLookupUtils.getUserWithHashId(message==null?ui.user_hashId:message.author_hashId);
		_commentAuthor.setText(String.format(Locale.US, getContext().getString(R.string.authors_update), messageAuthor.firstName));
		// The label is posted_at when createdAt is not before updatedAt, otherwise updated_at. For
		// example, created 10:00 and updated 10:05 gives updated_at. The relative time is that of
		// the label's date, and the text is empty when there is no message.
		final boolean posted = message==null || DateUtils.dateFromISO8601DateString(message.createdAt).getTime()>=DateUtils.dateFromISO8601DateString(message.updatedAt).getTime();
		_commentTimestamp.setText((message!=null)?String.format(Locale.US, posted?getContext().getString(R.string.posted_at):getContext().getString(R.string.updated_at), DateUtils.createRelativeTimeStringFromDate(posted?message.createdAt:message.updatedAt)):"");
		_commentText.setText((message==null)?"No Updates Yet":message.text);
		_commentAuthor.setVisibility(View.VISIBLE);
		_commentTimestamp.setVisibility(View.VISIBLE);
		_commentText.setVisibility(View.VISIBLE);
	}

	/**
	 * This method puts the view into a consistent state that we can then work with when we want to show it.
	 */
	private void reset() {
		// init never binds the arrows, so this is the only place that does. It relies on the
		// inflated layout already being a child of this view.
		_bottom_arrow_1 = (ImageView)findViewById(R.id.tl_bottom_arrow_0);
		_bottom_arrow_2 = (ImageView)findViewById(R.id.tl_bottom_arrow_1);
		_bg_blue_bubble.setImageDrawable(getResources().getDrawable(R.drawable.bg_blue_bubble));
		_commentAuthor.setVisibility(View.GONE);
		_commentTimestamp.setVisibility(View.GONE);
		_commentText.setVisibility(View.GONE);
	}

	public int getCurrentlyDisplayedForTeamLeadAtIndex() {
		return _currentlyDisplayedForTeamLeadAtIndex;
	}

	public void onClosed() {
		_currentlyDisplayedForTeamLeadAtIndex = -1;
	}

	//------------------------------------------------------------------------------------------------------
	// Private methods.
	//------------------------------------------------------------------------------------------------------
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Inflated without a parent, so the root's layout_ attributes are ignored and addView
		// applies default params.
		final View layout = LayoutInflater.from(context).inflate(R.layout.member_update_view, null);
		_bg_blue_bubble = (ImageView)layout.findViewById(R.id.bg_blue_bubble);
		_bg_blue_bubble_container = layout.findViewById(R.id.bg_blue_bubble_container);
		_commentText = (TextView)layout.findViewById(R.id.comment_text);
		_commentAuthor = (TextView)layout.findViewById(R.id.comment_author);
		_commentTimestamp = (TextView)layout.findViewById(R.id.comment_timestamp);
		addView(layout);
	}

}
