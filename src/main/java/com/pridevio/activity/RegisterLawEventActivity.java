/*
 * Sets the terms layout as content on create and does nothing else.
 */
package com.pridevio.activity;

import android.os.Bundle;

import com.pridevio.cuotiben.R;

/**
 * Shows the service terms.
 */
public class RegisterLawEventActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_law_event_activity);
    }
}
