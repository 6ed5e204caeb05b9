/*
 * Wraps a records array of SubscriptionRecordReceiptItemWrapper entries in one JSON object; a null
 * list is omitted, giving {}, while an empty list is written as an empty array.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SubscriptionRecordReceiptWrapper {

    @JsonProperty("records")
    public List<SubscriptionRecordReceiptItemWrapper> records;
}
