package com.talnoren.updatezenandroid;

import android.app.Activity;
import android.os.Looper;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Invitee;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamLeadSignUpInfo;
import com.talnoren.updatezenandroid.http.request.BaseRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.SendInvitationRequest;
import com.talnoren.updatezenandroid.http.request.SignUpRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;

import org.robolectric.Robolectric;

import java.nio.file.Files;

import localserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in started in-process with the app's settings pointed at it, and the app's own
 * request path (ApiCallAsyncTask with a controller) to talk to it.
 */
public final class ServerFixture {

    public final ApiServer server;
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** Whether the last call ended in onSuccess. */
    public boolean succeeded;

    public ServerFixture() throws Exception {
        freshInstall();
        server = ApiServer.start(Files.createTempDirectory("server").toFile());
        System.setProperty("updatezen.api.url", server.getApiUrl());
        System.setProperty("updatezen.auth.url", server.getBaseUrl());
        System.setProperty("updatezen.upload.url", server.getBucket().getUrl());
    }

    /**
     * A fresh install, as the device has one for each test: the process-wide session, prefs and
     * shared progress dialog are made anew for this test's application, with its own empty delta
     * cache and no token.
     */
    public static void freshInstall() throws Exception {
        String[][] singletons = {{"global.TalnoRenSession", "instance"}, {"persistence.AppPrefs", "instance"},
                {"util.ProgressSpinnerUtils", "dialog"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName("com.talnoren.updatezenandroid." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        TalnoRenSession.getInstance().clearGlobalDeltaCache();
        AppPrefs.getInstance().setToken(null);
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Sends the request as the screens do and returns what reached onSuccess or onFailure. */
    @SuppressWarnings("unchecked")
    public <T extends BaseResponse> T call(BaseRequest<?> request) {
        final BaseResponse[] result = new BaseResponse[1];
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(activity, false, false, false) {
            @Override
            protected void onSuccess(BaseResponse response) {
                succeeded = true;
                result[0] = response;
            }

            @Override
            protected void onFailure(BaseResponse response) {
                succeeded = false;
                result[0] = response;
            }
        }, request).execute();
        idleUntil(() -> result[0] != null);
        return (T) result[0];
    }

    /**
     * Runs the main looper, where replies are delivered, until the condition holds and the app has
     * settled (no background task at work, nothing due on the main looper), as a person waits for
     * the screen before the next step. Frames are run only while no background task is at work:
     * the app merges a delta in the background into lists that its screens read, which on a device
     * takes milliseconds between two frames, while here a frame may fall inside it.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        while (!condition.getAsBoolean() || background.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            if (background.getActiveCount() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs up through user/signup, signs in and fetches the first delta, as the sign-up screens do. */
    public void signUp(SignUpInfo info) throws Exception {
        BaseResponse signUp = call(new SignUpRequest(info));
        org.junit.Assert.assertTrue("sign-up of " + info.email + ": " + signUp.errorCode + " " + signUp.description, succeeded);
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn(info.email, info.password)._jsonWebToken);
        BaseResponse delta = call(new GlobalDeltaRequest());
        org.junit.Assert.assertTrue("first delta of " + info.email + ": " + delta.errorCode + " " + delta.description, succeeded);
    }

    /** The signed-in lead invites someone to a new project, as the add-member screen sends it. */
    public SendInvitationResponse invite(String email, String firstName, String project) {
        Invitee invitee = new Invitee();
        invitee.email = email;
        invitee.firstName = firstName;
        invitee.lastName = "Member";
        invitee.issueName = project;
        invitee.message = "Join us";
        invitee.teamId = TalnoRenSession.getInstance().getGlobalDelta().teams.get(0).hashId;
        SendInvitationResponse invitation = call(new SendInvitationRequest(invitee));
        org.junit.Assert.assertTrue("invitation of " + email, succeeded);
        return invitation;
    }

    /** An invitee's sign-up with the invitation's code, which joins the inviter's team. */
    public static TeamLeadSignUpInfo inviteeSignUpInfo(String email, String firstName, String invitationCode) {
        TeamLeadSignUpInfo info = new TeamLeadSignUpInfo();
        info.email = email;
        info.password = "secret-password";
        info.firstName = firstName;
        info.lastName = "Member";
        info.teamLeadInvitationCode = invitationCode;
        return info;
    }

    public static SignUpInfo signUpInfo(String email, String firstName) {
        SignUpInfo info = new SignUpInfo();
        info.email = email;
        info.password = "secret-password";
        info.firstName = firstName;
        info.lastName = "Tester";
        return info;
    }

    /** The newest mail of that kind in the server's outbox, as text, or null. */
    public String lastMail(String kind) {
        java.io.File newest = null;
        java.io.File[] mails = server.getOutbox().getFolder().listFiles();
        for (java.io.File mail : mails == null ? new java.io.File[0] : mails) {
            String name = mail.getName();
            if (name.endsWith("-" + kind + ".txt") && (newest == null || Integer.parseInt(name.substring(0, name.indexOf('-')))
                    > Integer.parseInt(newest.getName().substring(0, newest.getName().indexOf('-'))))) {
                newest = mail;
            }
        }
        try {
            return newest == null ? null : new String(Files.readAllBytes(newest.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first link in a mail's text. */
    public static String link(String mail) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("https://\\S+").matcher(mail);
        return matcher.find() ? matcher.group() : null;
    }
}
