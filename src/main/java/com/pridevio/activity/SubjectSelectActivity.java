/*
 * Shows a list of strings to pick from and returns the pick with RESULT_OK as an ArrayList under
 * "result". onCreate reads the items and the mode, then showItems builds the list. In single mode
 * a tap returns at once through onItemClick. In multiple mode the confirm button returns through
 * onClick and checkedPositions. Subclasses reuse showItems, checkedPositions and returnResult to
 * show other labels and return other extras.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user choose from items (select_items or select_array) under a title (a string res),
 * one by a tap, or several with multiple_choice and 确定; returns them in "result".
 */
public class SubjectSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<String> items;
    private ListView list;
    private boolean multiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_list_activity);
        // select_array wins when both extras are given; the array is wrapped as a fixed-size list.
        items = getIntent().hasExtra("select_array") ? Arrays.asList(getIntent().getStringArrayExtra("select_array"))
                : getIntent().getStringArrayListExtra("select_items");
        multiple = getIntent().getBooleanExtra("multiple_choice", false);
        // A title of 0 means none was given, and the choose_subject string is used instead.
        int title = getIntent().getIntExtra("title", 0);
        ((TextView) findViewById(R.id.txt_title)).setText(title == 0 ? getString(R.string.choose_subject) : getString(title));
        showItems(items, multiple);
    }

    /** Shows the items to choose from; the chosen go back by choose(). */
    void showItems(List<String> labels, boolean several) {
        list = (ListView) findViewById(R.id.select_list);
        list.setAdapter(new ArrayAdapter<String>(this, several ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, labels));
        list.setChoiceMode(several ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // In multiple mode a tap only toggles a check; nothing returns until confirm is tapped.
        list.setOnItemClickListener(several ? null : this);
        findViewById(R.id.btn_confirm).setVisibility(several ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /** The positions checked in a list of several. */
    List<Integer> checkedPositions() {
        List<Integer> checked = new ArrayList<Integer>();
        // The array holds only positions whose state was set; get returns false for all others, so
        // unchecked rows need no entry.
        SparseBooleanArray states = list.getCheckedItemPositions();
        for (int i = 0; i < list.getCount(); i++) {
            if (states.get(i)) {
                checked.add(i);
            }
        }
        return checked;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(items.get(position));
        returnResult(new Intent().putExtra("result", result));
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> result = new ArrayList<String>();
        // Positions come back in ascending order, so the result keeps the order of the list.
        for (int position : checkedPositions()) {
            result.add(items.get(position));
        }
        returnResult(new Intent().putExtra("result", result));
    }

    void returnResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
