/*
 * Robolectric tests drive the app's sign-up and log-in screens against a local ServerFixture,
 * checking screen order, keyboard types, session results and the mail outbox. Each test builds
 * StartActivity and moves on with ScreenPrinter's click, type and next helpers. Where a step goes
 * to the server, the test waits with ServerFixture.idleUntil on a visible outcome before
 * asserting. The results are read back through the TalnoRenSession and AppPrefs singletons,
 * through a direct HTTP fetch of the avatar, and through the server outbox folder.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.talnoren.updatezenandroid.DeviceGallery;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ServerFixture;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.view.FormEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start screen: a new team lead signs up (e-mail, password, name, a photo from the
 * gallery), and a lead logs in or asks for a new password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    /**
     * Created anew in setUp for every test and stopped in tearDown; the tests use it for direct
     * sign-ups and for its server's mail outbox.
     */
    private ServerFixture _fixture;

    @Before
    public void setUp() throws Exception {
        _fixture = new ServerFixture();
        // Installed before any screen opens, so the photo step of the sign-up test has
        // DeviceGallery.PICTURE to hand back as the gallery's answer.
        DeviceGallery.install();
    }

    @After
    public void tearDown() throws Exception {
        _fixture.stop();
    }

    @Test
    public void aNewLeadSignsUpWithAPhotoAndIsAskedToVerifyTheAddress() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        ScreenPrinter.click(start, R.string.button_start_free_trial);
        Activity startTrial = ScreenPrinter.next(start, StartTrialActivity.class);
        ScreenPrinter.type(startTrial, R.id.start_trial_email_edittext, "lea@example.com");
        ScreenPrinter.click(startTrial, R.string.button_next);
        // The e-mail step goes to the server, so the create-password screen is not started at
        // once; the wait holds until an activity launch is queued, without consuming it.
        ServerFixture.idleUntil(() -> shadowOf(startTrial).peekNextStartedActivity() != null);

        Activity createPassword = ScreenPrinter.next(startTrial, CreatePasswordActivity.class);
        // keyboardFor keeps only the class and variation bits, so flags the field adds, such as
        // no-suggestions, don't break the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, keyboardFor(createPassword, R.id.create_password_edittext));
        ScreenPrinter.type(createPassword, R.id.create_password_edittext, "secret-password");
        ScreenPrinter.click(createPassword, R.string.button_next);
        Activity provideName = ScreenPrinter.next(createPassword, ProvideNameActivity.class);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, keyboardFor(provideName, R.id.provide_first_name_edittext));
        ScreenPrinter.type(provideName, R.id.provide_first_name_edittext, "Léa");
        ScreenPrinter.type(provideName, R.id.provide_last_name_edittext, "O'Brien-Lead");
        ScreenPrinter.click(provideName, R.string.button_next);
        Activity providePhoto = ScreenPrinter.next(provideName, ProvidePhotoActivity.class);
        // The sign-up data travels from screen to screen as a serialized SignUpInfo extra; the
        // first name found here shows the name step's input reached the photo screen.
        assertEquals("Léa", ((SignUpInfo) providePhoto.getIntent().getSerializableExtra("EXTRA_SIGN_UP_INFO")).firstName);

        // The photo: picked from the gallery, which answers with a content:// address, then cropped.
        providePhoto.onContextItemSelected(new RoboMenuItem(R.id.context_pictures));
        // getNextStartedActivityForResult removes the launch it returns, so the second call below
        // gets the crop request started after the pick result, not the pick again.
        Intent pick = shadowOf(providePhoto).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(providePhoto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceGallery.PICTURE));
        Intent crop = shadowOf(providePhoto).getNextStartedActivityForResult().intent;
        // Built from the very crop intent the photo screen started, so the crop screen receives
        // the same data and extras.
        Activity imageCrop = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().visible().get();
        imageCrop.findViewById(R.id.btnSave).performClick();
        // The crop screen's own result code and intent are passed back to the photo screen, which
        // is how the cropped image reaches the sign-up.
        shadowOf(providePhoto).receiveResult(crop, shadowOf(imageCrop).getResultCode(), shadowOf(imageCrop).getResultIntent());
        ScreenPrinter.click(providePhoto, R.string.button_done);
        // Done sends the sign-up to the server; the wait ends when the photo screen is finishing,
        // which the assertions below need before the session holds the new delta.
        ServerFixture.idleUntil(() -> providePhoto.isFinishing());

        ScreenPrinter.next(providePhoto, EmailNotVerifiedActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(providePhoto).getResultCode());
        GlobalDelta delta = TalnoRenSession.getInstance().getGlobalDelta();
        assertEquals("O'Brien-Lead", delta.self.lastName);
        assertFalse(delta.self.isEmailVerified);
        assertEquals(1, delta.avatars.size());
        // Fetching the avatar's client URL checks that the upload was stored: a 200 status and a
        // content length above zero.
        HttpURLConnection avatar = (HttpURLConnection) new URL(delta.avatars.get(0).clientUrl).openConnection();
        assertEquals(200, avatar.getResponseCode());
        assertTrue(avatar.getContentLength() > 0);
    }

    @Test
    public void aLeadLogsInWithTheRightPasswordOnly() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        // The fixture's sign-up leaves a token behind; clearing it makes the start screen act as
        // signed out, so the log in goes through the form.
        AppPrefs.getInstance().setToken(null);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        ScreenPrinter.click(start, R.string.button_log_in);
        // Kept as a controller rather than a plain activity so that recreate() below can simulate
        // turning the phone on this same screen.
        ActivityController<LoginWithEmailActivity> turned = Robolectric.buildActivity(LoginWithEmailActivity.class, shadowOf(start).getNextStartedActivity()).setup().visible();
        ScreenPrinter.type(turned.get(), R.id.login_email_edittext, "lea@example.com");
        ScreenPrinter.type(turned.get(), R.id.login_password_edittext, "wrong-password");
        // the screen turns: each field keeps its own text
        Activity login = turned.recreate().get();
        // Only the e-mail text is asserted after recreation; the first log-in attempt relies on
        // the password field still holding the wrong password.
        assertEquals("lea@example.com", ((FormEditText) login.findViewById(R.id.login_email_edittext)).getEditText().getText().toString());
        ScreenPrinter.click(login, R.string.button_log_in);
        // A ProgressDialog shows while the request runs, so the wait skips it and ends on the
        // first other dialog, the sign that the refused log in has returned.
        ServerFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertFalse(login.isFinishing());
        // The screen stays open and no token is stored: the wrong password yields no session.
        assertEquals(null, AppPrefs.getInstance().getToken());

        // The same recreated screen is reused; typing replaces the wrong password, so the second
        // attempt needs no new activity.
        ScreenPrinter.type(login, R.id.login_password_edittext, "secret-password");
        ScreenPrinter.click(login, R.string.button_log_in);
        ServerFixture.idleUntil(() -> login.isFinishing());
        ScreenPrinter.next(login, EmailNotVerifiedActivity.class);
        assertNotNull(AppPrefs.getInstance().getToken());
    }

    @Test
    public void aForgottenPasswordIsResetByMailToAKnownAddressOnly() throws Exception {
        _fixture.signUp(ServerFixture.signUpInfo("lea@example.com", "Lea"));
        ServerFixture.freshInstall();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        ScreenPrinter.click(start, R.string.button_log_in);
        Activity login = ScreenPrinter.next(start, LoginWithEmailActivity.class);
        // The outbox file count before any request is the baseline: the unknown address must leave
        // it unchanged, the known one must raise it.
        File[] before = _fixture.server.getOutbox().getFolder().listFiles();
        ScreenPrinter.type(login, R.id.login_email_edittext, "nobody@example.com");
        ScreenPrinter.click(login, R.string.button_forgot_password);
        // No mail appears for an unknown address, so a shown non-progress dialog is the only sign
        // that this request has returned.
        ServerFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(before.length, _fixture.server.getOutbox().getFolder().listFiles().length);

        // Clearing Robolectric's dialog record keeps the first attempt's dialog from being taken
        // for the answer to the second.
        ShadowDialog.reset();
        ScreenPrinter.type(login, R.id.login_email_edittext, "lea@example.com");
        ScreenPrinter.click(login, R.string.button_forgot_password);
        ServerFixture.idleUntil(() -> _fixture.server.getOutbox().getFolder().listFiles().length > before.length);
        String mail = _fixture.lastMail("password-reset");
        // The mail text is the assertion message, so a failure prints the whole mail, which must
        // be addressed to the known lead and carry a reset path.
        assertTrue(mail, mail.startsWith("To: lea@example.com") && mail.contains("/mail/reset/"));
    }

    /** The kind of keyboard the field asks for (class and variation), as the system's input method reads it. */
    private static int keyboardFor(Activity activity, int formEditTextId) {
        // onCreateInputConnection fills the EditorInfo the way the system's input method would
        // receive it, including the field's input type.
        EditorInfo info = new EditorInfo();
        ((FormEditText) activity.findViewById(formEditTextId)).getEditText().onCreateInputConnection(info);
        // TYPE_MASK_CLASS (0x0F) and TYPE_MASK_VARIATION (0xFF0) keep class and variation only;
        // for example a password field reports 0x01 | 0x80 = 0x81, and a flag such as
        // no-suggestions (0x80000) is dropped.
        return info.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }
}
