package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;

/**
 * The logged-out landing screen: take the tour, start a free trial as a team lead, or log in.
 */
public final class StartActivity extends BaseTalnoRenActivity {

    private static final String EXTRA_USER_MODE = "EXTRA_USER_MODE";
    private static final String EXTRA_TOUR_DURING_LAUNCH = "EXTRA_TOUR_DURING_LAUNCH";

    private static final int RC_START_TRIAL_ACTIVITY = 1337;
    private static final int RC_LOGIN_WITH_EMAIL_ACTIVITY = 1338;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);
        setContentView(R.layout.activity_start);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished sign-up or log-in has opened the first logged-in screen, so this one closes.
        if ((requestCode == RC_START_TRIAL_ACTIVITY || requestCode == RC_LOGIN_WITH_EMAIL_ACTIVITY) && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * The tour brings the start screen back when it ends, so this one closes.
     */
    public void takeTheTourOnClick(View v) {
        Intent intent = new Intent(this, TourActivity.class);
        intent.putExtra(EXTRA_TOUR_DURING_LAUNCH, true);
        intent.putExtra(EXTRA_USER_MODE, UserMode.USER_MODE_TEAM_LEAD);
        startActivity(intent);
        finish();
    }

    public void startFreeTrialOnClick(View v) {
        Intent intent = new Intent(this, StartTrialActivity.class);
        intent.putExtra(EXTRA_USER_MODE, UserMode.USER_MODE_TEAM_LEAD);
        startActivityForResult(intent, RC_START_TRIAL_ACTIVITY);
    }

    public void logInOnClick(View v) {
        startActivityForResult(new Intent(this, LoginWithEmailActivity.class), RC_LOGIN_WITH_EMAIL_ACTIVITY);
    }
}
