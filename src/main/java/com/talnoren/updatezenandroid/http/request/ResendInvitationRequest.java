/*
 * Re-sends an invitation, identified by its hashId together with the invitee's email, and expects
 * an InvitationResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.ResendInvitationIdWrapper;
import com.talnoren.updatezenandroid.http.response.InvitationResponse;

public final class ResendInvitationRequest extends BaseRequest<ResendInvitationIdWrapper>
{
    public ResendInvitationRequest(Invitation invitation)
    {
        _endpoint = "secure/invitation/resend";
        _jsonRequestObject = new ResendInvitationIdWrapper();
        _jsonRequestObject.invitationId = invitation.hashId;
        _jsonRequestObject.inviteeEmail = invitation.inviteeEmail;
        // Fixed to false for every request this constructor builds; no argument lets a caller
        // change it.
        _jsonRequestObject.dontSendEmail = false;
        _expectedResponseType = InvitationResponse.class;
    }
}
