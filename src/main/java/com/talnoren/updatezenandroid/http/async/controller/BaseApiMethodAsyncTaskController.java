/*
 * Turns the response of an API call into a call to onSuccess or onFailure, optionally showing a
 * progress dialog between onStart and onComplete. onComplete dismisses only a dialog that an
 * earlier onStart showed, so callers invoke onStart first. The activity is held weakly, so a
 * controller does not keep it alive.
 */
package com.talnoren.updatezenandroid.http.async.controller;

import android.app.Activity;
import android.app.ProgressDialog;

import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;

import java.lang.ref.WeakReference;

public abstract class BaseApiMethodAsyncTaskController<T> {
    private static final Logger LOGGER = new Logger(BaseApiMethodAsyncTaskController.class);

    private final WeakReference<Activity> _activityWeakReference;
    private final boolean _showProgress;
    private final boolean _dim;
    private final boolean _showSpinner;
    private ProgressDialog _progressDialog;

    public BaseApiMethodAsyncTaskController(Activity activity) {
        this(activity, true, true, true);
    }

    public BaseApiMethodAsyncTaskController(Activity activity, boolean showProgress, boolean dim, boolean showSpinner) {
        _activityWeakReference = new WeakReference<Activity>(activity);
        _showProgress = showProgress;
        _dim = dim;
        _showSpinner = showSpinner;
    }

    /**
     * Holds no activity and turns progress off, so onStart shows nothing for controllers built
     * this way.
     */
    public BaseApiMethodAsyncTaskController() {
        this._activityWeakReference = null;
        this._showProgress = false;
        this._dim = false;
        this._showSpinner = false;
    }

    public void onStart() {
        if (_showProgress) {
            _progressDialog = ProgressSpinnerUtils.showProgressDialog(_activityWeakReference.get(), _dim, _showSpinner);
        }
    }

    public void onComplete(BaseResponse baseResponse) {
        ProgressSpinnerUtils.safeDismissProgressDialog(_progressDialog);

        // A null response becomes a fresh BaseResponse with the unknown-error code, so onFailure
        // always gets a non-null argument.
        if (baseResponse == null) {
            BaseResponse errorResponse = new BaseResponse();
            errorResponse.errorCode = ErrorCode.UZ_ERROR_CODE_UNKNOWN_ERROR.getValue();
            LOGGER.warn("Request failed with null response");
            onFailure(errorResponse);
        } else if (baseResponse.success) {
            // The cast is unchecked because of erasure: a successful response of the wrong class
            // fails with ClassCastException only where the subclass uses it as T.
            @SuppressWarnings("unchecked")
            T responseObject = (T) baseResponse;
            this.onSuccess(responseObject);
        } else {
            final int errorCode = baseResponse.errorCode;
            // fromInt maps the raw number to the enum only for the log line; onFailure still
            // receives the original response.
            final ErrorCode errorCodeEnum = ErrorCode.fromInt(errorCode);
            final String errorDescription = baseResponse.description;
            LOGGER.warn("Request failed with error code: " + errorCodeEnum.name() + "(" + errorCode + ") and description: " + errorDescription);
            onFailure(baseResponse);
        }
    }

    protected abstract void onSuccess(T response);

    protected abstract void onFailure(BaseResponse response);

    /**
     * Returns null once the activity has been garbage collected.
     */
    public final Activity getActivity() {
        return _activityWeakReference.get();
    }
}
