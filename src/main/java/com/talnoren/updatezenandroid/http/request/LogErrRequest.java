/*
 * Reports a numeric error code and its message to the secure logerr endpoint and expects a
 * BaseResponse. Both values are sent as given.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.LogErrWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class LogErrRequest extends BaseRequest<LogErrWrapper>
{
    public LogErrRequest(int errorCode, String errorMessage)
    {
        _endpoint = "secure/logerr";
        _jsonRequestObject = new LogErrWrapper();
        _jsonRequestObject.errorCode = errorCode;
        _jsonRequestObject.errorMessage = errorMessage;
        _expectedResponseType = BaseResponse.class;
    }
}
