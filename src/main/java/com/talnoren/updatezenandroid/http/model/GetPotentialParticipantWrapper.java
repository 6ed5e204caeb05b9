package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * API wrapper for getting potential participants into an issue, as a list
 * of users with associated teams and role types.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetPotentialParticipantWrapper {
  /**
   * A null list is omitted, but an empty list is still serialized as [].
   */
  @JsonProperty("usersWithTeamsAndRoleTypes")
  public List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypes;
}
