/* Stand-in for the QQ SDK: a QQ session token; with no sign-in there is never one that is valid. */
package com.tencent.connect.auth;

public class QQToken {
}
