/*
 * Robolectric tests drive a team lead's screens against a local ServerFixture: the member list and
 * its update badges, invitations typed or taken from contacts, removing and restoring members and
 * the lead's own projects, team reminders, the end of the trial and paying through PayingStore,
 * and a member turning into a lead. Screens open through Robolectric builders or
 * ScreenPrinter.next, and the result of a child activity is handed back by hand with
 * receiveResult. Each server-bound step is followed by ServerFixture.idleUntil on an outcome the
 * screen shows. The private helpers find, scroll to, tap and long-press list rows by their text,
 * and look up shown dialogs. Other helpers read the outbox in numeric order and switch the
 * signed-in user by replacing the stored token and reloading the global delta, which the tests
 * also inspect directly.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.auth0.Auth0SignIn;
import com.talnoren.updatezenandroid.DeviceContacts;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.SubscriptionRecordReceiptItemWrapper;
import com.talnoren.updatezenandroid.http.request.CheckInvitationCodeRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.IssueActionRequest;
import com.talnoren.updatezenandroid.http.request.SubscriptionRecordReceiptRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.view.ReminderButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import playbilling.PayingStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lead's team, from the lead's first screen: members and their updates, inviting, removing and
 * restoring, reminders, the trial and the subscription, and a member becoming a lead.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Created anew in setUp for every test and stopped in tearDown; tests reach its server for
     * direct calls, the clock and the mail outbox.
     */
    private ServerFixture _fixture;

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
        DeviceContacts.install();
    }

    @After
    public void tearDown() throws Exception {
        // Set back to false before the fixture stops, so the paying store turned on in the trial
        // test does not carry into later tests.
        PayingStore.install(false);
        _fixture.stop();
    }

    @Test
    public void theTeamShowsEachMembersUnreadUpdatesAndRefreshBringsNewOnes() throws Exception {
        Issue website = leadWithMemberMo();
        MyTeamActivity team = openTeam();
        assertTrue(ScreenPrinter.describe(team), ScreenPrinter.describe(team).contains("Mo Member"));
        // Before Mo posts anything, the badge for updates is hidden.
        assertEquals(View.GONE, team.findViewById(R.id.num_updates_textview).getVisibility());

        // The stored token decides who _fixture.call acts as: Mo's token posts the update as Mo,
        // then Lea's is put back so the refresh below loads the lead's view.
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn("mo@example.com", "secret-password")._jsonWebToken);
        _fixture.call(new IssueActionRequest(website.hashId, website.snapshotHash, "update", null, "Header done", null));
        assertTrue(_fixture.succeeded);
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn("lea@example.com", "secret-password")._jsonWebToken);
        ListView members = (ListView) team.findViewById(R.id.team_members_listview);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) team.findViewById(R.id.team_members_listview_swipe_container);
        pullToRefresh(swipe);
        TextView badge = (TextView) team.findViewById(R.id.num_updates_textview);
        // One update from Mo should make the badge read "1"; contentEquals compares the
        // CharSequence without building a String.
        ServerFixture.idleUntil(() -> "1".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The row is looked up again on every check because the list may rebuild its row views
        // after the refresh, so a row view taken earlier could show old text.
        ServerFixture.idleUntil(() -> {
            TextView count = (TextView) row(members, "Mo Member").findViewById(R.id.row_team_member_count);
            return count.getVisibility() == View.VISIBLE && "1".contentEquals(count.getText());
        });
        ((View) team.findViewById(R.id.my_team_updates_action_header).getParent()).performClick();
        ServerFixture.idleUntil(() -> ScreenPrinter.describe(team).contains("Website"));

        tap((ListView) team.findViewById(R.id.updates_listview), "Website");
        // Built from the intent the team screen started for the tapped row, so the detail screen
        // receives the extras the team screen chose for that update.
        ActivityController<ProjectsDetailActivity> update = Robolectric.buildActivity(ProjectsDetailActivity.class, shadowOf(team).getNextStartedActivity()).setup().visible();
        ServerFixture.idleUntil(() -> true);
        // The lead reads the update elsewhere (asks for a new one), then turns the phone.
        Issue read = TalnoRenSession.getInstance().getGlobalDelta().issues.get(0);
        _fixture.call(new IssueActionRequest(read.hashId, read.snapshotHash, "requestUpdate", null, null, null));
        assertTrue(_fixture.succeeded);
        // Reloading the global delta before recreate() means the recreated screen starts from the
        // server's current counts, which the final assertion expects to be 0.
        _fixture.call(new GlobalDeltaRequest());
        update.recreate();
        ServerFixture.idleUntil(() -> true);
        assertTrue(ScreenPrinter.describe(update.get()), ScreenPrinter.describe(update.get()).contains("Unread updates from Team: 0"));
    }

    @Test
    public void aLeadInvitesTypedAndFromContactsThenResendsAndCancels() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        MyTeamActivity team = openTeam();
        ListView members = (ListView) team.findViewById(R.id.team_members_listview);
        tap(members, team.getString(R.string.row_add_team_member));
        Activity add = ScreenPrinter.next(team, AddTeamMemberActivity.class);
        ScreenPrinter.type(add, R.id.add_team_member_email_edittext, "not an address");
        ScreenPrinter.type(add, R.id.add_team_member_first_name_edittext, "Ron");
        ScreenPrinter.type(add, R.id.add_team_member_last_name_edittext, "Cohen");
        ScreenPrinter.type(add, R.id.add_team_member_project_title_edittext, "Website");
        ScreenPrinter.click(add, R.string.button_preview_invitation);
        // An address without the form of an e-mail keeps the user on the form: the validation text
        // shows and no preview screen is started.
        assertEquals(add.getString(R.string.please_enter_valid_email), ((TextView) add.findViewById(R.id.form_invalid_textview)).getText().toString());
        assertEquals(null, shadowOf(add).getNextStartedActivity());
        ScreenPrinter.type(add, R.id.add_team_member_email_edittext, "ron@example.com");
        sendInvitation(team, add);
        assertEquals(1, invitationsTo("ron@example.com").size());

        tap(members, team.getString(R.string.row_add_team_member));
        add = ScreenPrinter.next(team, AddTeamMemberActivity.class);
        ScreenPrinter.click(add, R.string.button_add_from_contacts);
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("Dana", ((com.talnoren.updatezenandroid.ui.view.FormEditText) add.findViewById(R.id.add_team_member_first_name_edittext)).getEditText().getText().toString());
        ScreenPrinter.type(add, R.id.add_team_member_project_title_edittext, "Budget");
        sendInvitation(team, add);
        assertEquals(1, invitationsTo("dana.levi@example.com").size());
        // The invited contact is only expected as a member row once the list has reloaded, so the
        // wait polls the shown rows.
        ServerFixture.idleUntil(() -> row(members, "Dana Levi") != null);

        swipeMenu(members, "Ron Cohen", "resend");
        AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Resending goes to the server, so the wait holds until the outbox has the file named
        // 4-invitation.txt; the count after it shows Ron now has two invitation mails.
        ServerFixture.idleUntil(() -> new File(_fixture.server.getOutbox().getFolder(), "4-invitation.txt").exists());
        assertEquals(2, invitationsTo("ron@example.com").size());

        swipeMenu(members, "Dana Levi", "cancel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> row(members, "Dana Levi") == null);
        // The invitation code is the text after "mail/accept/" in the newest mail to that address,
        // trimmed of the trailing line break; the cancelled code must answer with error code 717.
        BaseResponse cancelled = _fixture.call(new CheckInvitationCodeRequest(lastInvitationTo("dana.levi@example.com").split("mail/accept/")[1].trim()));
        assertEquals(717, cancelled.errorCode);
        _fixture.call(new CheckInvitationCodeRequest(lastInvitationTo("ron@example.com").split("mail/accept/")[1].trim()));
        // Ron's invitation was resent, not cancelled, so checking his newest code must succeed.
        assertTrue(_fixture.succeeded);
    }

    @Test
    public void aLeadRemovesAndRestoresAMemberAndHidesAndShowsOwnProjects() throws Exception {
        leadWithMemberMo();
        MyTeamActivity team = openTeam();
        ListView members = (ListView) team.findViewById(R.id.team_members_listview);
        swipeMenu(members, "Mo Member", "remove");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing Mo both drops his row and brings up the former-members footer row, so the wait
        // needs both.
        ServerFixture.idleUntil(() -> row(members, "Mo Member") == null && row(members, team.getString(R.string.my_team_footer_former_members)) != null);
        tap(members, team.getString(R.string.my_team_footer_former_members));
        // A tap on the footer as a list item starts nothing; only the view holding the footer text
        // inside that row opens the former members.
        assertEquals(null, shadowOf(team).peekNextStartedActivity());
        ScreenPrinter.find(row(members, team.getString(R.string.my_team_footer_former_members)), team.getString(R.string.my_team_footer_former_members)).performClick();
        Activity former = ScreenPrinter.next(team, FormerTeamMembersActivity.class);
        ListView formerList = (ListView) former.findViewById(R.id.former_team_members_listview);
        swipeMenu(formerList, "Mo Member", "restore");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> row(formerList, "Mo Member") == null);
        former.onBackPressed();
        // The back press finishes the former-members screen; its RESULT_OK is handed to the team
        // screen by hand, after which Mo's row must return.
        shadowOf(team).receiveResult(former.getIntent(), Activity.RESULT_OK, null);
        ServerFixture.idleUntil(() -> row(members, "Mo Member") != null);

        // The lead's own projects have a row like a member's and are removed through the same
        // swipe menu.
        swipeMenu(members, team.getString(R.string.row_my_own_projects), "remove");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> row(members, team.getString(R.string.row_my_own_projects)) == null);
        ServerFixture.idleUntil(() -> row(members, team.getString(R.string.my_team_footer_former_members)) != null);
        ScreenPrinter.find(row(members, team.getString(R.string.my_team_footer_former_members)), team.getString(R.string.my_team_footer_former_members)).performClick();
        former = ScreenPrinter.next(team, FormerTeamMembersActivity.class);
        ListView ownList = (ListView) former.findViewById(R.id.former_team_members_listview);
        // In the former list the restored entry is labelled with my_own_projects, a different
        // string from the team list's row_my_own_projects.
        swipeMenu(ownList, team.getString(R.string.my_own_projects), "restore");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> row(ownList, team.getString(R.string.my_own_projects)) == null);
        pullToRefresh((SwipeRefreshLayout) former.findViewById(R.id.swipe_container));
        ServerFixture.idleUntil(() -> true);
        // After a refresh the restored entry stays gone from the former list, showing the restore
        // reached the server rather than only the screen.
        assertEquals(null, row(ownList, team.getString(R.string.my_own_projects)));
        _fixture.call(new GlobalDeltaRequest());
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // The server's flag is compared as the string "false", and no user-team link may still
        // carry a removal time.
        assertEquals("false", delta.teams.get(0).isPersonalRemoved);
        assertTrue(delta.userTeams.stream().allMatch(ut -> ut.removedAt == null));
    }

    @Test
    public void savedTeamRemindersShowAgainOnReopening() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        MyTeamActivity team = openTeam();
        Activity settings = openFromDrawer(team, team.getString(R.string.nav_drawer_settings), SettingsActivity.class);
        tap((ListView) settings.findViewById(R.id.settings_listview), team.getString(R.string.title_team_reminders));
        Activity reminders = ScreenPrinter.next(settings, TeamRemindersActivity.class);
        reminders.findViewById(R.id.team_reminders_weekly_button).performClick();
        // Weekly, the second day option and the third time option are chosen; the reopened screen
        // below must show these three as on.
        reminders.findViewById(R.id.team_reminders_day_option_2_button).performClick();
        reminders.findViewById(R.id.team_reminders_time_option_3_button).performClick();
        ScreenPrinter.click(reminders, R.string.button_save);
        // Saving goes to the server; the wait ends when a showing dialog holds the saved-settings
        // message.
        ServerFixture.idleUntil(() -> isShownDialog(reminders.getString(R.string.success_settings_saved)));
        reminders.finish();

        tap((ListView) settings.findViewById(R.id.settings_listview), team.getString(R.string.title_team_reminders));
        Activity reopened = ScreenPrinter.next(settings, TeamRemindersActivity.class);
        assertTrue(((ReminderButton) reopened.findViewById(R.id.team_reminders_weekly_button)).isOn());
        assertTrue(((ReminderButton) reopened.findViewById(R.id.team_reminders_day_option_2_button)).isOn());
        assertTrue(((ReminderButton) reopened.findViewById(R.id.team_reminders_time_option_3_button)).isOn());
        assertFalse(((ReminderButton) reopened.findViewById(R.id.team_reminders_never_button)).isOn());
        // Daily is chosen but never saved, so the next opening must still show weekly, the stored
        // value.
        reopened.findViewById(R.id.team_reminders_daily_button).performClick();
        reopened.finish();
        tap((ListView) settings.findViewById(R.id.settings_listview), team.getString(R.string.title_team_reminders));
        Activity unsaved = ScreenPrinter.next(settings, TeamRemindersActivity.class);
        assertTrue("an unsaved change shows as stored", ((ReminderButton) unsaved.findViewById(R.id.team_reminders_weekly_button)).isOn());
        _fixture.call(new GlobalDeltaRequest());
        String stored = TalnoRenSession.getInstance().getGlobalDelta().teams.get(0).reminderSettings;
        // The stored reminder JSON must say weekly, and the second day option is stored as
        // dayOfWeek 1; the chosen time is not checked here.
        assertTrue(stored, stored.contains("\"frequency\":\"weekly\"") && stored.contains("\"dayOfWeek\":1"));
    }

    @Test
    public void anEndedTrialIsReadOnlyUntilTheStoreTakesPayment() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms moves the server clock 15 days; the
        // trial-end screen below then shows 0 days.
        _fixture.server.moveClock(15L * 24 * 60 * 60 * 1000);
        // Signing in again reloads the global delta, so the app sees the account as the moved
        // clock leaves it.
        signInAs("lea@example.com");
        MyTeamActivity team = openTeam();
        // The team screen starts the trial-end screen by itself on opening; closing it leaves the
        // team screen for the write attempt.
        Activity trialEnd = ScreenPrinter.next(team, TrialEndActivity.class);
        assertEquals("0", ((TextView) trialEnd.findViewById(R.id.txtDays)).getText().toString());
        trialEnd.findViewById(R.id.txtClose).performClick();
        // Removing the own projects is a write, and with the trial over it brings up the
        // subscription alert instead.
        swipeMenu((ListView) team.findViewById(R.id.team_members_listview), team.getString(R.string.row_my_own_projects), "remove");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> isShownDialog(team.getString(R.string.subscription_alert_message)));
        ((AlertDialog) shownDialog(team.getString(R.string.subscription_alert_message))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(() -> shadowOf(team).peekNextStartedActivity() != null);
        Activity account = ScreenPrinter.next(team, AccountManagementActivity.class);
        TextView status = (TextView) account.findViewById(R.id.account_subscription_status_textview);
        ServerFixture.idleUntil(() -> account.getString(R.string.subscription_status_trial_ended).contentEquals(status.getText()));
        assertReadOnly(true);

        ScreenPrinter.click(account, R.string.button_subscribe);
        // Before PayingStore.install(true), subscribing ends at once with the not-completed
        // dialog, with no wait.
        assertTrue(isShownDialog(account.getString(R.string.error_purchase_not_completed)));
        SubscriptionRecordReceiptItemWrapper madeUp = new SubscriptionRecordReceiptItemWrapper();
        madeUp.responseData = "{\"orderId\":\"GPA.1\",\"productId\":\"team_subscription_monthly\"}";
        madeUp.signature = "c2lnbmVk";
        // A receipt built in the test, not taken from the store, is sent straight to the server;
        // it must be refused and the account must stay read-only.
        _fixture.call(new SubscriptionRecordReceiptRequest(Arrays.asList(madeUp)));
        assertFalse(_fixture.succeeded);
        assertReadOnly(true);

        PayingStore.install(true);
        // With the paying store installed, the same button ends in the subscribed status and
        // dialog, and the server then accepts writes.
        ScreenPrinter.click(account, R.string.button_subscribe);
        ServerFixture.idleUntil(() -> account.getString(R.string.subscription_status_subscribed).contentEquals(status.getText()));
        assertTrue(isShownDialog(account.getString(R.string.success_subscribed)));
        assertReadOnly(false);
    }

    @Test
    public void aMemberBecomesALeadFromSettings() throws Exception {
        leadWithMemberMo();
        signInAs("mo@example.com");
        // Mo's projects screen is opened directly, with the first user in Mo's delta as
        // EXTRA_TEAM_LEAD_ID.
        Activity projects = Robolectric.buildActivity(MyProjectsListActivity.class, new Intent()
                .putExtra("EXTRA_TEAM_LEAD_ID", TalnoRenSession.getInstance().getGlobalDelta().users.get(0).hashId).putExtra("EXTRA_ISSUE_ID", ""))
                .setup().visible().get();
        Activity settings = openFromDrawer(projects, projects.getString(R.string.nav_drawer_settings), SettingsActivity.class);
        tap((ListView) settings.findViewById(R.id.settings_listview), settings.getString(R.string.start_your_own_team));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerFixture.idleUntil(settings::isFinishing);
        // Settings was started for a result from the projects screen, so its result code is handed
        // back on that same request intent, which then opens the team screen.
        shadowOf(projects).receiveResult(shadowOf(projects).getNextStartedActivityForResult().intent, shadowOf(settings).getResultCode(), null);
        MyTeamActivity team = (MyTeamActivity) ScreenPrinter.next(projects, MyTeamActivity.class);
        assertTrue(isShownDialog(team.getString(R.string.success_you_are_now_a_team_lead)));
        ServerFixture.idleUntil(() -> row((ListView) team.findViewById(R.id.team_members_listview), team.getString(R.string.row_add_team_member)) != null);
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        // Mo's own user-team link must now have roleType 1.
        assertTrue(delta.userTeams.stream().anyMatch(ut -> ut.roleType == 1 && ut.user_hashId.equals(delta.self.hashId)));
    }

    /** Lea leads a team; Mo accepted her invitation with the project "Website"; Lea is signed in again. */
    private Issue leadWithMemberMo() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // The code comes from the invitation the fixture sends as Lea, and Mo's invitee sign-up
        // uses it to join her team.
        String code = _fixture.invite("mo@example.com", "Mo", "Website").responseBody.invitation.code;
        // Called between the two sign-ups, before Mo signs up with the code.
        ServerFixture.freshInstall();
        _fixture.signUp(ServerFixture.inviteeSignUpInfo("mo@example.com", "Mo", code));
        // Read from the delta right after Mo's sign-up, where Website is the first issue, so
        // callers can post updates on it.
        Issue website = TalnoRenSession.getInstance().getGlobalDelta().issues.get(0);
        signInAs("lea@example.com");
        return website;
    }

    private void signInAs(String email) throws Exception {
        // The last-modified mark and the held delta are cleared first, so nothing of the previous
        // user's delta stays in the session when the request below fills it.
        TalnoRenSession.getInstance().setLastModified(null);
        TalnoRenSession.getInstance().setGlobalDelta(null);
        AppPrefs.getInstance().setToken(Auth0SignIn.signIn(email, "secret-password")._jsonWebToken);
        // Fails the test at once if loading the delta as the new user does not succeed.
        _fixture.call(new GlobalDeltaRequest());
        assertTrue(_fixture.succeeded);
    }

    /** The lead's first screen, once its member list is shown. */
    private MyTeamActivity openTeam() {
        MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().visible().get();
        // The add-member row is the sign that the member list is loaded, since a lead's list shows
        // it whatever the team holds.
        ServerFixture.idleUntil(() -> row((ListView) team.findViewById(R.id.team_members_listview), team.getString(R.string.row_add_team_member)) != null);
        return team;
    }

    private Activity openFromDrawer(Activity from, String item, Class<? extends Activity> expected) {
        ((android.support.v4.widget.DrawerLayout) from.findViewById(R.id.drawer_layout)).openDrawer(from.findViewById(R.id.navigation_drawer), false);
        ServerFixture.idleUntil(() -> scrollTo((ListView) from.findViewById(R.id.navigation_drawer_listview), item) != null);
        tap((ListView) from.findViewById(R.id.navigation_drawer_listview), item);
        return ScreenPrinter.next(from, expected);
    }

    /** Previews the filled form and sends the invitation as written, back on the team screen. */
    private void sendInvitation(Activity team, Activity add) {
        ScreenPrinter.click(add, R.string.button_preview_invitation);
        Activity invite = ScreenPrinter.next(add, InviteTeamMemberActivity.class);
        ScreenPrinter.click(invite, R.string.button_send);
        ServerFixture.idleUntil(invite::isFinishing);
        // Results are passed up by hand: the invite screen's code to the add screen, which then
        // finishes itself, and the add screen's code to the team screen.
        shadowOf(add).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), null);
        assertTrue(add.isFinishing());
        shadowOf(team).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
    }

    /** The invitation mails sent to the address, oldest first. */
    private java.util.List<String> invitationsTo(String address) throws Exception {
        java.util.List<String> mails = new java.util.ArrayList<String>();
        File[] files = _fixture.server.getOutbox().getFolder().listFiles();
        // listFiles gives no set order, so files are sorted by the number before the first "-"; as
        // numbers "10-..." comes after "9-...", where text order would put it first.
        Arrays.sort(files, java.util.Comparator.comparing(file -> Integer.valueOf(file.getName().split("-")[0])));
        for (File file : files) {
            String mail = new String(Files.readAllBytes(file.toPath()));
            if (file.getName().endsWith("-invitation.txt") && mail.startsWith("To: " + address + "\n")) {
                mails.add(mail);
            }
        }
        return mails;
    }

    private String lastInvitationTo(String address) throws Exception {
        java.util.List<String> mails = invitationsTo(address);
        // Expects at least one invitation; with none, get(-1) throws.
        return mails.get(mails.size() - 1);
    }

    /** The shown row of the list holding that text, or null. */
    private static View row(ListView list, String text) {
        // Only the child views the list has laid out are searched, so a row scrolled out of view
        // is not found; scrollTo handles that.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenPrinter.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Scrolls the list until the row holding that text shows. */
    private static View scrollTo(ListView list, String text) {
        // Steps the selection through positions 0 to count − 1 until the row shows; after the last
        // position it gives up and returns null.
        for (int position = 0; row(list, text) == null && position < list.getCount(); position++) {
            list.setSelection(position);
            // No frame is drawn under Robolectric, so measure and layout are called by hand to
            // make the list rebuild its children for the new selection.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return row(list, text);
    }

    /** A person's tap on the row. */
    private static void tap(ListView list, String text) {
        View row = scrollTo(list, text);
        assertNotNull("no row \"" + text + "\"", row);
        int position = list.getPositionForView(row);
        // The row's own position and item id are passed, so the list's item listener receives the
        // same arguments as from a real tap.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A long press on the row, which opens its swipe menu, then a tap on the menu's button. */
    private static void swipeMenu(ListView list, String text, String button) {
        View row = row(list, text);
        assertNotNull("no row \"" + text + "\"", row);
        int position = list.getPositionForView(row);
        // The long-click listener is called directly; a list without one would throw here.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // A layout pass after the long press lets the opened menu's buttons become part of the
        // row, where find looks for them by text.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View menuButton = ScreenPrinter.find(row, button);
        assertNotNull("no \"" + button + "\" on row \"" + text + "\"", menuButton);
        menuButton.performClick();
    }

    private static boolean isShownDialog(String message) {
        return shownDialog(message) != null;
    }

    private static android.app.Dialog shownDialog(String message) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Robolectric lists dialogs that were shown, including dismissed ones, so only dialogs
            // still showing with the message in their window count.
            if (dialog.isShowing() && ScreenPrinter.find(dialog.getWindow().getDecorView(), message) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The refresh that a person's pull down the list starts (the widget's pull animation doesn't run here). */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in the private field mListener of SwipeRefreshLayout, read by
        // reflection; a change of that field name would break this helper.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Whether the server refuses a write of the lead's (a reminder setting) as read-only. */
    private void assertReadOnly(boolean readOnly) {
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        BaseResponse response = _fixture.call(
                new com.talnoren.updatezenandroid.http.request.SaveTeamReminderSettingsRequest(new com.talnoren.updatezenandroid.http.model.ReminderSettings(), delta.teams.get(0).hashId));
        // The write is default ReminderSettings for the delta's first team; 779 is expected while
        // read-only, 0 otherwise.
        assertEquals(readOnly ? 779 : 0, response.errorCode);
    }
}
