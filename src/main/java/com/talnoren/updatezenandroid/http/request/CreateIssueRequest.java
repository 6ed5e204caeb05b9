/*
 * Creates an issue from a name, the first update text, the participant triples and a due date, and
 * expects the new issue and its messages as an IssueAndMessagesResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.CreateIssueWrapper;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;
import com.talnoren.updatezenandroid.http.response.IssueAndMessagesResponse;

import java.util.List;

public final class CreateIssueRequest extends BaseRequest<CreateIssueWrapper> {
    public CreateIssueRequest(String name, String update, List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypes, String dueAt) {
        _endpoint = "secure/issue/create";
        _jsonRequestObject = new CreateIssueWrapper();
        _jsonRequestObject.name = name;
        _jsonRequestObject.update = update;
        _jsonRequestObject.usersWithTeamsAndRoleTypes = usersWithTeamsAndRoleTypes;
        // dueAt is passed on as a string, unparsed, so its format must already suit the server.
        _jsonRequestObject.dueAt = dueAt;
        _expectedResponseType = IssueAndMessagesResponse.class;
    }
}
