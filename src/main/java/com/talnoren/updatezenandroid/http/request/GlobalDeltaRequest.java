/*
 * Requests the global data delta with no body and expects a GlobalDeltaResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;

import java.util.HashMap;

public final class GlobalDeltaRequest extends BaseRequest<Void>
{
    public GlobalDeltaRequest()
    {
        _endpoint = "secure/data/delta/global";
        // An empty, mutable map rather than null, so headers can be put into it after
        // construction.
        _additionalHeaders = new HashMap<>();
        _expectedResponseType = GlobalDeltaResponse.class;

    }
}
