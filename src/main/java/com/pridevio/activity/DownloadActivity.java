/*
 * Lists the names of the files in PICTURE_SAVE_DIR, one plain row each, but only when the intent
 * sets isShowDownList; otherwise the list stays empty.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;

import java.io.File;

/**
 * 下载管理: with isShowDownList, the pictures the app saved to the device's pictures folder.
 */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("下载管理");
        ArrayAdapter<String> rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // listFiles gives null when the folder is missing or cannot be read, and that case also
        // shows an empty list.
        File[] files = new File(Event.PICTURE_SAVE_DIR).listFiles();
        if (getIntent().getBooleanExtra("isShowDownList", false) && files != null) {
            for (File file : files) {
                rows.add(file.getName());
            }
        }
        ((ListView) findViewById(R.id.select_list)).setAdapter(rows);
    }
}
