/*
 * Receives a response holding an Invitation, an Issue and a list of Message objects; undeclared
 * JSON properties are skipped, and absent ones leave their field null.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SendInvitationResponseBody {

    @JsonProperty("invitation")
    public Invitation invitation;

    @JsonProperty("issue")
    public Issue issue;

    @JsonProperty("messages")
    public List<Message> messages;
}
