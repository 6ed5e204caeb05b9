/*
 * Shows the signed-in user's profile from the session's global delta, lets the user replace the
 * avatar and saves the edited fields to the server. A tap on the avatar opens a context menu that
 * starts the camera or the gallery picker. onActivityResult sends either image to the crop screen,
 * and the crop result is then shown rounded in the avatar view. The save button validates the
 * form. It then either saves the settings at once, or first fetches an upload policy, uploads the
 * photo and saves with the returned URL. _capturedPhotoFile is shared along that chain: it is
 * created on each menu selection, kept across recreation, written by the camera or crop screen and
 * read by the result handlers and the upload.
 */
package com.talnoren.updatezenandroid.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.UploadImageToAWSS3AsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Profile;
import com.talnoren.updatezenandroid.http.model.SaveSettings;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.UploadPolicy;
import com.talnoren.updatezenandroid.http.request.GetUploadPolicyRequest;
import com.talnoren.updatezenandroid.http.request.SaveSettingsRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GetUploadPolicyResponse;
import com.talnoren.updatezenandroid.http.response.SaveSettingsResponse;
import com.talnoren.updatezenandroid.ui.activity.ImageCropActivity;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.ImageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

public final class ProfileFragment
        extends Fragment {

    private static final Logger LOGGER = new Logger(ProfileFragment.class);
    /**
     * Request codes for the camera, gallery and crop activities; onActivityResult tells the three
     * results apart only by these values, so they must stay distinct.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1337;
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 1338;
    private static final int REQUEST_CODE_CROP_PICTURE = 1339;
    /**
     * Bound in pixels handed to ImageUtils.loadBitmapFromImageUri when the chosen avatar is
     * downsized before display.
     */
    private static final int MAX_DIMENSION_SIZE = 143;
    /**
     * Bundle key under which _capturedPhotoFile is saved in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String STATE_CAPTURED_PHOTO_FILE = "STATE_CAPTURED_PHOTO_FILE";

    /**
     * Used only as the view whose keyboard is hidden once the form passes validation.
     */
    private LinearLayout profile_container;
    private ImageView _addPhotoImageView;
    /**
     * Reset to false in onViewCreated and not put in the saved state; only setUriForView sets it,
     * after a bitmap loads, and saveOnClick reads it to pick the upload path.
     */
    private boolean _isNewUserPhotoSet; // If this is true, then we have a new user photo set.
    /**
     * Output file for the camera and the crop screen. Each context menu selection replaces it, so
     * the result handlers always use the file from the latest selection. It is kept in the saved
     * state, as the screen may be recreated while the camera or crop screen is open.
     */
    private File _capturedPhotoFile;
    /**
     * Visible only while the user has no avatar; hidden as soon as a new photo is shown.
     */
    private TextView iconPlusLabel;

    // Form
    private FormEditText _emailFormEditText;
    private FormEditText _firstNameFormEditText;
    private FormEditText _lastNameFormEditText;
    private FormEditText _titleFormEditText;
    private FormEditText _cellFormEditText;
    private TextView _formInvalidTextView;

    private ProfileFragmentCallback _callback;

    /**
     * Needs no arguments, since every shown value is read from the session in onViewCreated.
     */
    public static ProfileFragment createInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement ProfileFragmentCallback; if it does not, the cast fails and
            // is rethrown with a message.
            _callback = (ProfileFragmentCallback) activity;
            // Gives the host a reference to this fragment on every attach.
            _callback.currentFragment(this);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _addPhotoImageView = (ImageView) view.findViewById(R.id.team_member_icon_imageview);
        _emailFormEditText = (FormEditText) view.findViewById(R.id.profile_email_edittext);
        _firstNameFormEditText = (FormEditText) view.findViewById(R.id.profile_first_name_edittext);
        _lastNameFormEditText = (FormEditText) view.findViewById(R.id.profile_last_name_edittext);
        _titleFormEditText = (FormEditText) view.findViewById(R.id.profile_title_edittext);
        _cellFormEditText = (FormEditText) view.findViewById(R.id.profile_cell_edittext);
        _formInvalidTextView = (TextView) view.findViewById(R.id.form_invalid_textview);
        profile_container = (LinearLayout) view.findViewById(R.id.profile_container);

        View save_button = view.findViewById(R.id.profile_save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOnClick();
            }
        });

        // Add Photo
        registerForContextMenu(_addPhotoImageView);

        // The context menu was registered on this view, so a plain tap opens the same
        // take-or-choose menu that a long press would.
        _addPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().openContextMenu(view);
            }
        });

        // A new view starts with the avatar from the session, so no new photo is pending yet.
        _isNewUserPhotoSet = false; // default to false
        // Restores the output file so a camera or crop result that arrives after the fragment is
        // recreated can still find the image.
        if (savedInstanceState != null) {
            _capturedPhotoFile = (File) savedInstanceState.getSerializable(STATE_CAPTURED_PHOTO_FILE);
        }

        // Bind self to the view.
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

        // Set the plus label if needed.
        iconPlusLabel = (TextView) view.findViewById(R.id.team_member_icon_plus_textview);
        iconPlusLabel.setVisibility(self._avatar == null ? View.VISIBLE : View.GONE);

        // Reuses an avatar bitmap that is already downloaded; otherwise an async task loads it
        // into the image view.
        if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(self)) {
            UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(self, _addPhotoImageView);
        } else {
            UserAvatarImageLoaderAsyncTask task = new UserAvatarImageLoaderAsyncTask(self, _addPhotoImageView);
            task.execute();
        }

        // Bind to the view.
        _emailFormEditText.getEditText().setText(self.email);
        _firstNameFormEditText.getEditText().setText(self.firstName);
        _lastNameFormEditText.getEditText().setText(self.lastName);
        _titleFormEditText.getEditText().setText(self.title);
        _cellFormEditText.getEditText().setText(self.mobilePhone);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no menu selection has been made yet, and a later restore then also
        // yields null.
        outState.putSerializable(STATE_CAPTURED_PHOTO_FILE, _capturedPhotoFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the avatar and _isNewUserPhotoSet stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            // The camera was given _capturedPhotoFile as EXTRA_OUTPUT, so its result is read from
            // that file and not from data.
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                Uri selectedImage = Uri.fromFile(_capturedPhotoFile);
                openCropScreen(selectedImage);
            } else if (requestCode == REQUEST_CODE_CHOOSE_PICTURE && data != null) {
                Uri selectedImage = data.getData();
                openCropScreen(selectedImage);
            } else if (requestCode == REQUEST_CODE_CROP_PICTURE && data != null) {
                Uri selectedImage = Uri.fromFile(_capturedPhotoFile);
                setUriForView(selectedImage, getActivity());
            }
        }
    }

    /**
     * Passes the source image as the intent data and the target path as the "filePath" extra;
     * _capturedPhotoFile must already be set by onContextItemSelected.
     */
    private void openCropScreen(Uri uri) {
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        intent.setData(uri);
        intent.putExtra("filePath", _capturedPhotoFile.getPath());
        startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.choose_picture_context_menu, menu);
        menu.setHeaderTitle(R.string.image_editor_context_menu_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        // Because this happens before the onActivityResult, we need to set this here...
        _capturedPhotoFile = ImageUtils.createUniquelyNamedJpgFile();

        // Each selection, matched or not, has already replaced _capturedPhotoFile; an unknown item
        // returns false so the framework can pass it on.
        switch (item.getItemId()) {
            case R.id.context_take_a_photo:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into the new file instead of returning a
                // thumbnail in the result.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_capturedPhotoFile));
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
                break;
            case R.id.context_pictures:
                // Picks from the shared external image store; the picked URI comes back in
                // onActivityResult.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, REQUEST_CODE_CHOOSE_PICTURE);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Reads the trimmed fields and checks email, first name, last name, title and cell in that
     * order; the first failure shows its message and stops, so nothing is sent.
     */
    private void saveOnClick() {
        String email = ViewUtils.getTrimmedString(_emailFormEditText.getEditText());
        String firstName = ViewUtils.getTrimmedString(_firstNameFormEditText.getEditText());
        String lastName = ViewUtils.getTrimmedString(_lastNameFormEditText.getEditText());
        String title = ViewUtils.getTrimmedString(_titleFormEditText.getEditText());
        String cell = ViewUtils.getTrimmedString(_cellFormEditText.getEditText());

        // Validate input.
        if (RegexUtil.findValue(email,
                "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)",
                1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView,
                    getString(R.string.please_enter_valid_email));
            return;
        }

        // A name must be 1 to 50 letters (any script, with accents), digits, whitespace, hyphens or
        // apostrophes. "Anne 2", "O'Neil", "Jean-Luc" and "José" pass; "<b>" and "a@b" fail.
        if (RegexUtil.findValue(firstName, "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView,
                    getString(R.string.enter_valid_first_name));
            return;
        }

        // Same rule as the first name: 1 to 50 letters, marks, digits, whitespace, hyphens or
        // apostrophes.
        if (RegexUtil.findValue(lastName, "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView,
                    getString(R.string.enter_valid_last_name));
            return;
        }

        // Title and cell are optional
        if (!StringUtils.isStringEmpty(title) &&
                RegexUtil.findValue(title, "^((?i)[a-z,\\s]{1,50})$", 1) == null) {
            // Reached when a non-empty title has anything but ASCII letters, commas or whitespace,
            // or more than 50 of them; "VP, Sales" passes, while "Dev-Ops" and "Level 2" fail.
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView,
                    getString(R.string.enter_valid_title));
            return;
        }

        // Cell, when given, must be 1 to 50 digits only; "5551234" passes, while "+1 555" fails on
        // the plus sign and the space.
        if (!StringUtils.isStringEmpty(cell) &&
                RegexUtil.findValue(cell, "^((?i)[0-9]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView,
                    getString(R.string.enter_valid_cell));
            return;
        }

        // After validation, remove the keyboard from the view.
        ViewUtils.hideKeyboardForView(profile_container);

        // Bind an object.
        final SaveSettings saveSettings = new SaveSettings();

        saveSettings.profile = new Profile();
        saveSettings.profile.email = email;
        saveSettings.profile.firstName = firstName;
        saveSettings.profile.lastName = lastName;
        saveSettings.profile.title = title;
        saveSettings.profile.mobilePhone = cell;
        // Sends the device's current time zone ID with every save.
        saveSettings.timeZone = TimeZone.getDefault().getID();
        // The request always carries push disabled and null notification settings.
        saveSettings.pushEnabled = false;
        saveSettings.notificationSettings = null;

        // If there is an updated photo, then we post the update.
        if (_isNewUserPhotoSet) {
            // With a new photo, the settings are saved only after the upload returns a URL; any
            // earlier failure shows a dialog and nothing is saved.
            getUploadPolicyAndThenUploadPhoto(saveSettings);
        } else {
            saveSettings(saveSettings);
        }
    }

    /**
     * On an IOException the error is only logged; the old image, the plus label and
     * _isNewUserPhotoSet all stay unchanged.
     */
    private void setUriForView(Uri selectedImage, Context context) {
        try {
            // Load the photo and downsize it before showing it rounded.
            Bitmap resizedBitmap = ImageUtils.loadBitmapFromImageUri(context,
                    selectedImage,
                    MAX_DIMENSION_SIZE);
            // The bitmap is downsized to at most MAX_DIMENSION_SIZE before the rounded copy is
            // shown.
            _addPhotoImageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(resizedBitmap));

            // Hide the plus label and remember that a new photo has been chosen.
            iconPlusLabel.setVisibility(View.GONE);
            _isNewUserPhotoSet = true;
        } catch (IOException e) {
            // sweep it under the rug
            LOGGER.error(e.toString(), e);
        }
    }

    private void setCapturedPhotoForView(Context context) {
        Uri selectedImage = Uri.fromFile(_capturedPhotoFile);
        setUriForView(selectedImage, context);
        // Make the captured photo visible in the gallery.
        ImageUtils.addImageToGallery(context, selectedImage);
    }

    /**
     * First step of the photo path: asks the API for an upload policy and passes the response body
     * to uploadPhotoToAmazon; on failure it shows the error code and a friendly message and stops.
     */
    private void getUploadPolicyAndThenUploadPhoto(final SaveSettings saveSettings) {
        ApiCallAsyncTask getUploadPolicyApiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GetUploadPolicyResponse>(getActivity()) {

            @Override
            protected void onSuccess(GetUploadPolicyResponse response) {
                // Get an upload policy and upload the image.
                uploadPhotoToAmazon(response.responseBody, saveSettings);
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(getActivity(),
                        response.errorCode,
                        FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(),
                                response),
                        ApiObjectLookupUtils.isTeamLead());
            }
        }, new GetUploadPolicyRequest());
        getUploadPolicyApiCallAsyncTask.execute();
    }

    /**
     * Uploads the current _capturedPhotoFile under the given policy; this file holds the camera
     * image or the crop output.
     */
    private void uploadPhotoToAmazon(UploadPolicy uploadPolicy, final SaveSettings saveSettings) {
        UploadImageToAWSS3AsyncTask.UploadImageToAWSS3AsyncTaskCallback callback = new UploadImageToAWSS3AsyncTask.UploadImageToAWSS3AsyncTaskCallback() {

            @Override
            public void onComplete(String url) {
                // URL contract of the upload callback: null is reported as offline, an empty
                // string as a generic error, and a non-empty URL as success. A failure is shown
                // only while the fragment is still attached.
                if (url == null) {
                    if (isAdded()) {
                        DialogUtils.showCircleFailureDialogWithMessage(getActivity(),
                                getString(R.string.error_internet_connection_offline));
                    }
                } else if (url.length() > 0) {
                    // Then success
                    saveSettings.avatarUrl = url;
                    saveSettings(saveSettings);
                } else if (isAdded()) {
                    DialogUtils.showCircleFailureDialogWithMessage(getActivity(),
                            getString(R.string.error_oops));
                }
            }
        };

        // The task reports back only through the callback above, which decides whether
        // saveSettings runs.
        UploadImageToAWSS3AsyncTask putAsyncTask = new UploadImageToAWSS3AsyncTask(getActivity(), _capturedPhotoFile, uploadPolicy, callback);
        putAsyncTask.execute();
    }

    /**
     * Final API call of both save paths. On success it shows a dialog only while attached, then
     * updates the session whether or not the fragment is attached.
     */
    private void saveSettings(final SaveSettings saveSettings) {
        ApiCallAsyncTask saveProfileApiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<SaveSettingsResponse>(getActivity()) {

            @Override
            protected void onSuccess(SaveSettingsResponse response) {
                // Only show the dialog while the fragment is still attached.
                if (getActivity() != null && ProfileFragment.this.isAdded()) {
                    DialogUtils.showCircleSuccessDialogWithMessage(getActivity(),
                            getString(R.string.success_profile_saved));
                }

                // Store returned information.
                TalnoRenSession.getInstance().getGlobalDelta().avatars = response.responseBody._avatarList;
                // The response body replaces the session's self after its avatar list is copied
                // out, and refreshUser then updates views that show this user.
                TalnoRenSession.getInstance().getGlobalDelta().self = response.responseBody;

                // Update any views that have this self information.
                ApiObjectLookupUtils.refreshUser(TalnoRenSession.getInstance().getGlobalDelta().self);
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(getActivity(),
                        response.errorCode,
                        FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(),
                                response),
                        ApiObjectLookupUtils.isTeamLead());
            }
        }, new SaveSettingsRequest(saveSettings));
        saveProfileApiCallAsyncTask.execute();
    }

    /**
     * Implemented by the host activity; onAttach calls currentFragment so the host can keep a
     * reference to this fragment.
     */
    public interface ProfileFragmentCallback {
        public void currentFragment(ProfileFragment fragment);
    }
}
