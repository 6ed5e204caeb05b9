/*
 * Wraps the list found under userIssueData, read and written through a getter and setter that
 * repeat the field's key. The field starts as an empty ArrayList, so a response without the key
 * yields an empty list, while an explicit JSON null replaces it with null.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ParticipantResponseBody {

	@JsonProperty("userIssueData")
	private List<UserIssueData> userIssueData = new ArrayList<UserIssueData>();

	@JsonProperty("userIssueData")
	public List<UserIssueData> getUserIssueData() {
		return userIssueData;
	}

	@JsonProperty("userIssueData")
	public void setUserIssueData(List<UserIssueData> userIssueData) {
		this.userIssueData = userIssueData;
	}

}
