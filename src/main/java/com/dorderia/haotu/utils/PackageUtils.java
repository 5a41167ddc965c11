/*
 * Reads the app's version name and a channel string from the package manager for the running
 * package, printing a NameNotFoundException and returning "" instead.
 */
package com.dorderia.haotu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Values from the app's manifest. Failures give "" because request parameters must not be null.
 */
public class PackageUtils {

    private static final String META_CHANNEL = "UMENG_CHANNEL";

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none.
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the "UMENG_CHANNEL" meta-data of the application element.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(META_CHANNEL);
                if (value != null) {
                    // Meta-data values come back typed, so a numeric channel such as 1001 arrives
                    // as an Integer and String.valueOf turns it into "1001".
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
