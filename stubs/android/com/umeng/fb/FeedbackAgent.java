// Stand-in for Umeng feedback's FeedbackAgent. It opens no feedback screen: it writes to the
// log that feedback was opened.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "feedback opened");
    }
}
