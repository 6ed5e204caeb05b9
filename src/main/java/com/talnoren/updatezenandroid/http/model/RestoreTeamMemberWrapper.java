/*
 * Wraps one userTeamId string for JSON, leaving it out when null and ignoring any unknown
 * properties when read back.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class RestoreTeamMemberWrapper {

    @JsonProperty("userTeamId")
    public String userTeamId;
}
