/*
 * Carries one user–team–role triple, all three held as strings, which the issue requests send in
 * lists. toString joins the values for logging.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UsersWithTeamsAndRoleTypes implements Serializable {
    @JsonProperty("userId")
    public String userId;
    @JsonProperty("teamId")
    public String teamId;
    @JsonProperty("roleType")
    public String roleType;

    /**
     * This is the only constructor, so every instance gets all three values from the caller, and
     * any of them may be null.
     */
    public UsersWithTeamsAndRoleTypes(String userId, String teamId, String roleType) {
        this.userId = userId;
        this.teamId = teamId;
        this.roleType = roleType;
    }

    public String toString(){
        return "userId = " + userId + ", teamId = "+teamId+", roleType = " +roleType;
    }

}
