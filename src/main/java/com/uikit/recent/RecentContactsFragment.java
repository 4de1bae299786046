/*
 * Shows recent chats as text rows built from the IM SDK's recent contacts. The fragment observes
 * recent contact changes from onActivityCreated until onDestroy and passes an initial query
 * through the same onEvent, which rebuilds the list and adapter and reports the unread total and a
 * load event to the callback. The callback must be set before onActivityCreated, since onEvent and
 * taps call it without a null check.
 */
package com.uikit.recent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.uikit.common.fragment.TFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chats, the latest first: whom with, how many unread, and the latest message's text.
 * The list follows every message sent or read.
 */
public class RecentContactsFragment extends TFragment implements Observer<List<RecentContact>> {
    private RecentContactsCallback callback;
    private final List<RecentContact> recents = new ArrayList<RecentContact>();
    private ArrayAdapter<String> adapter;

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onItemClick(recents.get(position));
            }
        });
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, true);
        onEvent(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
    }

    @Override
    public void onEvent(List<RecentContact> loaded) {
        // Each event replaces the whole list with the given contacts, keeping list and adapter
        // rows in step so a row's position indexes recents.
        recents.clear();
        recents.addAll(loaded);
        adapter.clear();
        int unread = 0;
        for (RecentContact recent : recents) {
            unread += recent.getUnreadCount();
            // With two chats holding 2 and 3 unread, the rows end their names with (2) and (3) and
            // the total is 5; a chat with none gets no count.
            String count = recent.getUnreadCount() > 0 ? " (" + recent.getUnreadCount() + ")" : "";
            adapter.add(recent.getContactId() + count + "\n" + digestOf(recent));
        }
        callback.onUnreadCountChange(unread);
        callback.onRecentContactsLoaded();
    }

    private String digestOf(RecentContact recent) {
        // Order of preference: the callback's attachment text, then its remote extension text,
        // then the message content; an empty string counts as missing.
        String digest = recent.getAttachment() == null ? null : callback.getDigestOfAttachment(recent.getAttachment());
        if (TextUtils.isEmpty(digest)) {
            digest = callback.getDigestOfRemoteExtension(recent);
        }
        return TextUtils.isEmpty(digest) ? recent.getContent() : digest;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, false);
    }
}
