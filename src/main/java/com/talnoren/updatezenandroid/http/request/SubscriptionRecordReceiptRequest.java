/*
 * Records purchase receipts by placing a list of receipt item wrappers in one
 * SubscriptionRecordReceiptWrapper for the subscription record endpoint. The reply is read as a
 * plain BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.SubscriptionRecordReceiptItemWrapper;
import com.talnoren.updatezenandroid.http.model.SubscriptionRecordReceiptWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

import java.util.List;

public class SubscriptionRecordReceiptRequest extends BaseRequest<SubscriptionRecordReceiptWrapper> {

    public SubscriptionRecordReceiptRequest(List<SubscriptionRecordReceiptItemWrapper> records) {
        _endpoint = "secure/subscription/recordandroidpurchase";
        _jsonRequestObject = new SubscriptionRecordReceiptWrapper();
        // All records go into one body, so several purchases are sent in a single request. The
        // list is stored by reference.
        _jsonRequestObject.records = records;
        _expectedResponseType = BaseResponse.class;
    }
}
