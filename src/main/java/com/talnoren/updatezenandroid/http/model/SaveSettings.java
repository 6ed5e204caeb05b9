/*
 * Groups settings values (avatar URL, Profile, push flag, NotificationOption entries keyed by
 * string, time zone) for JSON and default Java serialization; null references are left out of
 * JSON, while the primitive pushEnabled is always written.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SaveSettings implements Serializable {

    @JsonProperty("avatarUrl")
    public String avatarUrl;

    @JsonProperty("profile")
    public Profile profile;

    @JsonProperty("pushEnabled")
    public boolean pushEnabled;

    @JsonProperty("notificationSettings")
    public Map<String, NotificationOption> notificationSettings;

    @JsonProperty("timeZone")
    public String timeZone;
}
