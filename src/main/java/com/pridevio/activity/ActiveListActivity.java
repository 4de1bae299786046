/*
 * Shows an ActiveListFragment in the examination container.
 */
package com.pridevio.activity;

import android.os.Bundle;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ActiveListFragment;

/**
 * The open courses: all of them, and those the pupil joined.
 */
public class ActiveListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_list_activity);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.examination, new ActiveListFragment()).commit();
        }
    }
}
