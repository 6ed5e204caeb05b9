package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API wrapper for checking for the existence of a user with a given email.
 *
 * @see EmailWrapper
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CheckEmailResponseBody {
  /**
   * This is a primitive, so a response lacking the field reads as false rather than null.
   */
  @JsonProperty("exists")
  public boolean exists;
}
