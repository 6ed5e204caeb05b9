/*
 * JSON body carrying the current and the new password as Strings. A null field is omitted from the
 * output instead of being sent as null.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class PasswordsWrapper {

	@JsonProperty("currentPassword")
	public String currentPassword;

	@JsonProperty("newPassword")
	public String newPassword;
}
