/*
 * Lazily builds one shared session object on first getInstance, along with a static Jackson mapper
 * and a disk-only cache that holds one GlobalDelta under "global_delta". getInstance must run
 * before getCache or getPojoMapper, because those static fields are only set there. The delta is
 * loaded from disk on first read and then kept in memory, and each read or write also sets the
 * Crashlytics user. The class also keeps the If-Modified-Since string and a count of open
 * activities.
 */
package com.talnoren.updatezenandroid.global;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.BaseResponseDeserializerJackson;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

import java.io.IOException;

public final class TalnoRenSession {

    /**
     * Guards singleton creation and every delta read and write. setGlobalDelta takes it again
     * through writeGlobalDelta, which works because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();

    private static TalnoRenSession instance;

    private String _lastModified;

    private int _activityStackSize;
    private GlobalDelta _globalDelta;

    private static ObjectMapper mapper;

    private static DualCache<GlobalDelta> cache;

    public static TalnoRenSession getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new TalnoRenSession();
                mapper = new ObjectMapper();
                SimpleModule module = new SimpleModule();
                module.addDeserializer(BaseResponse.class, new BaseResponseDeserializerJackson());
                mapper.registerModule(module);
                // Jackson binds fields of any visibility, so model classes need no getters or
                // setters.
                mapper.setVisibilityChecker(mapper.getVisibilityChecker().withFieldVisibility(JsonAutoDetect.Visibility.ANY));
                // The mapper does not close the input stream after parsing, so ApiCallAsyncTask
                // can reset the same stream and parse it a second time.
                mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);

                try {
                    // The cache uses app version 1, keeps nothing in RAM, and limits disk use to
                    // 2^20 * 20 = 20,971,520 bytes. If the builder throws, the exception is only
                    // printed and cache stays null.
                    cache = new DualCacheBuilder<>("GlobalDeltaCache", 1, GlobalDelta.class)
                            .noRam()
                            .useDefaultSerializerInDisk((int)(Math.pow(2, 20) * 20),true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            return instance;
        }
    }

    public DualCache<GlobalDelta> getCache() {
        return cache;
    }

    public ObjectMapper getPojoMapper() {
        return mapper;
    }

    public String getLastModified() {
        return _lastModified;
    }

    public void setLastModified(String lastModified) {
        _lastModified = lastModified;
    }

    public GlobalDelta getGlobalDelta() {
        synchronized (LOCK) {
            // The disk is read only while nothing is held in memory. A null result means no delta
            // is stored, which isLoggedIn reports as logged out.
            if (_globalDelta == null) {
                _globalDelta = cache.get("global_delta");
            }

            if (_globalDelta != null) {
                // A non-null delta must have self set, because its fields become the Crashlytics
                // identity.
                Crashlytics.setUserIdentifier(_globalDelta.self.hashId);
                Crashlytics.setUserName(_globalDelta.self.firstName + " " + _globalDelta.self.lastName);
            } else {
                Crashlytics.setUserIdentifier("no user");
                Crashlytics.setUserName("no user");
            }

            return _globalDelta;
        }
    }

    public void setGlobalDelta(GlobalDelta globalDelta) {
        synchronized (LOCK) {
            // The delta is persisted first, so after the call the disk copy and the memory copy
            // are the same object state.
            writeGlobalDelta(globalDelta);
            _globalDelta = globalDelta;

            if (globalDelta != null) {
                Crashlytics.setUserIdentifier(globalDelta.self.hashId);
                Crashlytics.setUserName(globalDelta.self.firstName + " " + globalDelta.self.lastName);
            } else {
                Crashlytics.setUserIdentifier("no user");
                Crashlytics.setUserName("no user");
            }
        }
    }

    public boolean isLoggedIn() {
        // The first call may read the disk cache, and every call also resets the Crashlytics
        // identity.
        return (getGlobalDelta() != null);
    }

    public int getActivityStackSize() {
        return _activityStackSize;
    }
    public void incrementActivityStackSize() {
        _activityStackSize++;
    }
    public void clearActivityStack() {
        _activityStackSize = 0;
    }
    public void decrementActivityStackSize() {
        _activityStackSize--;
        // The count is clamped so extra decrements leave it at 0, never negative.
        if (_activityStackSize < 0) _activityStackSize = 0;
    }

    public void writeGlobalDelta(GlobalDelta globalDelta) {
        synchronized (LOCK) {
            clearGlobalDeltaCache();
            cache.put("global_delta", globalDelta);
        }
    }

    public void clearGlobalDeltaCache() {
        cache.delete("global_delta");
    }

    public <T> String getJsonObject(T binObject) {
        String result = null;
        try {
            // Returns null when Jackson fails to serialize; the exception is only printed.
            result = mapper.writeValueAsString(binObject);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
