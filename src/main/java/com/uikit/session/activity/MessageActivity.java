package com.uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pridevio.cuotiben.R;

/**
 * A chat: its messages, oldest first, and a box to send a text. Opening it marks the chat read.
 */
public abstract class MessageActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_CONTACT = "contactId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DRAFT = "draft";

    private String contactId;
    private ArrayAdapter<String> adapter;
    private EditText input;

    /** Opens the chat with contactId, titled title (the contact when null), with draft typed in. */
    protected static void start(Context context, Class<? extends MessageActivity> screen, String contactId,
            String title, String draft) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_CONTACT, contactId);
        intent.putExtra(EXTRA_TITLE, title == null ? contactId : title);
        intent.putExtra(EXTRA_DRAFT, draft);
        context.startActivity(intent);
    }

    protected abstract SessionTypeEnum getSessionType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        contactId = getIntent().getStringExtra(EXTRA_CONTACT);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        input = (EditText) findViewById(R.id.editTextMessage);
        input.setText(getIntent().getStringExtra(EXTRA_DRAFT));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messageListView)).setAdapter(adapter);
        findViewById(R.id.buttonSendMessage).setOnClickListener(this);
        NIMClient.getService(MsgService.class).clearUnreadCount(contactId, getSessionType());
        showMessages();
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(contactId, getSessionType(), text);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        input.setText("");
        showMessages();
    }

    private void showMessages() {
        adapter.clear();
        for (IMMessage message : NIMClient.getService(MsgService.class).queryMessageListBlock(contactId, getSessionType())) {
            String text = !TextUtils.isEmpty(message.getContent()) ? message.getContent()
                    : message.getPushContent() != null ? message.getPushContent() : "[消息]";
            adapter.add(message.getFromAccount() + "：" + text);
        }
    }
}
