/*
 * Binds each topic of a list to a reused row view: the text line joins the subject's display name
 * and the knowledge point, and the picture comes from the shared image loader, at the download
 * prefix plus the encoded first key of the topic's comma-joined question keys. The mode flags
 * change only the text line. setTopics swaps in a new list and asks the list view to redraw.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.ImageCacheUtil;

import java.util.List;

/**
 * Topics, one row each: the question picture, the subject and knowledge point, and in the micro
 * course mode with details also the answer.
 */
public class TopicListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference and read on every getCount and getView call, so it must not be null, and
     * the caller's later changes to it show on the next redraw.
     */
    private List<CreateTopicInfo> topics;
    private boolean microCourseMode;
    private boolean showDetails;

    public TopicListAdapter(Context context, List<CreateTopicInfo> topics) {
        this.context = context;
        this.topics = topics;
    }

    public void setTopicMode() {
        microCourseMode = false;
    }

    public void setMicroCourseMode() {
        microCourseMode = true;
    }

    public void showMicroCourseDetails() {
        showDetails = true;
    }

    public void setTopics(List<CreateTopicInfo> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's place serves as its id, so ids are not stable across setTopics.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row of this same layout; inflating with attachToRoot false
        // leaves adding the row to the list view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_page_today_topic_view, parent, false);
        }
        CreateTopicInfo topic = topics.get(position);
        String text = DisplayUtils.getSubjectName(topic.mSubjectType) + "  " + topic.mKnowledgePoint;
        // The answer line is added only when all three hold: micro course mode, details on, and a
        // non-empty text answer. For example, in topic mode a topic that has an answer still shows
        // a single line.
        if (microCourseMode && showDetails && !DisplayUtils.isEmpty(topic.mTextAnswer)) {
            text += "\n" + topic.mTextAnswer;
        }
        ((TextView) convertView.findViewById(R.id.topic_knowledge_point_tv)).setText(text);
        // Only the first comma-joined key is shown: for "a,b" the URL is the prefix plus
        // encodeKey("a").
        ImageLoader.getInstance().displayImage(ApiUrls.DOWNLOAD_URL_PREFIX
                + ImageCacheUtil.encodeKey(topic.mTopUrlKey.split(",")[0]), (ImageView) convertView.findViewById(R.id.topic_view));
        return convertView;
    }
}
