package com.uikit.session.activity;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A chat of a team.
 */
public class TeamMessageActivity extends MessageActivity {

    public static void start(Context context, String teamId, String title, String draft) {
        start(context, TeamMessageActivity.class, teamId, title, draft);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }
}
