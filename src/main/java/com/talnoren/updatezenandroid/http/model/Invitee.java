/*
 * Jackson-mapped invitee details: first and last name, email, a message, a team id, an issue name
 * and a draft flag. It is Serializable and declares no serialVersionUID, so the JVM computes one
 * from the class shape.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Invitee API wrapper.
 *
 * @see java.io.Serializable
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Invitee implements Serializable {
  /**
   * A primitive boolean, so it defaults to false when the key is absent and is always written,
   * since NON_NULL never drops primitives.
   */
  @JsonProperty("draft")
  public boolean draft;

  @JsonProperty("email")
  public String email;

  @JsonProperty("firstName")
  public String firstName;

  @JsonProperty("issueName")
  public String issueName;

  @JsonProperty("lastName")
  public String lastName;

  @JsonProperty("message")
  public String message;

  @JsonProperty("teamId")
  public String teamId;
}
