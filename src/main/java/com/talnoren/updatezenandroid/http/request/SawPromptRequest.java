/*
 * Reports a seen prompt by sending a prompt key and a free-form value to the saw-prompt endpoint,
 * and expects a BaseResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.constants.PromptType;
import com.talnoren.updatezenandroid.http.model.SawPromptWrapper;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class SawPromptRequest extends BaseRequest<SawPromptWrapper> {
    public SawPromptRequest(int promptType, String value) {
        _endpoint = "secure/user/sawprompt";
        _jsonRequestObject = new SawPromptWrapper();
        // The body carries the key returned by PromptType.keyForPromptType, not the raw int
        // argument.
        _jsonRequestObject.prompt = PromptType.keyForPromptType(promptType);
        _jsonRequestObject.value = value;
        _expectedResponseType = BaseResponse.class;
    }
}
