/*
 * Wraps one resendToEmail string for JSON; if it is null the object serializes as {}, and unknown
 * input properties are ignored.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ResendToEmailWrapper {

    @JsonProperty("resendToEmail")
    public String resendToEmail;
}
