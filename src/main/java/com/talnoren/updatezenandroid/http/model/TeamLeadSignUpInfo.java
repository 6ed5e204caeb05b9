/*
 * Adds a teamLeadInvitationCode string to the JSON properties inherited from SignUpInfo; it is
 * left out of the output when null.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class TeamLeadSignUpInfo extends SignUpInfo {

    @JsonProperty("teamLeadInvitationCode")
    public String teamLeadInvitationCode;
}
