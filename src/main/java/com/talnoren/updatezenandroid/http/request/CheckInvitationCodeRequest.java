/*
 * Sends an invitation code for checking and expects a CheckInvitationCodeResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.CheckInvitationCodeRequestWrapper;
import com.talnoren.updatezenandroid.http.response.CheckInvitationCodeResponse;

public final class CheckInvitationCodeRequest extends BaseRequest<CheckInvitationCodeRequestWrapper>
{
    public CheckInvitationCodeRequest(String code)
    {

        // Like CheckEmailRequest and ResetPasswordRequest, this path has no secure/ prefix, unlike
        // most endpoints here.
        _endpoint = "user/checkinvitationcode";
        _jsonRequestObject = new CheckInvitationCodeRequestWrapper();
        _jsonRequestObject.code = code;
        _expectedResponseType = CheckInvitationCodeResponse.class;
    }
}
