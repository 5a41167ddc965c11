// Stand-in for Umeng analytics' MobclickAgent. Nothing is sent anywhere: each event is written
// to the log with its attributes.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " " + attributes);
    }

    /**
     * There is no online configuration to fetch.
     */
    public static void updateOnlineConfig(Context context) {
    }
}
