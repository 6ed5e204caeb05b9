/*
 * Screen listing three informational entries whose taps open LoggedInWebContentActivity at a
 * matching web address. onCreate builds the entry labels, and list position maps each label to
 * URLS through the ABOUT_US, TERMS_OF_SERVICE and PRIVACY_POLICY indexes, so all three must keep
 * the same order. The layout and drawer item type come from overrides of the base activity.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnoren.updatezenandroid.R;

import java.util.ArrayList;
import java.util.List;

public final class AboutActivity extends BaseNavigationDrawerActivity {
	
	/**
	 * Indexed by list position: entry 0 opens the first address, 1 the second and 2 the third.
	 */
	private static final String[] URLS = new String[] { "http://www.noticehub.example/?fromapp=true", "https://app.noticehub.example/static/terms", "https://app.noticehub.example/static/pp" };
	
	private static final int ABOUT_US = 0;
	private static final int TERMS_OF_SERVICE = 1;
	private static final int PRIVACY_POLICY = 2;
    
    @Override
    protected int getNavigationDrawerItemType() {
    	// Drawer item type value handed to the base activity.
    	return 9;
    }
    
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_about;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, false);

    	// The order of adding fixes list positions, and so which URLS entry each label opens.
    	final List<String> options = new ArrayList<String>();
    	options.add(getString(R.string.title_about_us));
    	options.add(getString(R.string.title_terms_of_service));
    	options.add(getString(R.string.title_privacy_policy));

    	final ListView settingsListView = (ListView)findViewById(R.id.about_options_listview);
        // Use a custom selector drawable on versions before API 21
        if (Build.VERSION.SDK_INT < 21) {
    		settingsListView.setSelector(R.drawable.list_selector_bg);
    	}
        

    	settingsListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_item_text_only, R.id.listview_text_only_textview, options));
    	settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			// Positions other than 0 to 2 do nothing. All three cases share one branch and
    			// pass URLS[position] as "EXTRA_URL".
    			switch (position) {
    			
    			case ABOUT_US:
    			case TERMS_OF_SERVICE:
    			case PRIVACY_POLICY:
    				final Intent i = new Intent(AboutActivity.this, LoggedInWebContentActivity.class);
    				i.putExtra("EXTRA_URL", URLS[position]);
    				startActivity(i);
    				break;
    			
    			}
    		}
    		
    	});
    }
    

}
