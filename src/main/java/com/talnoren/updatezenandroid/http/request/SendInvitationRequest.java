/*
 * Sends the caller's Invitee object directly as the body to the invitation endpoint. It expects a
 * SendInvitationResponse whose responseBody carries the result.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.Invitee;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;

public final class SendInvitationRequest extends BaseRequest<Invitee> {

    public SendInvitationRequest(Invitee invitee) {
        _endpoint = "secure/invitation/invite";
        _jsonRequestObject = invitee;
        _expectedResponseType = SendInvitationResponse.class;
    }
}
