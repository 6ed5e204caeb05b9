package com.talnoren.updatezenandroid.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.async.UserAvatarImageLoaderAsyncTask;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.controller.NavDrawerSectionedListAdapter;
import com.talnoren.updatezenandroid.controller.ProjectsArrayAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.model.NavDrawerItem;
import com.talnoren.updatezenandroid.model.ProjectItem;
import com.talnoren.updatezenandroid.ui.activity.MyProjectsListActivity;
import com.talnoren.updatezenandroid.ui.activity.ProjectsListActivity;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public final class NavigationDrawerFragment extends Fragment {


    /**
     * A pointer to the current callbacks instance (the Activity).
     */
	private NavigationDrawerCallback _callback;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle _drawerToggle;

    private DrawerLayout _drawerLayout;
    private ListView _sectionedListView;
    private View _fragmentContainerView;

    private View nav_drawer_item_self_container;
    private TextView selfNameTextView;
    private TextView iconPlusLabel;
    private ImageView icon;

    private SearchView _projectsSearchView;
    private ListView _projectsSearchResultsListView;
	private ProgressDialog dialog;

	/**
	 * Item passed to the callback when the current user's entry is clicked.
	 */
	private static NavDrawerItem SELF_NAV_DRAWER_ITEM = new NavDrawerItem(0, null);

	List<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
	private NavDrawerSectionedListAdapter navAdapter;
	private Self self;

    /**
     * Use this to instantiate the NavigationDrawerFragment
     * @return A new NavigationDrawerFragment object.
     */
	public static NavigationDrawerFragment createInstance() {
        return new NavigationDrawerFragment();
    }

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	        final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
        _sectionedListView = (ListView) view.findViewById(R.id.navigation_drawer_listview);
        nav_drawer_item_self_container = view.findViewById(R.id.nav_drawer_item_self_container);

        // Set the list's click listener
        _sectionedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        		selectItem(position);
        	}
        });

        // Adapter for the section list view
        navAdapter = new NavDrawerSectionedListAdapter(getActivity(), navDrawerItems);
        _sectionedListView.setAdapter(navAdapter);

        // Below API 21 a custom selector drawable is used for list items.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	_sectionedListView.setSelector(R.drawable.list_selector_bg);
        }

        // makeItems must run after _sectionedListView is set, since the query listener toggles its
        // visibility.
        makeItems(view);
        selfNameTextView = (TextView) view.findViewById(R.id.nav_drawer_item_textview);
        iconPlusLabel = (TextView) view.findViewById(R.id.team_member_icon_plus_textview);
        icon = (ImageView) view.findViewById(R.id.nav_drawer_item_icon_imageview);

        // This runs last, after every view field is assigned, so the activity can call refresh()
        // from this callback.
        if (_callback != null) {
			_callback.onNavigationDrawerLoaded();
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		if (navAdapter != null) {
			navAdapter.notifyDataSetChanged();
		}
	}

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            _callback = (NavigationDrawerCallback) activity;
            // The activity receives this fragment as soon as it attaches, before any views exist.
            _callback.currentFragment(this);
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the null checks in click handlers skip the callback once no
        // activity is attached.
        _callback = null;
    }

    /**
     * _drawerToggle is assigned only in setUp(), which must have run before this and
     * onOptionsItemSelected.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    	// If the drawer is open, show the app name as the action bar title.
        if (_drawerLayout != null && isDrawerOpen()) {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(R.string.app_name);
            }
        }

		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	// Notify adapter of changes if applicable
    	if (navAdapter != null) {
    		navAdapter.notifyDataSetChanged();
    	}

        // The toggle consumes the home button to open or close the drawer.
        if (_drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void makeItems(final View view) {
		_projectsSearchResultsListView = (ListView) view.findViewById(R.id.projects_searchview_results_listview);
		final View projectsSearchResultsEmptyView = view.findViewById(R.id.projects_searchview_results_empty_textview);
		_projectsSearchView = (SearchView) view.findViewById(R.id.projects_searchview);
		final List<ProjectItem> searchResults = new ArrayList<ProjectItem>();
		final ProjectsArrayAdapter searchResultsAdapter = new ProjectsArrayAdapter(getActivity(), searchResults,
				ApiObjectLookupUtils.isTeamLead() ? UserMode.USER_MODE_TEAM_LEAD : UserMode.USER_MODE_TEAM_MEMBER);
		_projectsSearchResultsListView.setAdapter(searchResultsAdapter);
		_projectsSearchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				openProject(ApiObjectLookupUtils.getIssueWithHashId(searchResults.get(position).hashId));
			}
		});
		if (isAdded()) {
			// SearchView has no API for its inner text field, so the platform id is looked up by
			// name. getResources() needs the fragment attached, so styling is skipped otherwise.
			final int id = _projectsSearchView.getContext().getResources()
				        .getIdentifier("android:id/search_src_text", null, null);
			final TextView textView = (TextView) _projectsSearchView.findViewById(id);
			textView.setTextColor(getResources().getColor(R.color.modal_header));
			textView.setHintTextColor(getResources().getColor(R.color.modal_header));
		}

		_projectsSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				// Returning false leaves submit handling to SearchView's default behaviour.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// An empty query shows the drawer items; otherwise the search results are shown
				if (StringUtils.isStringEmpty(newText)) {
					nav_drawer_item_self_container.setVisibility(View.VISIBLE);
					_sectionedListView.setVisibility(View.VISIBLE);
					_projectsSearchResultsListView.setVisibility(View.GONE);
					projectsSearchResultsEmptyView.setVisibility(View.GONE);
				} else {
					nav_drawer_item_self_container.setVisibility(View.GONE);
					_sectionedListView.setVisibility(View.GONE);
					_projectsSearchResultsListView.setVisibility(View.VISIBLE);
					// The user's projects whose names hold the query, in any case
					searchResults.clear();
					for (final Issue issue : TalnoRenSession.getInstance().getGlobalDelta().issues) {
						if (ApiObjectLookupUtils.userIssueForUser(issue, self) != null
								&& issue.name.toLowerCase().contains(newText.toLowerCase())) {
							searchResults.add(new ProjectItem(issue.hashId, ProjectItem.PROJECT_ITEM_TYPE_PROJECT));
						}
					}
					searchResultsAdapter.notifyDataSetChanged();
					projectsSearchResultsEmptyView.setVisibility(searchResults.isEmpty() ? View.VISIBLE : View.GONE);
				}
				return false;
			}
		});

		view.findViewById(R.id.nav_drawer_item_self_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (_callback != null) {
					_callback.onNavigationDrawerItemSelected(SELF_NAV_DRAWER_ITEM);
				}
			}
		});

	}

	/**
	 * Opens the projects list that holds the project, with the project selected, as the team
	 * screen and a push do; the list then opens the project's detail. A lead's own projects are
	 * the list of self.
	 */
	private void openProject(final Issue issue) {
		final Intent intent;
		if (ApiObjectLookupUtils.isTeamLead(issue, self) || "true".equals(issue.isPersonal)) {
			final User user = ApiObjectLookupUtils.getUserForIssue(issue);
			intent = new Intent(getActivity(), ProjectsListActivity.class);
			intent.putExtra("EXTRA_USER_ID", user == null ? self.hashId : user.hashId);
			intent.putExtra("EXTRA_INVITATION_ID", -1);
			intent.putExtra("EXTRA_IS_OWN_PROJECT", user == null);
		} else {
			final UserIssue userIssue = ApiObjectLookupUtils.userIssueForUser(issue, self);
			final User teamLead = ApiObjectLookupUtils.getTeamLeadForTeam(ApiObjectLookupUtils.getTeamWithHashId(userIssue.team_hashId));
			intent = new Intent(getActivity(), MyProjectsListActivity.class);
			intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : teamLead.hashId);
			intent.putExtra("IS_STARTING", true);
		}
		intent.putExtra("EXTRA_ISSUE_ID", issue.hashId);
		startActivity(intent);
	}

	public void refresh() {
		// self must be set on the global delta before this runs, and selfNameTextView, iconPlusLabel and icon
		// must already be looked up in onViewCreated.
		self = TalnoRenSession.getInstance().getGlobalDelta().self;

		selfNameTextView.setText(self.firstName + " " + self.lastName);

		// The label overlay shows only while the user has no avatar.
		iconPlusLabel.setVisibility(self._avatar == null ? View.VISIBLE : View.GONE);
		// A downloaded avatar is set at once; otherwise a background task loads it into icon.
		if (UserAvatarImageLoaderAsyncTask.isAvatarAlreadyDownloadedForUser(self)) {
			UserAvatarImageLoaderAsyncTask.setAvatarBitmapForUser(self, icon);
		} else {
			new UserAvatarImageLoaderAsyncTask(self, icon).execute();
		}

		final List<NavDrawerItem> newNavDrawerItems = new ArrayList<NavDrawerItem>();

		// Items are built in a separate list off the UI thread and copied into navDrawerItems only
		// in onPostExecute, so the adapter never shows a half-built list.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Each refresh stores its own progress dialog in the shared field, so overlapping
				// refreshes replace the reference.
				dialog = ProgressSpinnerUtils.showProgressDialog(getActivity(), true, true);

				// Clear all old items so we start fresh for new data
				newNavDrawerItems.clear();
			}

			@Override
			protected Void doInBackground(final Void... params) {
				newNavDrawerItems.clear();

				// All team leads for the current user; the current user is skipped
				final List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
				final List<NavDrawerItem> teamLeadNavDrawerItems = new ArrayList<NavDrawerItem>();
				for (final User tl : teamLeads) {
					// The current user is left out by hashId, so a user who leads their own team
					// gets no entry for themselves.
					if (!tl.hashId.equals(self.hashId)) {
						teamLeadNavDrawerItems.add(new NavDrawerItem(14, tl.hashId));
					}
				}

				if (ApiObjectLookupUtils.isTeamLead()) {
					newNavDrawerItems.add(new NavDrawerItem(1, null));
				}

				// A shared user with more than one team lead gets a single entry; otherwise the other team leads
				// are listed individually
				if (self.shared && teamLeads.size() > 1) {
					newNavDrawerItems.add(new NavDrawerItem(2, null));
				} else if (teamLeadNavDrawerItems.size() > 0) {
					newNavDrawerItems.add(new NavDrawerItem(3, null));
					newNavDrawerItems.addAll(teamLeadNavDrawerItems);
					newNavDrawerItems.add(new NavDrawerItem(15, null));
				}

				newNavDrawerItems.add(new NavDrawerItem(6, null));
				newNavDrawerItems.add(new NavDrawerItem(7, null));
				newNavDrawerItems.add(new NavDrawerItem(4, null));
				newNavDrawerItems.add(new NavDrawerItem(5, null));
				newNavDrawerItems.add(new NavDrawerItem(8, null));
				newNavDrawerItems.add(new NavDrawerItem(9, null));
				newNavDrawerItems.add(new NavDrawerItem(10, null));
				newNavDrawerItems.add(new NavDrawerItem(11, null));

				// Exactly one of these two items ends every list.
				if (ApiObjectLookupUtils.isTeamLead()) {
					newNavDrawerItems.add(new NavDrawerItem(12, null));
				} else {
					newNavDrawerItems.add(new NavDrawerItem(13, null));
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Void aVoid) {
				// The spinner is dismissed before the new items are swapped in and the adapter
				// notified.
				ProgressSpinnerUtils.safeDismissProgressDialog(dialog);
				super.onPostExecute(aVoid);
				// The list is refilled in place, not reassigned, because this is the instance
				// passed to the adapter's constructor.
				navDrawerItems.clear();
				navDrawerItems.addAll(newNavDrawerItems);

				// Release
				newNavDrawerItems.clear();

				navAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

    public boolean isDrawerOpen() {
        // This is false until setUp() has supplied the drawer layout.
        return _drawerLayout != null && _drawerLayout.isDrawerOpen(_fragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(final int fragmentId, final DrawerLayout drawerLayout) {
    	// Without an activity nothing is set up, and _drawerToggle stays null.
    	if (getActivity() == null) {
    		return;
    	}

        _fragmentContainerView = getActivity().findViewById(fragmentId);
        _drawerLayout = drawerLayout;

        // Set a custom shadow that overlays the main content when the drawer opens
        _drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Enable the home button as up in the action bar
        final ActionBar actionBar = getActionBar();
        // getActionBar() casts to ActionBarActivity, and the action bar must be non-null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        _drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                _drawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    // Invalidating the menu makes onCreateOptionsMenu run again, so the title
                    // follows the drawer state.
                    getActivity().supportInvalidateOptionsMenu();  // calls onPrepareOptionsMenu()
                }
            }

			@Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                	getActivity().supportInvalidateOptionsMenu();  // calls onPrepareOptionsMenu()
                }

				if (_sectionedListView != null) {
					// The list is redrawn each time the drawer opens so it shows current data.
					final NavDrawerSectionedListAdapter adapter = (NavDrawerSectionedListAdapter) _sectionedListView.getAdapter();
					adapter.notifyDataSetChanged();
				}
            }
        };

        // Defer code dependent on restoration of previous instance state.
        _drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                _drawerToggle.syncState();
            }
        });

        _drawerLayout.setDrawerListener(_drawerToggle);
    }

    /**
     * Marks the row checked and closes the drawer, then passes the adapter's item at that position
     * to the activity.
     */
    private void selectItem(final int position) {
    	if (_sectionedListView != null) {
    		_sectionedListView.setItemChecked(position, true);
    	}
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(_fragmentContainerView);
        }
        if (_callback != null) {
        	// This assumes _sectionedListView is set whenever a callback is attached.
        	final NavDrawerSectionedListAdapter navDrawerSectionedListAdapter = (NavDrawerSectionedListAdapter) _sectionedListView.getAdapter();
            _callback.onNavigationDrawerItemSelected(navDrawerSectionedListAdapter.getItem(position));
        }
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallback {

    	void currentFragment(NavigationDrawerFragment currentFragment);

    	void onNavigationDrawerLoaded();

        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param item - instance of NavDrawerItem; contains view type and title or id
         */
        void onNavigationDrawerItemSelected(NavDrawerItem item);
    }
}
