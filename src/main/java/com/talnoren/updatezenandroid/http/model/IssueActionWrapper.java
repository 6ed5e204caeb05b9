/*
 * JSON body for one action on an issue. Every field is a String, so NON_NULL leaves out any field
 * left null, and the JSON carries only the keys that were set.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class IssueActionWrapper {

	@JsonProperty("action")
	public String action;

	@JsonProperty("inResponseToMessageId")
	public String inResponseToMessageId;

	@JsonProperty("issueId")
	public String issueId;

	@JsonProperty("name")
	public String name;

	@JsonProperty("snapshotHash")
	public String snapshotHash;

	@JsonProperty("text")
	public String text;
}
