package com.telrania.traditionalgirl;

import android.app.Application;

import com.android.volley.Request;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        throw new UnsupportedOperationException("[B]");
    }
}
