/*
 * Combines a team's reminder settings and its teamId into one ReminderSettingsWrapper body for the
 * team reminder-settings endpoint, and expects a plain BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.ReminderSettings;
import com.talnoren.updatezenandroid.http.model.ReminderSettingsWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class SaveTeamReminderSettingsRequest extends BaseRequest<ReminderSettingsWrapper> {
    public SaveTeamReminderSettingsRequest(ReminderSettings reminderSettings, String teamId) {
        _endpoint = "secure/team/saveteamremindersettings";
        _jsonRequestObject = new ReminderSettingsWrapper();
        // The settings object is stored by reference, not copied.
        _jsonRequestObject.reminderSettings = reminderSettings;
        _jsonRequestObject.teamId = teamId;
        _expectedResponseType = BaseResponse.class;
    }
}
