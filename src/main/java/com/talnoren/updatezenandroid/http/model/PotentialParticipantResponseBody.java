/*
 * Extends BaseResponse with a responseBody holding a ParticipantResponseBody. The field carries
 * both a Gson SerializedName and a Jackson JsonProperty, so either library maps it to the
 * responseBody key. The getter and setter repeat the key for Jackson's property access.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PotentialParticipantResponseBody extends BaseResponse {

	@SerializedName("responseBody")
	@JsonProperty("responseBody")
	private ParticipantResponseBody responseBody;

	@JsonProperty("responseBody")
	public ParticipantResponseBody getResponseBody() {
		return responseBody;
	}

	@JsonProperty("responseBody")
	public void setResponseBody(ParticipantResponseBody responseBody) {
		this.responseBody = responseBody;
	}

}
