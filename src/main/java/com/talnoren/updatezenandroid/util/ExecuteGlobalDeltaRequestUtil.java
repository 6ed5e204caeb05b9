/*
 * Saves the login token and then fetches a global delta from the server through ApiCallAsyncTask,
 * reacting to the outcome on behalf of an activity. The three instance methods differ only in what
 * happens on success. The generic Activity variant hands off to EntryPointUtil and then finishes
 * with RESULT_OK. The LoginWithEmailActivity and ProvidePhotoActivity variants let the activity
 * launch the logged-in entry screen itself. The static fetchGlobalDelta sets no token and passes
 * the response to an optional callback. Every variant shows the same failure dialog, with text
 * from FriendlyErrorMessageUtils.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;

import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Auth0Result;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.activity.LoginWithEmailActivity;
import com.talnoren.updatezenandroid.ui.activity.ProvidePhotoActivity;

public final class ExecuteGlobalDeltaRequestUtil {

    private static final Logger LOGGER = new Logger(ExecuteGlobalDeltaRequestUtil.class);

    public void fetchGlobalDeltaAndLaunchEntryActivityAsTop(final Activity activity, Auth0Result auth0Result, final TeamMemberInvitation teamMemberInvitation) {

        // The token is stored before the request is built, so it stays stored even if the fetch
        // then fails; auth0Result must be non-null or this throws a NullPointerException.
        AppPrefs.getInstance().setToken(auth0Result._jsonWebToken);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(activity) {
            @Override
            protected void onSuccess(GlobalDeltaResponse response) {

                // The entry screen is launched first, then RESULT_OK is reported to whoever
                // started this activity for a result and the activity is finished, so it leaves
                // the back stack.
                EntryPointUtil.createInstance().launchEntryLoggedInActivity(activity, teamMemberInvitation);

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                // The same error code goes to the dialog and, inside the response, to
                // FriendlyErrorMessageUtils, which maps it to localized text.
                DialogUtils.showCircleFailureDialogWithMessage(activity, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(activity, baseResponse));
            }
        }, new GlobalDeltaRequest());

        // Nothing is returned to the caller; all further work happens in the onSuccess and
        // onFailure callbacks of the controller above.
        apiCallAsyncTask.execute();
    }

    /**
     * Same token-then-fetch flow as the generic variant, but success is delegated to the
     * activity's own launchEntryLoggedInActivity, and this method neither sets a result nor
     * finishes the activity.
     */
    public void fetchGlobalDeltaAndLaunchEntryActivityAsTopLogin(final LoginWithEmailActivity activity, Auth0Result auth0Result, final TeamMemberInvitation teamMemberInvitation) {

        AppPrefs.getInstance().setToken(auth0Result._jsonWebToken);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(activity) {
            @Override
            protected void onSuccess(GlobalDeltaResponse response) {

                activity.launchEntryLoggedInActivity(teamMemberInvitation);
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(activity, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(activity, baseResponse));
            }
        }, new GlobalDeltaRequest());

        apiCallAsyncTask.execute();
    }

    /**
     * Identical to the LoginWithEmailActivity variant apart from the activity type that receives
     * the success call.
     */
    public void fetchGlobalDeltaAndLaunchEntryActivityAsTopProvide(final ProvidePhotoActivity activity, Auth0Result auth0Result, final TeamMemberInvitation teamMemberInvitation) {

        AppPrefs.getInstance().setToken(auth0Result._jsonWebToken);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(activity) {
            @Override
            protected void onSuccess(GlobalDeltaResponse response) {

                activity.launchEntryLoggedInActivity(teamMemberInvitation);
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(activity, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(activity, baseResponse));
            }
        }, new GlobalDeltaRequest());

        apiCallAsyncTask.execute();
    }

    /**
     * Called only with successful responses, because failures are handled with a dialog inside the
     * utility.
     */
    public interface ExecuteGlobalDeltaRequestUtilOnSuccess {
        void onSuccess(GlobalDeltaResponse globalDeltaResponse);
    }

    /**
     * Unlike the instance methods, this one does not set a token, and what happens on success is
     * left entirely to the callback.
     */
    public static void fetchGlobalDelta(final Activity activity, final ExecuteGlobalDeltaRequestUtilOnSuccess callback) {

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(activity) {
            @Override
            protected void onSuccess(GlobalDeltaResponse response) {
                // A null callback is allowed: the fetch still runs and its response is dropped,
                // while a failure still shows the dialog.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(activity, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(activity, baseResponse));
            }
        }, new GlobalDeltaRequest());

        apiCallAsyncTask.execute();
    }
}
