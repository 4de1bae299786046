/* Stand-in for the NetEase IM SDK: a chat with one account, or with a team. */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
