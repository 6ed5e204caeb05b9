/*
 * Applies an action to an issue. It sends the issue id, a snapshot hash, the action, a name, text
 * and the id of the message being replied to, and expects an IssueAndMessagesResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.IssueActionWrapper;
import com.talnoren.updatezenandroid.http.response.IssueAndMessagesResponse;

public final class IssueActionRequest extends BaseRequest<IssueActionWrapper>
{
    public IssueActionRequest(String issueId, String snapshotHash, String action, String name, String update, String inResponseToMessageId)
    {
        _endpoint = "secure/issue/action";
        _jsonRequestObject = new IssueActionWrapper();
        _jsonRequestObject.issueId = issueId;
        _jsonRequestObject.snapshotHash = snapshotHash;
        _jsonRequestObject.action = action;
        _jsonRequestObject.name = name;
        // The update argument goes into the wrapper's text field, not a field named update as in
        // CreateIssueRequest.
        _jsonRequestObject.text = update;
        _jsonRequestObject.inResponseToMessageId = inResponseToMessageId;
        _expectedResponseType = IssueAndMessagesResponse.class;
    }
}
