/*
 * Shows a speech bubble with a team lead's feedback or the status of an issue, pointing at one
 * avatar in a row. Each call to showFeedbackViewForTeamLead first resets the views. It then picks
 * which bubble and arrow to show and fills the content from the first matching case, checked in a
 * fixed order over the issue's latest messages and permissions. The case it picks also stores the
 * button's function, the callback and, for feedback, the message being answered. The button
 * listener reads that stored state back when tapped, so it acts on the most recent show call.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.talnoren.updatezenandroid.util.TalnoRenPermissions;
import com.talnoren.updatezenandroid.util.TalnoRenRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the inflated layout as its only child; every view field points into that child.
 */
public final class MemberFeedbackView extends RelativeLayout {
	/**
	 * One method per button function; each tap calls at most one of them, chosen by
	 * _buttonFunction.
	 */
	public interface MemberFeedbackViewCallback {
		/**
		 * Receives _inResponseToMessage, the unacknowledged comment that was shown when the button
		 * was tapped.
		 */
		void memberFeedbackViewDidSelectAcknowledgeFeedbackInResponseToMessage(final Message messageToAcknowledge);
		void memberFeedbackViewDidAcknowledgeArchive();
		void memberFeedbackViewDidAcknowledgeUnarchive();
	}

	/**
	 * Replaced on every show call; the click listener calls whichever one was set last.
	 */
	private MemberFeedbackViewCallback _callback;

	/**
	 * Set only by the three cases that make the button visible; the other cases leave the button
	 * GONE and this value unchanged.
	 */
	private MemberFeedbackView.MemberFeedbackViewButtonFunction _buttonFunction;
	/**
	 * getCurrentlyDisplayedForTeamLeadAtIndex returns this, and onClosed sets it back to -1.
	 */
	private int _currentlyDisplayedForTeamLeadAtIndex = -1; //index of avatar that feedback view is showing right now.
	/**
	 * Set only in the unacknowledged-comment case, so in any other case it keeps the value from an
	 * earlier call.
	 */
	private Message _inResponseToMessage;
	/**
	 * Chooses how arrows are numbered and which decoration rule decides the archived style.
	 */
	private boolean _forTeamLead = false; // if TeamLead uses this view

	private ImageView _bg_blue_bubble_with_arrow;
	private ImageView _bg_blue_bubble;
	/**
	 * Holds the plain bubble and the bottom arrows; it is shown in place of the bubble that has a
	 * built-in arrow.
	 */
	private View _bg_blue_bubble_container;
	private ImageView _bottom_arrow_1;
	private ImageView _bottom_arrow_2;
	private ImageView _bottom_arrow_3;
	private ImageView _bottom_arrow_4;
	private TextView _commentText;
	private TextView _titleLabel;
	private TextView _commentAuthor;
	private TextView _commentTimestamp;
	private TextView _statusLabel;
	private ImageView _image;
	private Button _button;

	/**
	 * Every constructor ends in init, so the view fields are set before any show or reset call
	 * uses them.
	 */
	public MemberFeedbackView(final Context context) {
		super(context);
		init(context, null, 0);
	}

	public MemberFeedbackView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public MemberFeedbackView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Sets up the feedback bubble for the avatar at the given index and fills in its content.
	 */
	public void showFeedbackViewForTeamLead(final UserIssue ui, final User self, final Issue issue, final int avatarIndex, final boolean forTeamLead, final MemberFeedbackViewCallback callback, boolean isSpecialView) {
		// Resolves each latest-message hash id to a Message and drops ids with no match, so the
		// list may be shorter than latestMessages or empty. Every lookup below searches only this
		// list.
		final List<Message> messageList = new ArrayList<>();
		for (final LatestMessage lm : issue.latestMessages) {
			Message m = ApiObjectLookupUtils.getMessageWithHashId(lm.message_hashId);
			if (m!=null) {
				messageList.add(m);
			}
		}
		// put the view into a consistent state that we can then work with below.
		reset(forTeamLead);
		_currentlyDisplayedForTeamLeadAtIndex = avatarIndex;
		_forTeamLead = forTeamLead;
		_callback = callback;
		// Both backgrounds are hidden first so that only the branch below decides which one
		// appears.
		_bg_blue_bubble_with_arrow.setVisibility(View.INVISIBLE);
		_bg_blue_bubble_container.setVisibility(View.INVISIBLE);
		// A member's avatar 0 gets the bubble with its own arrow. Every other case uses the
		// container with a single bottom arrow, and an index not listed below leaves all arrows
		// hidden.
		if (!_forTeamLead && avatarIndex==0) {
			_bg_blue_bubble_with_arrow.setVisibility(View.VISIBLE);
		} else {
			_bg_blue_bubble_container.setVisibility(View.VISIBLE);
			_bottom_arrow_1.setVisibility(View.INVISIBLE);
			_bottom_arrow_2.setVisibility(View.INVISIBLE);
			_bottom_arrow_3.setVisibility(View.INVISIBLE);
			// findViewById returns null when the inflated layout has no view with this id, so the
			// fourth arrow is tested first.
			if (_bottom_arrow_4!=null) {
				_bottom_arrow_4.setVisibility(View.INVISIBLE);
			}
			// Team lead indices start at 0 on the first arrow, while member indices start at 1.
			// For example, index 2 shows arrow 3 for a team lead but arrow 2 for a member. For a
			// team lead, reset has already bound the arrow fields to the tl_bottom_arrow views.
			if (_forTeamLead) {
				switch (avatarIndex) {
					case 0:
						_bottom_arrow_1.setVisibility(View.VISIBLE);
						break;
					case 1:
						_bottom_arrow_2.setVisibility(View.VISIBLE);
						break;
					case 2:
						_bottom_arrow_3.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				switch (avatarIndex) {
					case 1:
						_bottom_arrow_1.setVisibility(View.VISIBLE);
						break;
					case 2:
						_bottom_arrow_2.setVisibility(View.VISIBLE);
						break;
					case 3:
						_bottom_arrow_3.setVisibility(View.VISIBLE);
						break;
					case 4:
						_bottom_arrow_4.setVisibility(View.VISIBLE);
						break;
				}
			}
		}

		// A null UserIssue passes a null hash id to the lookup, so teamLead is whatever that
		// lookup returns for null.
		User teamLead;
		if (ui==null) {
			teamLead = ApiObjectLookupUtils.getUserWithHashId(null);
		} else {
			teamLead = ApiObjectLookupUtils.getUserWithHashId(ui.user_hashId);
		}

		// STATUS LABEL

		if (ApiObjectLookupUtils.hasMessageOfType(7, issue, teamLead, null, messageList)
			&& (TalnoRenPermissions.doesUserHavePermissionTo(8, issue, self))) {
			// must acknowledge archive
			_statusLabel.setText(getContext().getString(R.string.project_archived) + "\n\n\n");
			// This case switches to the purple style right away, whether or not the archived check
			// at the end also matches.
			_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_type_archived_selector));
			_button.setText(getContext().getString(R.string.ok_i_read));
			_bg_blue_bubble.setImageDrawable(getResources().getDrawable(R.drawable.bg_purple_bubble));
			_bg_blue_bubble_with_arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_purple_bubble_with_arrow));
			_bottom_arrow_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			_bottom_arrow_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			_bottom_arrow_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			if (_bottom_arrow_4!=null) {
				_bottom_arrow_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			}
			_statusLabel.setVisibility(View.VISIBLE);
			_button.setVisibility(View.VISIBLE);
			_buttonFunction = MemberFeedbackViewButtonFunction.AcknowledgeArchive;
			// isSpecialView replaces the container and arrow chosen above with the bubble that has
			// a built-in arrow, whatever the avatar index.
			if (isSpecialView) {
				_bg_blue_bubble_container.setVisibility(View.INVISIBLE);
				_bg_blue_bubble_with_arrow.setVisibility(View.VISIBLE);
			}
		} else if (ApiObjectLookupUtils.hasMessageOfType(12, issue, teamLead, null, messageList)
			&& (TalnoRenPermissions.doesUserHavePermissionTo(13, issue, self))) {
			// must acknowledge unarchive
			_statusLabel.setText(getContext().getString(R.string.project_active_again) + "\n\n\n");
			// The button keeps the normal background and the bubble stays blue, as reset left
			// them.
			_button.setText(getContext().getString(R.string.ok_i_read));
			_statusLabel.setVisibility(View.VISIBLE);
			_button.setVisibility(View.VISIBLE);
			_buttonFunction = MemberFeedbackViewButtonFunction.AcknowledgeUnarchive;
			if (isSpecialView) {
				_bg_blue_bubble_container.setVisibility(View.INVISIBLE);
				_bg_blue_bubble_with_arrow.setVisibility(View.VISIBLE);
			}
		} else if (!forTeamLead && ApiObjectLookupUtils.hasUnacknowledgedComment(issue, self, teamLead, messageList)) {
			// There's a new unacknowledged comment from this TeamLead

			final Message message = ApiObjectLookupUtils.getUnacknowledgedComment(issue, self, teamLead, messageList);
			// The comment's author, not teamLead, supplies the name in the title.
			final User messageAuthor = ApiObjectLookupUtils.getUserWithHashId(message.author_hashId);

			_commentText.setText(message.text);
			_titleLabel.setText(String.format(Locale.US, getContext().getString(R.string.new_feedback_from), messageAuthor.firstName));
			_button.setText(getContext().getString(R.string.ok_i_read));
			_titleLabel.setVisibility(View.VISIBLE);
			_commentText.setVisibility(View.VISIBLE);
			_button.setVisibility(View.VISIBLE);
			_buttonFunction = MemberFeedbackViewButtonFunction.AcknowledgeFeedback;
			_inResponseToMessage = message;
		} else if (ApiObjectLookupUtils.hasMessageOfType(4, issue, teamLead, null, messageList)) {
			// Show the newest feedback left by this TeamLead

			final Message message = ApiObjectLookupUtils.getNewestMessageOfType(4, issue, teamLead, null, messageList);
			final User messageAuthor = ApiObjectLookupUtils.getUserWithHashId(message.author_hashId);

			_commentAuthor.setText(String.format(Locale.US, getContext().getString(R.string.authors_feedback), messageAuthor.firstName));
			_commentTimestamp.setText(String.format(Locale.US, getContext().getString(R.string.posted_at), DateUtils.createRelativeTimeStringFromDate(message.createdAt)));
			_commentText.setText(message.text);
			_commentAuthor.setVisibility(View.VISIBLE);
			_commentTimestamp.setVisibility(View.VISIBLE);
			_commentText.setVisibility(View.VISIBLE);

		} else if (ApiObjectLookupUtils.hasMessageOfType(2, issue, teamLead, null, messageList)) {
			// TeamLead has acknowledged the latest update.

			_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_small_acknowledged));
			// Picks a different string when the viewer is a team lead.
			final String acknowledgedFormat = getContext().getString(forTeamLead ? R.string.tl_tl_acknowledged_latest_update : R.string.tl_acknowledged_latest_update);
			_statusLabel.setText(String.format(Locale.US, acknowledgedFormat, teamLead.firstName));
			_image.setVisibility(View.VISIBLE);
			_statusLabel.setVisibility(View.VISIBLE);
		} else if (!forTeamLead && ApiObjectLookupUtils.hasMessageOfType(1, issue, null, null, messageList)) {
			_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_small_clock));
			_statusLabel.setText(String.format(Locale.US, getContext().getString(R.string.waiting_on_tl), teamLead.firstName));
			_image.setVisibility(View.VISIBLE);
			_statusLabel.setVisibility(View.VISIBLE);
		} else {
			// The user hasn't received any feedback from their TeamLead yet
			_statusLabel.setText(String.format(Locale.US, getContext().getString(R.string.tl_has_not_left_feedback), teamLead.firstName));
			_statusLabel.setVisibility(View.VISIBLE);
		}

		// archived issues get the purple style and no button
		if ((forTeamLead ? TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, self) : TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, self)).isArchived) {
			_image.setColorFilter(getResources().getColor(R.color.french_lilac));
			_bg_blue_bubble.setImageDrawable(getResources().getDrawable(R.drawable.bg_purple_bubble));
			_bg_blue_bubble_with_arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_purple_bubble_with_arrow));
			_bottom_arrow_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			_bottom_arrow_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			_bottom_arrow_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			if (_bottom_arrow_4!=null) {
				_bottom_arrow_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_purple_arrow_new));
			}
			_button.setVisibility(View.GONE);
		}
	}

	/**
	 * This method puts the view into a consistent state that we can then work with when we want to show it.
	 */
	private void reset(boolean forTeamLead) {
		// Undoes every change the show branches can make: blue bubble and arrows, normal button
		// selector, no tint on the image, and all content views set to GONE.
		_titleLabel.setTextColor(getResources().getColor(R.color.malibu));
		_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_type_normal_selector));
		// Only a team-lead call rebinds the arrow fields, here and to views found in this view's
		// tree. Apart from this, the arrow fields are bound only once, in init.
		if (forTeamLead) {
			_bottom_arrow_1 = (ImageView)findViewById(R.id.tl_bottom_arrow_0);
			_bottom_arrow_2 = (ImageView)findViewById(R.id.tl_bottom_arrow_1);
			_bottom_arrow_3 = (ImageView)findViewById(R.id.tl_bottom_arrow_2);
		}
		_bg_blue_bubble.setImageDrawable(getResources().getDrawable(R.drawable.bg_blue_bubble));
		_bg_blue_bubble_with_arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_blue_bubble_with_arrow));
		_bottom_arrow_1.setImageDrawable(getResources().getDrawable(R.drawable.ic_blue_arrow_new));
		_bottom_arrow_2.setImageDrawable(getResources().getDrawable(R.drawable.ic_blue_arrow_new));
		_bottom_arrow_3.setImageDrawable(getResources().getDrawable(R.drawable.ic_blue_arrow_new));
		if (_bottom_arrow_4!=null) {
			_bottom_arrow_4.setImageDrawable(getResources().getDrawable(R.drawable.ic_blue_arrow_new));
		}

		// Every content view starts GONE, so only the views that the chosen case turns on are
		// shown.
		_titleLabel.setVisibility(View.GONE);
		_commentAuthor.setVisibility(View.GONE);
		_commentTimestamp.setVisibility(View.GONE);
		_commentText.setVisibility(View.GONE);
		_statusLabel.setVisibility(View.GONE);
		_button.setVisibility(View.GONE);
		_image.setVisibility(View.GONE);
		// Removes the lilac tint that the archived style may have left on the image.
		_image.clearColorFilter();
	}

	/**
	 * Lets a caller compare this with an avatar index to tell whether the bubble already belongs
	 * to that avatar.
	 */
	public int getCurrentlyDisplayedForTeamLeadAtIndex() {
		return _currentlyDisplayedForTeamLeadAtIndex;
	}

	/**
	 * Changes only the stored index; it does not touch the visibility of any view.
	 */
	public void onClosed() {
		_currentlyDisplayedForTeamLeadAtIndex = -1;
	}

	/**
	 * Maps the single button to the callback method that a tap should call.
	 */
	private enum MemberFeedbackViewButtonFunction {
		AcknowledgeFeedback,
		AcknowledgeArchive,
		AcknowledgeUnarchive,
	}

	//------------------------------------------------------------------------------------------------------
	// Private methods.
	//------------------------------------------------------------------------------------------------------
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Inflating with a null parent drops the root layout parameters from the XML, and addView
		// below then gives the root default parameters.
		final View layout = LayoutInflater.from(context).inflate(R.layout.member_feedback_view, null);
		_bg_blue_bubble_with_arrow = (ImageView)layout.findViewById(R.id.bg_blue_bubble_with_arrow);
		_bg_blue_bubble = (ImageView)layout.findViewById(R.id.bg_blue_bubble);
		_bg_blue_bubble_container = layout.findViewById(R.id.bg_blue_bubble_container);
		_bottom_arrow_1 = (ImageView)layout.findViewById(R.id.bottom_arrow_1);
		_bottom_arrow_2 = (ImageView)layout.findViewById(R.id.bottom_arrow_2);
		_bottom_arrow_3 = (ImageView)layout.findViewById(R.id.bottom_arrow_3);
		_bottom_arrow_4 = (ImageView)layout.findViewById(R.id.bottom_arrow_4);
		_commentText = (TextView)layout.findViewById(R.id.comment_text);
		_titleLabel = (TextView)layout.findViewById(R.id.title_label);
		_commentAuthor = (TextView)layout.findViewById(R.id.comment_author);
		_commentTimestamp = (TextView)layout.findViewById(R.id.comment_timestamp);
		_statusLabel = (TextView)layout.findViewById(R.id.status_label);
		_image = (ImageView)layout.findViewById(R.id.image);
		_button = (Button)layout.findViewById(R.id.button);
		// A single listener serves every case; it decides what to do when tapped, not when set up.
		_button.setOnClickListener(new ButtonOnClickListener());
		addView(layout);
	}

	//------------------------------------------------------------------------------------------------------
	// Private helper classes.
	//------------------------------------------------------------------------------------------------------
	private final class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses _buttonFunction, _callback and _inResponseToMessage as the last show call left
			// them.
			switch (_buttonFunction) {
				case AcknowledgeFeedback:
					_callback.memberFeedbackViewDidSelectAcknowledgeFeedbackInResponseToMessage(_inResponseToMessage);
					break;
				case AcknowledgeArchive:
					_callback.memberFeedbackViewDidAcknowledgeArchive();
					break;
				case AcknowledgeUnarchive:
					_callback.memberFeedbackViewDidAcknowledgeUnarchive();
					break;
			}
		}
    }
}
