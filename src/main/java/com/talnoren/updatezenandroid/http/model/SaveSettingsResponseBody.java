/*
 * Adds nothing to Self, so it reads and writes exactly Self's JSON properties and Externalizable
 * layout.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SaveSettingsResponseBody extends Self {
}
