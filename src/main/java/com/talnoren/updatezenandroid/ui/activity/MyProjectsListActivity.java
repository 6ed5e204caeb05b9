/*
 * Shows the signed-in user's project list for one team lead by hosting a ProjectsListFragment, and
 * opens the detail, add and archived screens from the fragment's callbacks. onCreate either starts
 * a global delta request whose callbacks add the fragment, or, when the login flag is set, goes
 * through evaluateExtras, which may open one issue's detail at once instead. The fragment
 * reference and _teamLeadHashId are shared state: drawer choices, currentFragment and activity
 * results read or replace them, and onActivityResult builds the fragment if none exists yet. Each
 * launched screen gets the user's hash id from the session's global delta and the current team
 * lead id.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.model.NavDrawerItem;
import com.talnoren.updatezenandroid.ui.fragment.ProjectsListFragment;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;

/**
 * Implements the fragment's callback interface, so list selections, the add action and the
 * archived footer are all handled here.
 */
public final class MyProjectsListActivity
		extends BaseNavigationDrawerActivity
		implements ProjectsListFragment.ProjectsListFragmentCallback
{
	//------------------------------------------------------
	// Constants
	//------------------------------------------------------

	private static final String		EXTRA_TEAM_LEAD_ID = "EXTRA_TEAM_LEAD_ID";
	private static final String		IS_STARTING = "IS_STARTING";
	private static final String		EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";
	/**
	 * Request code for the add-project screen; only a RESULT_OK under this code shows the success
	 * dialog in onActivityResult.
	 */
	private static final int		RC_ADD_PROJECT_ACTIVITY = 1337;

	//------------------------------------------------------
	// Members
	//------------------------------------------------------

	private boolean					isStartingFromLogin;
	/**
	 * Null until a request callback, addFragment or currentFragment assigns it.
	 */
	private ProjectsListFragment	_projectsListFragment;
	/**
	 * Either "SHARED", which getNavigationDrawerItemType maps to type 2, or another id; sent as
	 * EXTRA_TEAM_LEAD_ID to every screen this class launches.
	 */
	private String					_teamLeadHashId;
	/**
	 * Holds the issue extra unless evaluateExtras found a matching issue and cleared it; passed on
	 * to the archived view.
	 */
	private String					selectedIssueId;

	//------------------------------------------------------
	// Accessors
	//------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_my_projects;
	}

	@Override
	protected int getNavigationDrawerItemType()
	{
		// "SHARED" gives 2 and any other id gives 14, the two types that
		// onNavigationDrawerItemSelected handles itself rather than passing to the base class.
		return _teamLeadHashId.equals( "SHARED" ) ? 2 : 14;
	}

	//------------------------------------------------------
	// Activity Lifecycle
	//------------------------------------------------------

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Defaults to false when the extra is absent, which sends onCreate down the request path.
		isStartingFromLogin = getIntent().getBooleanExtra( IS_STARTING, false );
		_teamLeadHashId = getIntent().getStringExtra( EXTRA_TEAM_LEAD_ID );

		// Without the login flag, the fragment is built only after the global delta request
		// completes. A recreated screen keeps the fragment that the system restores.
		if( !isStartingFromLogin && savedInstanceState == null ) {
			refresh();
		} else if( savedInstanceState == null ) { // only do this when activity is first created - otherwise fragment #addFragment() will be called a second time
			evaluateExtras();
		}
		// The request callbacks run on the main thread after onCreate returns, so they always read
		// this flag as true and take their fallback branches.
		isStartingFromLogin = true;
	}

	private void refresh()
	{
		// Both callbacks build the list the same way: createInstance with the user's hash id and
		// team lead, setTeamLead, then add into R.id.projects_list.
		final ApiCallAsyncTask task = new ApiCallAsyncTask( new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>( this, true, true, true )
		{
			@Override
			protected void onSuccess( final GlobalDeltaResponse globalDeltaResponse )
			{
				final GlobalDelta globalDelta = globalDeltaResponse.responseBody;

				if( globalDelta != null ) {
					// The user comes from the session's global delta, not from the response body.
					final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

					_projectsListFragment = ProjectsListFragment.createInstance( self.hashId, -1, _teamLeadHashId, false, false );
					_projectsListFragment.setTeamLead( _teamLeadHashId );
					getSupportFragmentManager().beginTransaction().add( R.id.projects_list, _projectsListFragment ).commit();
				} else {
					// Reached when the response has no body; because onCreate has already set the
					// flag, the list is still added.
					if( isStartingFromLogin ) {
						final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

						_projectsListFragment = ProjectsListFragment.createInstance( self.hashId, -1, _teamLeadHashId, false, false );
						_projectsListFragment.setTeamLead( _teamLeadHashId );
						getSupportFragmentManager().beginTransaction().add( R.id.projects_list, _projectsListFragment ).commit();
					}
				}
			}

			@Override
			protected void onFailure( final BaseResponse baseResponse )
			{
				// On a failed request the list is still built from the session's cached global
				// delta, since the flag is true by now.
				if( isStartingFromLogin ) {
					final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

					_projectsListFragment = ProjectsListFragment.createInstance( self.hashId, -1, _teamLeadHashId, false, false );
					_teamLeadHashId = getIntent().getStringExtra( EXTRA_TEAM_LEAD_ID );
					_projectsListFragment.setTeamLead( _teamLeadHashId );
					getSupportFragmentManager().beginTransaction().add( R.id.projects_list, _projectsListFragment ).commit();
				}
			}
		}, new GlobalDeltaRequest() );
		task.execute();
	}

	private void evaluateExtras()
	{
		selectedIssueId = getIntent().getStringExtra( EXTRA_ISSUE_ID );

		// A known issue skips the list: its detail opens at once, and onActivityResult adds the
		// fragment later because the field is still null then.
		final Issue selectedProject = ApiObjectLookupUtils.getIssueWithHashId( selectedIssueId );
		if( selectedProject != null ){
			selectedIssueId = null;
			onProjectIndexSelected( selectedProject.hashId, false );
		} else {
			addFragment();
		}

		// Runs on both branches.
		sendRegistrationIdToBackend();
	}

	private void addFragment()
	{
		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

		_projectsListFragment = ProjectsListFragment.createInstance( self.hashId, -1, _teamLeadHashId, false, false );
		// The instance is created with the field's current value, then the field is reloaded from
		// the intent and that value goes to setTeamLead.
		_teamLeadHashId = getIntent().getStringExtra( EXTRA_TEAM_LEAD_ID );
		_projectsListFragment.setTeamLead( _teamLeadHashId );
		getSupportFragmentManager().beginTransaction().add( R.id.projects_list, _projectsListFragment ).commit();
	}

	@Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		getMenuInflater().inflate( R.menu.act_my_projects_list, menu );
		return true;
	}

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
		boolean didHandle;

		if( item.getItemId() == R.id.action_add_issue )
		{
			onAddProjectSelected();
            didHandle = true;
        } else {
			didHandle = super.onOptionsItemSelected( item );
        }
		return didHandle;
    }

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		switch( requestCode )
		{
			case RC_ADD_PROJECT_ACTIVITY: {
				if( resultCode == Activity.RESULT_OK ) {
					// Shows the success dialog 100 ms later on the main thread rather than inside
					// the result callback.
					new Handler( getMainLooper() ).postDelayed( new Runnable()
					{
						@Override
						public void run()
						{
							DialogUtils.showCircleSuccessDialogWithMessage( MyProjectsListActivity.this, getString( R.string.success_update_submitted ) );
						}
					}, 100 );
				}
				break;
			}

		}

		// Every result, whatever its request code (1337, 123 or 340 here), is forwarded to the
		// list; with no list yet, as after evaluateExtras opened a detail directly, the list is
		// built instead and this result is not delivered to it.
		if( _projectsListFragment != null ) {
			_projectsListFragment.onActivityResult( requestCode, resultCode, data );
		} else {
			addFragment();
		}

	}

	@Override
	public void onNavigationDrawerItemSelected( final NavDrawerItem navDrawerItem )
	{
		// Type 14 switches to the item's team lead and keeps it for later launches; type 2 reloads
		// the list as "SHARED" but leaves _teamLeadHashId unchanged, so later screens still get
		// the previous id.
		if( navDrawerItem._navDrawerItemType == 14 ) {
			_teamLeadHashId = navDrawerItem._teamLeadHashId;
			_projectsListFragment.refreshWithTeamLead( _teamLeadHashId );
		} else if( navDrawerItem._navDrawerItemType == 2 ){
			_projectsListFragment.refreshWithTeamLead( "SHARED" );
		} else {
			super.onNavigationDrawerItemSelected( navDrawerItem );
		}

	}

	@Override
	public void onProjectIndexSelected( final String issueHashId, final boolean isInEditMode )
	{
		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

		final Intent i = new Intent( this, MyProjectsDetailActivity.class );
		i.putExtra( "EXTRA_USER_ID", self.hashId );
		i.putExtra( EXTRA_TEAM_LEAD_ID, _teamLeadHashId );
		i.putExtra( "EXTRA_INITIALLY_SELECTED_ISSUE_HASH_ID", issueHashId );
		i.putExtra( "EXTRA_IS_ARCHIVED_VIEW", false );
		i.putExtra( "EXTRA_IS_EDIT_PROJECT", isInEditMode );
		// Code 123 has no case in onActivityResult, so its result only reaches the fragment.
		startActivityForResult( i, 123 );
	}

	@Override
	public void onAddProjectSelected()
	{
		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
		final Intent i = new Intent( this, AddProjectActivity.class );
		i.putExtra( "EXTRA_USER_ID", self.hashId );
		i.putExtra( EXTRA_TEAM_LEAD_ID, _teamLeadHashId );
		i.putExtra( "EXTRA_INVITATION_ID", -1 );
		i.putExtra( "EXTRA_IS_FROM_MY_PROJECT_LIST" , true );
		startActivityForResult( i, RC_ADD_PROJECT_ACTIVITY );
	}

	@Override
	public void onArchivedProjectsFooterClicked()
	{
		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
		final Intent i = new Intent( this, ProjectsListActivity.class );
		i.putExtra( "EXTRA_USER_ID", self.hashId );
		i.putExtra( "EXTRA_INVITATION_ID", -1 );
		// Null when evaluateExtras matched an issue or never ran.
		i.putExtra( EXTRA_ISSUE_ID, selectedIssueId );
		i.putExtra( "EXTRA_IS_ARCHIVED_VIEW", true );
		i.putExtra( "EXTRA_IS_OWN_PROJECT", false );
		i.putExtra( EXTRA_TEAM_LEAD_ID, _teamLeadHashId );
		startActivityForResult( i, 340 );
	}

	@Override
	public void onRefreshed()
	{
		if( _navigationDrawerFragment != null ) {
		}
	}

	@Override
	public void currentFragment( final ProjectsListFragment projectsListFragment, final String teamLeadId )
	{
		// On a recreated screen onCreate assigns no fragment, so this callback is what sets the
		// reference there; it also replaces the team lead used for later launches and the drawer
		// type.
		_projectsListFragment = projectsListFragment;
		_teamLeadHashId = teamLeadId;
		_projectsListFragment.setTeamLead( teamLeadId );
	}
}
