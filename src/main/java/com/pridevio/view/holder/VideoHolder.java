/*
 * Shows one of today's micro courses and, on tap, starts the player with the course, the whole
 * list and its place in it. setCourses must be called before a tap, since onClick copies that
 * list.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * One of today's micro courses: cover and title. A tap plays it, among the others of today.
 */
public class VideoHolder extends BaseHolder implements View.OnClickListener {
    private final ImageView cover;
    private final TextView title;
    private List<MicroCourseInfo> courses;
    private MicroCourseInfo course;

    public VideoHolder(View itemView, Context context) {
        super(itemView, context);
        cover = (ImageView) itemView.findViewById(R.id.iv_video_image);
        title = (TextView) itemView.findViewById(R.id.course_title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(Object data) {
        course = (MicroCourseInfo) data;
        title.setText(course.title);
        // The cover is fetched by passing the cover's file id as a query parameter of the file
        // download URL.
        ImageLoader.getInstance().displayImage(ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + course.coverId, cover);
    }

    public void setCourses(List<MicroCourseInfo> courses) {
        this.courses = courses;
    }

    @Override
    public void onClick(View v) {
        // curPosition comes from indexOf, which compares with equals and gives -1 when the course
        // is not in the list.
        context.startActivity(new Intent(context, MediaPlayActivityForMicroCourse.class)
                .putExtra("course_id", course.courseId).putExtra("headUrlId", course.headUrlId)
                .putExtra("micro_infos", new ArrayList<MicroCourseInfo>(courses))
                .putExtra("curPosition", courses.indexOf(course)));
    }
}
