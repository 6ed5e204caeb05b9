/*
 * Exercises the drawer and settings screens end to end under Robolectric, with native graphics and
 * a fixed 360 by 1000 dp screen, against a fresh ServerFixture per test. Tests set up accounts
 * with signUpLeadWithProject or memberOfTwoLeads, open screens directly or through
 * ScreenPrinter.next, and find rows by their visible text with drawerRow and clickRow, both of
 * which read the view tree through texts. Results are checked on screen, through dialog messages,
 * icon tints and loaded URLs, and also on the server, by clearing the session's last-modified mark
 * and requesting a GlobalDelta. The profile helpers build on each other: choosePhoto returns the
 * camera or gallery request, answerAndCrop answers it and passes the crop result back, and
 * choosePhotoAndSave adds the save.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.DeviceGallery;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.controller.NotificationOptionsAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserTeam;
import com.talnoren.updatezenandroid.http.request.AcceptInvitationRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.MyOwnProjectRequest;
import com.talnoren.updatezenandroid.http.request.RemoveTeamMemberRequest;
import com.talnoren.updatezenandroid.persistence.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the navigation drawer and of the settings screens, each from where a user starts it,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class DrawerAndSettingsTest {

    /**
     * Created in setUp and stopped in tearDown, so each test starts with an empty server.
     */
    private ServerFixture _fixture;

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        _fixture.stop();
    }

    @Test
    public void theProfileSavesANameAndAPhotoFromTheGallery() throws Exception {
        // The gallery is installed before anything else, so the later gallery pick has
        // DeviceGallery.PICTURE to return.
        DeviceGallery.install();
        signUpLeadWithProject("lea@example.com", "Garden");
        ActivityController<ExcelReportActivity> controller = Robolectric.buildActivity(ExcelReportActivity.class).setup().visible();
        Activity start = controller.get();
        // Drawer rows appear only after the delta loads, so the test waits for the "Settings" row
        // before it taps the own-user item.
        ServerFixture.idleUntil(() -> drawerRow(start, "Settings") >= 0);
        start.findViewById(R.id.nav_drawer_item_self_container).performClick();
        Activity settings = ScreenPrinter.next(start, SettingsActivity.class);
        FragmentActivity profile = (FragmentActivity) ScreenPrinter.next(settings, ProfileActivity.class);
        // An empty first name must be refused with the enter_valid_first_name message before the
        // valid name is saved.
        ScreenPrinter.type(profile, R.id.profile_first_name_edittext, "");
        profile.findViewById(R.id.profile_save_button).performClick();
        assertEquals(profile.getString(R.string.enter_valid_first_name), ((TextView) profile.findViewById(R.id.form_invalid_textview)).getText().toString());

        ScreenPrinter.type(profile, R.id.profile_first_name_edittext, "Lena");
        // The gallery's answer is an intent whose data is the picture's URI.
        choosePhotoAndSave(profile, R.id.context_pictures, new Intent().setData(DeviceGallery.PICTURE));

        // With the last-modified mark cleared, the delta request is expected to return the profile
        // as saved, with the name and the uploaded avatar.
        TalnoRenSession.getInstance().setLastModified(null);
        GlobalDelta server = ((com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse) _fixture.call(new GlobalDeltaRequest())).responseBody;
        assertEquals("Lena", server.self.firstName);
        // The avatar's URL starts with the fixture bucket's URL, so the photo was uploaded there.
        assertTrue(server.avatars.get(0).clientUrl.startsWith(_fixture.server.getBucket().getUrl()));
        // Pausing and resuming the first screen makes its drawer show the new name.
        controller.pause().resume();
        ServerFixture.idleUntil(() -> "Lena Tester".equals(((TextView) start.findViewById(R.id.nav_drawer_item_textview)).getText().toString()));
        assertEquals(View.GONE, start.findViewById(R.id.team_member_icon_plus_textview).getVisibility());
    }

    @Test
    public void aSavedNotificationToggleIsKeptAndAnUnsavedOneIsNot() throws Exception {
        signUpLeadWithProject("lea@example.com", "Garden");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        Activity notifications = openSettingsRow(settings, R.string.title_notifications, NotificationsActivity.class);
        // "Member adds a project" is off by default: turned on and left without saving
        pushIcon(notifications, 1).performClick();
        // Tapping the icon turns its tint on at once, before anything is saved.
        assertTrue(isOn(pushIcon(notifications, 1)));
        notifications.finish();
        notifications = openSettingsRow(settings, R.string.title_notifications, NotificationsActivity.class);
        // Reopening after finish shows the option off again, so an unsaved toggle is dropped.
        assertFalse(isOn(pushIcon(notifications, 1)));
        // The push icon stands for the option's ios flag, which defaults to false for
        // teamLead_tmAddsIssue.
        assertFalse(NotificationOptionsAdapter.NOTIFICATION_DEFAULT_MAP.get("teamLead_tmAddsIssue").ios);

        pushIcon(notifications, 1).performClick();
        ScreenPrinter.click(notifications, R.string.button_save);
        // The success dialog shows the save has finished before the server is asked.
        idleUntilDialog(notifications.getString(R.string.success_notifications_saved));
        TalnoRenSession.getInstance().setLastModified(null);
        _fixture.call(new GlobalDeltaRequest());
        // Saved options come back as a JSON string in self.notificationSettings; this option must
        // now read email false and ios true.
        assertTrue(TalnoRenSession.getInstance().getGlobalDelta().self.notificationSettings.contains("\"teamLead_tmAddsIssue\":{\"email\":false,\"ios\":true}"));
        // the saved option turned off again, unsaved
        notifications = openSettingsRow(settings, R.string.title_notifications, NotificationsActivity.class);
        pushIcon(notifications, 1).performClick();
        notifications.finish();
        notifications = openSettingsRow(settings, R.string.title_notifications, NotificationsActivity.class);
        // The unsaved toggle-off is dropped as well, and the saved on state shows again.
        assertTrue(isOn(pushIcon(notifications, 1)));
    }

    @Test
    public void changePasswordRefusesAWrongPasswordThenChangesIt() throws Exception {
        signUpLeadWithProject("lea@example.com", "Garden");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        Activity changePassword = openSettingsRow(settings, R.string.title_change_password, ChangePasswordActivity.class);
        // Typing starts only after the save button becomes enabled.
        ServerFixture.idleUntil(() -> changePassword.findViewById(R.id.change_password_save_button).isEnabled());
        ScreenPrinter.type(changePassword, R.id.change_password_current_password_edittext, "wrong-password");
        ScreenPrinter.type(changePassword, R.id.change_password_new_password_edittext, "better-password");
        ScreenPrinter.click(changePassword, R.string.change_password_save_button);
        // The wait ends on the first dialog that is neither a progress dialog nor the success
        // dialog, which has dialog_circle_success_message_textview; that dialog is the refusal of
        // the wrong password.
        ServerFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_success_message_textview) == null
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // "secret-password" is the password the account was created with, the same one the other
        // tests sign in with.
        ScreenPrinter.type(changePassword, R.id.change_password_current_password_edittext, "secret-password");
        ScreenPrinter.click(changePassword, R.string.change_password_save_button);
        idleUntilDialog(changePassword.getString(R.string.success_password_changed));

        // Signing in directly checks the server: the new password yields a token, and the old one
        // must fail with an IOException.
        assertNotNull(Auth0SignIn.signIn("lea@example.com", "better-password")._jsonWebToken);
        try {
            Auth0SignIn.signIn("lea@example.com", "secret-password");
            throw new AssertionError("the old password still signs in");
        } catch (java.io.IOException refused) {
            // as it should
        }
    }

    @Test
    public void theExcelReportIsMailedWithTheTeamsProjects() throws Exception {
        signUpLeadWithProject("lea@example.com", "Garden");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // The drawer's rows load after setup, so the test waits for "Excel report" before tapping
        // it.
        ServerFixture.idleUntil(() -> drawerRow(settings, "Excel report") >= 0);
        clickRow((ListView) settings.findViewById(R.id.navigation_drawer_listview), "Excel report");
        Activity report = ScreenPrinter.next(settings, ExcelReportActivity.class);
        ScreenPrinter.click(report, R.string.button_send_report);
        idleUntilDialog(report.getString(R.string.success_excel_report_email_sent));
        // The report is the outbox file whose name ends in "report.txt"; it must be addressed to
        // the lead and name the project in quotes.
        File[] mails = _fixture.server.getOutbox().getFolder().listFiles((dir, name) -> name.endsWith("report.txt"));
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        assertTrue(mail, mail.startsWith("To: lea@example.com") && mail.contains("\"Garden\""));
    }

    @Test
    public void pagesLoadTheirAddressesAndTheDrawerSendsItsIntents() throws Exception {
        signUpLeadWithProject("lea@example.com", "Garden");
        Activity videos = Robolectric.buildActivity(TalnoRenVideosActivity.class).setup().visible().get();
        ServerFixture.idleUntil(() -> drawerRow(videos, "About") >= 0);
        StringBuilder loaded = new StringBuilder();
        // Each row opens LoggedInWebContentActivity, and the URL its WebView loaded is added as
        // one line, so one assertion checks all five URLs in order.
        for (String row : new String[] {"What is UpdateZen?", "Inviting team members"}) {
            clickRow((ListView) videos.findViewById(R.id.talnoren_videos_listview), row);
            loaded.append(loadedUrl(ScreenPrinter.next(videos, LoggedInWebContentActivity.class))).append('\n');
        }
        clickRow((ListView) videos.findViewById(R.id.navigation_drawer_listview), "About");
        Activity about = ScreenPrinter.next(videos, AboutActivity.class);
        for (String row : new String[] {"About us", "Terms of service", "Privacy policy"}) {
            clickRow((ListView) about.findViewById(R.id.about_options_listview), row);
            loaded.append(loadedUrl(ScreenPrinter.next(about, LoggedInWebContentActivity.class))).append('\n');
        }
        assertEquals("https://app.videohost.example/static/iphonevideo/8ueuf9dp2f\nhttps://app.videohost.example/static/iphonevideo/4zw0r1brzd\n"
                + "http://www.noticehub.example/?fromapp=true\nhttps://app.noticehub.example/static/terms\nhttps://app.noticehub.example/static/pp\n", loaded.toString());

        ListView drawer = (ListView) about.findViewById(R.id.navigation_drawer_listview);
        clickRow(drawer, "Contact us");
        // The started intent carries the real intent under EXTRA_INTENT, as a chooser does.
        Intent contactUs = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, contactUs.getAction());
        // For a mailto address, the scheme-specific part is the address itself.
        assertEquals("support@helpdesk.example", contactUs.getData().getSchemeSpecificPart());
        clickRow(drawer, "Tell a friend");
        Intent tellAFriend = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, tellAFriend.getAction());
        assertTrue(tellAFriend.getStringExtra(Intent.EXTRA_TEXT).contains("Lea Tester"));
        clickRow(drawer, "Rate our app");
        // Rating opens a market URI that names the app's own package.
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getData().toString());
    }

    /** On one lead's projects, the row of another lead shows that lead's projects in their place. */
    @Test
    public void anotherLeadsRowOpensThatLeadsProjects() throws Exception {
        User ann = memberOfTwoLeads();
        Activity projects = Robolectric.buildActivity(MyProjectsListActivity.class, new Intent()
                .putExtra("EXTRA_TEAM_LEAD_ID", ann.hashId).putExtra("EXTRA_ISSUE_ID", "")).setup().visible().get();
        // The test waits until both Bob's drawer row and Ann's project "Website" are shown, so the
        // later absence of "Website" can only come from the tap.
        ServerFixture.idleUntil(() -> drawerRow(projects, "Bob Tester") >= 0 && texts(projects.findViewById(R.id.projects_list)).contains("Website"));
        clickRow((ListView) projects.findViewById(R.id.navigation_drawer_listview), "Bob Tester");
        ServerFixture.idleUntil(() -> texts(projects.findViewById(R.id.projects_list)).contains("Garden"));
        assertFalse(texts(projects.findViewById(R.id.projects_list)).contains("Website"));
    }

    @Test
    public void aDrawerRowShowsItsOwnLeadAfterTheListChanges() throws Exception {
        memberOfTwoLeads();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        Activity settings = controller.get();
        ServerFixture.idleUntil(() -> drawerRow(settings, "Bob Tester") >= 0 && drawerRow(settings, "Ann Tester") >= 0);
        // the lead of the upper row removes the member
        String removing = drawerRow(settings, "Ann Tester") < drawerRow(settings, "Bob Tester") ? "Ann" : "Bob";
        String staying = removing.equals("Ann") ? "Bob" : "Ann";
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // From the removing lead's hashId, the first team holding that lead is found, then Mo's
        // membership in that team, whose id is what the removal request takes.
        String lead = delta.users.stream().filter(user -> user.firstName.equals(removing)).findFirst().get().hashId;
        String team = delta.userTeams.stream().filter(userTeam -> userTeam.user_hashId.equals(lead)).findFirst().get().team_hashId;
        UserTeam membership = delta.userTeams.stream().filter(userTeam -> userTeam.team_hashId.equals(team) && userTeam.user_hashId.equals(delta.self.hashId)).findFirst().get();
        // The member's token is kept and then restored, so the removal runs as the lead and the
        // following delta is the member's again.
        String memberToken = AppPrefs.getInstance().getToken();
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn(removing.toLowerCase() + "@example.com", "secret-password")._jsonWebToken);
        _fixture.call(new RemoveTeamMemberRequest(String.valueOf(membership.id)));
        assertTrue(_fixture.succeeded);
        AppPrefs.getInstance().setToken(memberToken);
        _fixture.call(new GlobalDeltaRequest());

        controller.pause().resume();
        // Only after resume does the drawer drop the removed lead's row, while the other lead's
        // row stays.
        ServerFixture.idleUntil(() -> drawerRow(settings, removing + " Tester") < 0);
        assertTrue(drawerRow(settings, staying + " Tester") >= 0);
        // the screen turns: it is still counted once
        controller.recreate();
        // After recreate, the activity stack holds one entry, so the new instance replaced the old
        // one.
        assertEquals(1, TalnoRenSession.getInstance().getActivityStackSize());
    }

    @Test
    public void theDrawerSearchFindsAProjectByPartOfItsNameAndOpensIt() throws Exception {
        memberOfTwoLeads();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        ServerFixture.idleUntil(() -> drawerRow(settings, "Bob Tester") >= 0);
        ((SearchView) settings.findViewById(R.id.projects_searchview)).setQuery("zzz", false);
        // "zzz" matches no project, so the empty-results label is visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.projects_searchview_results_empty_textview).getVisibility());
        ((SearchView) settings.findViewById(R.id.projects_searchview)).setQuery("gard", false);
        ListView results = (ListView) settings.findViewById(R.id.projects_searchview_results_listview);
        // The lower-case part "gard" must find "Garden" and leave out "Website".
        ServerFixture.idleUntil(() -> texts(results).contains("Garden"));
        assertFalse(texts(results).contains("Website"));
        assertEquals(View.GONE, settings.findViewById(R.id.projects_searchview_results_empty_textview).getVisibility());
        clickRow(results, "Garden");
        // Tapping the result opens the projects list, which itself starts the detail screen with
        // that project's hashId as the one initially selected.
        Activity projects = ScreenPrinter.next(settings, MyProjectsListActivity.class);
        Intent detail = shadowOf(projects).getNextStartedActivity();
        assertEquals(MyProjectsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(TalnoRenSession.getInstance().getGlobalDelta().issues.stream().filter(i -> i.name.equals("Garden")).findFirst().get().hashId,
                detail.getStringExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID"));
    }

    @Test
    public void theProfilePhotoComesFromTheCamera() throws Exception {
        DeviceGallery.install();
        signUpLeadWithProject("lea@example.com", "Garden");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // the screen turns while the camera is open, and the photo still reaches it through the crop screen
        ActivityController<ProfileActivity> profile = openProfile(settings);
        // The camera request is kept across recreate, and its answer is delivered to the new
        // instance.
        Intent camera = choosePhoto(profile.get(), R.id.context_take_a_photo);
        profile.recreate();
        // A null answer is the camera case: answerAndCrop writes the picture file, and the result
        // carries no intent.
        answerAndCrop(profile.get(), camera, null);
        assertEquals(View.GONE, profile.get().findViewById(R.id.team_member_icon_plus_textview).getVisibility());

        profile = openProfile(settings);
        choosePhotoAndSave(profile.get(), R.id.context_take_a_photo, null);
        TalnoRenSession.getInstance().setLastModified(null);
        _fixture.call(new GlobalDeltaRequest());
        assertTrue(TalnoRenSession.getInstance().getGlobalDelta().avatars.get(0).clientUrl.startsWith(_fixture.server.getBucket().getUrl()));

        // another photo: the user leaves while its upload stalls, and the upload then fails
        answerAndCrop(profile.get(), choosePhoto(profile.get(), R.id.context_take_a_photo), null);
        // Port 0 gets a free port, and the upload URL is pointed at it, so the upload connects but
        // is never answered.
        try (ServerSocket bucket = new ServerSocket(0)) {
            System.setProperty("updatezen.upload.url", "https://localhost:" + bucket.getLocalPort());
            // The 10 ms accept timeout lets the loop advance the looper between tries; the loop
            // gives up after 20 seconds with no connection.
            bucket.setSoTimeout(10);
            profile.get().findViewById(R.id.profile_save_button).performClick();
            Socket upload = null;
            for (long end = System.currentTimeMillis() + 20000; upload == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                try {
                    upload = bucket.accept();
                } catch (SocketTimeoutException notYet) {
                    // the upload has not started
                }
            }
            assertNotNull("no upload", upload);
            // The user leaves while the upload waits; closing the socket afterwards makes the
            // upload fail once the screen is destroyed.
            profile.get().finish();
            profile.pause().stop().destroy();
            upload.close();
        }
        // A last idle runs whatever the failed upload schedules after the screen is gone.
        ServerFixture.idleUntil(() -> true);
    }

    /**
     * The controller is returned, not the activity, so callers can recreate the profile screen.
     */
    private static ActivityController<ProfileActivity> openProfile(Activity settings) {
        clickRow((ListView) settings.findViewById(R.id.settings_listview), settings.getString(R.string.title_profile));
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible();
    }

    /** Picks the photo's source in the profile's menu; returns the request to the camera or gallery. */
    private static Intent choosePhoto(FragmentActivity profile, int source) {
        // The source is delivered to the profile fragment as if picked from its context menu; the
        // request is then read from startActivityForResult.
        profile.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container).onContextItemSelected(new RoboMenuItem(source));
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    /** Answers as the camera or gallery does, and crops the photo. */
    private static void answerAndCrop(FragmentActivity profile, Intent request, Intent answer) throws Exception {
        // A camera reply has no intent, so the picture file is written first, where the profile
        // will look for it.
        if (answer == null) {
            DeviceGallery.writePicture(DeviceGallery.picture);
        }
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, answer);
        Activity crop = ScreenPrinter.next(profile, ImageCropActivity.class);
        crop.findViewById(R.id.btnSave).performClick();
        // The crop screen's own result code and intent go back to the profile, keyed by the crop's
        // starting intent.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Picks the photo's source in the profile's menu, answers as the camera or gallery does, crops and saves. */
    private static void choosePhotoAndSave(FragmentActivity profile, int source, Intent answer) throws Exception {
        answerAndCrop(profile, choosePhoto(profile, source), answer);
        profile.findViewById(R.id.profile_save_button).performClick();
        idleUntilDialog(profile.getString(R.string.success_profile_saved));
    }

    private void signUpLeadWithProject(String email, String project) throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo(email, "Lea"));
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // The project is created in the lead's first team, then the delta is refreshed so the
        // session holds the project.
        _fixture.call(new MyOwnProjectRequest(project, "Planted", String.valueOf(delta.teams.get(0).id), null, delta.self));
        _fixture.call(new GlobalDeltaRequest());
    }

    /** Mo, invited by Ann to "Website" and by Bob to "Garden", keeps the two apart; returns Ann. */
    private User memberOfTwoLeads() throws Exception {
        String codeA = signUpAndInvite("ann@example.com", "Ann", "Website");
        String codeB = signUpAndInvite("bob@example.com", "Bob", "Garden");
        // Both leads have signed up by this point; Mo then signs up with Ann's code, and Bob's
        // invitation is accepted by a separate request.
        ServerFixture.freshInstall();
        _fixture.signUp(ServerFixture.inviteeSignUpInfo("mo@example.com", "Mo", codeA));
        _fixture.call(new AcceptInvitationRequest(codeB, false));
        _fixture.call(new GlobalDeltaRequest());
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // Ann is found by first name among the users in Mo's delta.
        return delta.users.stream().filter(user -> user.firstName.equals("Ann")).findFirst().get();
    }

    private String signUpAndInvite(String email, String firstName, String project) throws Exception {
        // Clearing the mark and the delta stops one lead's sign-up from starting on the previous
        // lead's session.
        TalnoRenSession.getInstance().setLastModified(null);
        TalnoRenSession.getInstance().setGlobalDelta(null);
        _fixture.signUp(ServerFixture.signUpInfo(email, firstName));
        return _fixture.invite("mo@example.com", "Mo", project).responseBody.invitation.code;
    }

    private static Activity openSettingsRow(Activity settings, int title, Class<? extends Activity> screen) {
        clickRow((ListView) settings.findViewById(R.id.settings_listview), settings.getString(title));
        return ScreenPrinter.next(settings, screen);
    }

    /** The push icon of the n-th shown notification option. */
    private static ImageView pushIcon(Activity notifications, int n) {
        ListView list = (ListView) notifications.findViewById(R.id.notifications_team_lead_listview);
        // populateItems lays out the rows so getChildAt works; n is a child index, so it matches
        // the list position only while the first row is shown.
        shadowOf(list).populateItems();
        return (ImageView) list.getChildAt(n).findViewById(R.id.notifications_option_push_imageview);
    }

    private static boolean isOn(ImageView icon) {
        // Idling first applies any pending tint change; "on" means a SRC_ATOP malibu filter, and
        // any other filter or none counts as off.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return new PorterDuffColorFilter(icon.getResources().getColor(R.color.malibu), PorterDuff.Mode.SRC_ATOP).equals(icon.getColorFilter());
    }

    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.more_info_webview)).getLastLoadedUrl();
    }

    /** The position of the drawer's row that shows the text, or -1. */
    private static int drawerRow(Activity activity, String text) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_listview);
        // Only rows laid out as children are searched, so a row scrolled off gives -1; with the
        // first visible position at 3, child 2 is position 5.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (texts(drawer.getChildAt(i)).contains(text)) {
                return drawer.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /** Taps the list's row that shows the text, as a person would. */
    private static void clickRow(ListView list, String text) {
        // Unlike drawerRow, the rows are laid out first; if no row matches, the error lists every
        // text the list shows.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + texts(list));
    }

    private static String texts(View view) {
        // A TextView gives its text plus a newline, a ViewGroup gives its children's texts
        // depth-first, and any other view gives nothing; a row with "Garden" and "Planted" reads
        // "Garden\nPlanted\n", so checks match parts of rows.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void idleUntilDialog(String message) {
        ServerFixture.idleUntil(() -> {
            // Only the latest dialog is checked, so an earlier dialog with the same message does
            // not end the wait.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.getWindow() != null && texts(dialog.getWindow().getDecorView()).contains(message);
        });
    }
}
