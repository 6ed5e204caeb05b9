/*
 * Sends an email address to the secure invitation endpoint checksharedtm and expects a
 * CheckSharedTmResponse. The body is the same EmailWrapper that CheckEmailRequest uses.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.EmailWrapper;
import com.talnoren.updatezenandroid.http.response.CheckSharedTmResponse;

public final class CheckSharedTmRequest extends BaseRequest<EmailWrapper>
{
    public CheckSharedTmRequest(String email)
    {
        _endpoint = "secure/invitation/checksharedtm";
        _jsonRequestObject = new EmailWrapper();
        _jsonRequestObject.email = email;
        _expectedResponseType = CheckSharedTmResponse.class;
    }
}
