/*
 * Builds the request that restores a team member. It sets the restore endpoint and sends the
 * member's userTeamId inside a RemoveTeamMemberWrapper, with a plain BaseResponse expected back.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.RemoveTeamMemberWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public class RestoreMemberRequest extends BaseRequest<RemoveTeamMemberWrapper> {
    public RestoreMemberRequest(String userTeamId) {
        _endpoint = "secure/team/restoreteammember";
        _jsonRequestObject = new RemoveTeamMemberWrapper();
        _jsonRequestObject.userTeamId = userTeamId;
        _expectedResponseType = BaseResponse.class;
    }
}
