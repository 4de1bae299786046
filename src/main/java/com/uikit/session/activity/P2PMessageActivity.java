package com.uikit.session.activity;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A chat with one account.
 */
public class P2PMessageActivity extends MessageActivity {

    public static void start(Context context, String contactId, String title, String draft) {
        start(context, P2PMessageActivity.class, contactId, title, draft);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }
}
