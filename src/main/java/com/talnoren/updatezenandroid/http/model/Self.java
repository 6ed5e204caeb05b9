/*
 * Extends User with six more JSON properties: a coupon discount, an email verification flag,
 * notification settings and prompts as raw strings, a payment user id and a sent email count. It
 * stores these and every inherited field through Externalizable. readExternal must consume values
 * in exactly the order writeExternal emits them: Self's own six, then User's eleven, then hashId,
 * id, createdAt and updatedAt. Self does not override equals or hashCode, so these six fields play
 * no part in them.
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
public class Self extends User implements Externalizable {

    @JsonProperty("couponDiscountPercent")
    public double couponDiscountPercent;

    @JsonProperty("isEmailVerified")
    public boolean isEmailVerified;

    @JsonProperty("notificationSettings")
    public String notificationSettings;

    @JsonProperty("paymentUserId")
    public String paymentUserId;

    @JsonProperty("prompts")
    public String prompts;

    @JsonProperty("sentEmailCount")
    public int sentEmailCount;

    /**
     * Externalizable deserialization creates the object through this public no-arg constructor
     * before calling readExternal, and Jackson can use it as well, so it has to stay.
     */
    public Self() {
    }

    /**
     * Does not call User.readExternal but repeats its sequence inline, so adding, removing or
     * reordering a field in User means changing this method and writeExternal here as well.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Each primitive was boxed by writeObject, so the cast unboxes it; a value of another type
        // at this position fails with ClassCastException.
        couponDiscountPercent = (double) in.readObject();
        isEmailVerified = (boolean) in.readObject();
        notificationSettings = (String) in.readObject();
        paymentUserId = (String) in.readObject();
        prompts = (String) in.readObject();
        sentEmailCount = (int) in.readObject();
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
        out.writeObject(couponDiscountPercent);
        out.writeObject(isEmailVerified);
        out.writeObject(notificationSettings);
        out.writeObject(paymentUserId);
        out.writeObject(prompts);
        out.writeObject(sentEmailCount);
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
