/*
 * Targets the share-projects endpoint, is parameterized on Void and sets no request object, and
 * reads the reply as a plain BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class ShareProjectsRequest extends BaseRequest<Void> {
    public ShareProjectsRequest() {
        _endpoint = "secure/user/shareprojects";
        _expectedResponseType = BaseResponse.class;
    }
}
