/*
 * Links a user to an issue through numeric ids and hash ids, with a team hash id, a role type and
 * a removal timestamp, on top of DbObject's fields. It maps to JSON and is stored through
 * Externalizable.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class UserIssue extends DbObject implements Externalizable {

    /**
     * The JSON keys mix snake_case and camelCase exactly as the annotations state; the annotations
     * alone set the wire names.
     */
    @JsonProperty("issue_hashId")
    public String issue_hashId;

    @JsonProperty("issue_id")
    public int issue_id;

    @JsonProperty("removedAt")
    public String removedAt;

    @JsonProperty("roleType")
    public int roleType;

    @JsonProperty("user_hashId")
    public String user_hashId;

    @JsonProperty("team_hashId")
    public String team_hashId;

    @JsonProperty("user_id")
    public int user_id;

    /**
     * Externalizable creates the instance through this public no-arg constructor and then calls
     * readExternal.
     */
    public UserIssue() {
    }

    /**
     * Reads the seven own fields and then hashId, id, createdAt and updatedAt, matching
     * writeExternal one for one; moving a line in only one method shifts every later value into
     * the wrong field or into a failing cast.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        issue_hashId = (String) in.readObject();
        issue_id = (int) in.readObject();
        removedAt = (String) in.readObject();
        roleType = (int) in.readObject();
        user_hashId = (String) in.readObject();
        team_hashId = (String) in.readObject();
        user_id = (int) in.readObject();
        hashId = (String) in.readObject();
        id = (int) in.readObject();
        createdAt = (String) in.readObject();
        updatedAt = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(issue_hashId);
        out.writeObject(issue_id);
        out.writeObject(removedAt);
        out.writeObject(roleType);
        out.writeObject(user_hashId);
        out.writeObject(team_hashId);
        out.writeObject(user_id);
        out.writeObject(hashId);
        out.writeObject(id);
        out.writeObject(createdAt);
        out.writeObject(updatedAt);
    }
}
