/*
 * Holds one process-wide auth key and user id, which NetworkUtils adds to every post while auth is
 * set.
 */
package com.pridevio.request;

import android.content.Context;
import android.content.Intent;

import com.pridevio.activity.LoginActivity;

/**
 * The session of the logged-in user: the server's auth key and the user id, sent with every
 * request once set.
 */
public class AuthSession {
    private static final AuthSession instance = new AuthSession();
    private String auth;
    private String id;

    public static AuthSession getInstance() {
        return instance;
    }

    public synchronized void setSession(String auth, String id) {
        this.auth = auth;
        this.id = id;
    }

    public synchronized String getAuth() {
        return auth;
    }

    public synchronized String getId() {
        return id;
    }

    /**
     * The server no longer takes the session (code 185): forget it and log in again.
     */
    public void relogin(Context context) {
        // Cleared first, so no later post sends the refused session.
        setSession(null, null);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a context outside an activity start the screen, and CLEAR_TASK drops the
        // screens behind it so that back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
