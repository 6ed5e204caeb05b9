/*
 * Sends a SaveSettings object built by the caller as the body, without wrapping it, to the
 * save-settings endpoint. It expects a SaveSettingsResponse that carries a typed responseBody.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.SaveSettings;
import com.talnoren.updatezenandroid.http.response.SaveSettingsResponse;

public final class SaveSettingsRequest extends BaseRequest<SaveSettings> {
    public SaveSettingsRequest(SaveSettings saveSettings) {
        _endpoint = "secure/user/savesettings";
        _jsonRequestObject = saveSettings;
        _expectedResponseType = SaveSettingsResponse.class;
    }
}
