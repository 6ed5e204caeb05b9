/*
 * Models a user's link to a team, with a role, subscription status, days left and sharing data,
 * mapped from JSON and also serialisable through Externalizable. writeExternal writes the ten
 * fields declared here, then the four it takes from DbObject, in one fixed order, and readExternal
 * reads them back in that same order. The two methods must change together: adding, removing or
 * reordering a slot in one shifts every later value into the wrong field or fails its cast. No
 * constructor is declared, so the implicit public no-argument one is what Externalizable uses to
 * create the object before readExternal.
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
public final class UserTeam extends DbObject implements Externalizable
{
    @JsonProperty("removedAt")
    public String removedAt;
    @JsonProperty("roleType")
    public int roleType;
    @JsonProperty("sharees")
    public String sharees;
    @JsonProperty("subscriptionDaysRemaining")
    public int subscriptionDaysRemaining;
    @JsonProperty("subscriptionEndsAt")
    public String subscriptionEndsAt;
    @JsonProperty("subscriptionStatus")
    public int subscriptionStatus;
    @JsonProperty("team_hashId")
    public String team_hashId;
    @JsonProperty("team_id")
    public int team_id;
    @JsonProperty("user_hashId")
    public String user_hashId;
    @JsonProperty("user_id")
    public int user_id;
    
    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // Every slot is read with readObject and cast. The int fields arrive as Integer and are
        // unboxed by the cast, so a null or non-Integer in such a slot throws instead of becoming
        // 0.
        removedAt = (String) input.readObject();
        roleType = (int) input.readObject();
        sharees = (String) input.readObject();
        subscriptionDaysRemaining = (int) input.readObject();
        subscriptionEndsAt = (String) input.readObject();
        subscriptionStatus = (int) input.readObject();
        team_hashId = (String) input.readObject();
        team_id = (int) input.readObject();
        user_hashId = (String) input.readObject();
        user_id = (int) input.readObject();
        // The DbObject fields come last, matching the tail of writeExternal.
        hashId = (String) input.readObject();
        id = (int) input.readObject();
        createdAt = (String) input.readObject();
        updatedAt = (String) input.readObject();
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        output.writeObject(removedAt);
        // Ints are autoboxed to Integer here, which is why readExternal can read every slot with
        // readObject.
        output.writeObject(roleType);
        output.writeObject(sharees);
        output.writeObject(subscriptionDaysRemaining);
        output.writeObject(subscriptionEndsAt);
        output.writeObject(subscriptionStatus);
        output.writeObject(team_hashId);
        output.writeObject(team_id);
        output.writeObject(user_hashId);
        output.writeObject(user_id);
        output.writeObject(hashId);
        output.writeObject(id);
        output.writeObject(createdAt);
        output.writeObject(updatedAt);
    }
}
