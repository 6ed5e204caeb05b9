package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

/**
 * API wrapper for the response of an invitation code check, holding the
 * matching team member invitation.
 *
 * @see CheckInvitationCodeRequestWrapper
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CheckInvitationCodeResponseWrapper extends BaseResponse {
  /**
   * Stays null when the response carries no invitation, because missing or unknown properties do
   * not fail deserialization.
   */
  @JsonProperty("teamMemberInvitation")
  public TeamMemberInvitation teamMemberInvitation;
}
