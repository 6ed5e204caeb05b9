/*
 * Serializes an invitation id, an invitee email and a dontSendEmail flag to JSON; null strings are
 * dropped, but the primitive flag is always written, as false when unset.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ResendInvitationIdWrapper {

    @JsonProperty("invitationId")
    public String invitationId;

    @JsonProperty("dontSendEmail")
    public boolean dontSendEmail;

    @JsonProperty("inviteeEmail")
    public String inviteeEmail;
}
