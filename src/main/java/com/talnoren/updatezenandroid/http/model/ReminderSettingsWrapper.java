/*
 * JSON body pairing a ReminderSettings object with a teamId String. A freshly built
 * ReminderSettings sends its defaults unless they are changed.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class ReminderSettingsWrapper {

	@JsonProperty("reminderSettings")
	public ReminderSettings reminderSettings;

	@JsonProperty("teamId")
	public String teamId;
}
