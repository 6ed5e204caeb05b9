/*
 * Pairs a responseData string with a signature string for one JSON record; it is the element type
 * of SubscriptionRecordReceiptWrapper.records, and null values are omitted.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionRecordReceiptItemWrapper {

    @JsonProperty("responseData")
    public String responseData;

    @JsonProperty("signature")
    public String signature;
}
