package com.nortadex.bluewater3;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue. init must run before getInstance is used.
 */
public class NetUtil {
    private static NetUtil instance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private NetUtil(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Keeps the queue while the application stays the same. A new application (as each Robolectric
     * test has, while statics survive) gets a new queue and the old one is stopped.
     */
    public static void init(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            if (instance != null) instance.mRequestQueue.stop();
            instance = new NetUtil(context.getApplicationContext());
        }
    }

    public static NetUtil getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
