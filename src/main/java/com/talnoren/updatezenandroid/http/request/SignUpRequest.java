/*
 * Sends a SignUpInfo built by the caller as the body to the sign-up endpoint, which has no secure/
 * prefix, and expects a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class SignUpRequest extends BaseRequest<SignUpInfo> {
    public SignUpRequest(SignUpInfo signUpInfo) {
        _endpoint = "user/signup";
        _jsonRequestObject = signUpInfo;
        _expectedResponseType = BaseResponse.class;
    }
}
