package com.pridevio.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * One of today's micro courses: cover and title.
 */
public class VideoHolder extends BaseHolder {
    private final ImageView cover;
    private final TextView title;
    private List<MicroCourseInfo> courses;

    public VideoHolder(View itemView, Context context) {
        super(itemView, context);
        cover = (ImageView) itemView.findViewById(R.id.iv_video_image);
        title = (TextView) itemView.findViewById(R.id.course_title);
    }

    @Override
    public void bindData(Object data) {
        MicroCourseInfo course = (MicroCourseInfo) data;
        title.setText(course.title);
        ImageLoader.getInstance().displayImage(ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + course.coverId, cover);
    }

    public void setCourses(List<MicroCourseInfo> courses) {
        this.courses = courses;
    }
}
