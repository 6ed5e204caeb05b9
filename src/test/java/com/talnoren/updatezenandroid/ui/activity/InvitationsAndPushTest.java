/*
 * Drives the invitation, lead-switching, push and link flows end to end under Robolectric, each
 * test starting from a server fixture built in setUp and stopped in tearDown. Tests seed accounts
 * and invitations straight through the fixture, then act on real activities and follow each
 * screen's next started activity along the path a user takes. State passes between steps through
 * two singletons: the stored token in AppPrefs and the global delta in TalnoRenSession, which
 * logOut clears and requests refill. The private helpers turn the mail outbox, push broadcasts and
 * notification taps into the intents the screens receive.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.TeamLeadSignUpInfo;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.AcceptInvitationRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.SignUpRequest;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.service.GcmIntentService;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining a team from the invitation mail, moving between leads, push registration and pushes,
 * and the app's mail links, each from where the user starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationsAndPushTest {

    /**
     * Built anew before each test and stopped after it; the helpers reach its server for device
     * tokens, the base URL and the mail outbox.
     */
    private ServerFixture _fixture;

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when the test fails, so the fixture is stopped either way.
        _fixture.stop();
    }

    @Test
    public void aNewInviteeSignsUpFromTheMailAndSeesTheInvitersProjects() throws Exception {
        // The lead signs up first so that the invite below is sent from that account, and the
        // invitation suggests the project the invitee must later see.
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        invite("mo@example.com", "Website");

        // joinFromMail logs out first, so the whole sign-up below runs as a stranger to the app.
        Activity joinAs = joinFromMail("Lea");
        ScreenPrinter.click(joinAs, R.string.button_new_user);
        Activity startTrial = ScreenPrinter.next(joinAs, StartTrialActivity.class);
        ScreenPrinter.click(startTrial, R.string.button_next);
        // The next screen starts asynchronously here, so the wait comes before ScreenPrinter.next
        // reads it.
        ServerFixture.idleUntil(() -> shadowOf(startTrial).peekNextStartedActivity() != null);
        Activity createPassword = ScreenPrinter.next(startTrial, CreatePasswordActivity.class);
        ScreenPrinter.type(createPassword, R.id.create_password_edittext, "secret-password");
        ScreenPrinter.click(createPassword, R.string.button_next);
        Activity provideName = ScreenPrinter.next(createPassword, ProvideNameActivity.class);
        ScreenPrinter.type(provideName, R.id.provide_first_name_edittext, "Mo");
        ScreenPrinter.type(provideName, R.id.provide_last_name_edittext, "Member");
        ScreenPrinter.click(provideName, R.string.button_next);
        Activity providePhoto = ScreenPrinter.next(provideName, ProvidePhotoActivity.class);
        ScreenPrinter.click(providePhoto, R.string.button_done);
        // Waiting for the photo screen to finish keeps the projects screen from being read before
        // sign-up has completed.
        ServerFixture.idleUntil(() -> providePhoto.isFinishing());

        Activity projects = ScreenPrinter.next(providePhoto, MyProjectsListActivity.class);
        // The suggested project appearing in the list, and the session's self carrying the
        // invitee's address, show that the sign-up took the invitation.
        ServerFixture.idleUntil(() -> ScreenPrinter.describe(projects).contains("Website"));
        assertEquals("mo@example.com", TalnoRenSession.getInstance().getGlobalDelta().self.email);
    }

    @Test
    public void aMemberOfSixLeadsLogsInFromAnotherLeadsMailAndJoinsThatTeam() throws Exception {
        // The leads' invitation codes are kept in sign-up order; the first is spent at the
        // member's sign-up and the other five are accepted afterwards.
        List<String> codes = new ArrayList<String>();
        for (String lead : new String[] {"Ann", "Cyd", "Dee", "Eve", "Fay", "Gus"}) {
            // Logging out before each sign-up drops the previous lead's token, so the next signUp
            // and invite act for the new lead.
            logOut();
            _fixture.signUp(ServerFixture.signUpInfo(lead.toLowerCase() + "@example.com", lead));
            codes.add(invite("mo@example.com", "Garden").responseBody.invitation.code);
        }
        logOut();
        _fixture.signUp(ServerFixture.inviteeSignUpInfo("mo@example.com", "Mo", codes.get(0)));
        // subList(1, size) skips the code already spent at sign-up, so each of the remaining five
        // is accepted exactly once.
        for (String code : codes.subList(1, codes.size())) {
            _fixture.call(new AcceptInvitationRequest(code, false));
        }
        logOut();
        _fixture.signUp(ServerFixture.signUpInfo("ben@example.com", "Ben"));
        invite("mo@example.com", "Website");

        Activity joinAs = joinFromMail("Ben");
        // The existing-user path leads to the email login screen rather than the trial flow.
        ScreenPrinter.click(joinAs, R.string.button_existing_user);
        Activity login = ScreenPrinter.next(joinAs, LoginWithEmailActivity.class);
        ScreenPrinter.type(login, R.id.login_email_edittext, "mo@example.com");
        ScreenPrinter.type(login, R.id.login_password_edittext, "secret-password");
        ScreenPrinter.click(login, R.string.button_log_in);
        ServerFixture.idleUntil(() -> login.isFinishing());

        // The confirm screen must name the new inviter before the member keeps each lead's
        // projects apart.
        Activity confirm = ScreenPrinter.next(login, ConfirmMyTeamLeadsActivity.class);
        assertTrue(ScreenPrinter.describe(confirm).contains("Ben"));
        ScreenPrinter.click(confirm, R.string.button_maintain_each_project);
        ServerFixture.idleUntil(() -> confirm.isFinishing());
        // Seven names are expected: the six earlier leads in their sign-up order, then the new
        // lead last, read from the session once the confirm screen has finished.
        assertEquals("[Ann, Cyd, Dee, Eve, Fay, Gus, Ben]", leadNames());
    }

    @Test
    public void aMemberSharesAllProjectsWithBothLeadsThenKeepsThemApart() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("ann@example.com", "Ann"));
        // Two leads each invite the same member to a different project; the first code signs the
        // member up and the second is accepted, so the member ends with two leads.
        SendInvitationResponse fromAnn = invite("mo@example.com", "Garden");
        logOut();
        _fixture.signUp(ServerFixture.signUpInfo("ben@example.com", "Ben"));
        String fromBen = invite("mo@example.com", "Website").responseBody.invitation.code;
        logOut();
        _fixture.signUp(member(fromAnn));
        _fixture.call(new AcceptInvitationRequest(fromBen, false));
        _fixture.call(new GlobalDeltaRequest());
        // The first lead's hash id chooses which lead's list projectsOf opens.
        String ann = user("Ann").hashId;

        Activity myTeamLeads = Robolectric.buildActivity(MyTeamLeadsActivity.class).setup().visible().get();
        ScreenPrinter.click(myTeamLeads, R.string.button_share_all_projects);
        // Sharing flips self.shared in the session delta; the wait polls it until the server's
        // change has come back.
        ServerFixture.idleUntil(() -> TalnoRenSession.getInstance().getGlobalDelta().self.shared);
        String shown = projectsOf(ann);
        // While shared, the first lead's list also shows the project suggested by the second lead.
        assertTrue(shown, shown.contains("Garden") && shown.contains("Website"));

        // Keeping each project apart turns the flag back off, after which the first lead's list
        // holds only its own project.
        ScreenPrinter.click(myTeamLeads, R.string.button_maintain_each_project);
        ServerFixture.idleUntil(() -> !TalnoRenSession.getInstance().getGlobalDelta().self.shared);
        shown = projectsOf(ann);
        assertTrue(shown, shown.contains("Garden") && !shown.contains("Website"));
    }

    @Test
    public void theAppRegistersForPushAndEachPushOpensItsScreen() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // The invitation response carries both the invitation and the suggested project, whose
        // hash id the project pushes use.
        SendInvitationResponse invitation = invite("mo@example.com", "Website");
        _fixture.call(new SignUpRequest(member(invitation)));
        _fixture.call(new GlobalDeltaRequest());
        // The delta is captured here so the registration checks below use this account's hash id.
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        String issue = invitation.responseBody.issue.hashId;
        User mo = user("Mo");

        // Building MyTeamActivity is the only step before the server is polled for a device token
        // under the session's own hash id.
        Robolectric.buildActivity(MyTeamActivity.class).setup();
        ServerFixture.idleUntil(() -> _fixture.server.getDeviceToken(delta.self.hashId) != null);
        // The server must hold the same registration id the app stored in its prefs.
        assertEquals(AppPrefs.getInstance().getRegistrationId(), _fixture.server.getDeviceToken(delta.self.hashId));

        // A first push on its own checks that the receiver and service post a notification before
        // the offline case.
        push("issueHashId", issue);
        // a tap while the network is down opens nothing, and the next tap is handled again
        String api = System.getProperty("updatezen.api.url");
        // Pointing the app's API base at an unreachable address makes the fetch that GcmActivity
        // starts fail.
        System.setProperty("updatezen.api.url", "https://localhost:1/api/");
        push("issueHashId", issue).contentIntent.send();
        // Robolectric only records the tap's started activity, so GcmActivity is built from that
        // intent by hand.
        Activity offline = Robolectric.buildActivity(GcmActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ServerFixture.idleUntil(offline::isFinishing);
        // After the failed fetch GcmActivity finishes without starting any screen.
        assertEquals(null, shadowOf(offline).getNextStartedActivity());
        // Restoring the property before the next taps lets GcmActivity reach the server again.
        System.setProperty("updatezen.api.url", api);
        // Invitation, project and invitee pushes all pass through MyTeamActivity, which forwards a
        // matching extra to ProjectsListActivity: the invitation case carries the numeric id, the
        // other two carry hash ids.
        Intent shown = tapNotification(push("invitationHashId", invitation.responseBody.invitation.hashId), MyTeamActivity.class);
        assertEquals(invitation.responseBody.invitation.id, projectsListOpenedBy(shown).getIntExtra("EXTRA_INVITATION_ID", -1));
        shown = tapNotification(push("issueHashId", issue), MyTeamActivity.class);
        assertEquals(issue, projectsListOpenedBy(shown).getStringExtra("EXTRA_ISSUE_ID"));
        shown = tapNotification(push("inviteeHashId", mo.hashId), MyTeamActivity.class);
        assertEquals(mo.hashId, projectsListOpenedBy(shown).getStringExtra("EXTRA_USER_ID"));
        // An account push skips the team screen and opens settings directly.
        tapNotification(push("action", "account"), SettingsActivity.class);

        // Mo's app gets a push about the invitation he was sent, which his delta does not hold
        ServerFixture.freshInstall();
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn("mo@example.com", "secret-password")._jsonWebToken);
        _fixture.call(new GlobalDeltaRequest());
        // With the invitation absent from that delta, the tap ends on SplashActivity.
        tapNotification(push("invitationHashId", invitation.responseBody.invitation.hashId), SplashActivity.class);
    }

    @Test
    public void appAndProjectLinksOpenTheirScreensLoggedInAndTheLauncherLoggedOut() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // Only the suggested project's numeric id is needed; it forms the project link below.
        int issue = invite("mo@example.com", "Website").responseBody.issue.id;
        // Redirects are not followed, so the 302 itself is asserted; the same request verifies the
        // lead's address in ProjectsTest.
        HttpURLConnection verification = (HttpURLConnection) new URL(_fixture.server.getBaseUrl() + "mail/verify/"
                + TalnoRenSession.getInstance().getGlobalDelta().self.id).openConnection();
        verification.setInstanceFollowRedirects(false);
        assertEquals(302, verification.getResponseCode());
        String app = "https://applinks.example/link/app";
        String project = "https://applinks.example/link/issue/" + issue;

        // Logged in, the app link leads to the tour screen, and the project link to the team
        // screen, which in turn opens the projects list.
        ScreenPrinter.next(openLink(app, app), TourActivity.class);
        Activity myTeam = ScreenPrinter.next(openLink(project, project), MyTeamActivity.class);
        assertEquals(ProjectsListActivity.class.getName(), shadowOf(myTeam).getNextStartedActivity().getComponent().getClassName());
        // a project link without an id, or with a word after it, opens the app as its own link does
        ScreenPrinter.next(openLink(project, "https://applinks.example/link/issue"), TourActivity.class);
        ScreenPrinter.next(openLink(project, project + "?from=mail"), TourActivity.class);
        // a verification link without an id names no one: the app starts anew
        String token = AppPrefs.getInstance().getToken();
        // Built with the signed-in user's own id, yet opened only after the token has been put
        // back.
        String verify = "https://applinks.example/link/after_verify/" + TalnoRenSession.getInstance().getGlobalDelta().self.id;
        assertEquals(SplashActivity.class.getName(), shadowOf(openLink(app, "https://applinks.example/link/after_verify")).getNextStartedActivity().getComponent().getClassName());
        // a sign-in whose first delta failed left a token and no session
        AppPrefs.getInstance().setToken(token);
        // Even for the user's own id, this state sends the link to SplashActivity rather than a
        // signed-in screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(openLink(app, verify)).getNextStartedActivity().getComponent().getClassName());

        logOut();
        // Logged out, both the app link and the project link go to SplashActivity, and opening
        // them must leave no token behind.
        assertEquals(SplashActivity.class.getName(), shadowOf(openLink(app, app)).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), shadowOf(openLink(project, project)).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, AppPrefs.getInstance().getToken());

        // a page that brings no app link within nine seconds opens in one of the device's browsers
        String page = "https://applinks.example/help";
        // Two browsers resolve the page, so the handler faces a choice; the test checks only that
        // one activity starts with the page.
        for (String browser : new String[] {"org.example.browser", "org.example.otherbrowser"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = browser;
            info.activityInfo.name = browser + ".Main";
            // The package manager answers queries equal to this intent, the page with type
            // text/html, with the two entries registered here.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(page), "text/html"), info);
        }
        // Unlike openLink, no WebViewClient redirect is fed in here, so only the timeout can move
        // the handler on.
        Activity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        // idleFor advances the main looper's clock by nine seconds and runs every task posted for
        // that window, the timeout included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(page, shadowOf(handler).getNextStartedActivity().getDataString());
        // A second read finding nothing shows the handler started exactly one activity.
        assertEquals(null, shadowOf(handler).getNextStartedActivity());
    }

    private SendInvitationResponse invite(String email, String project) {
        // Every invitation in these tests uses the same first name for the invitee; only the
        // address and the project vary.
        return _fixture.invite(email, "Mo", project);
    }

    private static TeamLeadSignUpInfo member(SendInvitationResponse invitation) {
        // Sign-up info built around the invitation's code, so the sign-up joins through that
        // invitation.
        return ServerFixture.inviteeSignUpInfo("mo@example.com", "Mo", invitation.responseBody.invitation.code);
    }

    private static void logOut() {
        // Clears the stored token and the session's delta and last-modified mark, so the next
        // screen or request acts as a logged-out install.
        AppPrefs.getInstance().setToken(null);
        TalnoRenSession.getInstance().setLastModified(null);
        TalnoRenSession.getInstance().setGlobalDelta(null);
    }

    private static User user(String firstName) {
        // The first user with that first name in the current delta wins; a missing name fails the
        // test instead of returning null.
        for (User user : TalnoRenSession.getInstance().getGlobalDelta().users) {
            if (user.firstName.equals(firstName)) {
                return user;
            }
        }
        throw new AssertionError("no " + firstName);
    }

    private static String leadNames() {
        List<String> names = new ArrayList<String>();
        // Names come in the order the lookup returns them and are formatted by List.toString, so
        // two leads read as "[A, B]".
        for (User lead : ApiObjectLookupUtils.getTeamLeadsForSelf()) {
            names.add(lead.firstName);
        }
        return names.toString();
    }

    /** Logged out, the invitee opens the inviter's mail and chooses to join. */
    private Activity joinFromMail(String inviterFirstName) throws Exception {
        logOut();
        Activity joinTeam = ScreenPrinter.next(openInvitation(inviterFirstName), JoinTeamActivity.class);
        // The screen fills in the inviter's full name once its data arrives; the wait makes sure
        // the click below acts on a loaded screen.
        ServerFixture.idleUntil(() -> ScreenPrinter.describe(joinTeam).contains(inviterFirstName + " Tester"));
        joinTeam.findViewById(R.id.join_team_button).performClick();
        return ScreenPrinter.next(joinTeam, JoinAsActivity.class);
    }

    /** Opens the link in the inviter's mail from the outbox, as the system opens it. */
    private Activity openInvitation(String inviterFirstName) throws Exception {
        String link = null;
        // Each mail file is read whole; the last one whose subject starts with the inviter's first
        // name and a space supplies the link.
        for (File mail : _fixture.server.getOutbox().getFolder().listFiles()) {
            String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
            if (text.contains("Subject: " + inviterFirstName + " ")) {
                // (?s) lets .* span lines, so the whole mail is replaced by the first non-space
                // run after the last accept phrase; a mail without the phrase stays unchanged.
                link = text.replaceAll("(?s).*Accept the invitation: (\\S+).*", "$1");
            }
        }
        // The invitation page is fetched without following redirects, so its Location header is
        // the app link a browser would be sent on to.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        page.setInstanceFollowRedirects(false);
        return openLink(link, page.getHeaderField("Location"));
    }

    /**
     * ACTION_VIEW on the link handler, and the page's way on to the app link handed to its own
     * WebViewClient, as a device's WebView would.
     */
    private static Activity openLink(String link, String appLink) {
        // setup creates the handler's WebView and client before the redirect is fed to it.
        Activity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        WebView webView = (WebView) handler.findViewById(R.id.deep_link_handler_webview);
        // Calling shouldOverrideUrlLoading directly plays the page's redirect; the client picks
        // the activity to start from the app link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, appLink);
        // The wait ends once any activity is queued, which ScreenPrinter.next or the caller then
        // reads.
        ServerFixture.idleUntil(() -> shadowOf(handler).peekNextStartedActivity() != null);
        return handler;
    }

    private static String projectsOf(String leadHashId) {
        // The lead's hash id chooses the list; the issue extra is present but empty.
        Intent intent = new Intent().putExtra("EXTRA_TEAM_LEAD_ID", leadHashId).putExtra("EXTRA_ISSUE_ID", "");
        Activity projects = Robolectric.buildActivity(MyProjectsListActivity.class, intent).setup().visible().get();
        // The wait needs the first lead's project to appear, so every caller must expect it in the
        // list.
        ServerFixture.idleUntil(() -> ScreenPrinter.describe(projects).contains("Garden"));
        return ScreenPrinter.describe(projects);
    }

    /** Delivers a push as GCM does: a broadcast to the manifest receiver, whose service posts the notification. */
    private static Notification push(String key, String value) {
        Application application = RuntimeEnvironment.getApplication();
        // The broadcast is aimed at the app's package, with the package as its category, and
        // repeats key and value in the message extra that the wait below matches.
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(application.getPackageName())
                .addCategory(application.getPackageName()).putExtra(key, value).putExtra("message", key + " " + value));
        // Idling delivers the broadcast, after which the service the receiver started is taken
        // from the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(application).getNextStartedService();
        assertNotNull("the receiver started no service", service);
        // Robolectric does not run started services, so the service is built and started by hand
        // with flags 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is read back under notification id 1, so the ticker text is also matched to
        // this push's message; an earlier notification is never returned.
        ServerFixture.idleUntil(() -> shadowOf(notifications).getNotification(1) != null
                && (key + " " + value).equals(String.valueOf(shadowOf(notifications).getNotification(1).tickerText)));
        return shadowOf(notifications).getNotification(1);
    }

    /** Taps the notification: GcmActivity fetches the delta and starts the push's screen. */
    private static Intent tapNotification(Notification notification, Class<? extends Activity> expected) throws Exception {
        // Sending the PendingIntent only records its target, which must be GcmActivity; it is then
        // built by hand.
        notification.contentIntent.send();
        Intent gcmIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GcmActivity.class.getName(), gcmIntent.getComponent().getClassName());
        Activity gcm = Robolectric.buildActivity(GcmActivity.class, gcmIntent).setup().get();
        // GcmActivity fetches the delta first, so the wait lets that reply arrive before the
        // started screen is read.
        ServerFixture.idleUntil(() -> shadowOf(gcm).peekNextStartedActivity() != null);
        Intent target = shadowOf(gcm).getNextStartedActivity();
        assertEquals(expected.getName(), target.getComponent().getClassName());
        return target;
    }

    private static Intent projectsListOpenedBy(Intent myTeamIntent) {
        // MyTeamActivity forwards the push during setup: the projects list must be the first
        // activity it starts.
        Activity myTeam = Robolectric.buildActivity(MyTeamActivity.class, myTeamIntent).setup().get();
        Intent projects = shadowOf(myTeam).getNextStartedActivity();
        assertNotNull("MyTeamActivity opened nothing", projects);
        assertEquals(ProjectsListActivity.class.getName(), projects.getComponent().getClassName());
        return projects;
    }
}
