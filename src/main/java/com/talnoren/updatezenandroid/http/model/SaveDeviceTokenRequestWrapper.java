/*
 * Wraps one deviceToken string for JSON, leaving it out when null and ignoring unknown properties
 * when deserialized.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SaveDeviceTokenRequestWrapper {

    @JsonProperty("deviceToken")
    public String deviceToken;
}
