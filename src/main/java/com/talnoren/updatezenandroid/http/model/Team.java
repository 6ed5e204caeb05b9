/*
 * Extends DbObject with two string settings and stores them, together with the inherited hashId,
 * id, createdAt and updatedAt, through Externalizable; readExternal must follow the write order
 * exactly.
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
public final class Team extends DbObject implements Externalizable {

    @JsonProperty("reminderSettings")
    public String reminderSettings;

    @JsonProperty("isPersonalRemoved")
    public String isPersonalRemoved;

    /**
     * Externalizable instantiates through this public no-arg constructor before readExternal runs,
     * so removing it breaks deserialization.
     */
    public Team() {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        reminderSettings = (String) in.readObject();
        isPersonalRemoved = (String) in.readObject();
        hashId = (String) in.readObject();
        // id was boxed to Integer on write and is unboxed here; a stream whose order differs fails
        // at this cast with ClassCastException.
        id = (int) in.readObject();
        createdAt = (String) in.readObject();
        updatedAt = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(reminderSettings);
        out.writeObject(isPersonalRemoved);
        out.writeObject(hashId);
        out.writeObject(id);
        out.writeObject(createdAt);
        out.writeObject(updatedAt);
    }
}
