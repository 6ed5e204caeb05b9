package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * API wrapper for email to test for registration.
 *
 * @see CheckEmailResponseBody
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class EmailWrapper {
  /**
   * Omitted when null, so the server then receives an empty object.
   */
  @JsonProperty("email")
  public String email;
}
