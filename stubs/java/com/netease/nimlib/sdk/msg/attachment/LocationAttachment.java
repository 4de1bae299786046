/* Stand-in for the NetEase IM SDK: a place sent in a message. */
package com.netease.nimlib.sdk.msg.attachment;

public class LocationAttachment implements MsgAttachment {
}
