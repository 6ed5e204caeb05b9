/*
 * Holds four strings, acl, key, policy and signature, read from or written to JSON under the same
 * names; each null one is omitted on output and unknown input keys are ignored.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class UploadPolicy {

    @JsonProperty("acl")
    public String acl;

    @JsonProperty("key")
    public String key;

    @JsonProperty("policy")
    public String policy;

    @JsonProperty("signature")
    public String signature;
}
