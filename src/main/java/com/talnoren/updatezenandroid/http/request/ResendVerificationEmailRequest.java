/*
 * Sends the address that the verification email should go to, in the wrapper's resendToEmail
 * field, to a secure endpoint, and expects a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.ResendToEmailWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class ResendVerificationEmailRequest extends BaseRequest<ResendToEmailWrapper>
{
    public ResendVerificationEmailRequest(String email)
    {
        _endpoint = "secure/user/resendverificationemail";
        _jsonRequestObject = new ResendToEmailWrapper();
        _jsonRequestObject.resendToEmail = email;
        _expectedResponseType = BaseResponse.class;
    }
}
