/*
 * Jackson-mapped bundle for one globalDelta response: lists of avatars, invitations, issues,
 * messages, teams, user-issue links, user-team links and users, plus a single Self record. It is
 * Externalizable so the whole bundle can be streamed as one object. writeExternal and readExternal
 * pass each field as a single object in the same fixed order, so every list and its elements go
 * through standard object serialization, and those elements must themselves be serializable for
 * writing to succeed.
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
 * Container for the API globalDelta response.
 *
 * @see Externalizable
 */
@SuppressWarnings({"unused", "unchecked"})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class GlobalDelta implements Externalizable {
  @JsonProperty("avatars")
  public List<Avatar> avatars;

  @JsonProperty("invitations")
  public List<Invitation> invitations;

  @JsonProperty("issues")
  public List<Issue> issues;

  @JsonProperty("messages")
  public List<Message> messages;

  @JsonProperty("self")
  public Self self;

  @JsonProperty("teams")
  public List<Team> teams;

  @JsonProperty("userIssues")
  public List<UserIssue> userIssues;

  @JsonProperty("userTeams")
  public List<UserTeam> userTeams;

  @JsonProperty("users")
  public List<User> users;

  // The list casts are unchecked because of erasure, so a stream holding the wrong element type is
  // not caught here, only later when an element is used.
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    avatars = (List<Avatar>) in.readObject();
    invitations = (List<Invitation>) in.readObject();
    issues = (List<Issue>) in.readObject();
    messages = (List<Message>) in.readObject();
    self = (Self) in.readObject();
    teams = (List<Team>) in.readObject();
    userIssues = (List<UserIssue>) in.readObject();
    userTeams = (List<UserTeam>) in.readObject();
    users = (List<User>) in.readObject();
  }

  // Order must match readExternal exactly; a null list is written as null and read back as null,
  // not as an empty list.
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(avatars);
    out.writeObject(invitations);
    out.writeObject(issues);
    out.writeObject(messages);
    out.writeObject(self);
    out.writeObject(teams);
    out.writeObject(userIssues);
    out.writeObject(userTeams);
    out.writeObject(users);
  }
}
