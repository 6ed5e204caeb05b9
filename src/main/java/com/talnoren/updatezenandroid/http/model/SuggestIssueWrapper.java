/*
 * Builds a JSON body with an issue name, description, team id, due date string, a list of
 * UsersWithTeamsAndRoleTypes entries and an invitation id; every field is a reference, so each
 * null one is left out.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SuggestIssueWrapper {

    @JsonProperty("name")
    public String name;

    @JsonProperty("description")
    public String description;

    @JsonProperty("teamId")
    public String teamId;

    @JsonProperty("dueAt")
    public String dueAt;

    @JsonProperty("usersWithTeamsAndRoleTypes")
    public List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypes;

    @JsonProperty("invitationId")
    public String invitationId;
}
