/*
 * Lists the user's friends, fetched by pupil id, and returns the chosen contact's id. Friends
 * arrive through onResponse, which on the UI thread appends each contact to a list and its name to
 * the adapter in the same order, so a row's position indexes the contact list. A tap returns at
 * once or, when the option asks for it, after a confirm dialog.
 */
package com.uikit.contact_selector.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.FriendListRequest;
import com.uikit.contact.core.model.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose one of the friends; returns the chosen IM account in RESULT_DATA, after
 * asking first when the option says so.
 */
public class ContactSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String RESULT_DATA = "RESULT_DATA";

    /** How the choice is made; given in EXTRA_DATA. */
    public static class Option implements Serializable {
        public boolean multi;
        public String title;
        public int maxSelectNum;
        public boolean showContactSelectArea;
        public boolean isShowDialog;
        public String dialogContent;
    }

    private Option option;
    private final List<Contact> contacts = new ArrayList<Contact>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_select_activity);
        // The option must be present in the intent, since its title is read right away.
        option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        ((TextView) findViewById(R.id.txt_title)).setText(option.title);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.contact_list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        int userId = application.getTopicDataManager().getUserInfo(this).pupilId;
        sendRequest(new FriendListRequest(userId), this);
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        // Adapter changes must happen on the UI thread, so the reply is handed over there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only code 241 fills the list; any other code shows the request's error message.
                if (code == 241) {
                    for (Contact contact : ((FriendListRequest) request).getFriends()) {
                        contacts.add(contact);
                        adapter.add(contact.getDisplayName());
                    }
                } else {
                    showMessage(((FriendListRequest) request).getErrorMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Contact contact = contacts.get(position);
        if (!option.isShowDialog) {
            choose(contact);
            return;
        }
        // Cancel only closes the dialog and leaves the list open for another choice.
        new AlertDialog.Builder(this).setMessage(option.dialogContent)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(contact);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void choose(Contact contact) {
        // The result is always a one-element list, returned under RESULT_DATA.
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(contact.getId());
        setResult(RESULT_OK, new Intent().putExtra(RESULT_DATA, chosen));
        finish();
    }
}
