/*
 * Screen for changing the user's password. On each resume it asks the server whether a change is
 * allowed and enables or disables the save button from the answer. The save handler checks both
 * trimmed inputs locally against an eight-character minimum, then sends the current and new
 * password to the server and shows a success or failure dialog.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.request.CanChangePasswordRequest;
import com.talnoren.updatezenandroid.http.request.ChangePasswordRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.ui.view.FormEditText;
import com.talnoren.updatezenandroid.util.AnimUtils;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.ViewUtils;

public final class ChangePasswordActivity
	extends BaseTalnoRenActivity
{
	private static final Logger LOGGER = new Logger(ChangePasswordActivity.class);
	
	private FormEditText _currentPasswordFormEditText;
	private FormEditText _newPasswordFormEditText;
	private TextView _formInvalidTextView;
	private Button _saveButton;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

    	_currentPasswordFormEditText = (FormEditText) findViewById(R.id.change_password_current_password_edittext);
    	_newPasswordFormEditText = (FormEditText) findViewById(R.id.change_password_new_password_edittext);
		_formInvalidTextView = (TextView) findViewById(R.id.form_invalid_textview);
		_saveButton = (Button) findViewById(R.id.change_password_save_button);
		
		ViewUtils.requestFocusForView(_currentPasswordFormEditText.getEditText());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The check runs on every resume, not just on creation, so returning to this screen
		// evaluates again whether saving is allowed.
		final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
				new BaseApiMethodAsyncTaskController<BaseResponse>(this)
				{
					@Override
					protected void onSuccess(final BaseResponse baseResponse)
					{
						_saveButton.setText(getString(R.string.change_password_save_button));
						_saveButton.setEnabled(true);
					}
					
					@Override
					protected void onFailure(final BaseResponse baseResponse)
					{
						LOGGER.warn("onFailure");
						// The server's own error code is overwritten with the
						// cannot-change-password code, so both the dialog and the message lookup
						// get that code.
						baseResponse.errorCode = ErrorCode.UZ_ERROR_CODE_USER_CANNOT_CHANGE_PASSWORD.getValue();
						DialogUtils.showCircleFailureDialogWithMessage(
								ChangePasswordActivity.this,
								baseResponse.errorCode,
								FriendlyErrorMessageUtils
										.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse),
								ApiObjectLookupUtils.isTeamLead());
						
						// Save shows the not-available label and is disabled; a successful check
						// on a later resume restores the label and enables it again.
						_saveButton.setText(getString(R.string.change_password_na_button));
						_saveButton.setEnabled(false);
					}
				},
				new CanChangePasswordRequest());
		apiCallAsyncTask.execute();
	}

	public void saveOnClick(final View v)
	{
		final String currentPassword = ViewUtils.getTrimmedString(_currentPasswordFormEditText.getEditText());
	    // A null from findValue counts as too short: the pattern needs at least eight characters
	    // from the start, so after trimming "abcdefg" (7) fails and "abcdefgh" (8) passes; spaces
	    // around the input do not count.
	    if(RegexUtil.findValue(currentPassword, "(^(?i).{8,}+)", 1) == null)
	    {
	    	AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.current_password_incorrect));
	    }
		else
		{
			final String newPassword = ViewUtils.getTrimmedString(_newPasswordFormEditText.getEditText());
		    // The same eight-character rule, checked only once the current password passes, so
		    // just one message shows at a time.
		    if(RegexUtil.findValue(newPassword, "(^(?i).{8,}+)", 1) == null)
		    {
		    	AnimUtils.fadeInAndOutFormInvalidTextViewWithMessage(_formInvalidTextView, getString(R.string.new_password_incorrect));
		    }
		    else
		    {
        		ViewUtils.hideKeyboardForView(findViewById(R.id.change_password_container));
        		
        		final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
        				new BaseApiMethodAsyncTaskController<BaseResponse>(ChangePasswordActivity.this)
        				{
        					@Override
        					protected void onSuccess(final BaseResponse baseResponse)
        					{
        						DialogUtils.showCircleSuccessDialogWithMessage(ChangePasswordActivity.this, getString(R.string.success_password_changed));
        					}
        					
        					@Override
        					protected void onFailure(final BaseResponse baseResponse)
        					{
        						LOGGER.warn("onFailure");
        						// Unlike the resume check, the server's error code is kept here;
        						// the last argument passes whether the user is a team lead.
        						DialogUtils.showCircleFailureDialogWithMessage(
        								ChangePasswordActivity.this,
        								baseResponse.errorCode,
        								FriendlyErrorMessageUtils
        										.getErrorMessageForBaseResponse(getApplicationContext(),
        												baseResponse),
        								ApiObjectLookupUtils.isTeamLead());
        					}
        				},
        				new ChangePasswordRequest(currentPassword, newPassword));
        		apiCallAsyncTask.execute();
		    }
		}
	}
}
