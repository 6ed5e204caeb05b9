/*
 * WebContentActivity that sets the static FormerTeamMembersActivity.isFinished flag to false on
 * each resume and to true once destroyed.
 */
package com.talnoren.updatezenandroid.ui.activity;

public final class LoggedInWebContentActivity extends WebContentActivity {

    @Override
    protected void onResume() {
        super.onResume();

        FormerTeamMembersActivity.isFinished = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FormerTeamMembersActivity.isFinished = true;
    }
}
