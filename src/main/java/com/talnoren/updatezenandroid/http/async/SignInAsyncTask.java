/*
 * Runs an e-mail and password sign-in through Auth0SignIn off the UI thread and reports to the
 * caller's callback back on the UI thread. A progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute before either callback runs. An IOException turns into a null result,
 * and its message is passed to onSignInFailed.
 */
package com.talnoren.updatezenandroid.http.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.http.model.Auth0Result;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;

import java.io.IOException;

/**
 * Signs in with an e-mail and password at the auth provider, off the UI thread, and hands the
 * tokens (or the provider's message) to the callback on the UI thread.
 */
public final class SignInAsyncTask extends AsyncTask<Void, Void, Auth0Result> {

    private static final Logger LOGGER = new Logger(SignInAsyncTask.class);

    private final Activity _activity;
    private final String _email;
    private final String _password;
    private final SignInAsyncTaskCallback _callback;
    private ProgressDialog _progressDialog;
    /**
     * Written by doInBackground only when an IOException is caught, and read in onPostExecute;
     * AsyncTask makes the background thread's writes visible there.
     */
    private String _errorMessage;

    public SignInAsyncTask(Activity activity, String email, String password, SignInAsyncTaskCallback callback) {
        _activity = activity;
        _email = email;
        _password = password;
        _callback = callback;
    }

    @Override
    protected void onPreExecute() {
        _progressDialog = ProgressSpinnerUtils.showProgressDialog(_activity, true, true);
    }

    @Override
    protected Auth0Result doInBackground(Void... params) {
        try {
            return Auth0SignIn.signIn(_email, _password);
        } catch (IOException e) {
            LOGGER.warn("sign-in failed: " + e.getMessage());
            _errorMessage = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Auth0Result auth0Result) {
        // Dismissed before either callback, so the dialog never outlives the request.
        ProgressSpinnerUtils.safeDismissProgressDialog(_progressDialog);
        // Null means failure; if signIn returns null without throwing, onSignInFailed gets a null
        // message.
        if (auth0Result != null) {
            _callback.onSignedIn(auth0Result);
        } else {
            _callback.onSignInFailed(_errorMessage);
        }
    }

    public interface SignInAsyncTaskCallback {
        void onSignedIn(Auth0Result auth0Result);

        void onSignInFailed(String message);
    }
}
