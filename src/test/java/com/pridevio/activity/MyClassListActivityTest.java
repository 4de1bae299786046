/*
 * Checks the ranking screen, reached two ways. From the home rank block, page 0 lists an own-rank
 * row and then the ranked pupils, and returning to the home screen reloads its announcement. With
 * the "from_class" action, page 1 lists classes; tapping a class swaps in its ranking, and back
 * swaps the class list in again before a further back finishes. list finds a page's fragment by
 * its pager tag, and rows flattens each row's text views for comparison. A last test checks hour
 * formatting directly on a fragment.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.RankingDataFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The rankings for the seeded pupil 李小明 (5 hours this week, second after 张三's 7), whose class
 * 初一(3)班 holds the two of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MyClassListActivityTest extends ServerSupport {
    /**
     * Set by each test before list is called.
     */
    private MyClassListActivity rankings;

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position, so
     * this works only once the pager has created that page.
     */
    private ListView list(int page) {
        View pager = rankings.findViewById(R.id.ll_ranking);
        RankingDataFragment fragment = (RankingDataFragment) rankings.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        return (ListView) fragment.getView().findViewById(R.id.lsv_ranking_data);
    }

    /** The name and time of each row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tv_name);
            // A row without tv_name is itself a TextView, such as a class name. Other rows join
            // order, name and time with spaces, so an empty order leaves a leading space, as in "
            // 张三 7.0h".
            rows.add(name == null ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_order)).getText() + " " + name.getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_study_time)).getText());
        }
        return rows;
    }

    @Test
    public void theHomeRankBlockOpensTheRankingsWithTheOwnRowFirstAndReloadsOnReturn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("xiaoming", "123456")).setup().get();
        // The announcement view may not exist until the home data arrives, so null is checked
        // before reading it.
        waitUntil(() -> main.findViewById(R.id.rank_announcement) != null
                && "本周学习5.0小时，全国排名第2名".equals(((TextView) main.findViewById(R.id.rank_announcement)).getText().toString()));
        ((View) main.findViewById(R.id.rank_subject).getParent().getParent()).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Request code 11 is what routes the result back to the home screen.
        assertEquals(11, opened.requestCode);
        rankings = Robolectric.buildActivity(MyClassListActivity.class, opened.intent).setup().get();
        waitUntil(() -> list(0).getAdapter().getCount() == 4);
        assertEquals(List.of("我 第2名 5.0h", " 张三 7.0h", " 李小明 5.0h", " 张四 1.0h"), rows(list(0)));

        ((TextView) main.findViewById(R.id.rank_announcement)).setText("");
        rankings.onBackPressed();
        assertTrue(rankings.isFinishing());
        // Robolectric does not pass results between activities, so the rankings' result code is
        // delivered to the home screen by hand.
        shadowOf(main).receiveResult(opened.intent, shadowOf(rankings).getResultCode(), null);
        waitUntil(() -> "本周学习5.0小时，全国排名第2名".equals(((TextView) main.findViewById(R.id.rank_announcement)).getText().toString()));
    }

    @Test
    public void aClassOpensItsRankingAndBackReturnsToTheClasses() throws Exception {
        logIn("xiaoming", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyClassListActivity.class).putExtra("action", "from_class");
        rankings = Robolectric.buildActivity(MyClassListActivity.class, intent).setup().get();
        // With "from_class", page 1 first shows the pupil's one class.
        waitUntil(() -> list(1).getAdapter().getCount() == 1);
        assertEquals(List.of("初一(3)班"), rows(list(1)));
        list(1).performItemClick(null, 0, 0);
        waitUntil(() -> list(1).getAdapter().getCount() == 3);
        assertEquals(List.of("我 第2名 5.0h", " 张三 7.0h", " 李小明 5.0h"), rows(list(1)));

        // Back from a class's ranking only returns to the class list, so the activity must stay
        // open; back from the class list finishes it.
        rankings.onBackPressed();
        assertFalse(rankings.isFinishing());
        assertEquals(List.of("初一(3)班"), rows(list(1)));
        list(1).performItemClick(null, 0, 0);
        waitUntil(() -> list(1).getAdapter().getCount() == 3);
        rankings.onBackPressed();
        rankings.onBackPressed();
        assertTrue(rankings.isFinishing());
    }

    @Test
    public void studyTimeShowsInHoursRoundedHalfUp() {
        RankingDataFragment fragment = new RankingDataFragment();
        // The inputs read as seconds: 4000 / 3600 = 1.111 gives 1.11, 5399 / 3600 = 1.4997 rounds
        // half up to 1.50 and shows as 1.5, and 17 / 3600 = 0.0047 shows as 0.0.
        assertEquals("1.11", fragment.formatHours(4000).toString());
        assertEquals("1.5", fragment.formatHours(5399).toString());
        assertEquals("0.0", fragment.formatHours(17).toString());
    }
}
