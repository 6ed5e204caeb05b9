package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API wrapper for the response of a check shared team member request.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CheckSharedTmResponseBody {
  /**
   * This is a primitive, so a missing field reads as false, and it is always written, even when
   * false.
   */
  @JsonProperty("sharedTmExists")
  public boolean sharedTmExists;
}
