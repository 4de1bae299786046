/*
 * Lists the StudyPlanInfo records kept on the device and splits them with the radio filter into
 * handed in and not handed in. A tapped plan opens in a dialog. The data manager's callback fills
 * plans once and then reapplies the filter. onCheckedChanged rebuilds shown and a new
 * SimpleAdapter together, so a row's position is its index in shown. A tap marks the plan as
 * looked at and writes it back through updateStudyPlan.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.pridevio.common.StudyPlanCallback;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.cuotiben.R;
import com.pridevio.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习方案: the study plans kept on the device, those not handed in or those handed in, each with
 * its subject and its teacher's comment. A plan opens with what was pushed for it, and is then
 * kept as looked at.
 */
public class StudyPlanListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, StudyPlanCallback,
        AdapterView.OnItemClickListener {
    /**
     * Every loaded plan. shown holds the ones the current filter lets through, in the same order.
     */
    private final List<StudyPlanInfo> plans = new ArrayList<StudyPlanInfo>();
    private final List<StudyPlanInfo> shown = new ArrayList<StudyPlanInfo>();
    private RadioGroup filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_plan_list_activity);
        filter = (RadioGroup) findViewById(R.id.learn_menu_group);
        filter.setOnCheckedChangeListener(this);
        ((ListView) findViewById(R.id.learn_menu_listview)).setOnItemClickListener(this);
        // Queries with an empty filter map; the answer comes back through onStudyPlansLoaded.
        application.getTopicDataManager().queryStudyPlans(this, new HashMap<String, String>(), this);
    }

    @Override
    public void onStudyPlansLoaded(List<StudyPlanInfo> loaded) {
        plans.addAll(loaded);
        // Reapplies whichever button is checked, so the list appears without a tap.
        onCheckedChanged(filter, filter.getCheckedRadioButtonId());
    }

    @Override
    public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> loaded) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        shown.clear();
        for (StudyPlanInfo plan : plans) {
            // A plan counts as handed in only when stuUploadFlag is exactly "1". Any other value,
            // null included, is listed whenever the finished button is not the checked one.
            if ("1".equals(plan.stuUploadFlag) == (checkedId == R.id.learn_menu_finished)) {
                shown.add(plan);
                Map<String, String> row = new HashMap<String, String>();
                row.put("name", plan.name + " · " + plan.subjectName);
                row.put("comment", comment(plan));
                rows.add(row);
            }
        }
        ((ListView) findViewById(R.id.learn_menu_listview)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[] {"name", "comment"},
                new int[] {android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StudyPlanInfo plan = shown.get(position);
        // Only non-empty fields make a line, and each line starts with a newline that substring(1)
        // drops from the first. For the time line, a start with no end gives "start 至 ", and the
        // trailing 至 is cut to leave "start". An end with no start trims to "至 end". When both are
        // empty the result is "", and the line is left out.
        new AlertDialogBuilder.Builder(this).setTitle(plan.name + " · " + plan.subjectName)
                .setMessage((line("", plan.studyDesc) + line("时间：",
                        (time(plan.startTime) + " 至 " + time(plan.endTime)).replaceFirst(" 至 $", "").trim()) + line("课程：", plan.courseName)
                        + line("老师：", plan.teacherName) + line("", comment(plan))).substring(1))
                .setPositiveButton("确定", null).show();
        // Set before the save; the flag is kept as the text "1".
        plan.isLooked = "1";
        application.getTopicDataManager().updateStudyPlan(this, plan, false);
    }

    private static String comment(StudyPlanInfo plan) {
        return TextUtils.isEmpty(plan.teacherComment) ? "老师还没有点评" : "老师点评：" + plan.teacherComment;
    }

    /** A line of the plan's dialog, or nothing for a field that was not pushed. */
    private static String line(String label, String value) {
        return TextUtils.isEmpty(value) ? "" : "\n" + label + value;
    }

    /** A time kept as ms since 1970, as a date and time; one that the push left as text, as it came. */
    private static String time(String ms) {
        return TextUtils.isEmpty(ms) ? "" : TextUtils.isDigitsOnly(ms)
                ? DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(ms)).toString() : ms;
    }
}
