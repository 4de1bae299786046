/* Stand-in for the NetEase IM SDK: the IM login state of this device. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, PWD_ERROR;

    /** A state that logging in again by itself won't end, as a refused token. */
    public boolean wontAutoLogin() {
        return this == PWD_ERROR;
    }
}
