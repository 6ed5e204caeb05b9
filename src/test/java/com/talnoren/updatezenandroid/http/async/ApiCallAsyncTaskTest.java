/*
 * Drives real requests through ServerFixture against the in-process server and checks both the
 * replies and what the app keeps afterwards in the session, prefs and lookup helpers. Each test
 * gets a fresh install and its own server, started before it and stopped after it. Each fixture
 * call runs the main looper until a reply arrives, so assertions can read results right after the
 * call; succeeded always describes the latest call only.
 */
package com.talnoren.updatezenandroid.http.async;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.DbObject;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.UploadPolicy;
import com.talnoren.updatezenandroid.http.request.GetUploadPolicyRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.IssueActionRequest;
import com.talnoren.updatezenandroid.http.request.MyOwnProjectRequest;
import com.talnoren.updatezenandroid.http.request.SignUpRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GetUploadPolicyResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.http.response.IssueAndMessagesResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's request path against the server stand-in: sign-up and sign-in, the global delta and
 * its merge, failures, and the avatar upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallAsyncTaskTest {

    private ServerFixture _fixture;

    @Before
    public void setUp() throws Exception {
        // A new fixture per test resets the app's singletons and points the request URLs at a
        // newly started server with an empty temporary folder.
        _fixture = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        _fixture.stop();
    }

    @Test
    public void aNewLeadSignsUpSignsInAndGetsTheTeamInTheSession() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));

        assertTrue(_fixture.succeeded);
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        assertEquals("lea@example.com", delta.self.email);
        assertEquals("Lea", ApiObjectLookupUtils.getSELF_FIRST_NAME());
        assertTrue(ApiObjectLookupUtils.isTeamLead());
        assertEquals(1, ApiObjectLookupUtils.getTeamsForSelf().size());
        assertEquals(14, ApiObjectLookupUtils.getUserTeamForSelfAsTeamLead().subscriptionDaysRemaining);

        // Signing up a second time with the same e-mail is answered with error code 705.
        BaseResponse again = _fixture.call(new SignUpRequest(ServerFixture.signUpInfo("lea@example.com", "Lea")));
        assertEquals(705, again.errorCode);
        try {
            // The sign-in helper reports bad credentials by throwing an IOException whose message
            // is checked below.
            Auth0SignIn.signIn("lea@example.com", "wrong-password");
            fail("a wrong password signs in");
        } catch (IOException expected) {
            assertEquals("Wrong e-mail or password.", expected.getMessage());
        }
    }

    @Test
    public void withoutATokenSecureCallsFail() {
        AppPrefs.getInstance().setToken(null);
        BaseResponse response = _fixture.call(new GlobalDeltaRequest());
        assertFalse(_fixture.succeeded);
        // The 401 reaches onFailure through the same controller path the screens use.
        assertEquals(401, response.errorCode);
    }

    @Test
    public void laterDeltasAreMergedByHashId() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        String teamId = String.valueOf(delta.teams.get(0).id);
        // After the first delta, the session's last-modified mark equals the newest updatedAt
        // among everything that delta delivered.
        assertEquals(newestUpdate(delta), TalnoRenSession.getInstance().getLastModified());

        // Creates a project in the lead's only team; the team is given by its numeric id as a
        // string, not by its hashId.
        _fixture.call(new MyOwnProjectRequest("Garden", "Planted", teamId, null, delta.self));
        GlobalDeltaResponse merged = _fixture.call(new GlobalDeltaRequest());
        // get(0) is taken as the new project; the rename below depends on its hashId and
        // snapshotHash.
        Issue garden = merged.responseBody.issues.get(0);
        assertEquals(1, merged.responseBody.issues.size());
        assertEquals(1, merged.responseBody.teams.size());
        assertEquals(newestUpdate(merged.responseBody), TalnoRenSession.getInstance().getLastModified());

        IssueAndMessagesResponse renamed = _fixture.call(new IssueActionRequest(garden.hashId, garden.snapshotHash, "rename", garden.name, "Orchard", null));
        assertTrue(_fixture.succeeded);
        assertEquals("Orchard", renamed.responseBody.issue.name);
        // After the rename and another delta, the session still holds one issue and one team: the
        // changed issue replaced the one sharing its hashId instead of being added beside it.
        _fixture.call(new GlobalDeltaRequest());
        GlobalDelta session = TalnoRenSession.getInstance().getGlobalDelta();
        assertEquals(1, session.issues.size());
        assertEquals("Orchard", session.issues.get(0).name);
        assertEquals(1, session.teams.size());
        assertEquals("the next If-Modified-Since", newestUpdate(session), TalnoRenSession.getInstance().getLastModified());

        // garden.snapshotHash was read before the rename, so this action carries an outdated
        // snapshot and is answered with error code 609.
        BaseResponse stale = _fixture.call(new IssueActionRequest(garden.hashId, garden.snapshotHash, "rename", "Orchard", "Park", null));
        assertEquals(609, stale.errorCode);
    }

    /** The newest updatedAt of the delta's objects and self. */
    private static String newestUpdate(GlobalDelta delta) {
        // Starts from self, which sits in none of the lists, then keeps the largest updatedAt of
        // every object. The strings are compared lexicographically, which follows time order as
        // long as all timestamps share one fixed-width format.
        String newest = delta.self.updatedAt;
        for (List<? extends DbObject> objects : Arrays.asList(delta.avatars, delta.invitations, delta.issues, delta.messages,
                delta.teams, delta.userIssues, delta.userTeams, delta.users)) {
            for (DbObject object : objects) {
                newest = object.updatedAt.compareTo(newest) > 0 ? object.updatedAt : newest;
            }
        }
        return newest;
    }

    @Test
    public void aReadOnlyTeamIsReportedWithTheServersMessage() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // 15L * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, fifteen days, one more than the 14
        // subscription days a new lead starts with.
        _fixture.server.moveClock(15L * 24 * 60 * 60 * 1000);

        BaseResponse response = _fixture.call(new MyOwnProjectRequest("Garden", null, String.valueOf(delta.teams.get(0).id), null, delta.self));
        assertEquals(779, response.errorCode);
        assertEquals("the typed reply falls back to BaseResponse", BaseResponse.class, response.getClass());
        String message = response._description.message;
        assertTrue(message.contains("trial"));
        // The friendly-message helper passes the server's text through unchanged for this error.
        assertEquals(message, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(_fixture.activity, response));
        // The server's error log may be filled after the reply has arrived, so the test waits for
        // an entry before checking that its message and code match the reply.
        ServerFixture.idleUntil(() -> !_fixture.server.getErrorLog().isEmpty());
        assertEquals(message, _fixture.server.getErrorLog().get(0).get("errorMessage").asText());
        assertEquals(779, _fixture.server.getErrorLog().get(0).get("errorCode").asInt());
    }

    @Test
    public void anAvatarIsUploadedUnderThePolicyAndDownloads() throws Exception {
        // No sign-up happens in this test, so the policy is fetched without a token.
        GetUploadPolicyResponse policy = _fixture.call(new GetUploadPolicyRequest());
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = new byte[5000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(photo.toPath(), bytes);
        // A one-element array lets the anonymous callback hand its result back; null means the
        // callback has not run yet.
        final String[] url = new String[1];
        new UploadImageToAWSS3AsyncTask(_fixture.activity, photo, policy.responseBody, new UploadImageToAWSS3AsyncTask.UploadImageToAWSS3AsyncTaskCallback() {
            @Override
            public void onComplete(String response) {
                // A null result becomes "" so that the wait below also ends on a failed upload and
                // the assertion shows what came back.
                url[0] = response == null ? "" : response;
            }
        }).execute();
        ServerFixture.idleUntil(() -> url[0] != null);

        // The callback's string is the uploaded file's URL under the bucket's avatars path, and
        // fetching it must return the same 5000 bytes.
        assertTrue(url[0], url[0].startsWith(_fixture.server.getBucket().getUrl() + "/avatars/"));
        try (InputStream in = new URL(url[0]).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        UploadPolicy forged = policy.responseBody;
        // Only the signature changes, so the bucket's refusal can be put down to it.
        forged.signature = "forged";
        final String[] refused = new String[1];
        new UploadImageToAWSS3AsyncTask(_fixture.activity, photo, forged, new UploadImageToAWSS3AsyncTask.UploadImageToAWSS3AsyncTaskCallback() {
            @Override
            public void onComplete(String response) {
                // No null mapping here: the wait needs a non-null value, and the assertion expects
                // the task itself to report the refusal as "".
                refused[0] = response;
            }
        }).execute();
        ServerFixture.idleUntil(() -> refused[0] != null);
        assertEquals("the bucket's refusal reaches the callback as a failed upload", "", refused[0]);
    }
}
