/*
 * Feeds a view pager the tour's page fragments from a list the caller builds, one page per element
 * in list order; the list is held, not copied, so its size at each call sets the page count.
 */
package com.talnoren.updatezenandroid.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the tour, one TourItemFragment per page, in list order.
 */
public final class TourItemFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> _tourItemFragments;

    public TourItemFragmentPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> tourItemFragments) {
        super(fragmentManager);
        _tourItemFragments = tourItemFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance rather than a new one; FragmentPagerAdapter asks for
        // it only when its manager holds no fragment for that position yet.
        return _tourItemFragments.get(position);
    }

    @Override
    public int getCount() {
        return _tourItemFragments.size();
    }
}
