package com.talnoren.updatezenandroid;

import android.app.Application;

import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

/**
 * The application object: reachable from code that has no activity at hand, and the place where
 * the global delta's disk cache gets its storage before any screen opens.
 */
public class TalnoRenApplication extends Application {

    private static TalnoRenApplication instance;

    public static TalnoRenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DualCacheBuilder.setContext(this);
    }
}
