package com.pridevio.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.RequestManager;
import com.pridevio.view.MyChartView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 错题分析报告 for the seeded pupil 李小明, whose topics of today are two of 数学 and one of 英语, and
 * whose exams of today are two 数学 self-exams and one taken 数学 invited exam.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyseReportActivityTest extends ServerSupport {
    private AnalyseReportActivity report;

    @Before
    public void logInWithTheSubjectsOfTheHomeFeed() throws Exception {
        logIn("xiaoming", "123456");
        AppPreferences.getInstance().setSubjectInfos("chinese/语文,math/数学,english/英语");
    }

    /** What each subject's chart counts in all. */
    private Map<String, Integer> totals() throws Exception {
        ListView list = (ListView) report.findViewById(R.id.analysis_list);
        Field data = MyChartView.class.getDeclaredField("data");
        data.setAccessible(true);
        Map<String, Integer> totals = new TreeMap<String, Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            int total = 0;
            for (int count : ((HashMap<?, Integer>) data.get(row.findViewById(R.id.analysis_view))).values()) {
                total += count;
            }
            totals.put(((TextView) row.findViewById(R.id.analysis_subject)).getText().toString(), total);
        }
        return totals;
    }

    private void waitForTotals(int chinese, int math, int english) throws Exception {
        Map<String, Integer> expected = Map.of("语文", chinese, "数学", math, "英语", english);
        waitUntil(() -> {
            try {
                return totals().equals(expected);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void eachSubjectHasAChartOfTopicsThenOfSelfAndInvitedExams() throws Exception {
        report = Robolectric.buildActivity(AnalyseReportActivity.class).setup().get();
        waitForTotals(0, 2, 1);
        report.findViewById(R.id.analysis_year).performClick();
        // 自测分析 before the year's topic counts arrive: they stay out of the exams' charts.
        report.findViewById(R.id.self_exam_analysis).performClick();
        waitForTotals(0, 2, 0);
        report.findViewById(R.id.invite_exam_analysis).performClick();
        waitForTotals(0, 1, 0);
    }

    @Test
    public void anExamTabChosenBeforeAnyTopicCountChartsEachSubject() throws Exception {
        // The three workers are busy until the tab is chosen, as on a slow device.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            RequestManager.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        report = Robolectric.buildActivity(AnalyseReportActivity.class).setup().get();
        report.findViewById(R.id.self_exam_analysis).performClick();
        busy.countDown();
        waitForTotals(0, 2, 0);
    }

    @Test
    public void aScreenMadeAgainShowsOneSetOfCharts() throws Exception {
        report = Robolectric.buildActivity(AnalyseReportActivity.class).setup().recreate().get();
        assertEquals(1, ((android.view.ViewGroup) report.findViewById(R.id.analysis_container)).getChildCount());
        waitForTotals(0, 2, 1);
    }

    private static CreateTopicInfo mathTopic(int id, int field, int back) {
        Calendar time = Calendar.getInstance();
        time.add(field, -back);
        CreateTopicInfo topic = new CreateTopicInfo();
        topic.id = id;
        topic.pupilId = 1;
        topic.mSubjectType = "math";
        topic.mCreateTime = time.getTimeInMillis();
        return topic;
    }

    @Test
    public void aWeekIsItsLastSevenDaysAMonthAsManyDaysAsTheMonthAndAYearTwelveMonths() throws Exception {
        List<CreateTopicInfo> older = new ArrayList<CreateTopicInfo>();
        older.add(mathTopic(801, Calendar.DAY_OF_MONTH, 6));
        older.add(mathTopic(802, Calendar.DAY_OF_MONTH, 7));
        older.add(mathTopic(803, Calendar.MONTH, 11));
        older.add(mathTopic(804, Calendar.MONTH, 12));
        ClientApplication.getInstance().getTopicDataManager().saveTopics(RuntimeEnvironment.getApplication(), older);
        report = Robolectric.buildActivity(AnalyseReportActivity.class).setup().get();
        waitForTotals(0, 3, 1);
        report.findViewById(R.id.analysis_month).performClick();
        waitForTotals(0, 4, 1);
        report.findViewById(R.id.analysis_year).performClick();
        waitForTotals(0, 5, 1);
    }
}
