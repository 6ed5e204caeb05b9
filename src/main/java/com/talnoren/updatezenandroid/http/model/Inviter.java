package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Inviter class that mirrors {@link User}. Inviter model.
 *
 * @see java.io.Serializable
 * @see com.talnoren.updatezenandroid.http.model.User
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Inviter extends User implements Serializable {
}
