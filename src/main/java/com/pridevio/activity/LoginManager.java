/*
 * Clears the login in two steps: the shared AuthSession gets a null session pair, then the topic
 * data manager drops the stored user for this context.
 */
package com.pridevio.activity;

import android.content.Context;

import com.pridevio.request.AuthSession;

/**
 * Forgets the stored login: the session and the user kept on the device.
 */
public class LoginManager {
    public void clearLoginState(Context context) {
        AuthSession.getInstance().setSession(null, null);
        ClientApplication.getInstance().getTopicDataManager().clearUser(context);
    }
}
