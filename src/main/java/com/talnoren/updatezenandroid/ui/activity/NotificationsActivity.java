/*
 * Edits which notifications the user gets, for each role the user holds, then saves them with the
 * user's settings. onCreate copies the user's current options into one map, and each visible
 * role's list gets an adapter over that same map, so toggles from both lists land in it.
 * saveOnClick sends the whole map together with the push state and time zone. On success, the
 * returned user replaces the session's self and avatars, and the lookup caches are refreshed.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.controller.NotificationOptionsAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.NotificationOption;
import com.talnoren.updatezenandroid.http.model.SaveSettings;
import com.talnoren.updatezenandroid.http.request.SaveSettingsRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.SaveSettingsResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DeviceUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Which events notify the user, by push and by e-mail: a team lead's and a team member's events,
 * for the roles the user has. The choices are saved with the user's settings.
 */
public final class NotificationsActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(NotificationsActivity.class);

    /** Both lists change this one map; an option not set yet gets its default. */
    private final Map<String, NotificationOption> _notificationOptions = new HashMap<String, NotificationOption>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        // Without stored options the map starts empty and the adapters begin from nothing.
        if (ApiObjectLookupUtils.getNOTIFICATION_OPTIONS() != null) {
            // Copies, so a toggle that is not saved leaves the user's options as they are
            for (Map.Entry<String, NotificationOption> entry : ApiObjectLookupUtils.getNOTIFICATION_OPTIONS().entrySet()) {
                // Only the ios and email flags are copied into each new option.
                NotificationOption option = new NotificationOption();
                option.ios = entry.getValue().ios;
                option.email = entry.getValue().email;
                _notificationOptions.put(entry.getKey(), option);
            }
        }
        showOptions(R.id.notifications_team_lead_container, R.id.notifications_team_lead_listview, ApiObjectLookupUtils.isTeamLead(), UserMode.USER_MODE_TEAM_LEAD);
        showOptions(R.id.notifications_team_member_container, R.id.notifications_team_member_listview, ApiObjectLookupUtils.isTeamMember(), UserMode.USER_MODE_TEAM_MEMBER);
    }

    /**
     * A role the user lacks hides its whole container and gets no adapter, so that list is never
     * filled.
     */
    private void showOptions(int containerId, int listViewId, boolean hasRole, int userMode) {
        findViewById(containerId).setVisibility(hasRole ? View.VISIBLE : View.GONE);
        if (hasRole) {
            ((ListView) findViewById(listViewId)).setAdapter(new NotificationOptionsAdapter(this, _notificationOptions, userMode));
        }
    }

    public void saveOnClick(View v) {
        SaveSettings saveSettings = new SaveSettings();
        saveSettings.notificationSettings = _notificationOptions;
        // The push state and time zone are read at save time, so each save also reports the
        // device's current values.
        saveSettings.pushEnabled = DeviceUtils.isPushEnabled();
        saveSettings.timeZone = TimeZone.getDefault().getID();

        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<SaveSettingsResponse>(this) {
            @Override
            protected void onSuccess(SaveSettingsResponse response) {
                // The avatars are taken from the returned body before self is replaced by that
                // body. The lookups are refreshed last, after the session holds the saved user.
                TalnoRenSession.getInstance().getGlobalDelta().avatars = response.responseBody._avatarList;
                TalnoRenSession.getInstance().getGlobalDelta().self = response.responseBody;
                ApiObjectLookupUtils.refreshUser(response.responseBody);
                ApiObjectLookupUtils.refreshNotificationOptions();
                DialogUtils.showCircleSuccessDialogWithMessage(NotificationsActivity.this, getString(R.string.success_notifications_saved));
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(NotificationsActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(NotificationsActivity.this, response));
            }
        }, new SaveSettingsRequest(saveSettings)).execute();
    }
}
