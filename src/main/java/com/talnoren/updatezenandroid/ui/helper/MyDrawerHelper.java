/*
 * Wraps a NavigationDrawerFragment so that loading views means asking that fragment to refresh;
 * MyDrawerRunnable triggers it through loadViews.
 */
package com.talnoren.updatezenandroid.ui.helper;

import com.talnoren.updatezenandroid.ui.fragment.NavigationDrawerFragment;

public class MyDrawerHelper {

    private NavigationDrawerFragment frag;

    /**
     * Constructor.
     *
     * @param frag {@link NavigationDrawerFragment}
     */
    public MyDrawerHelper(NavigationDrawerFragment frag) {
        this.frag = frag;
    }

    /**
     * Load views.
     */
    public void loadViews() {
        frag.refresh();
    }
}
