/* Stand-in for the QQ SDK: QQ sign-in is a sign-in service and is not rebuilt; it never signs in. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available"));
        return -1;
    }

    public void logout(Context context) {
    }
}
