/*
 * Queries the subscription user-details endpoint without setting a request object, and parses the
 * reply into a SubscriptionUserDetailsResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.SubscriptionUserDetailsResponse;

public final class SubscriptionUserDetailsRequest extends BaseRequest<Void> {
    public SubscriptionUserDetailsRequest() {
        _endpoint = "secure/subscription/userdetails";
        _expectedResponseType = SubscriptionUserDetailsResponse.class;
    }
}
