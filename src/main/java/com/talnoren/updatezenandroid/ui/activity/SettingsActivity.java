/*
 * Hosts the settings fragment inside the navigation drawer screen and acts on the option the
 * fragment reports. Options are matched by comparing the reported string with localized titles, so
 * the fragment must send exactly those strings. Most options open another screen. Log out clears
 * the token, session data and analytics identity, then restarts at the splash screen in a new
 * task. Starting a team asks for confirmation, calls the team-lead request, refreshes the global
 * delta and finishes with RESULT_CODE_NOW_TEAM_LEAD.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.MakeTeamLeadRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.fragment.SettingsFragment;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.UZAnalyticsLogger;

import io.intercom.android.sdk.Intercom;

public final class SettingsActivity extends BaseNavigationDrawerActivity implements SettingsFragment.SettingsFragmentCallback {

    private static final Logger LOGGER = new Logger(SettingsActivity.class);

    /**
     * Intent extra naming the option the fragment should start with; it is passed to
     * SettingsFragment.createInstance.
     */
    private static final String EXTRA_DEFAULT_OPTION = "EXTRA_DEFAULT_OPTION";
    /**
     * Set when this activity adds the fragment, or when the fragment reports itself through
     * currentFragment.
     */
    private SettingsFragment settingsFragment;

    @Override
    protected int getNavigationDrawerItemType() {
        // Tells the drawer base class which drawer item this screen is.
        return 6;
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_settings;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // existing one, and replacing it again would discard the restored fragment's state.
        if (savedInstanceState == null) {
            String defaultOption = getIntent().getStringExtra(EXTRA_DEFAULT_OPTION);

            settingsFragment = SettingsFragment.createInstance(defaultOption);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, settingsFragment)
                    .commit();

        }

    }

    @Override public void onOptionClicked(final String option) {
        // Each comparison looks up the localized title again; an option that matches none of them
        // does nothing.
        if (option.equals(getString(R.string.title_profile))) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (option.equals(getString(R.string.title_notifications))) {
            startActivity(new Intent(this, NotificationsActivity.class));
        } else if (option.equals(getString(R.string.title_team_reminders))) {
            startActivity(new Intent(this, TeamRemindersActivity.class));
        } else if (option.equals(getString(R.string.title_account_management))) {
            startActivity(new Intent(this, AccountManagementActivity.class));
        } else if (option.equals(getString(R.string.title_my_team_leads))) {
            startActivity(new Intent(this, MyTeamLeadsActivity.class));
        } else if (option.equals(getString(R.string.title_change_password))) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (option.equals(getString(R.string.start_your_own_team))) {
            // Team creation starts only from the dialog's positive button; the negative button has
            // no listener.
            ShowAlertDialog.showAlertDialog(
                    this,
                    R.string.dialog_title_ready_to_start_team,
                    R.string.dialog_message_ready_to_start_team,
                    R.string.dialog_positive_button_ready_to_start_team,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            makeTeamLead();
                        }
                    },
                    R.string.dialog_negative_button_ready_to_start_team,
                    null
            );
        } else if (option.equals(getString(R.string.title_log_out))) {
            // Session state is cleared before the splash screen starts, so nothing from this login
            // carries into the new task.
            setDefaultValues();

            // Now route to the Splash activity.
            Intent i = new Intent(this, SplashActivity.class);
            // Note flags here are why we are able to clear the entire activity stack, essentially resetting our app.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void currentFragment(SettingsFragment settingsFragment) {
        // Lets the fragment hand back its instance, which matters after recreation, when onCreate
        // did not create one.
        this.settingsFragment = settingsFragment;
    }

    /**
     * Signs out of the app: clears the token, session state and caches.
     */
    private void setDefaultValues() {
        // Logout from intercom analytics.
        logoutFromIntercom();

        // Reset our properties.
        AppPrefs.getInstance().setToken(null);

        // Reset last modified
        TalnoRenSession.getInstance().setLastModified(null);

        // Remove activity stack and caches.
        TalnoRenSession.getInstance().clearActivityStack();
        TalnoRenSession.getInstance().clearGlobalDeltaCache();
    }

    /**
     * Logs the logout event, then resets Intercom and registers an unidentified user so that later
     * events are not tied to the signed-out account.
     */
    private void logoutFromIntercom() {
        // Track
        UZAnalyticsLogger.logEventWithName(this, "logged_out");

        // Reset the intercom session, then register as an unidentified user.
        Intercom.client().reset();
        Intercom.client().registerUnidentifiedUser();
    }

    /**
     * Calls the api to make this user a team lead.
     */
    private void makeTeamLead() {
        // Success does not finish the screen yet; a global delta fetch follows, so the data
        // reflects the new team-lead status before this screen closes.
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override protected void onSuccess(BaseResponse baseResponse) {
                // Refresh the global delta after the change.
                fetchGlobalDeltaAndFinish();
            }

            @Override protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                // Shows the server's error code and a friendly message; the screen stays open and
                // no result is set.
                DialogUtils.showCircleFailureDialogWithMessage(SettingsActivity.this, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(SettingsActivity.this, baseResponse), false);
            }
        }, new MakeTeamLeadRequest()).execute();
    }

    /**
     * Fetches the global delta from the web service, then finishes the activity with a result.
     */
    private void fetchGlobalDeltaAndFinish() {
        // Chained after a successful team-lead request; only the success of this second call
        // closes the screen.
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(this) {

            @Override protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                // Finish this activity with the refresh result code.
                setResult(RESULT_CODE_NOW_TEAM_LEAD);
                finish();
            }

            @Override protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                // On failure the screen stays open and no result is set.
                DialogUtils.showCircleFailureDialogWithMessage(SettingsActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(SettingsActivity.this, baseResponse));
            }
        }, new GlobalDeltaRequest()).execute();
    }
}
