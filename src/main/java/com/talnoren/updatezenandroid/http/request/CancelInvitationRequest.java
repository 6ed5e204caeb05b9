/*
 * Cancels an invitation, identified by its hashId, and expects an InvitationResponse back.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.InvitationIdWrapper;
import com.talnoren.updatezenandroid.http.response.InvitationResponse;

public final class CancelInvitationRequest extends BaseRequest<InvitationIdWrapper>
{
    public CancelInvitationRequest(Invitation invitation)
    {
        _endpoint = "secure/invitation/cancel";
        _jsonRequestObject = new InvitationIdWrapper();
        // hashId is read straight from the argument, so a null invitation throws
        // NullPointerException here.
        _jsonRequestObject.invitationId = invitation.hashId;
        _expectedResponseType = InvitationResponse.class;
    }
}
