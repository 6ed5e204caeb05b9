/*
 * Works as the counterpart of ShareProjectsRequest: it targets the unshare-projects endpoint, sets
 * no request object and reads a plain BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class UnshareProjectsRequest extends BaseRequest<Void> {
    public UnshareProjectsRequest() {
        _endpoint = "secure/user/unshareprojects";
        _expectedResponseType = BaseResponse.class;
    }
}
