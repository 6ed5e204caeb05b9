/*
 * Shows a user's avatar with feedback markers: a blue or gray comment bubble or a check mark, with
 * the picture drawn in color or gray. Callers set _user and the public feedback flags, then call
 * refresh, which picks one marker by priority and then draws either a placeholder with initials or
 * the avatar bitmap. reset clears the feedback flags, and init calls it after inflating the child
 * views. When the bitmap is not yet downloaded, an async task fetches it, and the task's
 * completion applies the same gray filter that refresh chose.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.constants.UserAvatarColor;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.util.ApiResourceUtils;
import com.talnoren.updatezenandroid.util.ImageUtils;

public final class FeedbackAvatarButtonView extends RelativeLayout {

    private ImageView _bubbleBlueImageView;
    private ImageView _bubbleImageView;
    private ImageView _checkBlueImageView;
    private ImageView _checkImageView;
    private TextView _initials;
    private ImageView _icon;

    /**
     * Must be non-null before refresh, which reads its avatar, color and names; firstName and
     * lastName each need at least one character for the initials.
     */
    public User _user;

    /**
     * refresh never reads this flag; reset sets it back to false.
     */
    public boolean shouldShowBubble = false;

    // Feedback state shown by the bubble and check marks.
    public boolean _hasComment;
    public boolean _hasAcknowledge;
    public boolean _newAcknowledge;
    public boolean _newComment;

    /**
     * These two flags are only consulted when none of the four comment or acknowledge flags is set
     * and _showColor is false.
     */
    public boolean _hasAcknowledgeUpdateTm;
    public boolean _hasUpdateTm;
    /**
     * When true and no comment or acknowledge flag is set, refresh shows no marker and keeps the
     * avatar in color.
     */
    public boolean _showColor;

    public FeedbackAvatarButtonView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FeedbackAvatarButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FeedbackAvatarButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Set icon, text, bubble, and check image view
     * visibility/invisibilities.
     */
    public void refresh() {
        // Reset visibility
        _bubbleImageView.setVisibility(GONE);
        _checkImageView.setVisibility(GONE);
        _bubbleBlueImageView.setVisibility(GONE);
        _checkBlueImageView.setVisibility(GONE);
        // An earlier gray refresh's filter and opacity are undone; a gray avatar gets them again below.
        _icon.clearColorFilter();
        _icon.setAlpha(1F);

        // Whether or not icon picture to be drawn in color or gray
        boolean applyGrayscale = false;

        // Message and check mark priority
        // 1. Unread comment (blue message)
        // 2. Comment (gray message)
        // 3. New acknowledge (check)
        // 4. Acknowledge (check)
        // 5. Aknowledge and UT
        // 6. UT
        // 7. None
        if (_newComment) {
            // Blue message
            _bubbleBlueImageView.setVisibility(VISIBLE);
            // Only this branch, or the case with no flags and _showColor true, leaves the avatar
            // in color; every other branch grays it.
            applyGrayscale = false;
        } else if (_hasComment) {
            // Gray message
            _bubbleImageView.setVisibility(VISIBLE);
            applyGrayscale = true;
        } else if (_newAcknowledge) {
            // Check
            _checkImageView.setVisibility(VISIBLE);
            // A new acknowledge and an older one look the same: a gray check and a gray avatar.
            applyGrayscale = true;
        } else if (_hasAcknowledge) {
            // Check
            _checkImageView.setVisibility(VISIBLE);
            applyGrayscale = true;
        } else if (!_showColor) {
            // With _showColor false, every path below ends gray, including the case with neither
            // flag set; only the check mark depends on _hasAcknowledgeUpdateTm.
            if (_hasAcknowledgeUpdateTm && _hasUpdateTm) {
                // Acknowledge, UT
                _checkImageView.setVisibility(VISIBLE);
                applyGrayscale = true;
            } else if (_hasAcknowledgeUpdateTm) {
                // Acknowledge only
                _checkImageView.setVisibility(VISIBLE);
                applyGrayscale = true;
            } else if (_hasUpdateTm) {
                // UT only
                applyGrayscale = true;
            }
            if (!_hasAcknowledgeUpdateTm && !_hasUpdateTm) {
                applyGrayscale = true;
            }
        }

        // A null avatar gets a drawn placeholder; otherwise the bitmap comes from the loader's
        // cache or from a fetch.
        if (_user._avatar == null) {
            // No avatar: show a placeholder with initials
            if (applyGrayscale) {
                // Gray template
                _icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.avatar_gray));
            } else {
                // Colored template
                int resId = ApiResourceUtils
                        .getPlaceHolderAvatarDrawableResourceIdForAvatarColor(_user.avatarColor);
                _icon.setImageDrawable(getResources().getDrawable(resId));
            }

            // Initials
            String text = _user.firstName.substring(0, 1)
                    + _user.lastName.substring(0, 1);
            // For a user named Jane Doe, the text reads JD.
            _initials.setText(text);
            // The neutral color is the default, so an avatar color outside the three cases below
            // also gets modal_header text.
            int color = R.color.modal_header;
            if (applyGrayscale) {
                // Text uses the neutral color, too
                color = R.color.modal_header;
            } else {
                // Avatar colors
                switch (_user.avatarColor) {
                    case UserAvatarColor.USER_AVATAR_COLOR_BLUE:
                        color = R.color.malibu;
                        break;
                    case UserAvatarColor.USER_AVATAR_COLOR_GREEN:
                        color = R.color.electric_green;
                        break;
                    case UserAvatarColor.USER_AVATAR_COLOR_PURPLE:
                        color = R.color.french_lilac;
                        break;
                }
            }
            _initials.setTextColor(getResources().getColor(color));
            _initials.setVisibility(VISIBLE);
        } else {
            // Copied to a final local because applyGrayscale is reassigned above, and the
            // anonymous task below must read the value after refresh returns.
            final boolean grayscale = applyGrayscale;
            if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(_user)) {
                // Set image
                UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(_user, _icon);
                if (grayscale) {
                    ImageUtils.applyBlackAndWhiteFilterToImageView(_icon);
                    _icon.setAlpha(0.75F);
                }
            } else {
                // Fetch image
                new UserAvatarImageLoaderAsyncTask(_user, _icon) {

                    @Override
                    protected void onPostExecute(Bitmap bmp) {
                        super.onPostExecute(bmp);
                        // Uses the grayscale value captured when this refresh ran, not the flags
                        // as they are when the download finishes.
                        if (grayscale) {
                            ImageUtils.applyBlackAndWhiteFilterToImageView(FeedbackAvatarButtonView.this._icon);
                            FeedbackAvatarButtonView.this._icon.setAlpha(0.75F);
                        }
                    }
                }.execute();
            }
            // INVISIBLE rather than GONE keeps the text's space in the layout while the picture
            // shows.
            _initials.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reset all feedback variables.
     */
    public void reset() {
        // Only clears state; call refresh afterwards to change what is shown.
        _newComment = false;
        _hasComment = false;
        _newAcknowledge = false;
        _hasAcknowledge = false;
        _showColor = false;
        _hasAcknowledgeUpdateTm = false;
        _hasUpdateTm = false;

        shouldShowBubble = false;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's own layout params are not applied, and
        // addView below gives it default ones.
        View view = inflater.inflate(R.layout.feedback_avatar_button_view, null);

        // Set children references
        _icon = (ImageView) view.findViewById(R.id.team_lead_icon_imageview);
        _initials = (TextView) view.findViewById(R.id.team_lead_icon_textview);
        _bubbleImageView = (ImageView) view.findViewById(R.id.team_lead_bubble_imageview);
        _checkImageView = (ImageView) view.findViewById(R.id.team_lead_check_imageview);
        _bubbleBlueImageView = (ImageView) view.findViewById(R.id.team_lead_bubble_blue_imageview);
        _checkBlueImageView = (ImageView) view.findViewById(R.id.team_lead_check_blue_imageview);

        addView(view);

        // Leaves every flag false, so a refresh before any flag is set shows a gray avatar with no
        // marker.
        reset();
    }
}
