/*
 * Pages topic lists by subject, with one TopicAndMicroCourseFragment per entry of subjects; each
 * gets its subject name and the data type from the intent. The pager starts with only the 全部 page.
 * The subject list request for the pupil's grade then appends one page per subject and notifies
 * the adapter. 全部 always stays first, and the subject pages follow in the order of the answer.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pridevio.common.GradeInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.TopicAndMicroCourseFragment;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.RequestSubjectList;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's topics (dataType TYPE_TOPIC) or the grade's seckill topics (TYPE_MICRO_COURSE): a page
 * for all subjects, then one per subject of the pupil's grade.
 */
public class TodayTopicsActivity extends BaseActivity {
    /**
     * The same key the fragment reads, so callers and the fragment agree on it.
     */
    public static final String EXTRA_DATA_TYPE = TopicAndMicroCourseFragment.DATA_TYPE_KEY;
    private final List<String> subjects = new ArrayList<String>();
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_topics_activity);
        final int dataType = getIntent().getIntExtra(EXTRA_DATA_TYPE, TopicAndMicroCourseFragment.TYPE_TOPIC);
        ((TextView) findViewById(R.id.txt_title)).setText(dataType == TopicAndMicroCourseFragment.TYPE_TOPIC
                ? R.string.today_error_topic : R.string.today_micro_course);
        subjects.add("全部");
        // getItem reads subjects at call time, so each page appended later is built with its own
        // subject.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("subject", subjects.get(position));
                args.putInt(TopicAndMicroCourseFragment.DATA_TYPE_KEY, dataType);
                Fragment page = new TopicAndMicroCourseFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return subjects.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return subjects.get(position);
            }
        };
        ((ViewPager) findViewById(R.id.today_topics_pager)).setAdapter(adapter);
        UserInfo user = application.getTopicDataManager().getUserInfo(this);
        // The grade name is cut at its first 上 or 下, so a grade such as 三年级上 is looked up as 三年级.
        String grade = user.grade.replaceAll("[上下].*", "");
        GradeInfo gradeInfo = application.getTopicDataManager().getGradeByName(this, grade);
        // A grade that is not found is sent as id -1.
        sendRequest(new RequestSubjectList(gradeInfo == null ? -1 : gradeInfo.id, user), this);
    }

    @Override
    public void onResponse(int code, BaseRequest request) {
        // Only code 105 adds pages; any other answer leaves the single 全部 page.
        if (code == 105) {
            for (SubjectInfo subject : ((RequestSubjectList) request).getSubjects()) {
                subjects.add(subject.subjectName);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
