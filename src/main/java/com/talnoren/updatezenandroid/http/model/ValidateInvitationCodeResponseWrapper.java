/*
 * Response to an invitation-code check: the code, the inviter's details and the team id, added to
 * the fields BaseResponse carries. Unknown keys are skipped when parsing.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ValidateInvitationCodeResponseWrapper extends BaseResponse
{
    @JsonProperty("code")
    public String code;
    @JsonProperty("inviter")
    public Inviter inviter;
    @JsonProperty("team_id")
    public String team_id;
}
