package com.pridevio.activity;

import android.os.Bundle;

import com.pridevio.cuotiben.R;

/**
 * The main screen after login, which hosts the app's tabs.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
