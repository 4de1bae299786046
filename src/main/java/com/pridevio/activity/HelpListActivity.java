/*
 * Fills the shared list layout with the help_entries string array, one plain row per entry, with
 * no click handling.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

/**
 * 帮助: how to use the app, from the app's resources.
 */
public class HelpListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same list_activity layout as the draft and download screens, which provides
        // txt_title and select_list.
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("帮助");
        ((ListView) findViewById(R.id.select_list)).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.help_entries)));
    }
}
