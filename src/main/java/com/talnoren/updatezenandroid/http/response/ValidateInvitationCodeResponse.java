/*
 * Jackson-mapped reply whose "responseBody" key holds the invitation-code validation result, on
 * top of BaseResponse's fields.
 */
package com.talnoren.updatezenandroid.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.http.model.ValidateInvitationCodeResponseWrapper;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ValidateInvitationCodeResponse extends BaseResponse {
	
	/**
	 * Stays null when the reply has no "responseBody" key, and is then left out if serialized.
	 */
	@JsonProperty("responseBody")
	public ValidateInvitationCodeResponseWrapper responseBody;

}
