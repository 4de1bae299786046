/*
 * Fills the pupil's feed block from two sources: bindData takes the subject name and announcement
 * from the home state, and setUser shows or hides the block and starts the head picture download.
 * The loading flag is raised when a download starts and dropped by its complete or failed
 * callback, or by release; isLoading reports it. pause and resume act on the image loader as a
 * whole, so they stall every download in the app, not only this block's.
 */
package com.pridevio.view.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.MyClassListActivity;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.HomeState;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCacheUtil;

/**
 * The pupil's block: head picture, the subject studied now and the ranking news. It is loading
 * while the head picture is. A tap opens the rankings as request 11, after which the home feed
 * reloads the block.
 */
public class RankHolder extends BaseHolder {
    private final ImageView head;
    private final TextView subject;
    private final TextView announcement;
    private boolean loading;

    public RankHolder(View itemView, Context context) {
        super(itemView, context);
        head = (ImageView) itemView.findViewById(R.id.iv_header_icon);
        subject = (TextView) itemView.findViewById(R.id.rank_subject);
        announcement = (TextView) itemView.findViewById(R.id.rank_announcement);
        // The holder's context must be an Activity, since the rankings open through
        // startActivityForResult with request code 11.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) RankHolder.this.context).startActivityForResult(new Intent(RankHolder.this.context,
                        MyClassListActivity.class), 11);
            }
        });
    }

    @Override
    public void bindData(Object data) {
        HomeState state = (HomeState) data;
        subject.setText(state.subjectName);
        announcement.setText(state.announcement);
    }

    public void setUser(UserInfo user) {
        show(user != null);
        // Without a head picture key no download starts and the loading flag keeps its old value.
        if (user == null || TextUtils.isEmpty(user.pupilHeaderPic)) {
            return;
        }
        loading = true;
        // The key is encoded by ImageCacheUtil before it is appended to the download prefix.
        ImageLoader.getInstance().displayImage(ApiUrls.DOWNLOAD_URL_PREFIX
                + ImageCacheUtil.encodeKey(user.pupilHeaderPic), head, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loading = false;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loading = false;
            }
        });
    }

    public void pause() {
        ImageLoader.getInstance().pause();
    }

    public void resume() {
        ImageLoader.getInstance().resume();
    }

    public boolean isLoading() {
        return loading;
    }

    public void release() {
        // A cancelled display ends in neither of the callbacks overridden above, so the flag is
        // cleared here.
        ImageLoader.getInstance().cancelDisplayTask(head);
        loading = false;
    }
}
