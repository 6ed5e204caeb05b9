/*
 * Jackson body carrying one invitation id as a string; a null id is left out of the JSON, and
 * unknown incoming keys are ignored.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API wrapper carrying an invitation id.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class InvitationIdWrapper {
  @JsonProperty("invitationId")
  public String invitationId;
}
