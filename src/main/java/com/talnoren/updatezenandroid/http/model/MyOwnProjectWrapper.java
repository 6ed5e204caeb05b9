/*
 * JSON body with four String fields and a nested User written as a JSON object under user. Unlike
 * most models here, the class is not final. Any null field, user included, is left out.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MyOwnProjectWrapper {

	@JsonProperty("dueAt")
	public String dueAt;

	@JsonProperty("name")
	public String name;

	@JsonProperty("teamId")
	public String teamId;

	@JsonProperty("update")
	public String update;

	@JsonProperty("user")
	public User user;
}
