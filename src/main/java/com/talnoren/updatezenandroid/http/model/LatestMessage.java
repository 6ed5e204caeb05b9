/*
 * Entry of Issue.latestMessages, mapped from JSON by Jackson and stored through default Java
 * serialization, which is what lets Issue.writeExternal write the whole list. No serialVersionUID
 * is declared, so the JVM computes one from the class structure, and changing the fields changes
 * that value.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class LatestMessage implements Serializable {

	@JsonProperty("createdAt")
	public String createdAt;

	@JsonProperty("inResponseToMessage_hashId")
	public String inResponseToMessage_hashId;

	@JsonProperty("inResponseToMessage_id")
	public String inResponseToMessage_id;

	@JsonProperty("messageType")
	public int messageType;

	@JsonProperty("message_hashId")
	public String message_hashId;

	@JsonProperty("message_id")
	public int message_id;

	@JsonProperty("user_hashId")
	public String user_hashId;

	@JsonProperty("user_id")
	public int user_id;
}
