// Stand-in for Umeng update's UmengUpdateAgent. It asks no update service: it knows of no newer
// version, so a check ends in "no update" (1) when online and "time out" (3) when offline.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

    /** Status codes given to the listener. */
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_TIMEOUT = 3;

    private static UmengUpdateListener sListener;

    /**
     * The silent check at start-up: asks nobody and shows nothing.
     */
    public static void update(Context context) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Answers the listener synchronously, before this method returns, with no response object.
     */
    public static void forceUpdate(Context context) {
        UmengUpdateListener listener = sListener;
        if (listener == null) {
            return;
        }
        int status = isConnected(context) ? STATUS_NO_UPDATE : STATUS_TIMEOUT;
        listener.onUpdateReturned(status, null);
    }

    /**
     * This stub ignores updateInfo and shows a fixed message with only an OK button, while Umeng's
     * dialog shows the response's version details and offers the download.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        new AlertDialog.Builder(context)
                .setMessage("A new version is available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
