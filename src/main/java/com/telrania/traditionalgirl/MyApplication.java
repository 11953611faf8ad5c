/*
 * Keeps a process-wide handle to the Application and starts the Parse client from string resources
 * on launch. It also builds, on first use, one shared Volley request queue that requests are
 * posted to.
 */
package com.telrania.traditionalgirl;

import android.app.Application;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.parse.Parse;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static MyApplication instance;
    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A second initialize (a new Application in the same process) only logs a warning.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Built on first use, so no Volley threads run until a request is added. Later calls only
        // add to the same queue.
        if (requestQueue == null) {
            // Built like Volley.newRequestQueue, whose legacy HttpClient branch the host lacks.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            // start() launches the cache and network dispatcher threads; without it, added
            // requests would never run.
            requestQueue.start();
        }
        requestQueue.add(request);
    }
}
