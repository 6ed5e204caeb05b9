/*
 * Jackson-mapped avatar record that adds a client URL, a user hashId and id, and a variant number
 * to the fields inherited from DbObject. equals and hashCode cover every field, inherited ones
 * included, so they stay consistent with each other. writeExternal and readExternal stream all
 * eight fields, the avatar's own first and then DbObject's four, in one fixed order that both
 * methods must share.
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
 * Avatars represent a user's profile photos as represented by the TalnoRen API.
 *
 * @see Externalizable
 * @see com.talnoren.updatezenandroid.http.model.GlobalDelta
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Avatar extends DbObject implements Externalizable {
  @JsonProperty("clientUrl")
  public String clientUrl;

  @JsonProperty("user_hashId")
  public String user_hashId;

  @JsonProperty("user_id")
  public int user_id;

  @JsonProperty("variant")
  public int variant;

  /**
   * Matches only the exact same runtime class; super.equals first compares hashId and id, then the
   * remaining fields are checked, with two nulls counting as a match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Avatar avatar = (Avatar) o;

    if (user_id != avatar.user_id) return false;
    if (variant != avatar.variant) return false;
    if (clientUrl != null ? !clientUrl.equals(avatar.clientUrl) : avatar.clientUrl != null)
      return false;
    if (createdAt != null ? !createdAt.equals(avatar.createdAt) : avatar.createdAt != null)
      return false;
    if (updatedAt != null ? !updatedAt.equals(avatar.updatedAt) : avatar.updatedAt != null)
      return false;
    return user_hashId != null ? user_hashId.equals(avatar.user_hashId) : avatar.user_hashId == null;

  }

  /**
   * Seeds with DbObject's hash of hashId and id, then folds in the same fields equals compares
   * using the multiplier 31, so equal avatars always hash alike.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (clientUrl != null ? clientUrl.hashCode() : 0);
    result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
    result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
    result = 31 * result + (user_hashId != null ? user_hashId.hashCode() : 0);
    result = 31 * result + user_id;
    result = 31 * result + variant;
    return result;
  }

  /**
   * Externalization builds the object through the public no-arg constructor and then calls this,
   * which must read in exactly writeExternal's order.
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    clientUrl = (String) in.readObject();
    user_hashId = (String) in.readObject();
    // The int was written as an autoboxed Integer, so it comes back as an Integer and is unboxed
    // here.
    user_id = (Integer) in.readObject();
    variant = (Integer) in.readObject();
    // DbObject's fields are read directly instead of through super.readExternal, so these four
    // reads must track DbObject's field set.
    hashId = (String) in.readObject();
    id = (Integer) in.readObject();
    createdAt = (String) in.readObject();
    updatedAt = (String) in.readObject();
  }

  /**
   * Changing the order or the number of writes here breaks reading of any data already stored in
   * the old layout.
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(clientUrl);
    out.writeObject(user_hashId);
    out.writeObject(user_id);
    out.writeObject(variant);
    out.writeObject(hashId);
    out.writeObject(id);
    out.writeObject(createdAt);
    out.writeObject(updatedAt);
  }
}
