/*
 * Inflates topic cards for TopicViewActivityNew and downloads each card's voice note to local
 * storage. setTopicInfos must be called before createTopicView, which indexes that list.
 * createTopicView finds every view once and stores them in a TopicCardHolder under the card's
 * tag_second, so code that fills the card reads the holder instead of searching again. fetchVoice
 * runs inside createTopicView, so a card is returned only after the download ends or fails. A note
 * already on disk is not fetched again.
 */
package com.pridevio.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.view.AutoLineRadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Builds the card of a topic for the pager, off the main thread: the card's views, found once
 * into its TopicCardHolder (the card's tag_second), and the topic's voice note fetched into
 * Event.TOPIC_DIR when it is not there yet. The pager fills the card when it shows it.
 */
public class TopicCardFactory {
    /**
     * Used as the context for inflation.
     */
    private final TopicViewActivityNew activity;
    private List<CreateTopicInfo> topicInfos;
    private int currentIndex;

    /** The views of a card. */
    public static class TopicCardHolder {
        public View studyPlanHeader;
        public TextView studyPlanTitle;
        public ListView studyPlanList;
        public View microCourseHeader;
        public TextView microCourseTitle;
        public ListView microCourseList;
        public View voiceContainer;
        public TextView voiceView;
        public TextView voiceDuration;
        public View similarityContainer;
        public TextView similarityCount;
        public TextView textAnswer;
        public AutoLineRadioGroup knowledgePointGroup;
        public AutoLineRadioGroup tagGroup;
        public RatingBar importanceRating;
        public TextView errorNum;
        public TextView summarize;
        public RadioGroup errorGroup;
        public ImageView topicView;
        public ImageView topicView1;
        public ImageView topicView2;
        public ImageView answerView;
        public ImageView answerView1;
        public ImageView answerView2;
    }

    public TopicCardFactory(TopicViewActivityNew activity) {
        this.activity = activity;
    }

    public void setTopicInfos(List<CreateTopicInfo> topicInfos) {
        this.topicInfos = topicInfos;
    }

    /** The topic the pager opens at. */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public View createTopicView(int index) {
        // With no parent, the root's layout_ attributes are ignored until the card is added to a
        // container.
        View card = LayoutInflater.from(activity).inflate(R.layout.topic_card_view, null);
        TopicCardHolder holder = new TopicCardHolder();
        holder.studyPlanHeader = card.findViewById(R.id.study_plan_header);
        holder.studyPlanTitle = (TextView) card.findViewById(R.id.study_plan_title);
        holder.studyPlanList = (ListView) card.findViewById(R.id.study_plan_list);
        holder.microCourseHeader = card.findViewById(R.id.micro_course_header);
        holder.microCourseTitle = (TextView) card.findViewById(R.id.micro_course_title);
        holder.microCourseList = (ListView) card.findViewById(R.id.micro_course_list_view);
        holder.voiceContainer = card.findViewById(R.id.voice_container);
        holder.voiceView = (TextView) card.findViewById(R.id.voice_view);
        holder.voiceDuration = (TextView) card.findViewById(R.id.voice_duration);
        holder.similarityContainer = card.findViewById(R.id.similarity_container);
        holder.similarityCount = (TextView) card.findViewById(R.id.topic_simility_count_tv);
        holder.textAnswer = (TextView) card.findViewById(R.id.topic_list_item_answer_content);
        holder.knowledgePointGroup = (AutoLineRadioGroup) card.findViewById(R.id.knowledge);
        holder.tagGroup = (AutoLineRadioGroup) card.findViewById(R.id.topic_tag_group);
        holder.importanceRating = (RatingBar) card.findViewById(R.id.importance);
        holder.errorNum = (TextView) card.findViewById(R.id.error_num);
        holder.summarize = (TextView) card.findViewById(R.id.topic_summarize);
        holder.errorGroup = (RadioGroup) card.findViewById(R.id.error_group);
        holder.topicView = (ImageView) card.findViewById(R.id.topic_view);
        holder.topicView1 = (ImageView) card.findViewById(R.id.topic_view1);
        holder.topicView2 = (ImageView) card.findViewById(R.id.topic_view2);
        holder.answerView = (ImageView) card.findViewById(R.id.picture_answer_content);
        holder.answerView1 = (ImageView) card.findViewById(R.id.picture_answer_content1);
        holder.answerView2 = (ImageView) card.findViewById(R.id.picture_answer_content2);
        // tag_second is the key under which the holder is read back.
        card.setTag(R.id.tag_second, holder);
        // index must lie within topicInfos. An empty voice name downloads nothing.
        fetchVoice(topicInfos.get(index).mVoiceMsgUrl);
        return card;
    }

    /** Fetches the voice note from the server into the topic folder, once. */
    private void fetchVoice(String fileName) {
        // The name is appended directly to TOPIC_DIR, so a given name always maps to the same
        // file. That is what lets the exists check download each note only once.
        File file = new File(Event.TOPIC_DIR + fileName);
        if (TextUtils.isEmpty(fileName) || file.exists()) {
            return;
        }
        // Creates the folder on first use; the write below would fail without it.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams, the output first, even when the copy fails.
        try (InputStream in = new URL(ApiUrls.DOWNLOAD_URL + "?dataType=getVoiceFile&fileName=" + fileName).openStream();
                FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download deletes the partial file, so the exists check does not take it as
            // complete and a later card tries again.
            file.delete();
        }
    }
}
