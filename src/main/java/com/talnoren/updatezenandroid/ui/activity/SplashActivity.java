package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.util.EntryPointUtil;
import com.talnoren.updatezenandroid.util.Logger;

/**
 * The launcher. A signed-in user (a stored token and a cached delta) gets a fresh global delta and
 * goes on to the first logged-in screen; anyone else goes to the start screen.
 */
public final class SplashActivity extends Activity {

    private static final Logger LOGGER = new Logger(SplashActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The token is checked first: after logging out, the delta may still be held in memory.
        if (AppPrefs.getInstance().getToken() != null && TalnoRenSession.getInstance().isLoggedIn()) {
            new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(this, false, false, false) {
                @Override
                protected void onSuccess(GlobalDeltaResponse response) {
                    EntryPointUtil.createInstance().launchEntryLoggedInActivity(SplashActivity.this, null);
                }

                @Override
                protected void onFailure(BaseResponse response) {
                    // A token the server no longer accepts means signing in again.
                    LOGGER.warn("onFailure");
                    AppPrefs.getInstance().setToken(null);
                    launchStartActivity();
                }
            }, new GlobalDeltaRequest()).execute();
        } else {
            launchStartActivity();
        }
    }

    private void launchStartActivity() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
