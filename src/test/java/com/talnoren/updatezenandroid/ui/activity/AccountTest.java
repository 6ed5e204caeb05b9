/*
 * Drives the signed-up account flows through real activities under Robolectric, against a
 * ServerFixture that each test creates and stops. launch builds the splash screen and returns the
 * screen it starts once the delta has loaded. completeTour pages a TourActivity to its last page,
 * taps its button and returns the next screen. openVerificationLink fetches the newest
 * verification mail's link without following its redirect. Tests chain these helpers, for example
 * sign up, verify, launch and tour, then launch again to see where a returning user lands.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.view.FormEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-up user's account: the tour after signing in, verifying the address, logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Created fresh per test and stopped in tearDown, so no server, mail or session from one test
     * carries into the next.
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

    /** The launcher as a user opens it, and the first screen that it starts once the delta is in. */
    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity waits without taking the intent, so the following
        // getNextStartedActivity returns that same intent.
        ServerFixture.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens the verification link of the newest mail, as the user's browser does. */
    private void openVerificationLink() throws Exception {
        // Redirects are turned off so the 302 itself is checked; it shows the server took the
        // link, and the redirect target is never loaded.
        HttpURLConnection link = (HttpURLConnection) new URL(ServerFixture.link(_fixture.lastMail("verification"))).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
    }

    /** Pages to the tour's last page and taps its button; returns the screen the tour goes on to. */
    private static Intent completeTour(Intent tour) {
        // The intent launch returned is reused to build the tour, so the tour activity gets the
        // same extras it would in the app.
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        TourActivity activity = Robolectric.buildActivity(TourActivity.class, tour).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tour_items_viewpager);
        // Page 5 is the tour's last page; the idle lets pending work run before that page's
        // fragment view is searched for the button.
        pager.setCurrentItem(5);
        ServerFixture.idleUntil(() -> true);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(5).getView().findViewById(R.id.lets_get_started_button).performClick();
        ServerFixture.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theTourAfterSignInGoesOnToTheFirstScreenAndIsShownOnce() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        openVerificationLink();
        // After verification the first launch goes through the tour to MyTeamActivity, and a
        // second launch goes there directly, so the tour is shown once.
        assertEquals(MyTeamActivity.class.getName(), completeTour(launch()).getComponent().getClassName());
        assertEquals(MyTeamActivity.class.getName(), launch().getComponent().getClassName());

        // A member who joined through the lead's invitation ends on that lead's projects.
        GlobalDelta lead = TalnoRenSession.getInstance().getGlobalDelta();
        String code = _fixture.invite("mo@example.com", "Mo", "Website").responseBody.invitation.code;
        ServerFixture.freshInstall();
        _fixture.signUp(ServerFixture.inviteeSignUpInfo("mo@example.com", "Mo", code));
        Intent projects = completeTour(launch());
        assertEquals(MyProjectsListActivity.class.getName(), projects.getComponent().getClassName());
        // The projects screen gets the inviting lead's hashId in EXTRA_TEAM_LEAD_ID.
        assertEquals(lead.self.hashId, projects.getStringExtra("EXTRA_TEAM_LEAD_ID"));
        assertEquals(MyProjectsListActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void verificationIsResentAndTheMailsLinkLetsTheLeadIn() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // Without verification, launch stops on EmailNotVerifiedActivity.
        Intent next = launch();
        assertEquals(EmailNotVerifiedActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EmailNotVerifiedActivity> controller = Robolectric.buildActivity(EmailNotVerifiedActivity.class, next).setup().visible();
        Activity emailNotVerified = controller.get();
        FormEditText email = (FormEditText) emailNotVerified.findViewById(R.id.email_not_verified_edittext);
        assertEquals("the address field spans the form", email.getWidth(), email.getChildAt(0).getWidth());
        File outbox = _fixture.server.getOutbox().getFolder();
        // The outbox is counted before the resend, and the new mail is expected as the next
        // numbered file; with 1 file present, it must be "2-verification.txt".
        int mails = outbox.list().length;
        ScreenPrinter.click(emailNotVerified, R.string.button_resend_verification);
        ServerFixture.idleUntil(() -> outbox.list().length > mails);
        assertTrue(new File(outbox, (mails + 1) + "-verification.txt").exists());

        // the lead opens the mail in another app and comes back
        controller.pause();
        openVerificationLink();
        controller.resume();
        // Advancing the main looper's clock by 5 seconds lets the screen's scheduled check run
        // after it resumes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ServerFixture.idleUntil(() -> shadowOf(emailNotVerified).peekNextStartedActivity() != null);
        assertEquals(MyTeamActivity.class.getName(), shadowOf(emailNotVerified).getNextStartedActivity().getComponent().getClassName());
        // the screen is gone, and so is its poll
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After destroy and 10 more seconds, the main looper is expected to have no scheduled task
        // left.
        assertEquals(Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void loggingOutFromSettingsClearsTheSessionAndShowsTheStartScreen() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // Settings is opened directly on the signed-up session, without going through the splash.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        ScreenPrinter.click(settings, R.string.title_log_out);

        // Logging out must remove both the stored token and the delta cached under "global_delta".
        assertNull(AppPrefs.getInstance().getToken());
        assertNull(TalnoRenSession.getInstance().getCache().get("global_delta"));
        // The splash started by logging out finds no token and goes on to StartActivity.
        Activity splash = ScreenPrinter.next(settings, SplashActivity.class);
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
