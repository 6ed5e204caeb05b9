package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API wrapper for accepting an invitation via code and shared tm parameters.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AcceptInvitationWrapper {
  /**
   * Both fields are left out of the request body when null, so an unset value is never sent as
   * JSON null.
   */
  @JsonProperty("code")
  public String code;

  @JsonProperty("shared")
  public String shared;
}
