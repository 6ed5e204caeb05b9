/*
 * Shares one issue, identified together with its team, to a list of Contact recipients by filling
 * a ShareIssueRequestWrapper. The reply is parsed as a ShareIssueResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.ShareIssueRequestWrapper;
import com.talnoren.updatezenandroid.http.response.ShareIssueResponse;
import com.talnoren.updatezenandroid.model.Contact;

import java.util.List;

public final class ShareIssueRequest extends BaseRequest<ShareIssueRequestWrapper> {
    public ShareIssueRequest(String issueId, String teamId, List<Contact> recipients) {
        _endpoint = "secure/issue/share";
        _jsonRequestObject = new ShareIssueRequestWrapper();
        _jsonRequestObject.issueId = issueId;
        _jsonRequestObject.teamId = teamId;
        // The recipients list is kept by reference rather than copied.
        _jsonRequestObject.recipients = recipients;
        _expectedResponseType = ShareIssueResponse.class;
    }
}
