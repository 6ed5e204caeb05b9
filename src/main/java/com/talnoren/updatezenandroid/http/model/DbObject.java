/*
 * Shared base holding the id, hashId and two timestamps that Avatar and Invitation inherit.
 * Identity for equals and hashCode rests on id and hashId alone. writeExternal and readExternal
 * stream all four fields in the order hashId, id, createdAt, updatedAt; the subclasses in this
 * document re-stream these fields themselves rather than calling these methods.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base class for the application's database-backed objects.
 * This object is externalizable.
 *
 * @see Avatar
 * @see Invitation
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DbObject implements Externalizable {
  @JsonProperty("createdAt")
  public String createdAt;

  @JsonProperty("hashId")
  public String hashId;

  @JsonProperty("id")
  public int id;

  @JsonProperty("updatedAt")
  public String updatedAt;

  /**
   * Timestamps are ignored, so two copies of one record taken at different times are equal here;
   * the exact-class check keeps a DbObject from equalling a subclass instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DbObject dbObject = (DbObject) o;

    if (id != dbObject.id) return false;
    return hashId != null ? hashId.equals(dbObject.hashId) : dbObject.hashId == null;

  }

  /**
   * Example: hashId null and id 5 give 31*0 + 5 = 5.
   */
  @Override
  public int hashCode() {
    int result = hashId != null ? hashId.hashCode() : 0;
    result = 31 * result + id;
    return result;
  }

  /**
   * Must read in exactly the order writeExternal writes; the id comes back as a boxed Integer and
   * is unboxed.
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    hashId = (String) in.readObject();
    id = (Integer) in.readObject();
    createdAt = (String) in.readObject();
    updatedAt = (String) in.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(hashId);
    out.writeObject(id);
    out.writeObject(createdAt);
    out.writeObject(updatedAt);
  }
}
