package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API wrapper model for checking validity of a particular invitation.
 *
 * @see CheckInvitationCodeResponseWrapper
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CheckInvitationCodeRequestWrapper {
  /**
   * This field is left out of the request body when null, and unknown properties in incoming JSON
   * are ignored.
   */
  @JsonProperty("code")
  public String code;
}
