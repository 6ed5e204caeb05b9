package com.talnoren.updatezenandroid.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.talnoren.updatezenandroid.TalnoRenApplication;

public final class DeviceUtils {

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    /**
     * The app's version name; with no context the application's own is used.
     */
    public static String getAppVersion(Context context) {
        Context appContext = context != null ? context : TalnoRenApplication.getInstance();
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the user lets the app post notifications on this device.
     */
    public static boolean isPushEnabled() {
        return NotificationManagerCompat.from(TalnoRenApplication.getInstance()).areNotificationsEnabled();
    }

    private DeviceUtils() {

    }
}
