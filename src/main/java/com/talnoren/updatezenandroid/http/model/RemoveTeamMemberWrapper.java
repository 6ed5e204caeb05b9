/*
 * JSON body with a single String under userTeamId. When that field is null, NON_NULL output is an
 * empty object.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class RemoveTeamMemberWrapper {

	@JsonProperty("userTeamId")
	public String userTeamId;
}
