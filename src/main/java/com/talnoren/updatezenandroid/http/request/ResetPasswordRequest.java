/*
 * Asks for a password reset by email on a path without the secure/ prefix, reusing EmailWrapper,
 * and expects a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.EmailWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class ResetPasswordRequest extends BaseRequest<EmailWrapper>
{
    public ResetPasswordRequest(String email)
    {
        _endpoint = "user/requestresetpassword";
        _jsonRequestObject = new EmailWrapper();
        _jsonRequestObject.email = email;
        _expectedResponseType = BaseResponse.class;
    }
}
