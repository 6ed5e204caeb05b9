/*
 * Calls the secure email-report endpoint with no body and expects only a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class EmailReportRequest extends BaseRequest<Void>
{
    public EmailReportRequest()
    {
        _endpoint = "secure/user/emailreport";
        _expectedResponseType = BaseResponse.class;
    }
}
