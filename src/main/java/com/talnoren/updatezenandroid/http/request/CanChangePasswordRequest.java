/*
 * Asks the server whether the user may change the password. It sends no body and expects a
 * BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class CanChangePasswordRequest extends BaseRequest<Void>
{
    public CanChangePasswordRequest()
    {
        _endpoint = "secure/user/canchangepassword";
        _expectedResponseType = BaseResponse.class;
    }
}
