/*
 * Holds one user's place on an issue as a Jackson-mapped bean: the user, two team identifiers, a
 * role number and two flags, each read and written through annotated getters and setters. Unknown
 * JSON keys are skipped when reading, and null references are left out when writing. The two flags
 * are primitives, so they are written every time, while a missing role stays null and is omitted.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserIssueData implements Serializable {
    /**
     * Defaults to false, so JSON without this key leaves the flag off instead of failing.
     */
    @JsonProperty("isOldMember")
    private boolean isOldMember = false;

    @JsonProperty("user")
    private User user;
    @JsonProperty("teamHashId")
    private String teamHashId;
    @JsonProperty("teamId")
    private String teamId;
    /**
     * Boxed, so an absent role stays null and NON_NULL drops it from the output.
     */
    @JsonProperty("roleType")
    private Integer roleType;
    @JsonProperty("isSelected")
    private boolean isSelected = false;

    /**
     * Naming the key here keeps it "isOldMember"; from an is-prefixed accessor alone Jackson would
     * derive "oldMember".
     */
    @JsonProperty("isOldMember")
    public boolean isOldMember() {
        return isOldMember;
    }

    @JsonProperty("isOldMember")
    public void setOldMember(boolean oldMember) {
        isOldMember = oldMember;
    }

    /**
     * Same reason as for isOldMember: this pins the key to "isSelected" instead of the derived
     * "selected".
     */
    @JsonProperty("isSelected")
    public boolean isSelected() {
        return isSelected;
    }

    @JsonProperty("isSelected")
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @JsonProperty("user")
    public User getUser() {
        return user;
    }

    @JsonProperty("user")
    public void setUser(User user) {
        this.user = user;
    }

    @JsonProperty("teamId")
    public String getTeamId() {
        return teamId;
    }

    @JsonProperty("teamId")
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @JsonProperty("teamHashId")
    public String getTeamHashId() {
        return teamHashId;
    }

    @JsonProperty("teamHashId")
    public void setTeamHashId(String teamHashId) {
        this.teamHashId = teamHashId;
    }

    @JsonProperty("roleType")
    public Integer getRoleType() {
        return roleType;
    }

    @JsonProperty("roleType")
    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }
}
