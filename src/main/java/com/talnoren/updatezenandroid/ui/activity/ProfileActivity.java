/*
 * Shows the profile screen by placing ProfileFragment in its container.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.ui.fragment.ProfileFragment;

/**
 * Hosts ProfileFragment, where users edit their profile and photo.
 */
public final class ProfileActivity extends BaseTalnoRenActivity implements ProfileFragment.ProfileFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.profile_fragment_container, ProfileFragment.createInstance()).commit();
        }
    }

    /**
     * The activity keeps no reference to the fragment, so this callback does nothing.
     */
    @Override
    public void currentFragment(ProfileFragment fragment) {
    }
}
