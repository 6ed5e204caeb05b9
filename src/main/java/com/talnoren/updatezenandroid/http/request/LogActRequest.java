/*
 * Posts to the secure logact endpoint with no body and expects only a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class LogActRequest extends BaseRequest<Void>
{
    public LogActRequest()
    {
        _endpoint = "secure/logact";
        _expectedResponseType = BaseResponse.class;
    }
}
