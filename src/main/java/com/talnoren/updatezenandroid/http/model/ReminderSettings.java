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

	/**
	 * The JSON key is the whole annotation string, including the text after the name. The same
	 * holds for the next two fields.
	 */
	@JsonProperty("frequency = FREQUENCY_NEVER")
	public String frequency = "never";

	@JsonProperty("dayOfWeek = DAY_OF_WEEK_FRIDAY")
	public int dayOfWeek = 4;

	@JsonProperty("timeOfDay = TIME_OPTIONS[0]")
	public int timeOfDay = ReminderSettingsValues.TIME_OPTIONS[0];

	@JsonProperty("daysOfWeek")
	public Set<Integer> daysOfWeek = new HashSet<Integer>();

	/**
	 * The public no-arg constructor lets Jackson build the object. It seeds daysOfWeek with 4,
	 * matching the default dayOfWeek.
	 */
	public ReminderSettings(){
		this.daysOfWeek.add(4);
	}
}
