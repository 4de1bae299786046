/*
 * Shows one StudyPlanInfoForNew from the "info" extra as a titled block of text: state, deadline
 * and teacher feedback. StudyPlanAdapter.stateName words the state.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.pridevio.adapter.StudyPlanAdapter;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.cuotiben.R;

/**
 * A study plan (info): its state, its deadline and the teacher's feedback.
 */
public class StudyPlanActivityForNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_plan_activity_for_new);
        StudyPlanInfoForNew plan = (StudyPlanInfoForNew) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.txt_title)).setText(plan.name);
        // An endTime of zero or less means there is no deadline and prints 无; any other value is
        // read as ms since 1970.
        String deadline = plan.endTime > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", plan.endTime).toString() : "无";
        // Null or empty feedback prints 暂无.
        String feedback = TextUtils.isEmpty(plan.teacherFeedback) ? "暂无" : plan.teacherFeedback;
        ((TextView) findViewById(R.id.study_plan_detail)).setText("状态：" + StudyPlanAdapter.stateName(plan.state)
                + "\n截止时间：" + deadline + "\n老师点评：" + feedback);
    }
}
