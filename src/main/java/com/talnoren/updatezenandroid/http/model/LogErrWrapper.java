/*
 * JSON body pairing an error code with a message. errorCode is an int, so NON_NULL never omits it,
 * and it is sent as 0 when unset.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class LogErrWrapper {

	@JsonProperty("errorCode")
	public int errorCode;

	@JsonProperty("errorMessage")
	public String errorMessage;
}
