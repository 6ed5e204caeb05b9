package com.talnoren.updatezenandroid.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the settings options allowed for the current user's role and passes clicks to the host
 * activity as the option's display string.
 */
public final class SettingsFragment
        extends Fragment {

    /**
     * By default, no option is selected. However, if something pushes the user
     * to one of the settings options from somewhere else (like the side menu to
     * the log out page), then we set that as the default option. When that
     * option is set, we also notify the callback as if it was clicked.
     */
    private static final String ARG_DEFAULT_OPTION = "ARG_DEFAULT_OPTION";

    // Callback
    private SettingsFragmentCallback _callback;

    /**
     * This method should be used to create the {@link SettingsFragment}
     * instance.
     *
     * @param defaultOption the option to select initially, may be empty
     * @return a new instance of {@link SettingsFragment}
     */
    public static SettingsFragment createInstance(String defaultOption) {
        SettingsFragment settingsFragment = new SettingsFragment();

        // Arguments
        Bundle arguments = new Bundle();
        // An empty string means no option is preselected.
        arguments.putString(ARG_DEFAULT_OPTION, defaultOption);
        settingsFragment.setArguments(arguments);

        return settingsFragment;
    }

    /**
     * Inflate the view for the fragment based on layout XML. {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host receives display strings, so it must compare them against these same string
        // resources. Profile and Notifications always appear and Log Out is always last. Team lead
        // entries, the team leads list and the start-a-team entry depend on role.
        List<String> settingsOptions = new ArrayList<String>();
        settingsOptions.add(getString(R.string.title_profile));
        settingsOptions.add(getString(R.string.title_notifications));

        // Add the following options for TEAM LEADs.
        if (ApiObjectLookupUtils.isTeamLead()) {
            settingsOptions.add(getString(R.string.title_team_reminders));
            settingsOptions.add(getString(R.string.title_account_management));
        }

        // Add the following options when there is more than one team lead.
        List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
        // The team leads entry appears only for two or more leads; a single lead leaves nothing to
        // choose.
        if (teamLeads.size() > 1) {
            settingsOptions.add(getString(R.string.title_my_team_leads));
        }

        // Add the change password option for all users.
        settingsOptions.add(getString(R.string.title_change_password));

        // Add the following options for TEAM MEMBERs.
        if (!ApiObjectLookupUtils.isTeamLead()) {
            settingsOptions.add(getString(R.string.start_your_own_team));
        }

        settingsOptions.add(getString(R.string.title_log_out));

        // Create the list
        ListView settingsListView = (ListView) view.findViewById(R.id.settings_listview);

        // Populate the page using a variable so that we can access it later for setting the default option.
        // NOTE: We are using the 'listview_text_only' item.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.listview_item_text_only,
                R.id.listview_text_only_textview,
                settingsOptions);
        settingsListView.setAdapter(adapter);

        // Styling for pre-lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            settingsListView.setSelector(R.drawable.list_selector_bg);
        }

        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks arriving after onDetach are dropped, because onDetach clears the
                // callback.
                if (_callback != null) {
                    _callback.onOptionClicked(adapter.getItem(position));
                }
            }
        });

        // Check/process the default option, if available.
        String defaultOption = getArguments().getString(ARG_DEFAULT_OPTION);
        // The default option is matched by its display string. It is selected and then reported to
        // the callback exactly as a click would be.
        if (!StringUtils.isStringEmpty(defaultOption)) {
            settingsListView.setSelection(adapter.getPosition(defaultOption));

            // Simulate our intention.
            if (_callback != null) {
                _callback.onOptionClicked(defaultOption);
            }
        }
    }

    /**
     * Setup the callback for the fragment. {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked up front so an unsuitable host fails at attach with a clear message instead of
        // at a later cast.
        if (!(activity instanceof SettingsFragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        _callback = (SettingsFragmentCallback) activity;

        // Reference the current fragment.
        _callback.currentFragment(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the reference to the detached activity.
        _callback = null;
    }

    /**
     * Interface for this fragment that lets its client (the activity) react to
     * the options selected in the fragment.
     */
    public interface SettingsFragmentCallback {

        /**
         * This method is called when one of the options is clicked by the
         * user.
         *
         * @param settingsOption one of the settings options (eg. "Log Out")
         */
        public void onOptionClicked(String settingsOption);

        /**
         * This method allows the parent activity to keep a current reference to the fragment.
         * @param settingsFragment the fragment being attached
         */
        public void currentFragment(SettingsFragment settingsFragment);
    }
}
