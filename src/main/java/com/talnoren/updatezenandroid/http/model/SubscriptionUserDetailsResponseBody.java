/*
 * Maps a subscription details response: status, days remaining and plan service arrive as ints,
 * while the hash id, end date, plan interval and next charge date stay raw strings.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SubscriptionUserDetailsResponseBody {

    /**
     * The int fields read 0 when their property is missing, so a real zero cannot be told apart
     * from an absent value.
     */
    @JsonProperty("subscriptionStatus")
    public int subscriptionStatus;

    @JsonProperty("subscriptionHashId")
    public String subscriptionHashId;

    @JsonProperty("subscriptionDaysRemaining")
    public int subscriptionDaysRemaining;

    @JsonProperty("subscriptionEndsAt")
    public String subscriptionEndsAt;

    @JsonProperty("planInterval")
    public String planInterval;

    @JsonProperty("planService")
    public int planService;

    @JsonProperty("nextChargeDate")
    public String nextChargeDate;
}
