/*
 * Base for screens that host a navigation drawer: it inflates the layout a subclass names, commits
 * a fresh drawer fragment into the drawer container and keeps a session-wide count of open drawer
 * screens. Drawer selections come back through the fragment callback and become activity launches,
 * email chooser actions or a confirmation dialog, skipped when the chosen item has the screen's
 * own type. Settings is started for a result, and its two custom result codes either finish this
 * screen or restart the task on the team screen. Server calls run through ApiCallAsyncTask with
 * controllers whose success and failure hooks chain the next step.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.request.MakeTeamLeadRequest;
import com.talnoren.updatezenandroid.http.request.SaveDeviceTokenRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.model.NavDrawerItem;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.dialog.ShowAlertDialog;
import com.talnoren.updatezenandroid.ui.fragment.NavigationDrawerFragment;
import com.talnoren.updatezenandroid.ui.helper.MyDrawerHelper;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.StringUtils;
import com.talnoren.updatezenandroid.util.UZAnalyticsLogger;

import java.io.IOException;

public abstract class BaseNavigationDrawerActivity
	extends BaseTalnoRenActivity
	implements
	NavigationDrawerFragment.NavigationDrawerCallback
{
	/**
	 * Result code the settings screen can return; on it this screen hands the same code to its own
	 * caller with setResult before finishing.
	 */
	protected static final int RESULT_CODE_FINISH_ALL = 86;
	/**
	 * Set to the next value after the finish-all code (86 + 1 = 87) so the two stay distinct; on
	 * this result the screen finishes and opens the team screen in a cleared task.
	 */
	protected static final int RESULT_CODE_NOW_TEAM_LEAD = RESULT_CODE_FINISH_ALL + 1;
	
	/**
	 * Request code used for both the settings and the profile drawer items, and the only request
	 * code onActivityResult acts on.
	 */
	protected static final int RC_SETTINGS_ACTIVITY = 1337;
	
	private static final Logger LOGGER = new Logger(BaseNavigationDrawerActivity.class);
	
	/**
	 * Title captured in onCreate and put back on the action bar whenever the options menu is built
	 * with the drawer closed.
	 */
	protected CharSequence _title;
	/**
	 * Created in onCreate and replaceable through currentFragment; onCreateOptionsMenu and
	 * onOptionsItemSelected use it without a null check, so it has to be set before the menu is
	 * built.
	 */
	protected NavigationDrawerFragment _navigationDrawerFragment;
	
	private MyDrawerHelper drawerHelper;
	
	/**
	 * Defaults to keeping handsets in portrait; subclasses that allow landscape call the
	 * two-argument form instead.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		this.onCreate(savedInstanceState, false);
	}
	
	protected void onCreate(
			final Bundle savedInstanceState, final boolean allowLandscapeOnHandset)
	{
		// Passes false for home-as-up here; the up arrow, icon and title are applied later in
		// onCreateOptionsMenu when the drawer is closed.
		super.onCreate(savedInstanceState, false, allowLandscapeOnHandset);
		
		// The content view must exist before the transaction below, because replace targets the
		// navigation_drawer container inside this layout.
		setContentView(getLayoutResourceId());
		
		// A new fragment instance is committed on every creation, including recreation after a
		// configuration change, replacing whatever the container held.
		_navigationDrawerFragment = NavigationDrawerFragment.createInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.navigation_drawer, _navigationDrawerFragment)
				.commit();
		
		_title = getTitle();
		
		// Counted once per drawer screen created. The matching decrement happens in onPause, and
		// only when the screen is finishing or being recreated.
		TalnoRenSession.getInstance().incrementActivityStackSize();
		
		drawerHelper = new MyDrawerHelper(_navigationDrawerFragment);
	}
	
	/**
	 * The layout has to contain both the navigation_drawer container used in onCreate and the
	 * drawer_layout view looked up in onNavigationDrawerLoaded.
	 */
	protected abstract int getLayoutResourceId();
	
	/**
	 * Item type this screen stands for; a drawer selection of the same type is ignored, so the
	 * current screen is not opened a second time.
	 */
	protected abstract int getNavigationDrawerItemType();
	
	@Override
	protected void onPause()
	{
		// super.onPause also plays the slide-out transition defined in BaseTalnoRenActivity.
		super.onPause();
		if (isFinishing() || isChangingConfigurations())
		{
			TalnoRenSession.getInstance().decrementActivityStackSize();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Drawer contents are refreshed each time the screen comes back to the foreground; the
		// null check covers a fragment cleared through currentFragment.
		if (_navigationDrawerFragment != null)
		{
			_navigationDrawerFragment.refresh();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// All items go to the drawer fragment. The super call is skipped, so the home-finishes
		// rule in BaseTalnoRenActivity does not apply here.
		return _navigationDrawerFragment.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		boolean result;
		// With the drawer closed the action bar gets title, launcher icon and up arrow and true is
		// returned without inflating any menu; with the drawer open the superclass decides.
		if (!_navigationDrawerFragment.isDrawerOpen())
		{
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.ic_launcher);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(_title);
			
			result = true;
		}
		else
		{
			result = super.onCreateOptionsMenu(menu);
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request code, and any other settings result such as a plain back, leaves this
		// screen as it is.
		if (requestCode == RC_SETTINGS_ACTIVITY)
		{
			if (resultCode == RESULT_CODE_FINISH_ALL)
			{
				setResult(RESULT_CODE_FINISH_ALL);
				finish();
			}
			else if (resultCode == RESULT_CODE_NOW_TEAM_LEAD)
			{
				// Finishing first and then starting with new-task and clear-task flags leaves the
				// team screen as the only screen in the task, with the just-became-team-lead extra
				// set.
				finish();
				startMyTeamActivity(this, true, true);
			}
		}
	}
	
	/**
	 * newTask adds both new-task and clear-task flags so the task is emptied first; the
	 * just-became-team-lead extra is added only when that argument is true.
	 */
	private void startMyTeamActivity(
			final Activity activity, final boolean newTask, final boolean justBecameTeamLead)
	{
		final Intent intent = new Intent(activity, MyTeamActivity.class);
		
		if (newTask)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		
		if (justBecameTeamLead)
		{
			intent.putExtra("EXTRA_JUST_BECAME_TEAM_LEAD", justBecameTeamLead);
		}
		
		activity.startActivity(intent);
	}

	/*
	 * NavigationDrawerCallback
	 */
	
	@Override
	public final void onNavigationDrawerLoaded()
	{
		// Called back by the fragment once it is ready, wiring it to the drawer_layout view;
		// final, so subclasses cannot change this wiring.
		_navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}
	
	@Override
	public void onNavigationDrawerItemSelected(final NavDrawerItem navDrawerItem)
	{
		// Selections of this screen's own type are dropped here, and types without a case fall to
		// the default and do nothing.
		if (navDrawerItem._navDrawerItemType != getNavigationDrawerItemType())
		{
			switch (navDrawerItem._navDrawerItemType)
			{
				case 6: // settings
					startActivityForResult(new Intent(this, SettingsActivity.class), RC_SETTINGS_ACTIVITY);
					break;
				
				case 0: // profile
					final Intent settingsIntent = new Intent(this, SettingsActivity.class);
					// Profile opens the same settings screen as item 6 but with the profile title
					// as the default option, under the same request code so its results are
					// handled identically.
					settingsIntent.putExtra("EXTRA_DEFAULT_OPTION", getString(R.string.title_profile));
					startActivityForResult(settingsIntent, RC_SETTINGS_ACTIVITY);
					break;
	
				case 1: // my team
					startMyTeamActivity(this, false, false);
					break;
					
				case 2: // shared projects
					final Intent sharedProjectsIntent = new Intent(this, MyProjectsListActivity.class);
					// The literal SHARED fills the team lead id slot for this item, where item 14
					// passes the lead's hash id; both send an empty issue id.
					sharedProjectsIntent.putExtra("EXTRA_TEAM_LEAD_ID", "SHARED");
					sharedProjectsIntent.putExtra("EXTRA_ISSUE_ID", "");
					startActivity(sharedProjectsIntent);
					break;
					
				case 4: // videos
					startActivity(new Intent(this, TalnoRenVideosActivity.class));
					break;
					
				case 5: // quick tour
					// The tour mode comes from the current user's role, and the first name extra
					// is sent as null.
					final int userMode = ApiObjectLookupUtils.isTeamLead() ? UserMode.USER_MODE_TEAM_LEAD : UserMode.USER_MODE_TEAM_MEMBER;
					final String teamLeadFirstName = null;
					final Intent tourIntent = new Intent(this, TourActivity.class);
					tourIntent.putExtra("EXTRA_USER_MODE", userMode);
					tourIntent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", teamLeadFirstName);
					startActivity(tourIntent);
					break;
					
				case 7: // excel report
					startActivity(new Intent(this, ExcelReportActivity.class));
					break;
					
				case 8: // contact us
					contactUs();
					break;
	
				case 9: // about
					startActivity(new Intent(this, AboutActivity.class));
					break;
					
				case 10: // tell a friend
					tellAFriend();
					break;
	
				case 11: // rate our app
					UZAnalyticsLogger.logEventWithName(this, "click_rate_our_app");
					// Uses a market URI built from this app's own package name, logged as an
					// analytics event first.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					break;
	
				case 12: // my account
					startActivity(new Intent(this, AccountManagementActivity.class));
					break;
	
				case 13: // get started as team lead
					// Promotion runs only from the positive button; the negative button gets no
					// listener.
					ShowAlertDialog.showAlertDialog(
							this,
							R.string.dialog_title_ready_to_start_team,
							R.string.dialog_message_ready_to_start_team,
							R.string.dialog_positive_button_ready_to_start_team,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(final DialogInterface dialog, final int which)
								{
									makeTeamLead();
								}
							},
							R.string.dialog_negative_button_ready_to_start_team, null);
					break;
					
				case 14: // projects of a team lead
					final Intent myProjectIntent = new Intent(this, MyProjectsListActivity.class);
					myProjectIntent.putExtra("EXTRA_TEAM_LEAD_ID", navDrawerItem._teamLeadHashId);
					myProjectIntent.putExtra("EXTRA_ISSUE_ID", "");
					startActivity(myProjectIntent);
					break;
					
				default:
					// Noop
					break;
			}
		}
	}
	
	@Override
	public void currentFragment(final NavigationDrawerFragment navigationDrawerFragment)
	{
		// Lets the fragment hand in the instance this screen should use from now on, replacing the
		// one created in onCreate.
		_navigationDrawerFragment = navigationDrawerFragment;
	}
	
	/**
	 * Sends the stored registration id when it is non-empty. Without one, the app registers with
	 * GCM off the main thread, stores the id it gets and then sends it. Success is ignored and
	 * failure is only logged.
	 */
	protected final void sendRegistrationIdToBackend()
	{
		String regId = AppPrefs.getInstance().getRegistrationId();
		
		if (!StringUtils.isStringEmpty(regId))
		{
			final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
					new BaseApiMethodAsyncTaskController<BaseResponse>(this, false, false, false)
					{
						@Override
						protected void onSuccess(final BaseResponse baseResponse)
						{
							// Noop
						}
						
						@Override
						protected void onFailure(final BaseResponse baseResponse)
						{
							LOGGER.warn("onFailure");
						}
					},
					new SaveDeviceTokenRequest(regId));
			apiCallAsyncTask.execute();
		}
		else
		{
			new AsyncTask<Void, Void, String>()
			{
				@Override
				protected String doInBackground(final Void... params)
				{
					try
					{
						// An IOException becomes null, so onPostExecute stores nothing and no
						// retry follows.
						return GoogleCloudMessaging.getInstance(getApplicationContext()).register(getString(R.string.gcm_sender_id));
					}
					catch (final IOException e)
					{
						LOGGER.warn("register failed");
						return null;
					}
				}
				
				@Override
				protected void onPostExecute(final String registrationId)
				{
					if (registrationId != null)
					{
						AppPrefs.getInstance().setRegistrationId(registrationId);
						// Runs on the main thread after the id is stored; the recursive call now
						// finds a non-empty stored id and takes the upload branch.
						sendRegistrationIdToBackend();
					}
				}
			}.execute();
		}
	}
	
	private void contactUs()
	{
		// Fixed recipient and subject, handed to the shared chooser helper.
		final Intent i = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "support@helpdesk.example", null)); //$NON-NLS-1$
		i.putExtra(Intent.EXTRA_SUBJECT, "Questions or Feedback"); //$NON-NLS-1$
		sendEmailViaIntent(i);
	}
	
	private void tellAFriend()
	{
		UZAnalyticsLogger.logEventWithName(this, "teall_a_friend");

		// Names come from the session's cached global delta, so that delta and its self entry must
		// already be loaded; the full name fills both placeholders of the body format.
		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
		final String selfName = self.firstName + " " + self.lastName;
		final String mailTo = "";
		final String subject = getString(R.string.tell_a_friend_email_subject);
		final String body = String.format(getString(R.string.tell_a_friend_email_body_format), selfName,
				selfName);
		final Intent intent = new Intent(Intent.ACTION_SEND,
				Uri.fromParts("mailto", mailTo, null)); //$NON-NLS-1$
		// Intent.setType clears the data URI set in the constructor, so the intent goes out with
		// this type and the extras below.
		intent.setType("text/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		sendEmailViaIntent(intent);
	}
	
	/**
	 * Wraps the intent in an untitled chooser; any exception from starting it is logged and shown
	 * as a failure dialog instead of leaving the screen.
	 */
	private void sendEmailViaIntent(final Intent intent)
	{
		try
		{
			startActivity(Intent.createChooser(intent, null));
		}
		catch (final Exception e)
		{
			LOGGER.error("There are no email clients installed!", e);
			DialogUtils.showCircleFailureDialogWithMessage(this,
					getString(R.string.error_no_email_clients_installed));
		}
	}
	
	/**
	 * First step of promotion: success chains to fetchGlobalDeltaAndFinish, failure shows the
	 * server's error code and message and leaves the user here.
	 */
	private void makeTeamLead()
	{
		final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
				new BaseApiMethodAsyncTaskController<BaseResponse>(this)
				{
					@Override
					protected void onSuccess(final BaseResponse baseResponse)
					{
						fetchGlobalDeltaAndFinish();
					}
					
					@Override
					protected void onFailure(final BaseResponse baseResponse)
					{
						LOGGER.warn("onFailure");
						DialogUtils.showCircleFailureDialogWithMessage(BaseNavigationDrawerActivity.this,
								baseResponse.errorCode,
								FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse),
								false);
					}
				},
				new MakeTeamLeadRequest());
		apiCallAsyncTask.execute();
	}
	
	/**
	 * Refreshes the global delta and opens the screen for the item whether the call succeeds or
	 * fails; on failure the error dialog is shown right after the launch is started.
	 */
	private void fetchDataToLoadActivity(final NavDrawerItem navDrawerItem)
	{
		final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
				new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(this)
				{
					@Override
					protected void onSuccess(final GlobalDeltaResponse globalDeltaResponse)
					{
						callRegardingActivity(navDrawerItem);
					}
					
					@Override
					protected void onFailure(final BaseResponse baseResponse)
					{
						LOGGER.warn("onFailure");
						callRegardingActivity(navDrawerItem);
						DialogUtils.showCircleFailureDialogWithMessage(BaseNavigationDrawerActivity.this,
								FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse));
					}
				},
				new GlobalDeltaRequest());
		apiCallAsyncTask.execute();
	}
	
	private void callRegardingActivity(final NavDrawerItem navDrawerItem)
	{
		// Handles only the my team, shared projects and team lead projects types, with the same
		// intents as the drawer handler; other types do nothing.
		switch (navDrawerItem._navDrawerItemType)
		{
			case 1: // my team
				startMyTeamActivity(this, false, false);
				break;
			case 2: // shared projects
				final Intent intent = new Intent(this, MyProjectsListActivity.class);
				intent.putExtra("EXTRA_TEAM_LEAD_ID", "SHARED");
				intent.putExtra("EXTRA_ISSUE_ID", "");
				startActivity(intent);
				break;
			case 14: // projects of a team lead
				final Intent myProjectIntent = new Intent(this, MyProjectsListActivity.class);
				myProjectIntent.putExtra("EXTRA_TEAM_LEAD_ID", navDrawerItem._teamLeadHashId);
				myProjectIntent.putExtra("EXTRA_ISSUE_ID", "");
				startActivity(myProjectIntent);
				break;
				
			default:
				// Noop
				break;
		}
	}
	
	private void fetchGlobalDeltaAndFinish()
	{
		final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(
				new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(this)
				{
					@Override
					protected void onSuccess(final GlobalDeltaResponse globalDeltaResponse)
					{
						// The team screen is started only after a successful refresh, finishing
						// this screen and clearing the task.
						finish();
						startMyTeamActivity(BaseNavigationDrawerActivity.this, true, true);
					}
					
					@Override
					protected void onFailure(final BaseResponse baseResponse)
					{
						// The promotion itself already succeeded at this point, but no navigation
						// happens; only the error dialog appears.
						LOGGER.warn("onFailure");
						DialogUtils.showCircleFailureDialogWithMessage(BaseNavigationDrawerActivity.this,
								FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), baseResponse));
					}
				},
				new GlobalDeltaRequest());
		apiCallAsyncTask.execute();
	}
}
