/*
 * Adds members to an existing issue by sending the issue id with a list of user–team–role triples,
 * and expects only a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.AddTeamMemberToIssueWrapper;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

import java.util.List;

public class AddTeamMemberToIssueRequest extends BaseRequest<AddTeamMemberToIssueWrapper> {
    public AddTeamMemberToIssueRequest(String issueId, List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypes) {
        _endpoint = "secure/issue/addteammembers";
        _jsonRequestObject = new AddTeamMemberToIssueWrapper();
        _jsonRequestObject.issueId = issueId;
        // The caller's list is stored by reference, so changing it before the request is
        // serialised changes what is sent.
        _jsonRequestObject.newUsersWithTeamsAndRoleTypes = usersWithTeamsAndRoleTypes;
        _expectedResponseType = BaseResponse.class;
    }
}
