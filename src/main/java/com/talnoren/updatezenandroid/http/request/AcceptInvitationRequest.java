/*
 * Answers an invitation by sending its code and a yes/no choice to the accept endpoint, and
 * expects only a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.AcceptInvitationWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class AcceptInvitationRequest extends BaseRequest<AcceptInvitationWrapper>
{
    public AcceptInvitationRequest(String code, boolean accept)
    {
        _endpoint = "secure/invitation/accept";
        _jsonRequestObject = new AcceptInvitationWrapper();
        _jsonRequestObject.code = code;
        // The choice goes out as the string "yes" or "no", not as a JSON boolean.
        _jsonRequestObject.shared = (accept) ? "yes" : "no" ;
        _expectedResponseType = BaseResponse.class;
    }
}
