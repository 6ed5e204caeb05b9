/*
 * Reminder schedule whose fields start with defaults that Jackson keeps for any key missing from
 * the input: frequency "never", dayOfWeek 4, and the first entry of TIME_OPTIONS for timeOfDay.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.constants.ReminderSettingsValues;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class ReminderSettings {

	@JsonProperty("frequency")
	public String frequency = "never";

	@JsonProperty("dayOfWeek")
	public int dayOfWeek = 4;

	@JsonProperty("timeOfDay")
	public int timeOfDay = ReminderSettingsValues.TIME_OPTIONS[0];

	@JsonProperty("daysOfWeek")
	public Set<Integer> daysOfWeek = new HashSet<Integer>();

	/**
	 * Seeds daysOfWeek with 4, the same value as dayOfWeek. A daysOfWeek array in the JSON
	 * replaces this set rather than adding to it.
	 */
	public ReminderSettings(){
		this.daysOfWeek.add(4);
	}
}
