/*
 * The shape every request shares: a JSON body, extra headers, an endpoint path and the expected
 * response class.
 */
package com.talnoren.updatezenandroid.http.request;

import java.util.Map;

public class BaseRequest<T>
{
    public T _jsonRequestObject;
    public Map<String, String> _additionalHeaders;
    public String _endpoint;
    public Class<?> _expectedResponseType;
}
