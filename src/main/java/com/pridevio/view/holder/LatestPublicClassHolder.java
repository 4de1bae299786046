/*
 * Binds an open course to a feed block and opens its preview on tap. Visibility depends on both
 * the logged-in flag and the bound course: setLoggedIn(false) hides the block at once and keeps
 * later binds hidden, while setLoggedIn(true) only takes effect at the next bindData.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.PreviewPublicClassActivity;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;

/**
 * The latest open course: cover, name, school, teacher and number of pupils. Hidden when there
 * is none, or when nobody is logged in. A tap opens it.
 */
public class LatestPublicClassHolder extends BaseHolder implements View.OnClickListener {
    private final ImageView cover;
    private final TextView name;
    private final TextView info;
    /**
     * True by default, so a holder that is never told otherwise shows whenever it has a course.
     */
    private boolean loggedIn = true;
    private PublicClassInfo publicClass;

    public LatestPublicClassHolder(View itemView, Context context) {
        super(itemView, context);
        cover = (ImageView) itemView.findViewById(R.id.iv_public_class_icon);
        name = (TextView) itemView.findViewById(R.id.public_class_name);
        info = (TextView) itemView.findViewById(R.id.public_class_info);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(Object data) {
        publicClass = (PublicClassInfo) data;
        show(loggedIn && publicClass != null);
        if (publicClass == null) {
            return;
        }
        name.setText(publicClass.name);
        info.setText(publicClass.schoolName + " · " + publicClass.createUsername + " · "
                + context.getString(R.string.text_pupil_num, publicClass.studentNum));
        // The cover id fills the download URL template; an id of zero or below loads no picture.
        if (publicClass.cover > 0) {
            ImageLoader.getInstance().displayImage(
                    String.format(ApiUrls.FILE_DOWNLOAD_TEMPLATE_URL, publicClass.cover), cover);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the last bound course, which is null if none was bound.
        PreviewPublicClassActivity.start(context, publicClass);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (!loggedIn) {
            show(false);
        }
    }
}
