/*
 * Fetches the avatar upload policy, with no body, from a path without the secure/ prefix, and
 * expects a GetUploadPolicyResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.response.GetUploadPolicyResponse;

public final class GetUploadPolicyRequest extends BaseRequest<Void>
{
    public GetUploadPolicyRequest()
    {
        _endpoint = "avatar/uploadpolicy";
        _expectedResponseType = GetUploadPolicyResponse.class;
    }
}
