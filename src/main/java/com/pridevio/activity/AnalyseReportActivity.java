/*
 * Hosts a ParentMainFragement and drives it from the analysis_menu radio group, mapping each
 * checked button to an AnalysisMenuMode. On creation it sends an ExamListRequest for the stored
 * pupil, with itself as listener. When that answers with code 340 while an exam menu is checked,
 * it checks the week button of top_menu and applies the current menu again so the fragment
 * redraws.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.pridevio.common.Event.AnalysisMenuMode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ParentMainFragement;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ExamListRequest;

/**
 * 错题分析报告: charts per subject of the topics, the self-exams or the invited exams, by week,
 * month or year. The pupil's exams are fetched into the device's store first.
 */
public class AnalyseReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private ParentMainFragement analysis;
    private RadioGroup menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analyse_report_activity);
        // A screen made again has its charts restored in the container.
        analysis = (ParentMainFragement) getSupportFragmentManager().findFragmentById(R.id.analysis_container);
        if (analysis == null) {
            analysis = new ParentMainFragement();
            getSupportFragmentManager().beginTransaction().add(R.id.analysis_container, analysis).commit();
        }
        menu = (RadioGroup) findViewById(R.id.analysis_menu);
        menu.setOnCheckedChangeListener(this);
        UserInfo user = application.getTopicDataManager().getUserInfo(this);
        if (user != null) {
            // With no user stored, nothing is fetched and this screen's onResponse is never
            // reached from here.
            sendRequest(new ExamListRequest(this, user.pupilUsername), this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The self-exam and invited-exam buttons pick their own modes. Any other id falls back to
        // TOPIC, including the topic button and -1 when the group is cleared.
        analysis.switchMenuMode(checkedId == R.id.self_exam_analysis ? AnalysisMenuMode.SELFEXAM
                : checkedId == R.id.invite_exam_analysis ? AnalysisMenuMode.INVATEEXAM : AnalysisMenuMode.TOPIC);
    }

    /** The exams now stored: exam charts that show are drawn again, by week. */
    @Override
    public void onResponse(int code, BaseRequest request) {
        // Any other code, or the topic menu being checked, leaves the charts as they are.
        if (code == 340 && menu.getCheckedRadioButtonId() != R.id.topic_master_analysis) {
            ((RadioGroup) findViewById(R.id.top_menu)).check(R.id.analysis_week);
            // The mode is applied again by hand. Checking a button that is already checked raises
            // no change event, so the fragment would not redraw otherwise.
            onCheckedChanged(menu, menu.getCheckedRadioButtonId());
        }
    }
}
