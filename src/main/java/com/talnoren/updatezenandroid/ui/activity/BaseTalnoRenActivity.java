/*
 * Base for the app's screens: onCreate locks handsets to portrait unless a subclass allows
 * landscape, sets the up arrow, logs a view event under the concrete class's simple name and plays
 * the slide-in transition. Every pause plays the slide-out transition, and the home button
 * finishes the screen.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.util.UZAnalyticsLogger;

public abstract class BaseTalnoRenActivity
	extends ActionBarActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The default form shows the up arrow and keeps handsets in portrait.
		this.onCreate(savedInstanceState, true, false);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		executeExitAnimation();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result;
		final int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				finish();
				
				result = true;
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	protected void onCreate(final Bundle savedInstanceState, final boolean setDisplayHomeAsUpEnabled, final boolean allowLandscapeOnHandset)
	{
		super.onCreate(savedInstanceState);
		
		// Lock portrait for handsets
		final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		// Orientation stays free on tablets, read from the is_tablet resource, and on screens that
		// pass allowLandscapeOnHandset.
		if (!allowLandscapeOnHandset && !isTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled);
		
		final String className = this.getClass().getSimpleName();
		UZAnalyticsLogger.logView(this, className);
		
		executeEnterAnimation();
	}
	
	protected void executeEnterAnimation()
	{
		overridePendingTransition(R.animator.activity_slide_left_enter, R.animator.activity_slide_left_exit);
	}
	
	protected void executeExitAnimation()
	{
		// Zero as the enter animation means no animation for the incoming screen; only the exit
		// slide is set.
		overridePendingTransition(0, R.animator.activity_slide_right_exit);
	}
}
