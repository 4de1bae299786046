/*
 * Stand-in for the Umeng push SDK's base service, which can't be had here: each Intent it is
 * started with is handed to onMessage on a worker thread, the pushed message's JSON under "body".
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("push");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
