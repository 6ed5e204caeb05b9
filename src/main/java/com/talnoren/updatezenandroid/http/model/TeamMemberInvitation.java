/*
 * Holds one invitation record read from JSON and kept through default Java serialization: ids,
 * invitee names and email, an Inviter, string timestamps, and an int role type and status.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class TeamMemberInvitation implements Serializable {

    @JsonProperty("id")
    public int id;

    @JsonProperty("code")
    public String code;

    @JsonProperty("createdAt")
    public String createdAt;

    @JsonProperty("inviteeEmail")
    public String inviteeEmail;

    @JsonProperty("inviteeFirstName")
    public String inviteeFirstName;

    @JsonProperty("inviteeLastName")
    public String inviteeLastName;

    @JsonProperty("inviter")
    public Inviter inviter;

    @JsonProperty("lastSentAt")
    public String lastSentAt;

    /**
     * invitee_id, inviter_id and team_id are strings although id is an int; their snake_case JSON
     * keys come from the annotations, so renaming the fields alone leaves the wire format
     * unchanged.
     */
    @JsonProperty("invitee_id")
    public String invitee_id;

    @JsonProperty("inviter_id")
    public String inviter_id;

    @JsonProperty("roleType")
    public int roleType;

    @JsonProperty("status")
    public int status;

    @JsonProperty("team_id")
    public String team_id;

    @JsonProperty("uid")
    public String uid;

    @JsonProperty("updatedAt")
    public String updatedAt;
}
