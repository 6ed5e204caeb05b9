/*
 * Expected reply of SendInvitationRequest, adding a SendInvitationResponseBody under responseBody
 * to the base status fields. Unmapped keys are ignored.
 */
package com.talnoren.updatezenandroid.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.http.model.SendInvitationResponseBody;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SendInvitationResponse extends BaseResponse {

    @JsonProperty("responseBody")
    public SendInvitationResponseBody responseBody;
}
