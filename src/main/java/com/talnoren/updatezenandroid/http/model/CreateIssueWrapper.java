/*
 * Jackson request body for creating an issue: a name, a due time and an initial update as strings,
 * plus the users with their teams and role types; null fields are omitted on write.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * API wrapper for creating an issue.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CreateIssueWrapper {
  @JsonProperty("dueAt")
  public String dueAt;

  @JsonProperty("name")
  public String name;

  @JsonProperty("update")
  public String update;

  @JsonProperty("usersWithTeamsAndRoleTypes")
  public List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypes;
}
