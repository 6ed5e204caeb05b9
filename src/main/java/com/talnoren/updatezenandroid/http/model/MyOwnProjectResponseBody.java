/*
 * Response body in which the key issues maps to a single Issue object, not a list, and messages
 * maps to a list of Message. Either field stays null when its key is absent.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class MyOwnProjectResponseBody {

	@JsonProperty("issues")
	public Issue issues;

	@JsonProperty("messages")
	public List<Message> messages;
}
