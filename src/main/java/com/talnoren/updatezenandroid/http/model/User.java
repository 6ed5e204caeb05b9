/*
 * Models a person on top of DbObject: names, email, phone, title, time zone, avatar data and two
 * flags, all mapped to JSON and also stored through Externalizable. equals and hashCode use the
 * same nine values, so equal users hash alike, and Self inherits both. writeExternal emits User's
 * eleven fields and then the inherited hashId, id, createdAt and updatedAt; readExternal consumes
 * them in that order, and Self repeats the sequence after its own fields.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User extends DbObject implements Externalizable {

    @JsonProperty("avatarColor")
    public int avatarColor;

    @JsonProperty("email")
    public String email;

    @JsonProperty("firstName")
    public String firstName;

    @JsonProperty("lastName")
    public String lastName;

    @JsonProperty("mobilePhone")
    public String mobilePhone;

    @JsonProperty("shared")
    public boolean shared;

    @JsonProperty("timeZone")
    public String timeZone;

    @JsonProperty("title")
    public String title;

    @JsonProperty("_avatar")
    public Avatar _avatar;

    /**
     * The field name differs from its JSON key "avatars", so a search by one name will not find
     * the other.
     */
    @JsonProperty("avatars")
    public List<Avatar> _avatarList;

    @JsonProperty("_isFormer")
    public boolean _isFormer;

    /**
     * Compares avatarColor, the two timestamps and six string fields, treating two nulls as equal;
     * shared, the avatar fields, _isFormer, hashId and id are not compared, so records with
     * different ids but matching values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass instead of instanceof means a User never equals a Self or any other subclass,
        // even when every compared field matches.
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (avatarColor != user.avatarColor) return false;
        if (createdAt != null ? !createdAt.equals(user.createdAt) : user.createdAt != null) return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (firstName != null ? !firstName.equals(user.firstName) : user.firstName != null) return false;
        if (lastName != null ? !lastName.equals(user.lastName) : user.lastName != null) return false;
        if (mobilePhone != null ? !mobilePhone.equals(user.mobilePhone) : user.mobilePhone != null) return false;
        if (timeZone != null ? !timeZone.equals(user.timeZone) : user.timeZone != null) return false;
        if (title != null ? !title.equals(user.title) : user.title != null) return false;
        return !(updatedAt != null ? !updatedAt.equals(user.updatedAt) : user.updatedAt != null);
    }

    /**
     * Folds the same nine values as equals, multiplying by 31 before each add with int overflow
     * wrapping; a null adds 0, so with every string null the result is avatarColor times 31 to the
     * eighth, which is 0 when avatarColor is 0.
     */
    @Override
    public int hashCode() {
        int result = avatarColor;
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (mobilePhone != null ? mobilePhone.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }

    /**
     * Externalizable needs this public no-arg constructor to create the instance before
     * readExternal runs.
     */
    public User() {
    }

    /**
     * Reads values back in the order writeExternal wrote them; a null _avatar or _avatarList comes
     * back null, but a shifted position fails when unboxing a primitive.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        avatarColor = (int) in.readObject();
        email = (String) in.readObject();
        firstName = (String) in.readObject();
        lastName = (String) in.readObject();
        mobilePhone = (String) in.readObject();
        shared = (boolean) in.readObject();
        timeZone = (String) in.readObject();
        title = (String) in.readObject();
        _avatar = (Avatar) in.readObject();
        _avatarList = (List<Avatar>) in.readObject();
        _isFormer = (boolean) in.readObject();
        hashId = (String) in.readObject();
        id = (int) in.readObject();
        createdAt = (String) in.readObject();
        updatedAt = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(avatarColor);
        out.writeObject(email);
        out.writeObject(firstName);
        out.writeObject(lastName);
        out.writeObject(mobilePhone);
        out.writeObject(shared);
        out.writeObject(timeZone);
        out.writeObject(title);
        out.writeObject(_avatar);
        out.writeObject(_avatarList);
        out.writeObject(_isFormer);
        out.writeObject(hashId);
        out.writeObject(id);
        out.writeObject(createdAt);
        out.writeObject(updatedAt);
    }
}
