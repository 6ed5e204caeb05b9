/*
 * Sends a list of user–team–role triples to the getparticipants endpoint. The expected response is
 * PotentialParticipantResponseBody, a class from the model package rather than the response
 * package.
 */
package com.talnoren.updatezenandroid.http.request;

import com.talnoren.updatezenandroid.http.model.GetPotentialParticipantWrapper;
import com.talnoren.updatezenandroid.http.model.PotentialParticipantResponseBody;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;

import java.util.List;

public class GetPotentialParticipantRequest extends BaseRequest<GetPotentialParticipantWrapper> {
    public GetPotentialParticipantRequest(List<UsersWithTeamsAndRoleTypes> usersWithTeamsAndRoleTypesList) {
        _endpoint = "secure/issue/getparticipants";
        _jsonRequestObject = new GetPotentialParticipantWrapper();
        // The list is stored by reference, not copied.
        _jsonRequestObject.usersWithTeamsAndRoleTypes = usersWithTeamsAndRoleTypesList;
        _expectedResponseType = PotentialParticipantResponseBody.class;
    }
}
