/*
 * Builds a JSON body naming a team id and an issue id, both strings, plus a list of Contact
 * recipients; any null field is left out of the output.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.model.Contact;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class ShareIssueRequestWrapper {

    @JsonProperty("teamId")
    public String teamId;

    @JsonProperty("issueId")
    public String issueId;

    @JsonProperty("recipients")
    public List<Contact> recipients;
}
