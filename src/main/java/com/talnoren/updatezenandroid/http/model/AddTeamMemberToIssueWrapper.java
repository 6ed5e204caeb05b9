/*
 * Jackson request body pairing an issue id with the list of users, teams and role types to add to
 * it; null fields are omitted on write and unknown incoming keys are ignored.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * API wrapper for adding a new member to an existing issue.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddTeamMemberToIssueWrapper {
  @JsonProperty("newUsersWithTeamsAndRoleTypes")
  public List<UsersWithTeamsAndRoleTypes> newUsersWithTeamsAndRoleTypes;

  @JsonProperty("issueId")
  public String issueId;
}
