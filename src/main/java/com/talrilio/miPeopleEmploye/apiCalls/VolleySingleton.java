package com.talrilio.miPeopleEmploye.apiCalls;

import android.content.Context;

import com.android.volley.Request;
import com.talrilio.miPeopleEmploye.AppController;

/**
 * Hands requests to AppController's queue, so there is one request queue in the app.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;

    private VolleySingleton() {
    }

    /**
     * The context is not used. Every caller forwards to the same AppController queue.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton();
        }
        return mInstance;
    }

    /**
     * Needs AppController.onCreate to have run, or getInstance() is null.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        AppController.getInstance().addToRequestQueue(req);
    }
}
