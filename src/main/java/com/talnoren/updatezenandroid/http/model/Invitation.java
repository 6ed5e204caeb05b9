/*
 * Jackson-mapped invitation record that adds invitee names, email and ids, inviter ids, a team, a
 * code, an accept URL, a message, role type, status, last-sent time and a uid to DbObject, plus
 * lists of active and archived issues. equals and hashCode compare every scalar field, inherited
 * ones included, but leave both issue lists out, so invitations differing only in their issues
 * count as equal. writeExternal and readExternal stream all twenty-two fields, own fields first
 * and DbObject's four last, in one order both methods must share.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * The invitation domain model.
 *
 * @see Externalizable
 */
@SuppressWarnings({"unused", "unchecked"})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Invitation extends DbObject implements Externalizable {
  @JsonProperty("_activeIssues")
  public List<Issue> _activeIssues;

  @JsonProperty("_archivedIssues")
  public List<Issue> _archivedIssues;

  @JsonProperty("acceptUrl")
  public String acceptUrl;

  @JsonProperty("code")
  public String code;

  @JsonProperty("inviteeEmail")
  public String inviteeEmail;

  @JsonProperty("inviteeFirstName")
  public String inviteeFirstName;

  @JsonProperty("inviteeLastName")
  public String inviteeLastName;

  @JsonProperty("invitee_hashId")
  public String invitee_hashId;

  // A primitive int, so an absent key leaves it at 0 rather than null, and two such invitations
  // match on this field.
  @JsonProperty("invitee_id")
  public int invitee_id;

  @JsonProperty("inviter_hashId")
  public String inviter_hashId;

  @JsonProperty("inviter_id")
  public int inviter_id;

  @JsonProperty("lastSentAt")
  public String lastSentAt;

  @JsonProperty("message")
  public String message;

  @JsonProperty("roleType")
  public int roleType;

  @JsonProperty("status")
  public int status;

  @JsonProperty("team_hashId")
  public String team_hashId;

  @JsonProperty("team_id")
  public int team_id;

  @JsonProperty("uid")
  public String uid;

  // The primitive ints are compared before the string fields; any single differing field,
  // timestamps included, makes two invitations unequal, and two nulls count as a match.
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    Invitation that = (Invitation) o;

    if (invitee_id != that.invitee_id) return false;
    if (inviter_id != that.inviter_id) return false;
    if (roleType != that.roleType) return false;
    if (status != that.status) return false;
    if (team_id != that.team_id) return false;
    if (acceptUrl != null ? !acceptUrl.equals(that.acceptUrl) : that.acceptUrl != null)
      return false;
    if (code != null ? !code.equals(that.code) : that.code != null) return false;
    if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
      return false;
    if (inviteeEmail != null ? !inviteeEmail.equals(that.inviteeEmail) : that.inviteeEmail != null)
      return false;
    if (inviteeFirstName != null ? !inviteeFirstName.equals(that.inviteeFirstName) : that.inviteeFirstName != null)
      return false;
    if (inviteeLastName != null ? !inviteeLastName.equals(that.inviteeLastName) : that.inviteeLastName != null)
      return false;
    if (invitee_hashId != null ? !invitee_hashId.equals(that.invitee_hashId) : that.invitee_hashId != null)
      return false;
    if (inviter_hashId != null ? !inviter_hashId.equals(that.inviter_hashId) : that.inviter_hashId != null)
      return false;
    if (lastSentAt != null ? !lastSentAt.equals(that.lastSentAt) : that.lastSentAt != null)
      return false;
    if (message != null ? !message.equals(that.message) : that.message != null) return false;
    if (team_hashId != null ? !team_hashId.equals(that.team_hashId) : that.team_hashId != null)
      return false;
    if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
    return updatedAt != null ? updatedAt.equals(that.updatedAt) : that.updatedAt == null;
  }

  // Seeds with DbObject's hash of hashId and id and folds in each scalar field with the multiplier
  // 31; int overflow just wraps, which is harmless for hashing. Example: hashId null and id 5 seed
  // 5, then a null code gives 31*5 + 0 = 155.
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (code != null ? code.hashCode() : 0);
    result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
    result = 31 * result + (inviteeEmail != null ? inviteeEmail.hashCode() : 0);
    result = 31 * result + (inviteeFirstName != null ? inviteeFirstName.hashCode() : 0);
    result = 31 * result + (inviteeLastName != null ? inviteeLastName.hashCode() : 0);
    result = 31 * result + (invitee_hashId != null ? invitee_hashId.hashCode() : 0);
    result = 31 * result + invitee_id;
    result = 31 * result + (inviter_hashId != null ? inviter_hashId.hashCode() : 0);
    result = 31 * result + inviter_id;
    result = 31 * result + (lastSentAt != null ? lastSentAt.hashCode() : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    result = 31 * result + roleType;
    result = 31 * result + status;
    result = 31 * result + (team_hashId != null ? team_hashId.hashCode() : 0);
    result = 31 * result + team_id;
    result = 31 * result + (uid != null ? uid.hashCode() : 0);
    result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
    result = 31 * result + (acceptUrl != null ? acceptUrl.hashCode() : 0);
    return result;
  }

  // Reads the twenty-two objects back in writeExternal's order; swapping two String slots would
  // silently misassign values, while a String landing in an int slot fails with
  // ClassCastException.
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    code = (String) in.readObject();
    inviteeEmail = (String) in.readObject();
    inviteeFirstName = (String) in.readObject();
    inviteeLastName = (String) in.readObject();
    invitee_hashId = (String) in.readObject();
    // The int was written as an autoboxed Integer and is unboxed here.
    invitee_id = (Integer) in.readObject();
    inviter_hashId = (String) in.readObject();
    inviter_id = (Integer) in.readObject();
    lastSentAt = (String) in.readObject();
    message = (String) in.readObject();
    roleType = (Integer) in.readObject();
    status = (Integer) in.readObject();
    team_hashId = (String) in.readObject();
    team_id = (Integer) in.readObject();
    uid = (String) in.readObject();
    acceptUrl = (String) in.readObject();
    // The issue lists are restored by ordinary object serialization, so their Issue elements must
    // be serializable, and a null list comes back as null.
    _activeIssues = (List<Issue>) in.readObject();
    _archivedIssues = (List<Issue>) in.readObject();
    // DbObject's fields are read directly rather than through super.readExternal, so these four
    // reads must follow DbObject's field set.
    hashId = (String) in.readObject();
    id = (Integer) in.readObject();
    createdAt = (String) in.readObject();
    updatedAt = (String) in.readObject();
  }

  // Each int is autoboxed to Integer by writeObject; the issue lists are written whole, null
  // included, and any change in order breaks data already stored.
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(code);
    out.writeObject(inviteeEmail);
    out.writeObject(inviteeFirstName);
    out.writeObject(inviteeLastName);
    out.writeObject(invitee_hashId);
    out.writeObject(invitee_id);
    out.writeObject(inviter_hashId);
    out.writeObject(inviter_id);
    out.writeObject(lastSentAt);
    out.writeObject(message);
    out.writeObject(roleType);
    out.writeObject(status);
    out.writeObject(team_hashId);
    out.writeObject(team_id);
    out.writeObject(uid);
    out.writeObject(acceptUrl);
    out.writeObject(_activeIssues);
    out.writeObject(_archivedIssues);
    out.writeObject(hashId);
    out.writeObject(id);
    out.writeObject(createdAt);
    out.writeObject(updatedAt);
  }
}
