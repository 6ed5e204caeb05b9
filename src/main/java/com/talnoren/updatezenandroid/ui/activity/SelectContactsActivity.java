/*
 * Lets the user pick contacts to share with and hands the chosen ones to the review screen. On
 * open, a background task gathers device contacts and earlier sharees into one shared list and
 * sorts it. The main thread then builds the sectioned adapter and tap handling over that same
 * list. A tap toggles selection, or first asks for an email when the contact has none; the menu
 * adds a typed email as a new contact. Each accepted email re-sorts the list, recounts selections
 * and updates the adapter. Review sends only the selected contacts, and an OK result from review
 * closes this screen with OK as well.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.controller.ContactsSectionedListAdapter;
import com.talnoren.updatezenandroid.model.Contact;
import com.talnoren.updatezenandroid.model.ContactsBundle;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.dialog.ShowDialog;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SelectContactsActivity extends BaseTalnoRenActivity {
    /**
     * Intent extra keys read from this activity's own intent and passed on unchanged to the review
     * screen, so the caller and the review screen must use these same strings.
     */
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";

    /**
     * Request code that onActivityResult matches to recognise the review screen's result.
     */
    private static final int RC_REVIEW_SELECTED_CONTACTS_ACTIVITY = 1337;

    /**
     * Holds the full list of shown contacts. It is filled on a background thread in onCreate and
     * afterwards changed only from UI callbacks. Its list is also the one the adapter is built on.
     */
    private ContactsBundle _contactsBundle;

    /**
     * Created in onPostExecute, so it is null until loading finishes; the menu and click handlers
     * use it after that.
     */
    private ContactsSectionedListAdapter _contactsAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);

        // The spinner stays up until onPostExecute dismisses it.
        final ProgressDialog progressDialog = ProgressSpinnerUtils.showProgressDialog(this, true, true);

        // Loading runs off the main thread because fetchContacts queries the contacts provider
        // once per contact for its email.
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {
                // Get all contacts
                _contactsBundle = new ContactsBundle();
                _contactsBundle._contacts = new ArrayList<>();
                _contactsBundle._contacts.addAll(SelectContactsActivity.this.fetchContacts());

                // Add the people previously shared with.
                _contactsBundle._contacts.addAll(ApiObjectLookupUtils.getPreviousShareesForSelf());

                // Sort all contacts.
                SelectContactsActivity.this.sortContacts();
                return null;
            }

            // Runs on the main thread after doInBackground, so _contactsBundle is fully built and
            // sorted before any view reads it.
            @Override protected void onPostExecute(Void result) {
                ProgressSpinnerUtils.safeDismissProgressDialog(progressDialog);

                // Update selected contact count and button.
                SelectContactsActivity.this.updateSelectedContactCountAndButton();

                // The adapter gets the same list object that sortContacts and the dialogs later
                // change, which is why every change is followed by update or refresh.
                _contactsAdapter = new ContactsSectionedListAdapter(SelectContactsActivity.this, _contactsBundle._contacts);
                ListView contactsListView = (ListView)findViewById(R.id.contacts_listview);
                contactsListView.setAdapter(_contactsAdapter);

                // Use the custom list selector on pre-Lollipop devices.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    contactsListView.setSelector(R.drawable.list_selector_bg);
                }

                contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // getItem can return objects other than Contact; only Contact items react
                        // to taps.
                        Object item = _contactsAdapter.getItem(position);
                        if (item instanceof Contact) {
                            final Contact c = (Contact)item;
                            // A contact without an email cannot be selected directly: the dialog
                            // asks for an address, and the contact is selected only if the input
                            // matches the pattern.
                            if (StringUtils.isStringEmpty(c.email)) {
                                // Get the email and select this person if they have an email.

                                final ShowDialog.DialogEditTextHolder dialogEditTextHolder = new ShowDialog.DialogEditTextHolder();
                                ShowAlertDialog.showAlertDialogWithEmailInput(
                                        SelectContactsActivity.this,
                                        dialogEditTextHolder,
                                        "",
                                        R.string.please_enter_email_contact,
                                        R.string.dialog_please_enter_email_for_contact_positive_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The trimmed input is matched against an email
                                                // pattern, and a non-null first group from
                                                // RegexUtil.findValue counts as a valid address; any
                                                // other input leaves the contact unchanged and
                                                // unselected.
                                                String email = ViewUtils.getTrimmedString(dialogEditTextHolder.input);
                                                String regex = "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)";
                                                String result = RegexUtil.findValue(email, regex, 1);
                                                if (result != null) {
                                                    c.email = email;
                                                    c._isSelected = true;

                                                    // Sort all contacts.
                                                    sortContacts();

                                                    // Update selected contact count and button.
                                                    updateSelectedContactCountAndButton();

                                                    // Adding an email can change the sort key of a
                                                    // contact that has no name, because the key falls
                                                    // back to the email. The adapter is therefore given
                                                    // the re-sorted list rather than just refreshed.
                                                    _contactsAdapter.update(_contactsBundle._contacts);
                                                }
                                            }
                                        },
                                        R.string.dialog_please_enter_email_for_contact_negative_button,
                                        null
                                );
                            } else {
                                // A contact that already has an email just flips its selected
                                // flag. Its sort key does not change, so no re-sort is needed.
                                c._isSelected = !c._isSelected;
                                // Update selected contact count and button.
                                SelectContactsActivity.this.updateSelectedContactCountAndButton();
                            }
                            // Runs right after the tap in both branches, before any email dialog
                            // is answered; the dialog's own handler updates the adapter again once
                            // an email is accepted.
                            _contactsAdapter.refresh();
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Adds the menu that holds the add-contact action.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_select_contacts, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Uses the same email dialog and pattern as the tap handler, but builds a new Contact
        // marked new and selected, so sorting places it in the top group.
        if (item.getItemId() == R.id.action_add_contact) {
	       final ShowDialog.DialogEditTextHolder dialogEditTextHolder = new ShowDialog.DialogEditTextHolder();
	       ShowAlertDialog.showAlertDialogWithEmailInput(
	               SelectContactsActivity.this,
	               dialogEditTextHolder,
	               "",
	               R.string.please_enter_email_for_new_contact,
	               R.string.dialog_please_enter_email_for_contact_positive_button,
	               new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	                       String email = ViewUtils.getTrimmedString(dialogEditTextHolder.input);
			               String regex = "(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)";
			               String result = RegexUtil.findValue(email, regex, 1);
			               if (result != null) {
				               Contact c = new Contact();
				               c.email = email;
				               c._isSelected = true;
				               c._isNew = true;

				               // Appended to the shared list before sorting; sortContacts then
				               // orders it among the other new contacts by first character.
				               _contactsBundle._contacts.add(c);

	                           // Sort all contacts.
	                           sortContacts();

	                           // Update selected contact count and button.
	                           updateSelectedContactCountAndButton();

	                           _contactsAdapter.update(_contactsBundle._contacts);
			               }
	                   }
	               },
	               R.string.dialog_please_enter_email_for_contact_negative_button,
	               null
	       );
        } else {
            // Other items go to the base activity, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // FINISH ACTIVITY

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_REVIEW_SELECTED_CONTACTS_ACTIVITY: {
                // Only an OK result from the review screen closes this screen, passing OK on to
                // its own caller; a cancelled review comes back here with the selections kept.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Slides this activity up when it opens.
     */
    @Override protected void executeEnterAnimation() {
        overridePendingTransition(R.animator.activity_slide_up_enter, R.animator.activity_slide_up_exit);
    }

    /**
     * Slides this activity down when it closes.
     */
    @Override protected void executeExitAnimation() {
        // Animating closing this activity.
        overridePendingTransition(0, R.animator.activity_slide_down_exit);
    }

    /**
     * Click handler for the review button, which updateSelectedContactCountAndButton enables only
     * when at least one contact is selected.
     */
    public void reviewOnClick(View view) {
        // Pass the user and issue ids on to the review screen.
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);

        // Save off selected contacts.
        ContactsBundle contactsBundle = new ContactsBundle();
        // The new bundle holds the same Contact objects as the full list, in sorted order,
        // filtered down to the selected ones.
        contactsBundle._contacts = new ArrayList<>();
        for (Contact c : _contactsBundle._contacts) {
            if (c._isSelected) {
                contactsBundle._contacts.add(c);
            }
        }

        Intent i = new Intent(this, ReviewSelectedContactsActivity.class);
        i.putExtra(EXTRA_USER_ID, userId);
        i.putExtra(EXTRA_ISSUE_ID, issueId);
        // Sent as an Intent extra, so ContactsBundle must be a type that Intent extras accept.
        i.putExtra("EXTRA_CONTACTS_BUNDLE", contactsBundle);
        startActivityForResult(i, RC_REVIEW_SELECTED_CONTACTS_ACTIVITY);
    }

    /**
     * Fetches all the contacts and returns them in a List.
     */
    private List<Contact> fetchContacts() {
        // Reads every row of the device contacts table and builds a Contact from each one, with a
        // split name and the first email found. Only rows that yield a sort key are kept. Must run
        // off the main thread.
        List<Contact> contacts = new ArrayList<>();

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

        Uri EmailCONTENT_URI =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        String DATA = ContactsContract.CommonDataKinds.Email.DATA;

        ContentResolver contentResolver = getContentResolver();
        // A null projection returns all columns, so the id and name columns are then looked up by
        // name.
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

        // Loop for every contact in the phone
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();

                // Kept as a string because it becomes the selection argument of the email query
                // below.
                String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                String displayName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

                // Divide the displayName into the first name and the remaining last name.
                if (displayName != null) {
                    // This splits on each single whitespace character, and the remaining parts are
                    // joined with a space. For example, "Mary Ann Smith" gives first name "Mary"
                    // and last name "Ann Smith". A one-word name has no last name, so the display
                    // name stands in for it.
                    String[] names = displayName.split("\\s");
                    String firstName = "";
                    String lastName = "";
                    if (names.length >= 1) {
                        firstName = names[0];
                    }
                    if (names.length >= 2) {
                        for (int i = 1; i < names.length; i++) {
                            lastName += (i > 1 ? " " : "") + names[i];
                        }
                    }
                    contact._displayName = displayName;
                    contact.firstName = firstName;
                    // An empty last name is stored as null so that the sort-key fallback, here and
                    // in sortContacts, moves on to the display name.
                    contact.lastName = StringUtils.isStringEmpty(lastName) ? null : lastName;
                }

                // Read every email id associated with the contact
                Cursor emailCursor =
                        contentResolver.query(EmailCONTENT_URI, null, EmailCONTACT_ID + " = ?",
                                              new String[]{contact_id}, null);
                // READ THE FIRST EMAIL
                if (emailCursor.moveToNext()) {
                    // Only the first email row is read, and any further emails of the contact are
                    // ignored. A contact with no email row keeps email unset, and the tap handler
                    // later asks for one.
                    String email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
                    contact.email = email;
                }
                // Each per-contact cursor is closed inside the loop so cursors do not pile up
                // across many contacts.
                emailCursor.close();

                // Device contacts fall into the third sort group, after new contacts and previous
                // sharees.
                contact._isNew = false;
                contact._isPrevious = false;

                // Same fallback order as sortContacts: last name, then display name, then email.
                // For "Mary Ann Smith" the key is "Ann Smith"; for a one-word "Mary" it is "Mary".
                String sortBy = contact.lastName;
                if (sortBy == null) {
                    sortBy = contact._displayName;
                    if (sortBy == null) {
                        sortBy = contact.email;
                    }
                }
                // Rows whose key is empty per StringUtils are dropped, since sortContacts reads
                // the first character of each key.
                if (!StringUtils.isStringEmpty(sortBy)) {
                    contacts.add(contact);
                }
            }
        }
        // Closed after the loop, including when the query returned no rows.
        cursor.close();

        return contacts;
    }

    /**
     * Orders the shared list in place: new contacts first, then previous sharees, then device
     * contacts. Within each group, contacts are ordered by the first character of their key.
     */
    private void sortContacts() {
        Collections.sort(_contactsBundle._contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                // This is the logic for the sorting
                // 1. Put new emails as the top category
                // 2. Put previous emails in the second tab.
                // 3. Actually sort the ordering.

                int order = -1;

                // Same key fallback as fetchContacts: last name, then display name, then email.
                String sortBy_LHS = lhs.lastName;
                if (sortBy_LHS == null) {
                    sortBy_LHS = lhs._displayName;
                    if (sortBy_LHS == null) {
                        sortBy_LHS = lhs.email;
                    }
                }

                String sortBy_RHS = rhs.lastName;
                if (sortBy_RHS == null) {
                    sortBy_RHS = rhs._displayName;
                    if (sortBy_RHS == null) {
                        sortBy_RHS = rhs.email;
                    }
                }

                // Sort only by first characters.
                sortBy_LHS = sortBy_LHS.substring(0, 1);
                // Only the first character is compared, and String.compareTo is case-sensitive. So
                // "Smith" and "Sato" compare equal, and "adams" sorts after "Zane". Equal items
                // keep their prior order because Collections.sort is stable.
                sortBy_RHS = sortBy_RHS.substring(0, 1);

                // 1. put new first.
                if (lhs._isNew) {
                    if (rhs._isNew) {
                        order = sortBy_LHS.compareTo(sortBy_RHS);
                    } else {
                        // A new lhs goes before any rhs that is not new.
                        order = -1;
                    }
                }
                // 2. put previous second.
                else if (lhs._isPrevious) {
                    if (rhs._isNew) {
                        // A previous lhs goes after a new rhs and before a plain device contact.
                        order = 1;
                    }
                    else if (rhs._isPrevious) {
                        order = sortBy_LHS.compareTo(sortBy_RHS);
                    }
                    else {
                        order = -1;
                    }
                }
                // 3. put everyone else third.
                else {
                    // A device contact goes after both new contacts and previous sharees.
                    if (rhs._isNew) {
                        order = 1;
                    }
                    else if (rhs._isPrevious) {
                        order = 1;
                    }
                    else {
                        order = sortBy_LHS.compareTo(sortBy_RHS);
                    }
                }

                return order;
            }
        });
    }

    /**
     * Recounts the selected contacts over the whole list on each call, then updates the label and
     * the review button. Called after loading and after every selection change.
     */
    private void updateSelectedContactCountAndButton() {
        TextView numSelectedContactsTextView = (TextView)findViewById(R.id.num_contacts_selected_textview);

        int numSelectedContacts = 0;
        for (Contact c : _contactsBundle._contacts) {
            if (c._isSelected) {
                numSelectedContacts++;
            }
        }

        // The count is passed to the format as a string, so 3 selected contacts passes "3" to
        // contacts_selected_format.
        String text = String.format(getString(R.string.contacts_selected_format), String.valueOf(numSelectedContacts));
        numSelectedContactsTextView.setText(text);

        // Enable the button only when something is selected.
        Button reviewButton = (Button)findViewById(R.id.review_button);
        reviewButton.setEnabled(numSelectedContacts > 0);
    }
}
