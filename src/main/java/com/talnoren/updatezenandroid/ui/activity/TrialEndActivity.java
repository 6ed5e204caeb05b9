/*
 * Shows an end-of-trial screen chosen by the remaining day count passed in the intent, and lets
 * the user go to account management or close it. It also reports to the server that the prompt was
 * seen. onCreate's order matters: init sets the layout, findAllValues looks up views in it,
 * setListener and setValues use those views, and markAsRead starts the network calls. A successful
 * seen-prompt request stores a flag in AppPrefs and then chains a global delta request; a failure
 * of either request shows a failure dialog.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.SawPromptRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;

public class TrialEndActivity extends Activity implements View.OnClickListener{

	private final static Logger LOGGER = new Logger(TrialEndActivity.class);

	private TextView _txtDays, _txtDay;
	private TextView _txtClose;
	private Button _update_button;

	/**
	 * Remaining trial days from the intent; a missing extra gives 0, which selects the ended
	 * layout.
	 */
	private int days;
	/**
	 * Int extra from the intent, sent back in SawPromptRequest by markAsRead; defaults to 0.
	 */
	private int subscriptionMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		findAllValues();
		setListener();
		setValues();
		markAsRead();
	}

	private void init()
	{
		if(getIntent() != null)
		{
			days = getIntent().getIntExtra("EXTRA_SUBCRIPTION_DAYS_COUNT", 0);
			subscriptionMessage = getIntent().getIntExtra("EXTRA_SUBCRIPTION_MESSAGE", 0);

			// Counts from 2 to 7 and exactly 1 use the same layout; setValues sets the singular or
			// plural label. No branch matches negative values or values above 7, so no layout is
			// set here for them.
			if(days <=7 && days >=2)
			{
				setContentView(R.layout.trial_end);
			}
			else if(days == 1)
			{
				setContentView(R.layout.trial_end);
			}
			else if(days == 0)
			{
				setContentView(R.layout.trial_ended);
			}
		}
	}

	private void findAllValues()
	{
		_txtDays = (TextView) findViewById(R.id.txtDays);
		_txtDay = (TextView) findViewById(R.id.txtday);
		_txtClose = (TextView) findViewById(R.id.txtClose);
		_update_button = (Button)findViewById(R.id.update_button);
	}

	private void setListener()
	{
		_update_button.setOnClickListener(this);
		_txtClose.setOnClickListener(this);
	}

	private void setValues()
	{
		// The number is always written. The label and colour below change only for 1 to 7 days, so
		// for 0 they stay as the layout defines them.
		_txtDays.setText(String.valueOf(days));

		if (days >= 2 && days <= 7 )
		{
			_txtDay.setText("DAYS");
			_txtDays.setTextColor(getResources().getColor(R.color.malibu));
		}
		else if(days == 1)
		{
			_txtDay.setText("DAY");
			_txtDays.setTextColor(getResources().getColor(R.color.valencia));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_button:
			// finish() removes this screen, so pressing back from account management does not
			// return here.
			startActivity(new Intent(TrialEndActivity.this, AccountManagementActivity.class));
			finish();
			break;
		case R.id.txtClose:
			finish();
			break;
		default:
			break;
		}

	}

	private void markAsRead()
	{
		// The task runs asynchronously and its callbacks run later. It sends subscriptionMessage,
		// which is set in init, so it must be called after init.
		new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this, false, false, false) {
			@Override
			protected void onSuccess(BaseResponse baseResponse) {
				// The flag is stored before the global delta request starts, and that request runs
				// only after this one succeeds.
				AppPrefs.getInstance().storeIsSubscriptionShow(true);
				callGlobalData();
			}

			@Override
			protected void onFailure(BaseResponse baseResponse) {
				LOGGER.warn("onFailure");
				DialogUtils.showCircleFailureDialogWithMessage(TrialEndActivity.this, "Failuer");
			}
		}, new SawPromptRequest(subscriptionMessage, null)).execute();
	}

	private void callGlobalData()
	{
		// The success callback ignores the returned data. A failure shows a message built from the
		// failed response.
		new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(this, false, false, false) {
			@Override
			protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {

			}

			@Override
			protected void onFailure(BaseResponse baseResponse) {
				LOGGER.warn("onFailure");
				DialogUtils.showCircleFailureDialogWithMessage(TrialEndActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(TrialEndActivity.this, baseResponse));
			}
		}, new GlobalDeltaRequest()).execute();
	}
}
