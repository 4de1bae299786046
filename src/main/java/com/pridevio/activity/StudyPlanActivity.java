/*
 * Shows the calendar fragment for the subject at the last saved tab position and puts that
 * subject's name in the title.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MemoryCurveFragment;

import java.util.List;

/**
 * The month calendar of the topics of the subject chosen last on the 错题本 tab.
 */
public class StudyPlanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_plan_activity);
        List<SubjectInfo> subjects = appPreferences.getSubjectInfos();
        int position = appPreferences.getLastTabPosition();
        // A saved position past the end of the list, such as 3 with two subjects, leaves subject
        // null, so the title is blank and the fragment gets null.
        SubjectInfo subject = position < subjects.size() ? subjects.get(position) : null;
        ((TextView) findViewById(R.id.txt_title)).setText(subject == null ? "" : subject.subjectName);
        // Only on a fresh start. After recreation the fragment manager restores the calendar, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            MemoryCurveFragment calendar = new MemoryCurveFragment();
            calendar.setSubject(subject);
            getSupportFragmentManager().beginTransaction().add(R.id.study_plan_container, calendar).commit();
        }
    }
}
