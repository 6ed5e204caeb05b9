/*
 * Removes a team member by sending the id of the user–team link, not a user id, and expects a
 * BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.RemoveTeamMemberWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public class RemoveTeamMemberRequest extends BaseRequest<RemoveTeamMemberWrapper> {
    public RemoveTeamMemberRequest(String userTeamLinkId) {
        _endpoint = "secure/team/removeteammember";
        _jsonRequestObject = new RemoveTeamMemberWrapper();
        // The link id is sent in the wrapper's userTeamId field.
        _jsonRequestObject.userTeamId = userTeamLinkId;
        _expectedResponseType = BaseResponse.class;
    }
}
