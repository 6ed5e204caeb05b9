/*
 * Sends a team id and a show value, both ints, so NON_NULL never drops them and 0 is written when
 * they are unset.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ShowPersonalProjectWrapper {

    @JsonProperty("teamId")
    public int teamId;

    @JsonProperty("show")
    public int show;
}
