package com.talnoren.updatezenandroid.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the project details, one ProjectFragment per project. getItem gives the very
 * fragment shown at that position, so the screen can call it directly.
 */
public final class ProjectsFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<? extends Fragment> _projectFragments;

    /**
     * The issue ids are those of the pages, in the same order; each fragment already knows its own.
     */
    public ProjectsFragmentPagerAdapter(FragmentManager fragmentManager, List<String> issueIds,
                                        List<? extends Fragment> projectFragments) {
        super(fragmentManager);
        _projectFragments = projectFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return _projectFragments.get(position);
    }

    @Override
    public int getCount() {
        return _projectFragments.size();
    }
}
