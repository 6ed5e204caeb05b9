/*
 * Pairs a prompt string with a value string for a JSON body; either is left out when null, and
 * unknown input properties are ignored.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SawPromptWrapper {

    @JsonProperty("prompt")
    public String prompt;

    @JsonProperty("value")
    public String value;
}
