/* Stand-in for the NetEase IM SDK: what a custom message carries. */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
