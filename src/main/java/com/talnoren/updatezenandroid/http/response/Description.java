/*
 * Structured error description holding a plain message and an HTML variant. Both deserializers
 * build one through the two-argument constructor when the description field is a JSON object.
 */
package com.talnoren.updatezenandroid.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Description {

    @JsonProperty("message")
    public String message;

    @JsonProperty("htmlMessage")
    public String htmlMessage;

    public Description(String message, String htmlMessage) {
        this.message = message;
        this.htmlMessage = htmlMessage;
    }
}
