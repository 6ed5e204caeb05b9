package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.DeviceContacts;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.constants.MessageType;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitee;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.TeamLeadSignUpInfo;
import com.talnoren.updatezenandroid.http.request.CheckInvitationCodeRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.IssueActionRequest;
import com.talnoren.updatezenandroid.http.request.SendInvitationRequest;
import com.talnoren.updatezenandroid.http.response.CheckInvitationCodeResponse;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;
import com.talnoren.updatezenandroid.model.Contact;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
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
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project jobs of a lead and a member, through their screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectsTest {

    private ServerFixture _fixture;
    private String _leadHashId;
    private String _memberHashId;

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
        DeviceContacts.install();
    }

    @After
    public void tearDown() throws Exception {
        _fixture.stop();
    }

    @Test
    public void aMemberSharesTheLatestUpdateWithContacts() throws Exception {
        leadAndMember();
        act("Website", 102, null);
        act("Website", 1, "Wireframes done");
        Activity detail = open(MyProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", _memberHashId)
                .putExtra("EXTRA_TEAM_LEAD_ID", _leadHashId).putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issue("Website").hashId));
        shadowOf(detail).clickMenuItem(R.id.action_share_project_update);
        Activity select = ScreenPrinter.next(detail, SelectContactsActivity.class);
        ListView contacts = (ListView) select.findViewById(R.id.contacts_listview);
        ServerFixture.idleUntil(() -> contacts.getAdapter() != null);
        ScreenPrinter.savePicture(select, new File("target/screens/select-contacts-unpicked.png"));
        contacts.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ScreenPrinter.savePicture(select, new File("target/screens/select-contacts-picked.png"));
        ScreenPrinter.click(select, R.string.button_review);
        Activity review = ScreenPrinter.next(select, ReviewSelectedContactsActivity.class);
        ScreenPrinter.click(review, R.string.button_send);
        ServerFixture.idleUntil(() -> review.isFinishing());
        File[] mails = _fixture.server.getOutbox().getFolder().listFiles((dir, name) -> name.endsWith("shared-update.txt"));
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        assertTrue(mail, mail.startsWith("To: dana.levi@example.com") && mail.contains("Wireframes done"));

        Activity again = open(SelectContactsActivity.class, new Intent().putExtra("EXTRA_USER_ID", _memberHashId)
                .putExtra("EXTRA_ISSUE_ID", issue("Website").hashId));
        ListView offered = (ListView) again.findViewById(R.id.contacts_listview);
        ServerFixture.idleUntil(() -> offered.getAdapter() != null);
        String shown = ScreenPrinter.describe(again);
        assertTrue(shown, shown.contains(again.getString(R.string.select_contacts_header_previous_contacts)));
    }

    /**
     * A lead with a verified address and a team, and a member who joined through the lead's
     * invitation, which suggests the project "Website"; the member is signed in.
     */
    private void leadAndMember() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        _leadHashId = delta.self.hashId;
        HttpURLConnection verification = (HttpURLConnection) new URL(_fixture.server.getBaseUrl() + "mail/verify/" + delta.self.id).openConnection();
        verification.setInstanceFollowRedirects(false);
        assertEquals(302, verification.getResponseCode());
        Invitee invitee = new Invitee();
        invitee.email = "mo@example.com";
        invitee.firstName = "Mo";
        invitee.lastName = "Member";
        invitee.issueName = "Website";
        invitee.message = "Join us";
        invitee.teamId = delta.teams.get(0).hashId;
        SendInvitationResponse invitation = _fixture.call(new SendInvitationRequest(invitee));
        CheckInvitationCodeResponse link = _fixture.call(new CheckInvitationCodeRequest(invitation.responseBody.invitation.code));
        ServerFixture.freshInstall();
        TeamLeadSignUpInfo member = new TeamLeadSignUpInfo();
        member.email = "mo@example.com";
        member.password = "secret-password";
        member.firstName = "Mo";
        member.lastName = "Member";
        member.teamLeadInvitationCode = link.responseBody.teamMemberInvitation.code;
        _fixture.signUp(member);
        _memberHashId = TalnoRenSession.getInstance().getGlobalDelta().self.hashId;
    }

    /** Signs in anew as the user, as after a fresh install, and fetches the first delta. */
    private void logIn(String email) throws Exception {
        ServerFixture.freshInstall();
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn(email, "secret-password")._jsonWebToken);
        fetch();
    }

    /** Fetches the delta again, as the screens do after each change, so the test reads the server's state. */
    private void fetch() {
        _fixture.call(new GlobalDeltaRequest());
        assertTrue(_fixture.succeeded);
    }

    /** The signed-in user acts on the project directly through the server (the other side of a job). */
    private void act(String issueName, int type, String text) {
        Issue issue = issue(issueName);
        _fixture.call(new IssueActionRequest(issue.hashId, issue.snapshotHash, MessageType.stringForMessageType(type, 0), issue.name, text, null));
        assertTrue(_fixture.succeeded);
        fetch();
    }

    private static Issue issue(String name) {
        for (Issue issue : TalnoRenSession.getInstance().getGlobalDelta().issues) {
            if (name.equals(issue.name)) {
                return issue;
            }
        }
        throw new AssertionError("no project " + name);
    }

    /** Opens the screen as the system would and lets its first replies come back. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }
}
