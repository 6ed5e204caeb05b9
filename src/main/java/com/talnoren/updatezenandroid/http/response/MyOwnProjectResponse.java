/*
 * Reply whose responseBody key maps to a MyOwnProjectResponseBody, inheriting the success,
 * errorCode and description fields. Unknown keys in the JSON are ignored.
 */
package com.talnoren.updatezenandroid.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoren.updatezenandroid.http.model.MyOwnProjectResponseBody;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class MyOwnProjectResponse extends BaseResponse {

    @JsonProperty("responseBody")
    public MyOwnProjectResponseBody responseBody;
}
