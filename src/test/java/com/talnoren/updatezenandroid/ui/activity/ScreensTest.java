/*
 * Runs the app's activities under Robolectric against a ServerFixture. It first checks where the
 * launcher sends a signed-out user and a user who has just signed up. It then opens a fixed list
 * of screens twice: once as a lead who signed up, opened the verification link, sent a project
 * request and invited a member, and once as that invitee after signing up with the invitation's
 * code. Each screen gets the extras it reads and about 600 ms of main-looper time, then it is
 * paused and stopped. A screen that throws or shows no laid-out window is recorded in _failures
 * rather than ending the run, and the test fails at the end listing every recorded screen.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talnoren.updatezenandroid.DeviceContacts;
import com.talnoren.updatezenandroid.DeviceGallery;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitee;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.request.CheckInvitationCodeRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.MyOwnProjectRequest;
import com.talnoren.updatezenandroid.http.request.SendInvitationRequest;
import com.talnoren.updatezenandroid.http.response.CheckInvitationCodeResponse;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;
import com.talnoren.updatezenandroid.model.Contact;
import com.talnoren.updatezenandroid.model.ContactsBundle;
import com.talnoren.updatezenandroid.persistence.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, and every screen of the manifest opened by a signed-in lead and a signed-in
 * member that the server stand-in knows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Created fresh for each test in setUp and stopped in tearDown, so no server state carries
     * over between tests.
     */
    private ServerFixture _fixture;
    /**
     * Collects one line per failing screen across both passes, so a crash on one screen still lets
     * the rest be opened.
     */
    private final StringBuilder _failures = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
        // Clears any stored token so each test starts with a signed-out user.
        AppPrefs.getInstance().setToken(null);
        DeviceContacts.install();
    }

    @After
    public void tearDown() throws Exception {
        _fixture.stop();
    }

    /**
     * What the README's start command shows: the launcher hands a new user to the start screen,
     * and a signed-in lead with an unverified address to the verification screen.
     */
    @Test
    public void theLauncherOpensTheStartScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's intent is taken off the queue here and reused to open the start screen as
        // the system would.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().visible().get();
        String shown = ScreenPrinter.describe(start);
        System.out.println(shown);
        // The path is relative to the working directory; savePicture creates the missing folders.
        ScreenPrinter.savePicture(start, new File("target/screens/start.png"));
        // The whole screen description is the assertion message, so a failure shows what was
        // actually on screen.
        assertTrue(shown, shown.contains("Start a free trial") && shown.contains("Log in"));

        // A signed-in lead whose address is not verified yet is asked to verify it.
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        Activity relaunched = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash decides only after the looper runs, so the test waits for a queued intent.
        // peek leaves the intent in place for the next line to take.
        ServerFixture.idleUntil(() -> shadowOf(relaunched).peekNextStartedActivity() != null);
        assertEquals(EmailNotVerifiedActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenOpensForALeadAndAMember() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // Requests the lead's verification link directly, as a mail client would.
        HttpURLConnection verification = (HttpURLConnection) new URL(_fixture.server.getBaseUrl() + "mail/verify/" + delta.self.id).openConnection();
        // Redirects are not followed, so the server's own 302 reply is what gets asserted.
        verification.setInstanceFollowRedirects(false);
        assertEquals(302, verification.getResponseCode());
        // openEveryScreen reads delta.issues.get(0), so at least one issue must exist in the
        // session's delta by the time it runs.
        _fixture.call(new MyOwnProjectRequest("Garden", "Planted", String.valueOf(delta.teams.get(0).id), null, delta.self));
        Invitee invitee = new Invitee();
        invitee.email = "mo@example.com";
        invitee.firstName = "Mo";
        invitee.lastName = "Member";
        invitee.issueName = "Website";
        invitee.message = "Join us";
        invitee.teamId = delta.teams.get(0).hashId;
        SendInvitationResponse invitation = _fixture.call(new SendInvitationRequest(invitee));
        // Checking the invitation code returns the full invitation object that several screens
        // take as an extra.
        CheckInvitationCodeResponse invitationLink = _fixture.call(new CheckInvitationCodeRequest(invitation.responseBody.invitation.code));
        TeamMemberInvitation teamMemberInvitation = invitationLink.responseBody.teamMemberInvitation;
        // Asks for the global delta again after the project and invitation were made, before the
        // screens read it from the session.
        _fixture.call(new GlobalDeltaRequest());
        openEveryScreen(teamMemberInvitation, invitee);

        // Second pass: the invitee signs up on a fresh install with the invitation code and opens
        // the same screens as a member.
        ServerFixture.freshInstall();
        _fixture.signUp(ServerFixture.inviteeSignUpInfo("mo@example.com", "Mo", teamMemberInvitation.code));
        openEveryScreen(teamMemberInvitation, invitee);

        // Comparing with an empty string puts every collected failure line into the assertion
        // message.
        assertEquals("", _failures.toString());
    }

    private void openEveryScreen(TeamMemberInvitation invitation, Invitee invitee) throws Exception {
        // Everything here is read from the session's current delta, so the same method serves both
        // the lead and the member pass.
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        Issue issue = delta.issues.get(0);
        String selfId = delta.self.hashId;
        // In the lead's pass the users list is empty, so leadId is null and isLead is true. In the
        // member's pass, the first user's hashId is passed as the lead.
        String leadId = delta.users.isEmpty() ? null : delta.users.get(0).hashId;
        boolean isLead = leadId == null;
        SignUpInfo signUpInfo = ServerFixture.signUpInfo("new@example.com", "Nat");
        Contact contact = new Contact();
        contact.email = "friend@example.com";
        contact._displayName = "Friend";
        ContactsBundle contacts = new ContactsBundle();
        contacts._contacts = new ArrayList<Contact>(Arrays.asList(contact));
        // A real image file on disk, used by the crop screen both as the data URI and as the
        // filePath extra.
        File photo = File.createTempFile("photo", ".jpg");
        DeviceGallery.writePicture(photo);

        open(SplashActivity.class, new Intent());
        open(StartActivity.class, new Intent());
        // The start-trial screen gets the same user mode as the tour gets for a member, plus the
        // invitation.
        open(StartTrialActivity.class, new Intent().putExtra("EXTRA_USER_MODE", 2).putExtra("EXTRA_TEAM_MEMBER_INVITATION", invitation));
        open(LoginWithEmailActivity.class, new Intent());
        open(CreatePasswordActivity.class, new Intent().putExtra("EXTRA_SIGN_UP_INFO", signUpInfo));
        open(ProvideNameActivity.class, new Intent().putExtra("EXTRA_SIGN_UP_INFO", signUpInfo));
        open(ProvidePhotoActivity.class, new Intent().putExtra("EXTRA_SIGN_UP_INFO", signUpInfo));
        // The tour gets mode 1 for the lead and 2 for a member.
        open(TourActivity.class, new Intent().putExtra("EXTRA_USER_MODE", isLead ? 1 : 2));
        // Team management and account screens are opened only in the lead's pass.
        if (isLead) {
            open(MyTeamActivity.class, new Intent());
            open(FormerTeamMembersActivity.class, new Intent().putExtra("EXTRA_TEAM_ID", delta.teams.get(0).id));
            open(TeamRemindersActivity.class, new Intent());
            open(AccountManagementActivity.class, new Intent());
        }
        open(MyProjectsListActivity.class, new Intent().putExtra("EXTRA_TEAM_LEAD_ID", leadId).putExtra("EXTRA_ISSUE_ID", ""));
        open(ProjectsListActivity.class, new Intent().putExtra("EXTRA_USER_ID", selfId).putExtra("EXTRA_IS_OWN_PROJECT", isLead));
        open(ProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", selfId).putExtra("EXTRA_TEAM_LEAD_ID", leadId)
                .putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issue.hashId).putExtra("EXTRA_IS_OWN_PROJECT", isLead));
        open(MyProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", selfId).putExtra("EXTRA_TEAM_LEAD_ID", leadId)
                .putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issue.hashId));
        open(ProjectUpdateActivity.class, new Intent().putExtra("EXTRA_ISSUE_ID", issue.hashId).putExtra("EXTRA_TEAM_LEAD_ID", leadId));
        open(AddProjectActivity.class, new Intent().putExtra("EXTRA_USER_ID", selfId).putExtra("EXTRA_TEAM_LEAD_ID", leadId));
        open(AddMemberToProjectActivity.class, new Intent().putExtra("EXTRA_TEAM_MEMBER_IDS", new ArrayList<Integer>()).putExtra("EXTRA_ISSUE_ID", "")
                .putExtra("EXTRA_TEAM_LEAD_ID", leadId));
        open(AddTeamMemberActivity.class, new Intent());
        open(InviteTeamMemberActivity.class, new Intent().putExtra("EXTRA_INVITEE", invitee));
        open(SettingsActivity.class, new Intent());
        open(ProfileActivity.class, new Intent());
        open(NotificationsActivity.class, new Intent());
        open(ChangePasswordActivity.class, new Intent());
        open(MyTeamLeadsActivity.class, new Intent());
        open(ExcelReportActivity.class, new Intent());
        open(TalnoRenVideosActivity.class, new Intent());
        open(AboutActivity.class, new Intent());
        open(WebContentActivity.class, new Intent().putExtra("EXTRA_URL", _fixture.server.getBaseUrl()));
        open(LoggedInWebContentActivity.class, new Intent().putExtra("EXTRA_URL", _fixture.server.getBaseUrl()));
        open(EmailNotVerifiedActivity.class, new Intent().putExtra("EXTRA_USER_EMAIL", delta.self.email));
        open(TrialEndActivity.class, new Intent().putExtra("EXTRA_SUBCRIPTION_DAYS_COUNT", 7).putExtra("EXTRA_SUBCRIPTION_MESSAGE", 13));
        open(JoinTeamActivity.class, new Intent().putExtra("EXTRA_TEAM_MEMBER_INVITATION", invitation));
        open(JoinAsActivity.class, new Intent().putExtra("EXTRA_TEAM_MEMBER_INVITATION", invitation));
        open(ConfirmMyTeamLeadsActivity.class, new Intent().putExtra("EXTRA_TEAM_MEMBER_INVITATION", invitation));
        open(LearnMoreActivity.class, new Intent().putStringArrayListExtra("TEAM_LEADS", new ArrayList<String>(Arrays.asList("Lea"))));
        open(SelectContactsActivity.class, new Intent().putExtra("EXTRA_USER_ID", selfId).putExtra("EXTRA_ISSUE_ID", issue.hashId));
        open(ReviewSelectedContactsActivity.class, new Intent().putExtra("EXTRA_ISSUE_ID", issue.hashId).putExtra("EXTRA_CONTACTS_BUNDLE", contacts));
        open(ImageCropActivity.class, new Intent().setData(Uri.fromFile(photo)).putExtra("filePath", photo.getPath()));
        open(GcmActivity.class, new Intent().putExtra("gcm.issueHashId", issue.hashId));
        // The deep link has the server's accept path with the real invitation code, so the handler
        // gets a code the server knows.
        open(DeepLinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(_fixture.server.getBaseUrl() + "mail/accept/" + invitation.code)));
    }

    /** Opens the screen as the system would and lets its first requests come back. */
    private void open(Class<? extends Activity> screen, Intent intent) {
        try {
            // setClass points the caller's intent at the screen itself, so the intents passed in
            // need only their extras.
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().visible();
            Activity activity = controller.get();
            // Both the looper's clock and real time advance in 10 ms steps for 600 ms, about 60
            // rounds. This gives work on other threads time to post results back to the main
            // thread.
            long end = System.currentTimeMillis() + 600;
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // A screen passes if its window was laid out, or if it finished itself, for example by
            // forwarding to another screen.
            assertTrue(activity.getWindow().getDecorView().getWidth() > 0 || activity.isFinishing());
            // The user leaves the screen, which stops what it does while in the foreground.
            controller.pause().stop();
        } catch (Throwable t) {
            StringBuilder trace = new StringBuilder();
            for (StackTraceElement element : t.getStackTrace()) {
                // Only frames from the app's own packages are kept, so each failure line stays
                // short.
                if (element.getClassName().startsWith("com.talnoren")) {
                    trace.append("\n    at ").append(element);
                }
            }
            _failures.append(screen.getSimpleName()).append(" (").append(TalnoRenSession.getInstance().getGlobalDelta().self.email)
                    .append("): ").append(t).append(trace).append('\n');
        }
    }
}
