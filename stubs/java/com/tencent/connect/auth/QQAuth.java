/* Stand-in for the QQ SDK: QQ sign-in is a sign-in service and is not rebuilt; it never signs in. */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQAuth {
    private final QQToken token = new QQToken();

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available"));
        return -1;
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
