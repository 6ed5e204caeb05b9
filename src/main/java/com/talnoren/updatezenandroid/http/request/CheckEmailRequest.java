/*
 * Sends an email address, wrapped in EmailWrapper, to a check endpoint whose path has no secure/
 * prefix, and expects a CheckEmailResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.EmailWrapper;
import com.talnoren.updatezenandroid.http.response.CheckEmailResponse;

public final class CheckEmailRequest extends BaseRequest<EmailWrapper>
{
    public CheckEmailRequest(String email)
    {

        _endpoint = "user/checkemail";
        _jsonRequestObject = new EmailWrapper();
        _jsonRequestObject.email = email;
        _expectedResponseType = CheckEmailResponse.class;
    }
}
