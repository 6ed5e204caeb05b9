/*
 * Defines the common reply shape: a success flag, an integer error code, and an error description
 * held either as plain text or as a structured Description. Typed replies extend it with a
 * responseBody.
 */
package com.talnoren.updatezenandroid.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResponse {

    @JsonProperty("success")
    public boolean success;

    @JsonProperty("errorCode")
    public int errorCode;

    /**
     * The deserializers in this package fill at most one of description and _description, and the
     * other stays null.
     */
    public String description;

    public Description _description;

    public BaseResponse(int errorCode, boolean success, String description, Description _description) {
        this._description = _description;
        this.description = description;
        this.errorCode = errorCode;
        this.success = success;
    }

    /**
     * Leaves the defaults false, 0, null and null.
     */
    public BaseResponse() {
    }
}
