/*
 * Builds a two-row list of video titles and, on a tap, logs an analytics event and opens the
 * matching video page in a logged-in web activity. A row's position serves both as the switch case
 * and as the index into VIDEO_IDS. So the order in which titles are added in onCreate must match
 * that array and the two position constants.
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
import com.talnoren.updatezenandroid.util.UZAnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public final class TalnoRenVideosActivity extends BaseNavigationDrawerActivity {

	private static final int VIDEO_WHAT_IS_TALNOREN = 0;
	private static final int VIDEO_INVITING_TEAM_MEMBERS = 1;
	/**
	 * Indexed by list position: entry 0 pairs with the first title added in onCreate, and entry 1
	 * with the second.
	 */
	private static final String[] VIDEO_IDS = {"8ueuf9dp2f", "4zw0r1brzd"};

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_talnoren_videos;
	}

	@Override
	protected int getNavigationDrawerItemType() {
		return 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<String> options = new ArrayList<>();
		options.add(getString(R.string.title_what_is_talnoren));
		options.add(getString(R.string.title_inviting_team_members));

		ListView settingsListView = (ListView) findViewById(R.id.talnoren_videos_listview);
		settingsListView.setAdapter(new ArrayAdapter(this, R.layout.listview_item_text_only, R.id.listview_text_only_textview, options));
		// Below Lollipop the list gets a drawable selector for its pressed state; newer versions
		// keep the default.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			settingsListView.setSelector(R.drawable.list_selector_bg);
		}

		settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case VIDEO_WHAT_IS_TALNOREN:
				// Both cases share one body, and the label is chosen inside it. Any other position
				// matches no case and does nothing.
				case VIDEO_INVITING_TEAM_MEMBERS:

					final String gaLabel = (position == VIDEO_WHAT_IS_TALNOREN)? "watch_video_whatis" : "watch_video_inviting";
					UZAnalyticsLogger.logEventWithName(TalnoRenVideosActivity.this, gaLabel);
					Intent i = new Intent(TalnoRenVideosActivity.this, LoggedInWebContentActivity.class);
					// The URL goes under WebContentActivity.EXTRA_URL. For example, tapping the
					// second row (position 1) appends VIDEO_IDS[1].
					i.putExtra(WebContentActivity.EXTRA_URL, "https://app.videohost.example/static/iphonevideo/" + VIDEO_IDS[position]);
					startActivity(i);
				}
			}
		});
	}
}
