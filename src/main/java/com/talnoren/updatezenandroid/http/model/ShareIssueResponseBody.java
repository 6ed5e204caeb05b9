/*
 * Reads a JSON response whose sharees array becomes a list of Contact objects; the field stays
 * null when the property is absent, and other properties are ignored.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.model.Contact;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ShareIssueResponseBody {

    @JsonProperty("sharees")
    public List<Contact> sharees;
}
