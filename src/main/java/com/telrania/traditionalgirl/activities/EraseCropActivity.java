package com.telrania.traditionalgirl.activities;

import android.app.Activity;
import android.os.Bundle;

public class EraseCropActivity extends Activity {
    public static boolean isBackgroundMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("[C]");
    }
}
