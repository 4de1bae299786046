/*
 * Hosts the NIM recent-contacts list in a child RecentContactsFragment, above which a status bar
 * follows the NIM online status. onActivityCreated binds the status views first, because the
 * observer writes to them, then starts observing and adds or reuses the child fragment with
 * recentListener as its callback. onDestroy stops observing with the same observer. The callback
 * forwards unread counts to ReminderManager, builds short text digests for custom attachments and
 * for remote extensions, and opens a P2P or team chat when an entry is tapped.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.uikit.common.fragment.TFragment;
import com.uikit.recent.RecentContactsCallback;
import com.uikit.recent.RecentContactsFragment;
import com.uikit.reminder.ReminderManager;
import com.uikit.session.activity.P2PMessageActivity;
import com.uikit.session.activity.TeamMessageActivity;
import com.uikit.session.extension.FriendCardAttachment;
import com.uikit.session.extension.GuessAttachment;
import com.uikit.session.extension.MicroCourseAttachment;
import com.uikit.session.extension.RecommendClassAttachment;
import com.uikit.session.extension.SnapChatAttachment;
import com.uikit.session.extension.TopicAttachment;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话列表界面（最近联系人列表）
 *
 */
public class SessionListFragment extends TFragment {
    /**
     * Set in onAttach and used as the context for starting chat activities.
     */
    private Activity activity;
    // 状态布局
    private View statusBar;
    private TextView statusLabel;

    // 最近联系人列表
    private RecentContactsFragment recentFragment;

    /**
     * A code that will not auto-login takes priority and shows the relogin label. Among the rest,
     * NET_BROKEN, UNLOGIN, CONNECTING and LOGINING each show their own text, and any other code
     * hides the bar.
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin()) {
                statusBar.setVisibility(View.VISIBLE);
                statusLabel.setText("重新登录");
            } else {
                if (code == StatusCode.NET_BROKEN) {
                    statusBar.setVisibility(View.VISIBLE);
                    statusLabel.setText(R.string.text_no_network);
                } else if (code == StatusCode.UNLOGIN) {
                    statusBar.setVisibility(View.VISIBLE);
                    statusLabel.setText(R.string.nim_status_unlogin);
                } else if (code == StatusCode.CONNECTING) {
                    statusBar.setVisibility(View.VISIBLE);
                    statusLabel.setText(R.string.nim_status_connecting);
                } else if (code == StatusCode.LOGINING) {
                    statusBar.setVisibility(View.VISIBLE);
                    statusLabel.setText(R.string.nim_status_logining);
                } else {
                    statusBar.setVisibility(View.GONE);
                }
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.activity_chat_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindStatusViews();
        setupContent();
    }

    private void bindStatusViews() {
        statusBar = findView(R.id.status_notify_bar);
        statusLabel = (TextView) findView(R.id.status_desc_label);
    }

    private void setupContent() {
        observeOnlineStatus(true);
        addRecentFragment();
    }

    private void observeOnlineStatus(boolean on) {
        // The same observer object is used to register and to unregister; the flag picks which.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, on);
    }

    /**
     * The recent-contacts fragment goes into recent_contact_container through getFragmentManager,
     * unless the activity was made again and restored it there. The callback is set before the
     * transaction is committed.
     */
    private void addRecentFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        recentFragment = (RecentContactsFragment) getFragmentManager().findFragmentById(R.id.recent_contact_container);
        // A restored child fragment is kept, but it still gets this instance's callback, since the
        // old callback belonged to the previous fragment instance.
        if (recentFragment != null) {
            recentFragment.setCallback(recentListener);
            return;
        }
        recentFragment = new RecentContactsFragment();
        recentFragment.setCallback(recentListener);

        transaction.add(R.id.recent_contact_container, recentFragment);
        transaction.commit();
    }

    private RecentContactsCallback recentListener = new RecentContactsCallback() {
        @Override
        public void onUnreadCountChange(int unreadCount) {
            ReminderManager.getInstance().updateUnreadCount(unreadCount);
        }

        @Override
        public String getDigestOfAttachment(MsgAttachment attachment) {
            // Attachment types not listed here return null.
            String msgDigest = null;
            if (attachment instanceof FriendCardAttachment) {
                msgDigest = "好友名片";
            } else if (attachment instanceof TopicAttachment) {
                msgDigest = "错题";
            } else if (attachment instanceof MicroCourseAttachment) {
                msgDigest = "您收到一条" + ((MicroCourseAttachment) attachment).getMicTitle() + "微课信息";
            } else if (attachment instanceof GuessAttachment) {
                GuessAttachment guess = (GuessAttachment) attachment;
                // The digest is the description carried by the guess attachment's value.
                msgDigest = guess.getValue().getDesc();
            } else if (attachment instanceof SnapChatAttachment) {
                msgDigest = "[阅后焚毁]";
            } else if (attachment instanceof LocationAttachment) {
                msgDigest = "[位置]";
            } else if (attachment instanceof RecommendClassAttachment) {
                msgDigest = "[推荐班级]";
            }

            return msgDigest;
        }

        @Override
        public void onItemClick(RecentContact recent) {
            switch (recent.getSessionType()) {
            case P2P:
            	// A P2P entry opens a chat only when the contact is not the user's own IM account;
            	// tapping one's own session does nothing. Team entries always open, and other
            	// session types are ignored.
            	if(!AppPreferences.getInstance().getImAccount().equals(recent.getContactId())){
            		P2PMessageActivity.start(activity, recent.getContactId(), null, null);
            	}
            	break;
            case Team:
                TeamMessageActivity.start(activity, recent.getContactId(), null, null);
                break;
            default:
                break;
            }
        }

        @Override
        public String getDigestOfRemoteExtension(RecentContact recent) {
        	// Looks up the latest message by its UUID with a blocking query. It returns the
        	// "content" entry of that message's remote extension, cast to String, or null when the
        	// message or extension is missing or empty.
        	String recentMessageId = recent.getRecentMessageId();
        	List<String> uuids = new ArrayList<String>(1);
        	uuids.add(recentMessageId);
        	List<IMMessage> msgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        	if (msgList != null && !msgList.isEmpty()) {
        		IMMessage msg = msgList.get(0);
        		Map<String, Object> content = msg.getRemoteExtension();
        		if(content != null && !content.isEmpty()) {
        			return (String) content.get("content");
        		}
        	}
            return null;
        }

        @Override
        public void onRecentContactsLoaded() {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters statusObserver, so status changes stop writing to this fragment's views.
        observeOnlineStatus(false);
    }

}
