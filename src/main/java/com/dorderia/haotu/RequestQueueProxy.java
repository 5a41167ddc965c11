/*
 * Wraps one Volley RequestQueue so callers can add requests under a string tag and later cancel
 * all requests with that tag. init must run before add or cancelAll, because mQueue stays null
 * until then.
 */
package com.dorderia.haotu;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueProxy {

    private static RequestQueueProxy sInstance;

    private RequestQueue mQueue;
    private Context mContext;

    private RequestQueueProxy() {
    }

    public static RequestQueueProxy getInstance() {
        if (sInstance == null) {
            sInstance = new RequestQueueProxy();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        mQueue = Volley.newRequestQueue(mContext);
    }

    public <T> void add(Request<T> request, String tag) {
        // Overwrites any tag already on the request, so cancelAll matches on this value only.
        request.setTag(tag);
        mQueue.add(request);
    }

    public <T> void cancelAll(String tag) {
        mQueue.cancelAll(tag);
    }

}
