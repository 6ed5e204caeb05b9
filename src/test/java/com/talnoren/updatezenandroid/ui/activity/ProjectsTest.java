/*
 * Tests the lead's and member's project screens against a live server fixture, building each scene
 * with leadAndMember and switching accounts with logIn. Seeding, and the other side of a job, go
 * straight to the server through act and raw requests, while the step under test is taken on a
 * screen with the click, swipe and tap helpers. Every assertion about the server reads a freshly
 * fetched delta: latestType and issue look in TalnoRenSession after fetch, so a screen's change
 * counts only once the server has it. Screens are opened with open, and views are located by their
 * exact shown text through the depth-first find.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.DeviceContacts;
import com.talnoren.updatezenandroid.DeviceGallery;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.constants.MessageType;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.UploadImageToAWSS3AsyncTask;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.SaveSettings;
import com.talnoren.updatezenandroid.http.model.UsersWithTeamsAndRoleTypes;
import com.talnoren.updatezenandroid.http.request.AcceptInvitationRequest;
import com.talnoren.updatezenandroid.http.request.CreateIssueRequest;
import com.talnoren.updatezenandroid.http.request.GetUploadPolicyRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.IssueActionRequest;
import com.talnoren.updatezenandroid.http.request.SaveSettingsRequest;
import com.talnoren.updatezenandroid.http.response.GetUploadPolicyResponse;
import com.talnoren.updatezenandroid.http.response.SendInvitationResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * Built anew before each test and stopped after it; calls through it set succeeded, which the
     * helpers assert.
     */
    private ServerFixture _fixture;
    /**
     * Hash ids of the first lead and member, set by leadAndMember; the detail and list helpers use
     * them to pick whose projects a screen shows.
     */
    private String _leadHashId;
    private String _memberHashId;

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
        // Installs the device address book that the share test reads; the cursors it hands out are
        // checked for closing.
        DeviceContacts.install();
    }

    @After
    public void tearDown() throws Exception {
        _fixture.stop();
    }

    @Test
    public void aMemberSharesTheLatestUpdateWithContacts() throws Exception {
        leadAndMember();
        // Two direct actions give the project a latest update with text, which the shared mail
        // must carry.
        act("Website", 102, null);
        act("Website", 1, "Wireframes done");
        Activity detail = open(MyProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", _memberHashId)
                .putExtra("EXTRA_TEAM_LEAD_ID", _leadHashId).putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issue("Website").hashId));
        shadowOf(detail).clickMenuItem(R.id.action_share_project_update);
        Activity select = ScreenPrinter.next(detail, SelectContactsActivity.class);
        ListView contacts = (ListView) select.findViewById(R.id.contacts_listview);
        // The adapter is set only once the contacts have loaded; describing the screen earlier
        // would show an empty list.
        ServerFixture.idleUntil(() -> contacts.getAdapter() != null);
        assertTrue(ScreenPrinter.describe(select), ScreenPrinter.describe(select).contains("Madonna"));
        // Every cursor the screen opened on the address book must be closed by the time the list
        // is shown.
        assertTrue("the address book stays open", DeviceContacts.contactsCursors.stream().allMatch(android.database.Cursor::isClosed));
        android.view.View reviewButton = select.findViewById(R.id.review_button);
        // getCurrent returns the drawable for the button's present state, so its colour is read
        // before any pick.
        int unpicked = ((android.graphics.drawable.ColorDrawable) reviewButton.getBackground().getCurrent()).getColor();
        // Clicking position 1 with no view goes through the list's click listener and picks one
        // contact.
        contacts.performItemClick(null, 1, 1);
        assertTrue("the review button looks the same before and after a pick", unpicked != ((android.graphics.drawable.ColorDrawable) reviewButton.getBackground().getCurrent()).getColor());
        ScreenPrinter.click(select, R.string.button_review);
        Activity review = ScreenPrinter.next(select, ReviewSelectedContactsActivity.class);
        ScreenPrinter.click(review, R.string.button_send);
        ServerFixture.idleUntil(() -> review.isFinishing());
        // Only mails whose file name ends with the shared-update suffix are counted, so the
        // invitation mail in the same outbox is ignored.
        File[] mails = _fixture.server.getOutbox().getFolder().listFiles((dir, name) -> name.endsWith("shared-update.txt"));
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        assertTrue(mail, mail.startsWith("To: dana.levi@example.com") && mail.contains("Wireframes done"));

        // A second visit to the picker for the same project must list a section of contacts used
        // before.
        Activity again = open(SelectContactsActivity.class, new Intent().putExtra("EXTRA_USER_ID", _memberHashId)
                .putExtra("EXTRA_ISSUE_ID", issue("Website").hashId));
        ListView offered = (ListView) again.findViewById(R.id.contacts_listview);
        ServerFixture.idleUntil(() -> offered.getAdapter() != null);
        String shown = ScreenPrinter.describe(again);
        assertTrue(shown, shown.contains(again.getString(R.string.select_contacts_header_previous_contacts)));
    }

    @Test
    public void aLeadUsesTheSwipeActionsOnAMembersProjects() throws Exception {
        leadAndMember();
        act("Website", 102, null);
        act("Website", 1, "Wireframes done");
        // The member, still signed in, creates a second project on the delta's first team, so the
        // lead later sees two of the member's projects.
        _fixture.call(new CreateIssueRequest("Docs", null, java.util.Arrays.asList(new UsersWithTeamsAndRoleTypes(null,
                String.valueOf(TalnoRenSession.getInstance().getGlobalDelta().teams.get(0).id), "2")), null));
        logIn("lea@example.com");
        Activity team = open(MyTeamActivity.class, new Intent());
        ListView members = (ListView) team.findViewById(R.id.team_members_listview);
        // Waiting for more than one child means the member rows are laid out, so clickRow can find
        // them.
        ServerFixture.idleUntil(() -> members.getChildCount() > 1);
        clickRow(members, "Mo Member");
        Activity list = ScreenPrinter.next(team, ProjectsListActivity.class);
        ListView projects = (ListView) list.findViewById(R.id.projects_listview);
        ServerFixture.idleUntil(() -> projects.getChildCount() > 1);

        swipe(list, projects, "Docs", "request\nupdate");
        // Each swipe action is checked only through the type of the project's newest message on
        // the server.
        ServerFixture.idleUntil(() -> latestType("Docs") == 3);
        swipe(list, projects, "Website", "view\nupdate");
        // Viewing the update opens the lead's detail screen without touching the server.
        ScreenPrinter.next(list, ProjectsDetailActivity.class);
        swipe(list, projects, "Docs", "archive");
        // Archiving asks first; the dialog's positive button is found by its text in the dialog's
        // view tree.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dialog_positive_button_archive_project));
        ServerFixture.idleUntil(() -> latestType("Docs") == 7);

        // The footer is the adapter's last position; its child index is that position minus the
        // first visible one.
        int footer = projects.getCount() - 1;
        projects.performItemClick(projects.getChildAt(footer - projects.getFirstVisiblePosition()), footer, projects.getItemIdAtPosition(footer));
        // Clicking the footer row itself starts nothing; only its text button opens the archived
        // list.
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
        ScreenPrinter.click(list, R.string.projects_footer_view_archived);
        // The archived view is another ProjectsListActivity; unarchiving there also asks before it
        // calls the server.
        Activity archived = ScreenPrinter.next(list, ProjectsListActivity.class);
        ListView archivedProjects = (ListView) archived.findViewById(R.id.projects_listview);
        ServerFixture.idleUntil(() -> archivedProjects.getChildCount() > 0);
        swipe(archived, archivedProjects, "Docs", "unarchive");
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dialog_positive_button_unarchive_project));
        ServerFixture.idleUntil(() -> latestType("Docs") == 12);
    }

    @Test
    public void theDetailsActionsReachTheServer() throws Exception {
        leadAndMember();
        logIn("lea@example.com");
        Activity lead = leadDetail();
        tap(lead.findViewById(R.id.edit_description));
        ((EditText) lead.findViewById(R.id.project_status_message_edittext)).setText("Public pages");
        save(lead);
        // Each save or tap on the card is confirmed only when a fresh delta shows the newest
        // message type the step produces.
        ServerFixture.idleUntil(() -> latestType("Website") == 101);

        logIn("mo@example.com");
        Activity mine = memberDetail(false);
        tap(mine.findViewById(R.id.accept_button));
        ServerFixture.idleUntil(() -> latestType("Website") == 102);
        mine = memberDetail(false);
        tap(mine.findViewById(R.id.update_button));
        save(mine);
        // Saving with the update field opened but left empty must send nothing, so the newest type
        // is still the one left by the accept.
        assertEquals(102, latestType("Website"));
        ((EditText) mine.findViewById(R.id.project_status_message_edittext)).setText("Wireframes done");
        save(mine);
        ServerFixture.idleUntil(() -> latestType("Website") == 1);

        logIn("lea@example.com");
        lead = leadDetail();
        assertTrue(ScreenPrinter.describe(lead).contains("Wireframes done"));
        tap(lead.findViewById(R.id.tap_to_acknowledge_imageview));
        ServerFixture.idleUntil(() -> latestType("Website") == 2);
        lead = leadDetail();
        // The container answers a touch-down, so a bare ACTION_DOWN at the origin opens the
        // feedback dialog.
        lead.findViewById(R.id.add_feedback_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(feedback.getWindow().getDecorView(), "")).setText("Nice work");
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> latestType("Website") == 4);
        shadowOf(lead).clickMenuItem(R.id.action_request_update);
        ServerFixture.idleUntil(() -> latestType("Website") == 3);

        lead = leadDetail();
        ((EditText) lead.findViewById(R.id.project_name_edittext)).setText(" ");
        save(lead);
        fetch();
        assertEquals("Website", TalnoRenSession.getInstance().getGlobalDelta().issues.get(0).name);
        ((EditText) lead.findViewById(R.id.project_name_edittext)).setText("Web site");
        save(lead);
        ServerFixture.idleUntil(() -> latestType("Web site") == 10);
        lead = leadDetail();
        tap(lead.findViewById(R.id.project_due_date_button));
        DatePickerDialog dueDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is the first month of the year.
        dueDate.getDatePicker().updateDate(2027, 0, 15);
        dueDate.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> latestType("Web site") == 14);
        // The server keeps the due date as a string beginning with the day in year-month-day form.
        assertTrue(issue("Web site").dueAt, issue("Web site").dueAt.startsWith("2027-01-15"));
        lead = leadDetail();
        String card = ScreenPrinter.describe(lead);
        // The card shows the same day in its short month/day/year form.
        assertTrue(card, card.contains("Web site") && card.contains("01/15/27"));
        shadowOf(lead).clickMenuItem(R.id.action_archive_project);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lead.getString(R.string.dialog_positive_button_archive_project));
        ServerFixture.idleUntil(() -> latestType("Web site") == 7);

        logIn("mo@example.com");
        mine = memberDetail(false);
        // The member answers the archived project through the button in the feedback view; after
        // the lead's next action, the same button sends another answer.
        tap(mine.findViewById(R.id.member_feedback_view).findViewById(R.id.button));
        ServerFixture.idleUntil(() -> latestType("Web site") == 8);
        logIn("lea@example.com");
        act("Web site", 12, null);
        logIn("mo@example.com");
        tap(memberDetail(false).findViewById(R.id.member_feedback_view).findViewById(R.id.button));
        ServerFixture.idleUntil(() -> latestType("Web site") == 13);
    }

    @Test
    public void aMemberReadsTheProjectHistory() throws Exception {
        leadAndMember();
        act("Website", 102, null);
        act("Website", 1, "Wireframes done");
        // Two more projects give the pager three pages, so moving from the first to the third and
        // back is possible.
        for (String name : new String[] {"Docs", "Blog"}) {
            _fixture.call(new CreateIssueRequest(name, null, java.util.Arrays.asList(new UsersWithTeamsAndRoleTypes(null,
                    String.valueOf(TalnoRenSession.getInstance().getGlobalDelta().teams.get(0).id), "2")), null));
        }
        logIn("lea@example.com");
        act("Website", 4, "Nice work");
        logIn("mo@example.com");
        Activity mine = memberDetail(false);
        android.view.View leadAvatar = mine.findViewById(R.id.team_lead_avatar_0);
        android.widget.TextView initials = (android.widget.TextView) leadAvatar.findViewById(R.id.team_lead_icon_textview);
        android.graphics.Bitmap avatar = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) leadAvatar.findViewById(R.id.team_lead_icon_imageview)).getDrawable()).getBitmap();
        assertEquals("LT", initials.getText().toString());
        // The initials are drawn over an image; the text colour against the image's centre pixel
        // must reach a contrast ratio of at least 3.
        assertTrue("initials unreadable on their avatar", contrast(initials.getCurrentTextColor(), avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)) >= 3);
        shadowOf(mine).clickMenuItem(R.id.action_see_project_history);
        android.view.View history = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Idling lets the history dialog fill in before its lines are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (String line : new String[] {"Website", "Wireframes done", "Nice work", "Lea Tester"}) {
            // Each line must be shown in the dialog: the project, the member's update, the lead's
            // feedback and the lead's name.
            assertTrue(line, find(history, line) != null);
        }

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) mine.findViewById(R.id.projects_viewpager);
        // With ViewPager's default offscreen limit of one page, moving two pages away lets the
        // first page go, so coming back builds it again; each move is idled so the fragment work
        // runs.
        for (int page : new int[] {0, 2, 0}) {
            pager.setCurrentItem(page, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        android.view.View firstPage = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals("a page shown again has its lead", "LT", ((android.widget.TextView) firstPage.findViewById(R.id.team_lead_avatar_0)
                .findViewById(R.id.team_lead_icon_textview)).getText().toString());
    }

    @Test
    public void aMemberSeesTheLeadsNewFeedbackInColour() throws Exception {
        leadAndMember();
        act("Website", 102, null);
        act("Website", 1, "Wireframes done");
        logIn("lea@example.com");
        // The lead sets a photo, so the member's screen has a real image whose tint and alpha can
        // be checked.
        setPhoto();
        logIn("mo@example.com");
        Activity mine = memberDetail(false);
        android.widget.ImageView leadPhoto = (android.widget.ImageView) mine.findViewById(R.id.team_lead_avatar_0).findViewById(R.id.team_lead_icon_imageview);
        // The filter appears once the photo has loaded with no new feedback from that lead.
        ServerFixture.idleUntil(() -> leadPhoto.getColorFilter() != null);
        assertEquals("no feedback yet: the lead is gray and faded", 0.75f, leadPhoto.getAlpha(), 0f);

        // Meanwhile the lead leaves feedback from the lead's own device.
        String memberToken = AppPrefs.getInstance().getToken();
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn("lea@example.com", "secret-password")._jsonWebToken);
        Issue website = issue("Website");
        _fixture.call(new IssueActionRequest(website.hashId, website.snapshotHash, MessageType.stringForMessageType(4, 0), website.name, "Nice work", null));
        assertTrue(_fixture.succeeded);
        // The lead's token is used for this one call only; the member's screen stays open
        // throughout.
        AppPrefs.getInstance().setToken(memberToken);

        // The open screen learns of the feedback only through the refresh after the member's own
        // save.
        tap(mine.findViewById(R.id.update_button));
        ((EditText) mine.findViewById(R.id.project_status_message_edittext)).setText("Copy done");
        save(mine);
        ServerFixture.idleUntil(() -> find(mine.getWindow().getDecorView(), "Nice work") != null);
        assertEquals("the lead with new feedback is in colour", null, leadPhoto.getColorFilter());
        assertEquals(1f, leadPhoto.getAlpha(), 0f);
    }

    @Test
    public void aMembersProjectsForOneLeadAndForAllWhenShared() throws Exception {
        leadAndMember();
        act("Website", 102, null);
        // Starting over drops the member's session before a second lead signs up and invites the
        // member to another project.
        ServerFixture.freshInstall();
        _fixture.signUp(ServerFixture.signUpInfo("ben@example.com", "Ben"));
        SendInvitationResponse invitation = _fixture.invite("mo@example.com", "Mo", "Docs");
        logIn("mo@example.com");
        _fixture.call(new AcceptInvitationRequest(invitation.responseBody.invitation.code, false));
        fetch();
        act("Docs", 102, null);

        String forLea = projectsShown(_leadHashId);
        assertTrue(forLea, forLea.contains("Website") && !forLea.contains("Docs"));
        // A controller keeps hold of the activity so it can be recreated, as on a configuration
        // change.
        ActivityController<MyProjectsListActivity> turned = Robolectric.buildActivity(MyProjectsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProjectsListActivity.class).putExtra("EXTRA_TEAM_LEAD_ID", _leadHashId)).setup().visible();
        ServerFixture.idleUntil(() -> find(turned.get().getWindow().getDecorView(), "Website") != null);
        turned.recreate();
        ServerFixture.idleUntil(() -> find(turned.get().getWindow().getDecorView(), "Website") != null);
        // After recreate the fragment manager must hold a single projects list fragment; a
        // restored one beside a new one would count two.
        assertEquals("lists shown", 1, turned.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof com.talnoren.updatezenandroid.ui.fragment.ProjectsListFragment).count());
        Activity leads = open(MyTeamLeadsActivity.class, new Intent());
        tap(leads.findViewById(R.id.share_all_projects_button));
        ServerFixture.idleUntil(() -> TalnoRenSession.getInstance().getGlobalDelta().self.shared);
        // The SHARED key asks for the member's projects across all leads.
        String forAll = projectsShown("SHARED");
        assertTrue(forAll, forAll.contains("Website") && forAll.contains("Docs"));
    }

    @Test
    public void aLeadAndAMemberAddProjects() throws Exception {
        leadAndMember();
        logIn("lea@example.com");
        // join leaves the new invitee signed in, so the lead signs in again before each further
        // invitation.
        String annHashId = join("ann@example.com", "Ann", "Ads");
        logIn("lea@example.com");
        String benHashId = join("ben@example.com", "Ben", "Brochure");
        logIn("mo@example.com");
        Activity mine = open(MyProjectsListActivity.class, new Intent().putExtra("EXTRA_TEAM_LEAD_ID", _leadHashId));
        ServerFixture.idleUntil(() -> find(mine.getWindow().getDecorView(), mine.getString(R.string.row_add_project)) != null);
        clickRow((ListView) mine.findViewById(R.id.projects_listview), mine.getString(R.string.row_add_project));
        Activity blog = ScreenPrinter.next(mine, AddProjectActivity.class);
        ((EditText) blog.findViewById(R.id.add_project_title_edittext)).setText("Blog");
        // Each pick goes through the picker, and its result is handed back to the form by hand.
        pickMember(blog, "Ann Member");
        pickMember(blog, "Ben Member");
        // The empty description brings the confirmation that addProject answers.
        addProject(blog, "Blog", "");
        ServerFixture.idleUntil(() -> latestType("Blog") == 11);
        assertTrue(issue("Blog").userIssues.stream().anyMatch(userIssue -> userIssue.user_hashId.equals(annHashId)));
        assertTrue(issue("Blog").userIssues.stream().anyMatch(userIssue -> userIssue.user_hashId.equals(benHashId)));

        logIn("lea@example.com");
        Activity team = open(MyTeamActivity.class, new Intent());
        ListView members = (ListView) team.findViewById(R.id.team_members_listview);
        ServerFixture.idleUntil(() -> members.getChildCount() > 1);
        clickRow(members, "Mo Member");
        Activity list = ScreenPrinter.next(team, ProjectsListActivity.class);
        ServerFixture.idleUntil(() -> find(list.getWindow().getDecorView(), list.getString(R.string.row_add_project)) != null);
        clickRow((ListView) list.findViewById(R.id.projects_listview), list.getString(R.string.row_add_project));
        addProject(ScreenPrinter.next(list, AddProjectActivity.class), "Docs", "User guide");
        ServerFixture.idleUntil(() -> latestType("Docs") == 101);
        assertTrue(issue("Docs").userIssues.stream().anyMatch(userIssue -> userIssue.user_hashId.equals(_memberHashId)));

        // The lead's own row in the team list leads to the lead's own projects, where a new
        // project is personal.
        clickRow(members, team.getString(R.string.row_my_own_projects));
        Activity own = ScreenPrinter.next(team, ProjectsListActivity.class);
        ServerFixture.idleUntil(() -> find(own.getWindow().getDecorView(), own.getString(R.string.row_add_project)) != null);
        clickRow((ListView) own.findViewById(R.id.projects_listview), own.getString(R.string.row_add_project));
        addProject(ScreenPrinter.next(own, AddProjectActivity.class), "Garden", "Planted");
        ServerFixture.idleUntil(() -> latestType("Garden") == 1);
        // isPersonal is held as a string in the model, so it is compared with "true".
        assertEquals("true", issue("Garden").isPersonal);
    }

    @Test
    public void aLeadAddsMembersToProjects() throws Exception {
        leadAndMember();
        logIn("lea@example.com");
        String annHashId = join("ann@example.com", "Ann", "Docs");
        logIn("lea@example.com");
        Activity lead = leadDetail();
        shadowOf(lead).clickMenuItem(R.id.action_add_team_members_to_project);
        addMember(ScreenPrinter.next(lead, ProjectUpdateActivity.class), "Ann Member");
        assertTrue(issue("Website").userIssues.stream().anyMatch(userIssue -> userIssue.user_hashId.equals(annHashId)));

        // The second member's card is opened directly, with -1 as its invitation id extra.
        Activity card = open(ProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", annHashId).putExtra("EXTRA_INVITATION_ID", -1)
                .putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issue("Docs").hashId));
        tap(card.findViewById(R.id.add_team_member_imageview));
        addMember(ScreenPrinter.next(card, ProjectUpdateActivity.class), "Mo Member");
        assertTrue(issue("Docs").userIssues.stream().anyMatch(userIssue -> userIssue.user_hashId.equals(_memberHashId)));

        // The network is down when the picker asks who may join.
        System.setProperty("updatezen.api.url", "https://localhost:1/api/");
        tap(card.findViewById(R.id.add_team_member_imageview));
        // ProjectUpdateActivity starts the picker by itself, so two next calls reach it.
        Activity offline = ScreenPrinter.next(ScreenPrinter.next(card, ProjectUpdateActivity.class), AddMemberToProjectActivity.class);
        ServerFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_circle_failure_message_textview) != null);
        // The failure dialog must show while the picker stays open rather than finishing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !offline.isFinishing());
    }

    /** The signed-in user sets a profile photo, uploaded and saved as the profile screen does. */
    private void setPhoto() throws Exception {
        // The upload policy comes from the server and is handed, with the photo, to the upload
        // task.
        GetUploadPolicyResponse policy = _fixture.call(new GetUploadPolicyRequest());
        File photo = File.createTempFile("photo", ".jpg");
        DeviceGallery.writePicture(photo);
        // A one-element array holds the URL because the callback lambda may only write into an
        // effectively final variable's contents.
        String[] url = new String[1];
        new UploadImageToAWSS3AsyncTask(_fixture.activity, photo, policy.responseBody, response -> url[0] = response).execute();
        ServerFixture.idleUntil(() -> url[0] != null);
        SaveSettings settings = new SaveSettings();
        settings.avatarUrl = url[0];
        // The uploaded photo's URL is saved as the avatar through the settings request.
        _fixture.call(new SaveSettingsRequest(settings));
        assertTrue(_fixture.succeeded);
    }

    /** Saves the card through its save action, which shows while the keyboard is up (the device's part). */
    private static void save(Activity detail) {
        ((ProjectsDetailActivity) detail).onVisibilityChanged(true);
        // clickMenuItem returns false when the item is not handled, which fails the assertion; the
        // visibility call before it makes the save item available.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_save));
    }

    /** What the member's projects screen shows for that lead, or for all leads ("SHARED"). */
    private static String projectsShown(String teamLeadHashId) {
        Activity mine = open(MyProjectsListActivity.class, new Intent().putExtra("EXTRA_TEAM_LEAD_ID", teamLeadHashId));
        // The add row shows only once the list has loaded, so waiting for it makes the description
        // complete.
        ServerFixture.idleUntil(() -> find(mine.getWindow().getDecorView(), mine.getString(R.string.row_add_project)) != null);
        return ScreenPrinter.describe(mine);
    }

    private Activity memberDetail(boolean archived) {
        // The delta's first issue is preselected; the archived flag chooses the archived view, and
        // all callers pass false.
        return open(MyProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", _memberHashId).putExtra("EXTRA_TEAM_LEAD_ID", _leadHashId)
                .putExtra("EXTRA_IS_ARCHIVED_VIEW", archived).putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", TalnoRenSession.getInstance().getGlobalDelta().issues.get(0).hashId));
    }

    private Activity leadDetail() {
        // The same selection from the lead's side, with -1 as the invitation id extra.
        return open(ProjectsDetailActivity.class, new Intent().putExtra("EXTRA_USER_ID", _memberHashId).putExtra("EXTRA_INVITATION_ID", -1)
                .putExtra("EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", TalnoRenSession.getInstance().getGlobalDelta().issues.get(0).hashId));
    }

    /** The contrast ratio of two colours, as readability guidelines measure it (1 to 21). */
    private static double contrast(int first, int second) {
        // Each colour's relative luminance is summed from its red, green and blue channels; the
        // alpha byte is never read.
        double[] luminance = new double[2];
        int[] colors = {first, second};
        for (int i = 0; i < 2; i++) {
            // Shifts 16, 8 and 0 read red, green and blue in turn, and weight indexes their
            // coefficients in the same order.
            for (int shift = 16, weight = 0; shift >= 0; shift -= 8, weight++) {
                double channel = ((colors[i] >> shift) & 0xff) / 255.0;
                // Channels are linearised: small values scale linearly, others through the 2.4
                // power, so 0.5 becomes about 0.214.
                channel = channel <= 0.03928 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
                luminance[i] += new double[] {0.2126, 0.7152, 0.0722}[weight] * channel;
            }
        }
        // Lighter over darker, each plus 0.05: white against black gives (1 + 0.05) / (0 + 0.05) =
        // 21, and two equal colours give 1.
        return (Math.max(luminance[0], luminance[1]) + 0.05) / (Math.min(luminance[0], luminance[1]) + 0.05);
    }

    /** Fills the new project's form and saves it, confirming when it has no description. */
    private static void addProject(Activity add, String name, String description) {
        ((EditText) add.findViewById(R.id.add_project_title_edittext)).setText(name);
        ((EditText) add.findViewById(R.id.add_project_description_edittext)).setText(description);
        assertTrue(shadowOf(add).clickMenuItem(R.id.action_save));
        // The no-description dialog appears only for an empty description; otherwise the save goes
        // straight through.
        if (description.isEmpty()) {
            clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(R.string.dialog_positive_button_no_description));
        }
        // The form finishes once the server has taken the project.
        ServerFixture.idleUntil(() -> add.isFinishing());
    }

    /** Picks the person on the member picker that the new project's menu opens, and hands the picks back. */
    private static void pickMember(Activity addProject, String name) {
        shadowOf(addProject).clickMenuItem(R.id.action_add_member);
        // The picker finishes at once on the add button; Robolectric does not deliver results
        // between activities, so the result is fed back to the form by hand.
        Activity picker = ScreenPrinter.next(addProject, AddMemberToProjectActivity.class);
        ListView people = (ListView) picker.findViewById(R.id.membersListview);
        ServerFixture.idleUntil(() -> find(people, name) != null);
        clickRow(people, name);
        ScreenPrinter.click(picker, R.string.button_add_to_project);
        assertTrue(picker.isFinishing());
        shadowOf(addProject).receiveResult(shadowOf(addProject).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Picks the person on the screen that ProjectUpdateActivity opens and adds them; the project is fetched again. */
    private void addMember(Activity update, String name) {
        // ProjectUpdateActivity starts the picker on its own, so the picker is read from its
        // started activities.
        Activity add = ScreenPrinter.next(update, AddMemberToProjectActivity.class);
        ListView people = (ListView) add.findViewById(R.id.membersListview);
        ServerFixture.idleUntil(() -> find(people, name) != null);
        clickRow(people, name);
        ScreenPrinter.click(add, R.string.button_add_to_project);
        ServerFixture.idleUntil(() -> add.isFinishing());
        // Once the result is handed back, the update screen finishes after its server call, and a
        // fetch brings the new member into the delta.
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ServerFixture.idleUntil(() -> update.isFinishing());
        fetch();
    }

    /**
     * A lead with a verified address and a team, and a member who joined through the lead's
     * invitation, which suggests the project "Website"; the member is signed in.
     */
    private void leadAndMember() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        _leadHashId = delta.self.hashId;
        // Redirects are not followed, so the 302 of the verification request is asserted directly.
        HttpURLConnection verification = (HttpURLConnection) new URL(_fixture.server.getBaseUrl() + "mail/verify/" + delta.self.id).openConnection();
        verification.setInstanceFollowRedirects(false);
        assertEquals(302, verification.getResponseCode());
        // The lead invites the member; the member's sign-up leaves the member signed in.
        _memberHashId = join("mo@example.com", "Mo", "Website");
    }

    /** The signed-in lead invites someone, who signs up through the invitation and is then signed in. */
    private String join(String email, String firstName, String issueName) throws Exception {
        // The invitation is sent by whoever is signed in; starting over before the sign-up drops
        // that session.
        String code = _fixture.invite(email, firstName, issueName).responseBody.invitation.code;
        ServerFixture.freshInstall();
        _fixture.signUp(ServerFixture.inviteeSignUpInfo(email, firstName, code));
        // The new account's hash id is read from the delta its sign-up left in the session.
        return TalnoRenSession.getInstance().getGlobalDelta().self.hashId;
    }

    /** Signs in anew as the user, as after a fresh install, and fetches the first delta. */
    private void logIn(String email) throws Exception {
        ServerFixture.freshInstall();
        // Every account uses the same test password, so signing in needs only the address.
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn(email, "secret-password")._jsonWebToken);
        fetch();
    }

    /** Fetches the delta again, as the screens do after each change, so the test reads the server's state. */
    private void fetch() {
        _fixture.call(new GlobalDeltaRequest());
        // Fails at once if the server call did not succeed, so later lookups never read a stale
        // delta.
        assertTrue(_fixture.succeeded);
    }

    /** The signed-in user acts on the project directly through the server (the other side of a job). */
    private void act(String issueName, int type, String text) {
        Issue issue = issue(issueName);
        // Posts the action with the project's snapshot hash and the type turned into the server's
        // message string, then fetches so later lookups see it.
        _fixture.call(new IssueActionRequest(issue.hashId, issue.snapshotHash, MessageType.stringForMessageType(type, 0), issue.name, text, null));
        assertTrue(_fixture.succeeded);
        fetch();
    }

    /** Opens the row's swipe menu, as a long press does, and clicks the button with that title. */
    private static void swipe(Activity activity, ListView list, String projectName, String button) {
        // Idling first lays out the rows; only the children now on screen are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), projectName) != null) {
                // The long-click listener is called directly with adapter position firstVisible +
                // i and id 0; the row's button must then be shown for clickIn to find it, and its
                // label, newline included, must match exactly.
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                clickIn(list.getChildAt(i), button);
                return;
            }
        }
        throw new AssertionError("no row " + projectName + " on " + ScreenPrinter.describe(activity));
    }

    /** Taps the view, which a person can do only while it is shown with a size. */
    private static void tap(android.view.View view) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The assertion fails on a hidden or zero-height view before any click is made.
        assertTrue(view + " is not shown", view.isShown() && view.getHeight() > 0);
        view.performClick();
    }

    /** Taps the list's row that shows the text. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                // Only laid-out children are searched; the click passes the adapter position and
                // id 0.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickIn(android.view.View root, String text) {
        android.view.View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text);
        }
        view.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        // contentEquals compares the characters exactly, so case and line breaks matter, and a
        // hidden TextView never matches.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            // Depth-first in child order, so the first match in tree order wins.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The type of the project's newest message, as the server now has it. */
    private int latestType(String issueName) {
        fetch();
        // The newest message comes first in the list, so its type is that of the last action the
        // server recorded.
        return issue(issueName).latestMessages.get(0).messageType;
    }

    private static Issue issue(String name) {
        // The first project with that name wins; comparing from the given name copes with a
        // project whose name is null.
        for (Issue issue : TalnoRenSession.getInstance().getGlobalDelta().issues) {
            if (name.equals(issue.name)) {
                return issue;
            }
        }
        throw new AssertionError("no project " + name);
    }

    /** Opens the screen as the system would and lets its first replies come back. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the caller's intent itself to point at the screen.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().visible().get();
        // Idling lets the screen's first replies arrive before the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }
}
