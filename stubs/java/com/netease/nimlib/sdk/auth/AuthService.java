/*
 * Stand-in for the NetEase IM SDK: IM login. With no IM server here, a login succeeds for a
 * non-empty account and token and fails (code 302, bad credentials) otherwise. The account
 * logged in is the one whose messages MsgService shows.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    public static final AuthService INSTANCE = new AuthService();
    private static final int CODE_BAD_CREDENTIALS = 302;
    private String account;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        AuthServiceObserver.INSTANCE.statusChanged(StatusCode.LOGINING);
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            account = null;
            AuthServiceObserver.INSTANCE.statusChanged(StatusCode.PWD_ERROR);
            return new AbortableFuture<LoginInfo>(null, CODE_BAD_CREDENTIALS);
        }
        account = info.getAccount();
        AuthServiceObserver.INSTANCE.statusChanged(StatusCode.LOGINED);
        return new AbortableFuture<LoginInfo>(info, 0);
    }

    /** The IM account logged in on this device, or null. */
    public String getAccount() {
        return account;
    }
}
