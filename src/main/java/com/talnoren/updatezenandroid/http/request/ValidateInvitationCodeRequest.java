/*
 * Wraps an invitation code in a ValidateInvitationCodeRequestWrapper for the invitation lookup
 * endpoint, and parses the reply as a ValidateInvitationCodeResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.ValidateInvitationCodeRequestWrapper;
import com.talnoren.updatezenandroid.http.response.ValidateInvitationCodeResponse;

public final class ValidateInvitationCodeRequest extends BaseRequest<ValidateInvitationCodeRequestWrapper> {
    public ValidateInvitationCodeRequest(String code) {
        // Like the sign-up path, this endpoint has no secure/ prefix, which most requests here
        // use.
        _endpoint = "invitation/find";
        _jsonRequestObject = new ValidateInvitationCodeRequestWrapper();
        _jsonRequestObject.code = code;
        _expectedResponseType = ValidateInvitationCodeResponse.class;
    }
}
