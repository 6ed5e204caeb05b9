/*
 * Puts a device token into a SaveDeviceTokenRequestWrapper for the user device-token endpoint. The
 * reply is typed as a plain BaseResponse, so only the success flag and error details are read from
 * it.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.SaveDeviceTokenRequestWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class SaveDeviceTokenRequest extends BaseRequest<SaveDeviceTokenRequestWrapper> {

    public SaveDeviceTokenRequest(String deviceToken) {
        _endpoint = "secure/user/devicetoken";
        _jsonRequestObject = new SaveDeviceTokenRequestWrapper();
        _jsonRequestObject.deviceToken = deviceToken;
        _expectedResponseType = BaseResponse.class;
    }
}
