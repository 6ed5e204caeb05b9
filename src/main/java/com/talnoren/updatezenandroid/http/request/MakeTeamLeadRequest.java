/*
 * Calls the secure maketeamlead endpoint with no body or extra headers and expects a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class MakeTeamLeadRequest extends BaseRequest<Void>
{
    public MakeTeamLeadRequest()
    {
        _endpoint = "secure/user/maketeamlead";
        _expectedResponseType = BaseResponse.class;
    }
}
