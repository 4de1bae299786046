/*
 * Tests the message tab's recent list and the chat screens against the IM services that
 * NIMClient.getService returns, after a login through ServerSupport. openMessages builds
 * MainActivity, switches to the message tab and drains the main looper. rows then reads the recent
 * list's adapter items, each a contact id (with an unread count when there is one), a newline and
 * a digest. Messages go out either through send or through the chat screen's input. The tests then
 * check rows, started intents, the tab label and the status bar. Sent messages last for the whole
 * run, so each test addresses contact ids that no other test uses.
 */
package com.pridevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.pridevio.ServerSupport;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.uikit.session.activity.P2PMessageActivity;
import com.uikit.session.activity.TeamMessageActivity;
import com.uikit.session.extension.FriendCardAttachment;
import com.uikit.session.extension.GuessAttachment;
import com.uikit.session.extension.MicroCourseAttachment;
import com.uikit.session.extension.RecommendClassAttachment;
import com.uikit.session.extension.SnapChatAttachment;
import com.uikit.session.extension.TopicAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The 消息 tab and the chats, after the seeded pupil's login (IM account cth1). The IM stand-in
 * keeps its messages for the whole run, so each test talks to accounts of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListFragmentTest extends ServerSupport {

    /**
     * Builds a new MainActivity for the given login each time, so one test can hold screens of two
     * accounts.
     */
    private MainActivity openMessages(String account, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(account, password)).setup().get();
        main.findViewById(R.id.message).performClick();
        // Drains the main looper so the tab switch's fragment transaction and any queued list
        // updates finish before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> rows(Activity activity) {
        // Idles first so that messages sent just before the call are reflected in the adapter.
        // Items are cast to String, which is the adapter's item type in these tests.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<String>();
        ListView recent = findList(activity.findViewById(R.id.recent_contact_container));
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            rows.add((String) recent.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Descends through first children until it reaches a ListView. A leaf that is not a ViewGroup
     * throws ClassCastException. An empty group yields a null child, and the next call then throws
     * NullPointerException.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return findList(((android.view.ViewGroup) view).getChildAt(0));
    }

    private static void send(String to, SessionTypeEnum type, MsgAttachment attachment) {
        // Wraps the attachment in a custom message addressed to the id in the given session type,
        // and sends it through MsgService.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage(to, type, attachment), false);
    }

    @Test
    public void messageTabShowsTheRecentChats() throws Exception {
        MainActivity main = openMessages("xiaoming", "123456");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.message)).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recent_contact_container).getVisibility());
    }

    @Test
    public void aSentTextShowsInTheChatAndInTheRecentList() throws Exception {
        MainActivity main = openMessages("xiaoming", "123456");
        // start only issues the intent. Robolectric records it without launching, so the test
        // builds the chat activity from the recorded intent.
        P2PMessageActivity.start(main, "cth4", null, null);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class, chatIntent).setup().get();
        assertEquals("cth4", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("明天一起复习数学");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.messageListView);
        // The newest chat row is the sender's IM account, a full-width colon, then the text.
        assertEquals("cth1：明天一起复习数学", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));
        // The input is cleared once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
        // The recent list picks up the sent text as that chat's digest.
        assertTrue(rows(main).contains("cth4\n明天一起复习数学"));
    }

    @Test
    public void eachCustomMessageHasItsDigest() throws Exception {
        MainActivity main = openMessages("xiaoming", "123456");
        // One P2P message per attachment type, each to its own id, so every row's digest can be
        // checked separately.
        send("d1", SessionTypeEnum.P2P, new FriendCardAttachment());
        send("d2", SessionTypeEnum.P2P, new TopicAttachment(new CreateTopicInfo()));
        send("d3", SessionTypeEnum.P2P, new MicroCourseAttachment("一元一次方程"));
        send("d4", SessionTypeEnum.P2P, new GuessAttachment(GuessAttachment.Guess.Jiandao));
        send("d5", SessionTypeEnum.P2P, new SnapChatAttachment());
        send("d6", SessionTypeEnum.P2P, new LocationAttachment());
        send("d7", SessionTypeEnum.P2P, new RecommendClassAttachment());
        // A text message with an empty body but a remote extension under "content". Its row shows
        // the extension's text as the digest.
        IMMessage extended = MessageBuilder.createTextMessage("d8", SessionTypeEnum.P2P, "");
        extended.setRemoteExtension(Collections.<String, Object>singletonMap("content", "老师点评了你的错题"));
        NIMClient.getService(MsgService.class).sendMessage(extended, false);
        assertTrue(rows(main).containsAll(List.of("d1\n好友名片", "d2\n错题", "d3\n您收到一条一元一次方程微课信息",
                "d4\n剪刀", "d5\n[阅后焚毁]", "d6\n[位置]", "d7\n[推荐班级]", "d8\n老师点评了你的错题")));
    }

    @Test
    public void aRowOpensItsChatButNotOneWithOneself() throws Exception {
        MainActivity main = openMessages("xiaoming", "123456");
        // Messages to a team id, to another account and to the logged-in account's own IM id.
        send("teamA", SessionTypeEnum.Team, new FriendCardAttachment());
        send("cthB", SessionTypeEnum.P2P, new FriendCardAttachment());
        send("cth1", SessionTypeEnum.P2P, new FriendCardAttachment());
        ListView recent = findList(main.findViewById(R.id.recent_contact_container));
        ShadowActivity shadow = shadowOf(main);
        List<String> rows = rows(main);
        // The position comes from the current rows, so the click follows whatever order the list
        // holds.
        recent.performItemClick(null, rows.indexOf("teamA\n好友名片"), 0);
        Intent team = shadow.getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), team.getComponent().getClassName());
        // A team row opens TeamMessageActivity with the team id in the contactId extra.
        assertEquals("teamA", team.getStringExtra("contactId"));
        recent.performItemClick(null, rows.indexOf("cthB\n好友名片"), 0);
        assertEquals(P2PMessageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        recent.performItemClick(null, rows.indexOf("cth1\n好友名片"), 0);
        // A row for one's own IM account starts nothing, so getNextStartedActivity returns null.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aScreenMadeAgainKeepsOneRecentListWhoseRowsOpen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logIn("xiaoming", "123456")).setup();
        controller.get().findViewById(R.id.message).performClick();
        send("cthC", SessionTypeEnum.P2P, new FriendCardAttachment());
        // recreate() destroys the activity and builds a new one in its place, and the message tab
        // is selected again on the new screen.
        MainActivity main = controller.recreate().get();
        main.findViewById(R.id.message).performClick();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.recent_contact_container);
        // The container must hold a single child after recreation, showing that the recent list
        // was not added twice.
        assertEquals(1, container.getChildCount());
        findList(container).performItemClick(null, rows(main).indexOf("cthC\n好友名片"), 0);
        assertEquals(P2PMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadMessagesShowOnTheTabUntilTheChatIsOpened() throws Exception {
        // The first account sends to cth5. The second login's row for cth1 then shows one unread
        // message.
        openMessages("xiaoming", "123456");
        send("cth5", SessionTypeEnum.P2P, new FriendCardAttachment());
        MainActivity main = openMessages("zhangsi", "222222");
        // The tab label carries the unread total in parentheses while the message is unread.
        assertEquals("消息(1)", ((TextView) main.findViewById(R.id.message)).getText().toString());
        assertTrue(rows(main).contains("cth1 (1)\n好友名片"));
        findList(main.findViewById(R.id.recent_contact_container)).performItemClick(null, rows(main).indexOf("cth1 (1)\n好友名片"), 0);
        // Building the chat activity from the row's intent is enough to clear the unread count.
        // After idling, the tab label returns to its plain form.
        Robolectric.buildActivity(P2PMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("消息", ((TextView) main.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void statusBarTellsWhenTheImLoginIsRefused() throws Exception {
        MainActivity main = openMessages("xiaoming", "123456");
        assertEquals(View.GONE, main.findViewById(R.id.status_notify_bar).getVisibility());
        // An IM login for the same account with an empty token is refused, which shows the status
        // bar with the re-login prompt.
        NIMClient.getService(AuthService.class).login(new LoginInfo("cth1", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_notify_bar).getVisibility());
        assertEquals("重新登录", ((TextView) main.findViewById(R.id.status_desc_label)).getText().toString());
        // A login with the account's token succeeds and hides the bar again.
        NIMClient.getService(AuthService.class).login(new LoginInfo("cth1", "im-token-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.status_notify_bar).getVisibility());
    }
}
