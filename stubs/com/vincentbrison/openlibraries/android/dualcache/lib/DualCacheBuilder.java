package com.vincentbrison.openlibraries.android.dualcache.lib;

import android.content.Context;

import java.io.File;

/**
 * Working replacement for DualCache 2.x's builder (only 3.x, with another API, is served): builds a
 * disk-only cache under the app's own storage. The application hands its context over first.
 */
public final class DualCacheBuilder<T> {

    private static Context context;

    private final String _id;
    private final int _appVersion;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public DualCacheBuilder(String id, int appVersion, Class<T> clazz) {
        _id = id;
        _appVersion = appVersion;
    }

    public DualCacheBuilder<T> noRam() {
        return this;
    }

    /**
     * Entries are Java-serialized files; private files live in the app's files folder, others in
     * its cache folder. A cache of another app version is not read.
     */
    public DualCache<T> useDefaultSerializerInDisk(int maxDiskSizeBytes, boolean usePrivateFiles) {
        if (context == null) {
            throw new IllegalStateException("DualCacheBuilder.setContext was not called");
        }
        File root = usePrivateFiles ? context.getFilesDir() : context.getCacheDir();
        return new DualCache<T>(new File(root, "dualcache/" + _id + "/" + _appVersion), maxDiskSizeBytes);
    }
}
