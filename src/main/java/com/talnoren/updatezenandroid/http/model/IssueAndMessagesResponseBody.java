/*
 * Response body that Jackson fills with one Issue under the issue key and a list of Message under
 * messages. Either field stays null when its key is missing.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class IssueAndMessagesResponseBody {

	@JsonProperty("issue")
	public Issue issue;

	@JsonProperty("messages")
	public List<Message> messages;
}
