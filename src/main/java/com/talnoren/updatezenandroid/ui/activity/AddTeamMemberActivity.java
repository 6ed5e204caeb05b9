/*
 * Collects an invitee's email, first name, last name and project title, optionally prefilled from
 * a picked contact, then validates them and hands an Invitee to InviteTeamMemberActivity. When the
 * email field is left with valid input, an asynchronous API call checks whether that email belongs
 * to a shared team member. The answer is stored in _isProjectOptional, which relaxes the title
 * check and changes the header message built by resetIssueLabel. Focus listeners scroll the form
 * after a delay so the focused field sits near the top. When the invitation screen returns
 * RESULT_OK, this activity passes RESULT_OK to its own caller and finishes.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Invitee;
import com.talnoren.updatezenandroid.http.request.CheckSharedTmRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.CheckSharedTmResponse;
import com.talnoren.updatezenandroid.listener.DefaultTextWatcher;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.PromptsUtil;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.ViewUtils;

public final class AddTeamMemberActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(AddTeamMemberActivity.class);
    /**
     * Request codes given to startActivityForResult so that onActivityResult can tell the contact
     * picker's result from the invitation screen's result.
     */
    private static final int RC_SELECT_CONTACT = 1337;
    private static final int RC_SEND_INVITATION = 1338;
    private TextView _addTeamMemberMessage;
    /**
     * Set by the shared-team-member check. When true, the project title may be left empty and the
     * header message gets the optional suffix. It goes back to false whenever the email is left
     * invalid or the check fails.
     */
    private boolean _isProjectOptional;
    private FormEditText _emailFormEditText;
    private FormEditText _firstNameFormEditText;
    private FormEditText _lastNameFormEditText;
    private FormEditText _projectTitleFormEditText;
    private TextView _formInvalidTextView;

    /**
     * Launches this screen from the given activity, so its result is delivered to that caller's
     * onActivityResult under the given code.
     */
    public void startActivityForResult(Activity context, int code) {
        Intent intent = new Intent(context, AddTeamMemberActivity.class);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team_member);

        final ScrollView scrollContainer = (ScrollView) findViewById(R.id.add_team_member_scroll_container);
        final View formContainer = findViewById(R.id.add_team_member_form_container);
        _emailFormEditText = ((FormEditText) findViewById(R.id.add_team_member_email_edittext));
        _firstNameFormEditText = ((FormEditText) findViewById(R.id.add_team_member_first_name_edittext));
        _lastNameFormEditText = ((FormEditText) findViewById(R.id.add_team_member_last_name_edittext));
        _addTeamMemberMessage = ((TextView) findViewById(R.id.add_team_member_message));
        _projectTitleFormEditText = ((FormEditText) findViewById(R.id.add_team_member_project_title_edittext));
        _formInvalidTextView = (TextView) findViewById(R.id.form_invalid_textview);

        // On gaining focus, waits 500 ms on the main looper and then scrolls past the email row.
        // The offset is the form's top plus the email field height plus a 16 dp margin, which
        // brings the first-name field to the top.
        _firstNameFormEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int margin = ViewUtils.dpToPx(AddTeamMemberActivity.this, 16);
                            scrollContainer.scrollTo(0, formContainer.getTop() + _emailFormEditText.getHeight() + margin);
                        }
                    }, 500);
                }
            }
        });

        // Skips both the email and first-name rows plus two margins. For example, with the form
        // top at 100 px, fields 150 px high and a 16 dp margin of 48 px at 3x density, it scrolls
        // to 100+150+150+96 = 496.
        _lastNameFormEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int margin = ViewUtils.dpToPx(AddTeamMemberActivity.this, 16);
                            scrollContainer.scrollTo(0, formContainer.getTop() + _emailFormEditText.getHeight() + _firstNameFormEditText.getHeight() + margin + margin);
                        }
                    }, 500);
                }
            }
        });

        formContainer.requestFocus();

        _isProjectOptional = false;
        // The bubble view stays visible only while PromptsUtil reports that prompt 4 should be
        // shown.
        if (!PromptsUtil.shouldShowPrompt(4)) {
            findViewById(R.id.add_team_member_bubble_view).setVisibility(View.GONE);
        }

        // Passing null makes the message use the generic your_team_member text until a first name
        // is known.
        resetIssueLabel(null);
        // Leaving the email field with valid input starts the server check. Leaving it with
        // invalid input clears the optional flag and redraws the label with the current first
        // name, so the optional suffix disappears.
        _emailFormEditText.setCallback(new FormEditText.FieldCallback() {
            @Override
            public void onUserLeftFieldWithValidInput() {
                checkIfContactWithEmailIsSharedTeamMember(_emailFormEditText.getEditText().getText().toString());
            }

            @Override
            public void onUserLeftFieldWithInvalidInput() {
                _isProjectOptional = false;
                resetIssueLabel(_firstNameFormEditText.getEditText().getText().toString());
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollContainer.scrollTo(0, formContainer.getTop());
                        }
                    }, 500);
                }
            }
        });

        // Converts 17 dp and 40 dp to pixels for the email field's left and right padding, rounded
        // because setPadding takes ints. Long addresses are cut with an ellipsis at the end.
        float leftPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
        float rightPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        _emailFormEditText.getEditText().setPadding(Math.round(leftPaddingPx), 0, Math.round(rightPaddingPx), 0);
        _emailFormEditText.getEditText().setEllipsize(TextUtils.TruncateAt.END);

        // Each edit to the first name rewrites the header so it names the person as typed. Empty
        // text falls back to the generic wording.
        _firstNameFormEditText.getEditText().addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                synchronized (this) {
                    String firstName = s.toString();
                    resetIssueLabel(firstName);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SELECT_CONTACT) {
            if (resultCode == RESULT_OK) {
                Uri contactUri = data.getData();
                // Queries the picked URI with all columns. The email and display-name columns are
                // then located by name.
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                if (cursor != null) {
                    int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                    if (cursor.moveToFirst()) {
                        String email = cursor.getString(emailIndex);
                        String displayName = cursor.getString(displayNameIndex);
                        // Splits the display name on single whitespace characters. The first token
                        // becomes the first name and the remaining tokens, joined by single
                        // spaces, become the last name. For example, "Ana Maria Lopez" gives "Ana"
                        // and "Maria Lopez", while a one-word name leaves the last name empty.
                        String[] displayNameComponents = displayName.split("\\s");
                        String firstName = "";
                        String lastName = "";

                        if (displayNameComponents.length >= 1) {
                            firstName = displayNameComponents[0];
                        }

                        if (displayNameComponents.length >= 2) {
                            for (int i = 1; i < displayNameComponents.length; i++) {
                                lastName += (i > 1 ? " " : "") + displayNameComponents[i];
                            }
                        }

                        _emailFormEditText.getEditText().setText(email);
                        _firstNameFormEditText.getEditText().setText(firstName);
                        _lastNameFormEditText.getEditText().setText(lastName);
                        resetIssueLabel(_firstNameFormEditText.getEditText().getText().toString());
                    }
                    cursor.close();
                }
            }
        } else if (requestCode == RC_SEND_INVITATION) {
            // A sent invitation closes this form and reports success upward. Any other result
            // keeps the form open for editing.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Opens a contact picker limited to the email content type, so the returned URI carries both
     * an email and a display name for the parsing above.
     */
    public void addFromContactsOnClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
            startActivityForResult(intent, RC_SELECT_CONTACT);
        } catch (ActivityNotFoundException e) {
            // Shows an alert instead of crashing when no installed app can handle the pick intent.
            ShowAlertDialog.showAlertDialog(this, "Alert", "No app found to perform this action", R.string.option_ok, null, -1, null);
        }
    }

    /**
     * Checks the trimmed fields in the order email, first name, last name, title. The first
     * failure shows its message through the fade-in-and-out view, and nothing is sent.
     */
    public void previewOnClick(View v) {
        String email = ViewUtils.getTrimmedString(_emailFormEditText.getEditText());
        String firstName = ViewUtils.getTrimmedString(_firstNameFormEditText.getEditText());
        String lastName = ViewUtils.getTrimmedString(_lastNameFormEditText.getEditText());
        String title = ViewUtils.getTrimmedString(_projectTitleFormEditText.getEditText());

        // A null result from RegexUtil.findValue counts as a failed match. The email pattern is
        // case-insensitive: a local part of letters, digits and the listed symbols in
        // dot-separated runs, then @, then one or more dot-ended labels and a final label that
        // neither starts nor ends with a hyphen.
        if (RegexUtil.findValue(email, "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.please_enter_valid_email));
        } else if (RegexUtil.findValue(firstName, "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_valid_first_name));
        } else if (RegexUtil.findValue(lastName, "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.enter_valid_last_name));
        } else if (!_isProjectOptional && RegexUtil.findValue(title, "^((?i).{1,30})$", 1) == null) {
            AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.please_enter_valid_project_title));
        } else {
            // Once every check passes, hides the keyboard and builds a non-draft Invitee for the
            // first team returned for the current user. It then starts the invitation screen with
            // the optional flag, under RC_SEND_INVITATION so that success closes this form.
            ViewUtils.hideKeyboardForView(findViewById(R.id.add_team_member_container));
            Invitee invitee = new Invitee();
            invitee.teamId = ApiObjectLookupUtils.getTeamsForSelf().get(0).hashId;
            invitee.email = email;
            invitee.firstName = firstName;
            invitee.lastName = lastName;
            invitee.issueName = title;
            invitee.draft = false;

            Intent intent = new Intent(this, InviteTeamMemberActivity.class);
            intent.putExtra("EXTRA_INVITEE", invitee);
            intent.putExtra("IS_PROJECT_OPTIONAL", _isProjectOptional);
            startActivityForResult(intent, RC_SEND_INVITATION);
        }
    }

    /**
     * Fills the format string with two arguments. The first is the given first name or, when that
     * is null or empty, the generic team-member text. The second is a space plus the optional text
     * when the project is optional, and an empty string otherwise.
     */
    private void resetIssueLabel(String firstName) {
        String message = getString(R.string.add_team_member_message_format);
        String teamMember = getString(R.string.your_team_member);
        String isOptional = "";

        if (!StringUtils.isStringEmpty(firstName)) {
            teamMember = firstName;
        }

        if (_isProjectOptional) {
            isOptional = " " + getString(R.string.optional);
        }

        _addTeamMemberMessage.setText(String.format(message, teamMember, isOptional));
    }

    /**
     * Sends a CheckSharedTmRequest for the email through ApiCallAsyncTask. On success the flag
     * takes the response's sharedTmExists value, and on failure it is cleared. In both cases the
     * label is redrawn with the first name currently typed.
     */
    private void checkIfContactWithEmailIsSharedTeamMember(String email) {
        BaseApiMethodAsyncTaskController controller = new BaseApiMethodAsyncTaskController<CheckSharedTmResponse>(this, false, false, false) {
            @Override
            protected void onSuccess(CheckSharedTmResponse response) {
                _isProjectOptional = response.responseBody.sharedTmExists;
                resetIssueLabel(_firstNameFormEditText.getEditText().getText().toString());
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                _isProjectOptional = false;
                resetIssueLabel(_firstNameFormEditText.getEditText().getText().toString());
            }
        };
        new ApiCallAsyncTask(controller, new CheckSharedTmRequest(email)).execute();
    }
}
