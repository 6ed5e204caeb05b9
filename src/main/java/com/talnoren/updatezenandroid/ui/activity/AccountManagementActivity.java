/*
 * Shows the team lead's subscription and lets them buy the monthly one through the Play Store
 * billing helper. onCreate asks the server for the subscription details, and
 * showSubscriptionDetails fills the two text views from the answer. A tap on subscribe starts a
 * store purchase. When the store returns purchase data, recordPurchase sends it with its signature
 * to the server, then fetches the global delta before it shows success and loads the details
 * again. Both server calls share showFailure, so any failure ends in the same friendly error
 * dialog.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.TeamSubscriptionStatus;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.SubscriptionRecordReceiptItemWrapper;
import com.talnoren.updatezenandroid.http.model.SubscriptionUserDetailsResponseBody;
import com.talnoren.updatezenandroid.http.request.SubscriptionRecordReceiptRequest;
import com.talnoren.updatezenandroid.http.request.SubscriptionUserDetailsRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.http.response.SubscriptionUserDetailsResponse;
import com.talnoren.updatezenandroid.util.DateUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import playbilling.PlayStoreBilling;

/**
 * The team lead's subscription: its state and days left, and subscribing through the app store.
 * A purchase the store reports is recorded with the server, which ends a team's read-only state.
 */
public final class AccountManagementActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(AccountManagementActivity.class);

    /**
     * The store is given this product id on every purchase, so it has to name a subscription
     * product known to the store.
     */
    private static final String PRODUCT_ID_MONTHLY = "team_subscription_monthly";

    private TextView _statusTextView;
    private TextView _detailsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        _statusTextView = (TextView) findViewById(R.id.account_subscription_status_textview);
        _detailsTextView = (TextView) findViewById(R.id.account_subscription_details_textview);
        // The details are requested each time the activity is created, so the text views start
        // empty until the first answer arrives.
        loadSubscriptionDetails();
    }

    private void loadSubscriptionDetails() {
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<SubscriptionUserDetailsResponse>(this) {
            @Override
            protected void onSuccess(SubscriptionUserDetailsResponse response) {
                showSubscriptionDetails(response.responseBody);
            }

            @Override
            protected void onFailure(BaseResponse response) {
                showFailure(response);
            }
        }, new SubscriptionUserDetailsRequest()).execute();
    }

    private void showSubscriptionDetails(SubscriptionUserDetailsResponseBody details) {
        int statusNameId;
        // Any status not listed here, including a value this switch does not know, falls back to
        // the "none" label instead of failing.
        switch (details.subscriptionStatus) {
            case TeamSubscriptionStatus.TEAM_SUBSCRIPTION_STATUS_TRIAL: statusNameId = R.string.subscription_status_trial; break;
            case TeamSubscriptionStatus.TEAM_SUBSCRIPTION_STATUS_TRIAL_ENDED: statusNameId = R.string.subscription_status_trial_ended; break;
            case TeamSubscriptionStatus.TEAM_SUBSCRIPTION_STATUS_SUBSCRIBED: statusNameId = R.string.subscription_status_subscribed; break;
            case TeamSubscriptionStatus.TEAM_SUBSCRIPTION_STATUS_WILL_END: statusNameId = R.string.subscription_status_will_end; break;
            case TeamSubscriptionStatus.TEAM_SUBSCRIPTION_STATUS_ENDED: statusNameId = R.string.subscription_status_ended; break;
            default: statusNameId = R.string.subscription_status_none; break;
        }
        _statusTextView.setText(statusNameId);
        // A missing end date becomes an empty string, so the format below still gets its argument
        // and shows nothing in that place.
        String endsAt = details.subscriptionEndsAt == null ? "" : DateUtils.getAbbreviatedDateString(details.subscriptionEndsAt);
        // Only a trial shows the days left. For example, a trial with 5 days left formats (5,
        // endsAt) into the days-remaining string. Every other status formats only endsAt, even
        // when there is no subscription and endsAt is empty. Locale.US fixes how the number is
        // written, whatever the device language.
        _detailsTextView.setText(details.subscriptionStatus == TeamSubscriptionStatus.TEAM_SUBSCRIPTION_STATUS_TRIAL
                ? String.format(Locale.US, getString(R.string.subscription_days_remaining_format), details.subscriptionDaysRemaining, endsAt)
                : String.format(Locale.US, getString(R.string.subscription_ends_at_format), endsAt));
    }

    public void subscribeOnClick(View v) {
        PlayStoreBilling.purchase(this, PRODUCT_ID_MONTHLY, new PlayStoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String purchaseData, String signature) {
                // Null purchase data is treated as a purchase that did not complete: the user sees
                // a failure dialog and nothing is sent to the server.
                if (purchaseData == null) {
                    DialogUtils.showCircleFailureDialogWithMessage(AccountManagementActivity.this, getString(R.string.error_purchase_not_completed));
                } else {
                    recordPurchase(purchaseData, signature);
                }
            }
        });
    }

    private void recordPurchase(String purchaseData, String signature) {
        // The receipt request takes a list, so this single purchase goes in a list of one. The
        // store's raw purchase data and its signature are passed on as they came.
        SubscriptionRecordReceiptItemWrapper record = new SubscriptionRecordReceiptItemWrapper();
        record.responseData = purchaseData;
        record.signature = signature;
        List<SubscriptionRecordReceiptItemWrapper> records = new ArrayList<SubscriptionRecordReceiptItemWrapper>();
        records.add(record);
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // The new state reaches the session too, so the team is no longer read-only.
                ExecuteGlobalDeltaRequestUtil.fetchGlobalDelta(AccountManagementActivity.this, new ExecuteGlobalDeltaRequestUtil.ExecuteGlobalDeltaRequestUtilOnSuccess() {
                    @Override
                    public void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                        // Success is shown only once the delta has arrived. The details are then
                        // reloaded so the status text matches the recorded subscription. Only a
                        // success callback is given for the delta fetch.
                        DialogUtils.showCircleSuccessDialogWithMessage(AccountManagementActivity.this, getString(R.string.success_subscribed));
                        loadSubscriptionDetails();
                    }
                });
            }

            @Override
            protected void onFailure(BaseResponse response) {
                showFailure(response);
            }
        }, new SubscriptionRecordReceiptRequest(records)).execute();
    }

    /**
     * Used by both the details load and the receipt record, so the user sees every server failure
     * the same way.
     */
    private void showFailure(BaseResponse response) {
        LOGGER.warn("onFailure");
        DialogUtils.showCircleFailureDialogWithMessage(this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(this, response));
    }
}
