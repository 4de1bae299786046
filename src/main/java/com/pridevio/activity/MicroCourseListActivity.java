/*
 * Walks a three-step list on one ListView: subjects with their counts, the chosen subject's
 * knowledge points, then the matching courses. The step field decides what a row tap, the confirm
 * button and back do, and it changes together with the list's adapter and the confirm button's
 * visibility. Both counting steps share countAdapter, which is emptied before each
 * MicroCourseCountRequest and refilled by onResponse. The courses step swaps in a plain string
 * adapter filled from the courses list.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.adapter.SubjectMicAdapter;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.MicroCourseCountRequest;
import com.pridevio.request.MicroCourseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The pupil's micro courses: the subjects with their numbers of courses; a subject shows its
 * knowledge points to choose from, 确定 shows the courses of the chosen ones (all of the subject
 * when none is chosen), and a course plays. Back goes up one step.
 */
public class MicroCourseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * onBackPressed walks these steps backwards, from STEP_COURSES to STEP_POINTS to
     * STEP_SUBJECTS, and then leaves.
     */
    private static final int STEP_SUBJECTS = 0;
    private static final int STEP_POINTS = 1;
    private static final int STEP_COURSES = 2;

    private ListView list;
    private TextView confirm;
    private SubjectMicAdapter countAdapter;
    private final ArrayList<MicroCourseInfo> courses = new ArrayList<MicroCourseInfo>();
    private int step;
    /**
     * Set when a subject row is tapped; it is sent with both the points request and the courses
     * request.
     */
    private String subjectName;
    private int pupilId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micro_course_list_activity);
        pupilId = application.getTopicDataManager().getUserInfo(this).pupilId;
        list = (ListView) findViewById(R.id.micro_course_list);
        list.setOnItemClickListener(this);
        confirm = (TextView) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
        countAdapter = new SubjectMicAdapter(this, new ArrayList<SubjectAndMicNumber>());
        showSubjects();
    }

    private void showSubjects() {
        step = STEP_SUBJECTS;
        // Subject rows are not selectable, and they stay empty until the count response arrives,
        // so old rows don't show while new ones load.
        countAdapter.setSelectionMode(false);
        countAdapter.setItems(new ArrayList<SubjectAndMicNumber>());
        list.setAdapter(countAdapter);
        confirm.setVisibility(View.GONE);
        // A null subject asks for counts per subject. The same request with a subject name, sent
        // in onItemClick, fills the same adapter with rows whose knowledgePoint is read later.
        sendRequest(new MicroCourseCountRequest(pupilId, null), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (step == STEP_SUBJECTS) {
            step = STEP_POINTS;
            subjectName = ((SubjectAndMicNumber) countAdapter.getItem(position)).subjectName;
            // Old choices are cleared before selection mode turns on, so points of an earlier
            // subject are not sent.
            countAdapter.clearSelection();
            countAdapter.setSelectionMode(true);
            countAdapter.setItems(new ArrayList<SubjectAndMicNumber>());
            confirm.setVisibility(View.VISIBLE);
            sendRequest(new MicroCourseCountRequest(pupilId, subjectName), this);
        } else if (step == STEP_POINTS) {
            // In the points step a tap only toggles the row's choice; nothing is requested until
            // 确定.
            countAdapter.toggleSelection(position);
        } else {
            // The tapped course's ids are passed along with the whole list and the tapped
            // position.
            startActivity(new Intent(this, MediaPlayActivityForMicroCourse.class)
                    .putExtra("course_id", courses.get(position).courseId)
                    .putExtra("headUrlId", courses.get(position).headUrlId)
                    .putExtra("micro_infos", courses).putExtra("curPosition", position));
        }
    }

    /** 确定: the courses of the chosen knowledge points. */
    @Override
    public void onClick(View v) {
        List<String> points = new ArrayList<String>();
        List<SubjectAndMicNumber> chosen = countAdapter.getSelectedItems();
        // A null selection counts as none. Points A and B are sent as "A,B"; with none chosen the
        // joined string is empty.
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            points.add(chosen.get(i).knowledgePoint);
        }
        step = STEP_COURSES;
        confirm.setVisibility(View.GONE);
        courses.clear();
        // A fresh empty string adapter replaces countAdapter, which keeps the points and their
        // choices for back.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
        sendRequest(new MicroCourseRequest(pupilId, subjectName, TextUtils.join(",", points)), this);
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Code 207 fills countAdapter for either counting step. Code 205 appends the
                // courses and their titles to the string adapter set in onClick.
                if (code == 207) {
                    countAdapter.setItems(((MicroCourseCountRequest) request).getItems());
                } else if (code == 205) {
                    courses.addAll(((MicroCourseRequest) request).getCourses());
                    for (MicroCourseInfo course : courses) {
                        ((ArrayAdapter<String>) list.getAdapter()).add(course.title);
                    }
                } else {
                    // Any other code, from either request, only shows the failure message.
                    showMessage("获取微课失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the courses puts countAdapter back with its points and choices kept; the
        // courses list is cleared only at the next 确定.
        if (step == STEP_COURSES) {
            step = STEP_POINTS;
            list.setAdapter(countAdapter);
            confirm.setVisibility(View.VISIBLE);
        } else if (step == STEP_POINTS) {
            // Back from the points reloads the subject counts.
            showSubjects();
        } else {
            super.onBackPressed();
        }
    }
}
