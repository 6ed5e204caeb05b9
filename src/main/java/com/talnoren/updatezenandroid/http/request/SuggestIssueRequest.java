/*
 * Builds an issue suggestion by copying the name, description, team, the users with their teams
 * and role types, an invitation id and a due date into a SuggestIssueWrapper. The reply is parsed
 * as an IssueAndMessagesResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.SuggestIssueWrapper;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;
import com.talnoren.updatezenandroid.http.response.IssueAndMessagesResponse;

import java.util.List;

public final class SuggestIssueRequest extends BaseRequest<SuggestIssueWrapper> {
    public SuggestIssueRequest(String name, String description, String teamId, List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypes, String invitationId, String dueDate) {
        _endpoint = "secure/issue/suggest";
        _jsonRequestObject = new SuggestIssueWrapper();
        _jsonRequestObject.name = name;
        _jsonRequestObject.description = description;
        _jsonRequestObject.teamId = teamId;
        _jsonRequestObject.usersWithTeamsAndRoleTypes = usersWithTeamsAndRoleTypes;
        _jsonRequestObject.invitationId = invitationId;
        // The dueDate parameter is stored under the body field dueAt, passed through as a string
        // with no parsing or format check.
        _jsonRequestObject.dueAt = dueDate;
        _expectedResponseType = IssueAndMessagesResponse.class;
    }
}
