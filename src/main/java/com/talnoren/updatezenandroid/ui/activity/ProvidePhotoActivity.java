/*
 * Runs sign-up's photo step through three activity results: a context-menu choice starts the
 * camera or the gallery picker, either result goes to ImageCropActivity, and the crop result is
 * loaded, rounded and shown. Every step reads the one _capturedPhotoFile field, so a new file is
 * made on each menu choice. doneOnClick then chains asynchronous calls. With a photo the chain is
 * an upload-policy request, the image upload, sign-up, sign-in and the global-delta fetch that
 * opens the next screen; without one it starts at sign-up. A failure at any step up to sign-in
 * shows a dialog and ends the chain.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.SignInAsyncTask;
import com.talnoren.updatezenandroid.http.async.UploadImageToAWSS3AsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Auth0Result;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.request.GetUploadPolicyRequest;
import com.talnoren.updatezenandroid.http.request.SignUpRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GetUploadPolicyResponse;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.EntryPointUtil;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.ImageUtils;
import com.talnoren.updatezenandroid.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * The last step of sign-up: an optional photo (taken or picked, then cropped and uploaded), then
 * the account is created, signed in to, and the first logged-in screen opens.
 */
public final class ProvidePhotoActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(ProvidePhotoActivity.class);

    /**
     * Keys under which the launching intent carries the sign-up info and, for an invited member,
     * the invitation.
     */
    private static final String EXTRA_SIGN_UP_INFO = "EXTRA_SIGN_UP_INFO";
    private static final String EXTRA_TEAM_MEMBER_INVITATION = "EXTRA_TEAM_MEMBER_INVITATION";

    /**
     * These tell onActivityResult which started screen has returned; they only need to differ from
     * one another.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1337;
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 1338;
    private static final int REQUEST_CODE_CROP_PICTURE = 1339;
    /**
     * Passed to ImageUtils.loadBitmapFromImageUri as the size limit for the cropped photo.
     */
    private static final int MAX_DIMENSION_SIZE = 143;

    private ImageView _photoImageView;
    /**
     * Set on each menu choice. It is the crop output on both the camera and the gallery path, and
     * the file doneOnClick uploads.
     */
    private File _capturedPhotoFile;
    /**
     * Becomes true only once a crop result has loaded and been shown; while it is false,
     * doneOnClick skips the upload.
     */
    private boolean _isPhotoSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provide_photo);

        _photoImageView = (ImageView) findViewById(R.id.provide_photo_imageview);
        // Registering the view lets the click listener below open the menu with a plain tap as
        // well as a long press.
        registerForContextMenu(_photoImageView);
        _photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContextMenu(view);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.choose_picture_context_menu, menu);
        menu.setHeaderTitle(R.string.image_editor_context_menu_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The camera writes to this file, and the crop screen writes its result to it.
        _capturedPhotoFile = ImageUtils.createUniquelyNamedJpgFile();
        switch (item.getItemId()) {
            case R.id.context_take_a_photo:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera saves the full image into the file, so the result
                // step reads the file and never the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_capturedPhotoFile));
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
                return true;
            case R.id.context_pictures:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_CHOOSE_PICTURE);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any of the three screens leaves the shown photo and
        // the flag as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A camera result needs no intent because the image is already in the file, but a gallery
        // result without one is dropped. E.g. request code 1338 with null data matches neither
        // branch, so nothing happens.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE || (requestCode == REQUEST_CODE_CHOOSE_PICTURE && data != null)) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            // The crop source is the camera's file or the picked Uri. The filePath extra names
            // where the crop result is written, so on the camera path input and output are the
            // same file.
            intent.setData(requestCode == REQUEST_CODE_TAKE_PICTURE ? Uri.fromFile(_capturedPhotoFile) : data.getData());
            intent.putExtra("filePath", _capturedPhotoFile.getPath());
            startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE);
        } else if (requestCode == REQUEST_CODE_CROP_PICTURE) {
            try {
                // If the load throws IOException, the error is only logged and _isPhotoSet keeps
                // its earlier value.
                Bitmap bitmap = ImageUtils.loadBitmapFromImageUri(this, Uri.fromFile(_capturedPhotoFile), MAX_DIMENSION_SIZE);
                _photoImageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap));
                _isPhotoSet = true;
            } catch (IOException e) {
                LOGGER.error(e.toString(), e);
            }
        }
    }

    /**
     * With a photo, it is uploaded first and its address goes with the sign-up.
     */
    public void doneOnClick(View v) {
        // This same object later gets the avatar url and is sent with the sign-up request.
        final SignUpInfo signUpInfo = (SignUpInfo) getIntent().getSerializableExtra(EXTRA_SIGN_UP_INFO);
        if (!_isPhotoSet) {
            signUp(signUpInfo);
            return;
        }
        // The policy response body goes to the upload task together with the cropped file.
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GetUploadPolicyResponse>(this) {
            @Override
            protected void onSuccess(GetUploadPolicyResponse response) {
                new UploadImageToAWSS3AsyncTask(ProvidePhotoActivity.this, _capturedPhotoFile, response.responseBody, new UploadImageToAWSS3AsyncTask.UploadImageToAWSS3AsyncTaskCallback() {
                    @Override
                    public void onComplete(String url) {
                        // null: offline; "": the upload failed; otherwise the photo's address.
                        if (url == null || url.length() == 0) {
                            // Both failure kinds stop here without signing up; calling doneOnClick
                            // again starts over from the policy request.
                            DialogUtils.showCircleFailureDialogWithMessage(ProvidePhotoActivity.this,
                                    getString(url == null ? R.string.error_internet_connection_offline : R.string.error_oops));
                        } else {
                            signUpInfo.avatarUrl = url;
                            signUp(signUpInfo);
                        }
                    }
                }).execute();
            }

            @Override
            protected void onFailure(BaseResponse response) {
                showFailure(response);
            }
        }, new GetUploadPolicyRequest()).execute();
    }

    /**
     * Creates the account, then signs in with the same e-mail and password. Only after sign-in
     * succeeds is the global delta fetched, with the invitation from the launching intent, which
     * is null when there is none.
     */
    private void signUp(final SignUpInfo signUpInfo) {
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                new SignInAsyncTask(ProvidePhotoActivity.this, signUpInfo.email, signUpInfo.password, new SignInAsyncTask.SignInAsyncTaskCallback() {
                    @Override
                    public void onSignedIn(Auth0Result auth0Result) {
                        TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
                        new ExecuteGlobalDeltaRequestUtil().fetchGlobalDeltaAndLaunchEntryActivityAsTopProvide(ProvidePhotoActivity.this, auth0Result, teamMemberInvitation);
                    }

                    @Override
                    public void onSignInFailed(String message) {
                        // If sign-in fails without a message, the generic error string is shown.
                        DialogUtils.showCircleFailureDialogWithMessage(ProvidePhotoActivity.this, message != null ? message : getString(R.string.error_oops));
                    }
                }).execute();
            }

            @Override
            protected void onFailure(BaseResponse response) {
                showFailure(response);
            }
        }, new SignUpRequest(signUpInfo)).execute();
    }

    /**
     * Failure path shared by the policy request and the sign-up request.
     */
    private void showFailure(BaseResponse response) {
        LOGGER.warn("onFailure");
        DialogUtils.showCircleFailureDialogWithMessage(this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(this, response));
    }

    /**
     * Opens the first logged-in screen; EntryPointUtil reports RESULT_OK and closes this one.
     */
    public void launchEntryLoggedInActivity(TeamMemberInvitation teamMemberInvitation) {
        EntryPointUtil.createInstance().launchEntryLoggedInActivity(this, teamMemberInvitation);
    }
}
