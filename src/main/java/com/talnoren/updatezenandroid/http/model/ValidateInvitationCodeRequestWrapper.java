/*
 * JSON body holding a single invitation code. With a null code, the NON_NULL rule sends an empty
 * object.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ValidateInvitationCodeRequestWrapper {
    @JsonProperty("code")
    public String code;
}
