/*
 * Sends the current and the new password together to the change-password endpoint and expects a
 * BaseResponse. Neither value is checked or altered here.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.PasswordsWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class ChangePasswordRequest extends BaseRequest<PasswordsWrapper>
{
    public ChangePasswordRequest(String currentPassword, String newPassword)
    {
        _endpoint = "secure/user/changepassword";
        _jsonRequestObject = new PasswordsWrapper();
        _jsonRequestObject.currentPassword = currentPassword;
        _jsonRequestObject.newPassword = newPassword;
        _expectedResponseType = BaseResponse.class;
    }
}
