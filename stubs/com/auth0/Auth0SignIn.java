package com.auth0;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoren.updatezenandroid.http.model.Auth0Result;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Auth0 sign-in service (plain stand-in, not the real SDK): it asks the app
 * server's stand-in to check an e-mail and password and hands back the tokens it issues. The
 * service's address is the setting "updatezen.auth.url". Call it off the main thread.
 */
public final class Auth0SignIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Throws with the service's message when the e-mail or password is wrong.
     */
    public static Auth0Result signIn(String email, String password) throws IOException {
        ObjectNode credentials = MAPPER.createObjectNode();
        credentials.put("email", email);
        credentials.put("password", password);
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("updatezen.auth.url",
                "https://app.issuetracker.example/") + "auth/token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(MAPPER.writeValueAsBytes(credentials));
        }
        JsonNode reply = MAPPER.readTree(connection.getInputStream());
        if (!reply.path("success").asBoolean()) {
            throw new IOException(reply.path("description").asText("Sign-in failed"));
        }
        Auth0Result result = new Auth0Result();
        result._accessToken = reply.path("responseBody").path("accessToken").asText();
        result._jsonWebToken = reply.path("responseBody").path("idToken").asText();
        return result;
    }

    private Auth0SignIn() {

    }
}
