/*
 * Gives absolute paths of two directories: the app-private cache directory from the Context and
 * the shared pictures directory on external storage.
 */
package com.dorderia.haotu.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Locations of the cache and of downloaded pictures.
 */
public class StorageUtils {

    /**
     * Returns the app's cache directory path, or null when there is none.
     */
    public static String getCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * Returns the public pictures directory path, or null when external storage is not mounted.
     */
    public static String getImageDir() {
        // The mounted check comes first so no path is given for storage that is not mounted for
        // reading and writing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // The pictures directory is not created here and may not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
