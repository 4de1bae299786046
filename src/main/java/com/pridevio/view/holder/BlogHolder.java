/*
 * Shows a grid of the pupil's secrets, fetched once and held in static fields so other holders on
 * the same screen reuse the adapter. A new request runs when the pupil id or the screen's context
 * differs from the cached ones; its reply is posted to the main thread, where it fills the
 * adapter's list. setUser must be called for anything to show, since bindData is not overridden.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.pridevio.adapter.SecretAdapter;
import com.pridevio.common.SecretInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.OnResponseListener;
import com.pridevio.request.RequestManager;
import com.pridevio.request.SecretListRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The pupil's blog: the covers of the secrets, each counting down to the time it may be read.
 * The secrets are fetched once per user and screen into one adapter, which every copy of this
 * block on that screen shows.
 */
public class BlogHolder extends BaseHolder {
    /**
     * Starts at -1 so the first setUser fetches, for any pupil id other than -1.
     */
    private static int secretsOfPupil = -1;
    /**
     * Weak, so the cache does not keep a closed screen alive; a collected context compares unequal
     * and forces a new fetch.
     */
    private static WeakReference<Context> secretsOfScreen = new WeakReference<Context>(null);
    private static SecretAdapter secretAdapter;
    private final GridView secrets;

    public BlogHolder(View itemView, Context context) {
        super(itemView, context);
        secrets = (GridView) itemView.findViewById(R.id.secret_list);
    }

    public void setUser(UserInfo user) {
        show(user != null);
        if (user == null) {
            return;
        }
        if (user.pupilId != secretsOfPupil || secretsOfScreen.get() != context) {
            secretsOfPupil = user.pupilId;
            secretsOfScreen = new WeakReference<Context>(context);
            final List<SecretInfo> list = new ArrayList<SecretInfo>();
            // Each request captures its own list and adapter, so a reply arriving after the cache
            // has moved on fills only the abandoned adapter.
            final SecretAdapter adapter = new SecretAdapter(context.getApplicationContext(), list);
            final Handler handler = new Handler(Looper.getMainLooper());
            secretAdapter = adapter;
            SecretListRequest request = new SecretListRequest(user.pupilId);
            request.setListener(new OnResponseListener() {
                @Override
                public void onResponse(int code, final BaseRequest request) {
                    // The reply is posted to the main looper so the list the adapter shows is
                    // changed and announced on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            list.addAll(((SecretListRequest) request).getSecrets());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            RequestManager.getInstance().sendRequest(request);
        }
        // Runs on every call, so a holder on a screen whose secrets were already fetched shows the
        // shared adapter.
        secrets.setAdapter(secretAdapter);
    }
}
