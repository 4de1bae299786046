/*
 * Stand-in for the NetEase IM SDK: IM login. With no IM server here, a login succeeds for a
 * non-empty account and token and fails (code 302, bad credentials) otherwise.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;

public class AuthService {
    public static final AuthService INSTANCE = new AuthService();
    private static final int CODE_BAD_CREDENTIALS = 302;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new AbortableFuture<LoginInfo>(null, CODE_BAD_CREDENTIALS);
        }
        return new AbortableFuture<LoginInfo>(info, 0);
    }
}
