/*
 * Pair of boolean flags under the keys email and ios. As primitives they are always serialized,
 * and each defaults to false when its key is absent on input.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class NotificationOption {
	@JsonProperty("email")
	public boolean email;
	@JsonProperty("ios")
	public boolean ios;
}
