/*
 * Sends an int show value and a teamId in a ShowPersonalProjectWrapper to the
 * show-personal-projects endpoint, and expects a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.ShowPersonalProjectWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class ShowPersonalProjectRequest extends BaseRequest<ShowPersonalProjectWrapper> {
    /**
     * Here teamId is an int, while the other team-related requests in this package take it as a
     * String.
     */
    public ShowPersonalProjectRequest(int show, int teamId) {
        _endpoint = "secure/team/showpersonalprojects";
        _jsonRequestObject = new ShowPersonalProjectWrapper();
        _jsonRequestObject.show = show; 
        _jsonRequestObject.teamId = teamId;
        _expectedResponseType = BaseResponse.class;
    }
}
