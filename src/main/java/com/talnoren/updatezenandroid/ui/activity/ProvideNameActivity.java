/*
 * Collects a first and last name during sign-up and passes them to the photo step. The agreement
 * text carries two clickable ranges, each opening a web content page. When a team member
 * invitation is in the extras, its names fill the fields; otherwise the first-name field takes
 * focus. On next, both names are checked, written into the SignUpInfo from the intent, and sent
 * with the invitation to ProvidePhotoActivity. When that step returns OK, this screen also returns
 * OK and finishes, so success passes back along the chain.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.model.SignUpInfo;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.ViewUtils;

public final class ProvideNameActivity extends BaseTalnoRenActivity {

    // extras
    private static final String EXTRA_SIGN_UP_INFO = "EXTRA_SIGN_UP_INFO";
    private static final String EXTRA_TEAM_MEMBER_INVITATION = "EXTRA_TEAM_MEMBER_INVITATION";

    // activity request codes
    private static final int PROVIDE_PHOTO_ACTIVITY = 1337;

    // UI elements
    private FormEditText _firstNameFormEditText;
    private FormEditText _lastNameFormEditText;
    private TextView _formInvalidTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provide_name);

        _firstNameFormEditText = (FormEditText)findViewById(R.id.provide_first_name_edittext);
        _lastNameFormEditText = (FormEditText)findViewById(R.id.provide_last_name_edittext);
        _formInvalidTextView = (TextView)findViewById(R.id.form_invalid_textview);

        TextView agreementLinksTextView = (TextView)findViewById(R.id.agreement_links_textview);
        SpannableStringBuilder agreementText = new SpannableStringBuilder(getString(R.string.agreement_links_part_1));

        // show terms
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(ProvideNameActivity.this, WebContentActivity.class);
                i.putExtra("EXTRA_URL", "https://app.sample-service.example/static/terms");
                startActivity(i);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link text in the normal text color instead of the default link color.
                ds.setColor(getResources().getColor(R.color.default_text));
            }
        };
        agreementText.append('\n');
        agreementText.append(Html.fromHtml(getString(R.string.agreement_links_part_2)));
        // The span uses fixed character offsets into the joined text of both agreement strings
        // plus the newline, so changing either string means moving these offsets.
        agreementText.setSpan(clickableSpanTerms, 33, 49, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // show privacy policy
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(ProvideNameActivity.this, WebContentActivity.class);
                i.putExtra("EXTRA_URL", "https://app.sample-service.example/static/pp");
                startActivity(i);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.default_text));
            }
        };
        // These are also fixed offsets into the same joined text.
        agreementText.setSpan(clickableSpanPrivacyPolicy, 54, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        agreementLinksTextView.setText(agreementText);
        // Without LinkMovementMethod, taps on the clickable spans would not reach onClick.
        agreementLinksTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // if the user was invited, fill in their name from the invite
        TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);
        if (teamMemberInvitation == null) {
            // otherwise not invited, just provide name
            ViewUtils.requestFocusForView(_firstNameFormEditText.getEditText());
        } else {
            _firstNameFormEditText.getEditText().setText(teamMemberInvitation.inviteeFirstName);
            _lastNameFormEditText.getEditText().setText(teamMemberInvitation.inviteeLastName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // pass a successful result up to the caller
            case PROVIDE_PHOTO_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    // click handlers
    // --------------

    public void nextOnClick(View v) {
        String firstName = ViewUtils.getTrimmedString(_firstNameFormEditText.getEditText());
        String lastName = ViewUtils.getTrimmedString(_lastNameFormEditText.getEditText());

        // validate form
        if (RegexUtil.findValue(firstName, "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_valid_first_name));
            return;
        } else if (RegexUtil.findValue(lastName, "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_valid_last_name));
            return;
        }

        // The keyboard is hidden only after both names pass.
        ViewUtils.hideKeyboardForView(findViewById(R.id.provide_name_container));

        // go to provide photo
        SignUpInfo signUpInfo = (SignUpInfo) getIntent().getSerializableExtra(EXTRA_SIGN_UP_INFO);
        signUpInfo.firstName = firstName;
        signUpInfo.lastName = lastName;
        TeamMemberInvitation teamMemberInvitation = (TeamMemberInvitation) getIntent().getSerializableExtra(EXTRA_TEAM_MEMBER_INVITATION);

        Intent i = new Intent(this, ProvidePhotoActivity.class);
        i.putExtra(EXTRA_SIGN_UP_INFO, signUpInfo);
        i.putExtra(EXTRA_TEAM_MEMBER_INVITATION, teamMemberInvitation);

        startActivityForResult(i, PROVIDE_PHOTO_ACTIVITY);
    }
}
