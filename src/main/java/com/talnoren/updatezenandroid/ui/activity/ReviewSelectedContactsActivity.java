/*
 * Reads the chosen contacts from the launching intent once, in onCreate, and shows one row per
 * contact. The same _contacts list feeds both the rows and the share request, so what is shown is
 * what is sent, in the same order. On success the returned sharees are handed to
 * ApiObjectLookupUtils.updateShareesForSelf before the activity closes. On failure it stays open
 * with a dialog, so sending can be tried again.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.request.ShareIssueRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.ShareIssueResponse;
import com.talnoren.updatezenandroid.model.Contact;
import com.talnoren.updatezenandroid.model.ContactsBundle;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts picked to receive a project's latest update: sending shares it with them, keeps
 * them as the user's previous sharees and reports RESULT_OK.
 */
public final class ReviewSelectedContactsActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(ReviewSelectedContactsActivity.class);

    /**
     * Keys under which the launching intent carries the issue's hash id and the contacts to share
     * with.
     */
    private static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";
    private static final String EXTRA_CONTACTS_BUNDLE = "EXTRA_CONTACTS_BUNDLE";

    /**
     * Set once in onCreate; sendOnClick reuses it unchanged.
     */
    private List<Contact> _contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_selected_contacts);

        // Cast and read with no null check, so the launching intent must carry the bundle.
        _contacts = ((ContactsBundle) getIntent().getSerializableExtra(EXTRA_CONTACTS_BUNDLE))._contacts;
        List<String> names = new ArrayList<String>();
        for (Contact contact : _contacts) {
            // A contact with a display name shows the name and the e-mail on two lines; one
            // without a name shows only the address.
            names.add(contact._displayName != null ? contact._displayName + "\n" + contact.email : contact.email);
        }
        ((ListView) findViewById(R.id.review_contacts_listview)).setAdapter(new ArrayAdapter<String>(this,
                R.layout.listview_item_text_only, R.id.listview_text_only_textview, names));
    }

    public void sendOnClick(View v) {
        // Looked up again on each send. Its hash id and team hash id identify the issue in the
        // request.
        Issue issue = ApiObjectLookupUtils.getIssueWithHashId(getIntent().getStringExtra(EXTRA_ISSUE_ID));
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<ShareIssueResponse>(this) {
            @Override
            protected void onSuccess(ShareIssueResponse response) {
                ApiObjectLookupUtils.updateShareesForSelf(response.responseBody.sharees);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(ReviewSelectedContactsActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(ReviewSelectedContactsActivity.this, response));
            }
        }, new ShareIssueRequest(issue.hashId, issue.team_hashId, _contacts)).execute();
    }
}
