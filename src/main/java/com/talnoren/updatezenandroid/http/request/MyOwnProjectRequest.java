/*
 * Creates a personal issue through the createpersonal endpoint. It sends a name, update text, team
 * id, due date and the whole User object, and expects a MyOwnProjectResponse.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.MyOwnProjectWrapper;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.response.MyOwnProjectResponse;

public class MyOwnProjectRequest extends BaseRequest<MyOwnProjectWrapper> {
    public MyOwnProjectRequest(String name, String update, String teamStr, String dueAt,
                               User user) {
        _endpoint = "secure/issue/createpersonal";
        _jsonRequestObject = new MyOwnProjectWrapper();
        _jsonRequestObject.name = name;
        _jsonRequestObject.update = update;
        // The team arrives as a string and is stored unchanged as teamId.
        _jsonRequestObject.teamId = teamStr;
        _jsonRequestObject.dueAt = dueAt;
        _jsonRequestObject.user = user;
        _expectedResponseType = MyOwnProjectResponse.class;
    }
}
