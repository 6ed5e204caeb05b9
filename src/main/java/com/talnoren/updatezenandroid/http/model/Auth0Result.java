package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Result of authenticating with the auth provider, holding the access token
 * and the JSON web token.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Auth0Result implements Serializable {
  /**
   * Both tokens go through default Java serialization, and either one is left out of any JSON
   * written from this object when it is null.
   */
  @JsonProperty("_accessToken")
  public String _accessToken;

  @JsonProperty("_jsonWebToken")
  public String _jsonWebToken;
}
