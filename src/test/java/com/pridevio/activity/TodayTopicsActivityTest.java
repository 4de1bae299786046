/*
 * Checks which screen the pager gets when a row is tapped on each tab of the today's-topics
 * screen. The firstPage helper logs in, builds the activity with the requested data type and
 * returns the list view of the first fragment. Each test then waits for three rows, clicks one and
 * reads the intent that the click started.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pridevio.ServerSupport;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.TopicAndMicroCourseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayTopicsActivityTest extends ServerSupport {

    /**
     * Builds the screen for one tab and returns its list view. The list may still be empty when it
     * comes back, so callers wait for the rows themselves.
     */
    private ListView firstPage(int dataType) throws Exception {
        logIn("xiaoming", "123456");
        TodayTopicsActivity activity = Robolectric.buildActivity(TodayTopicsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TodayTopicsActivity.class)
                        .putExtra(TodayTopicsActivity.EXTRA_DATA_TYPE, dataType)).setup().get();
        // Waiting for more than one fragment means the fragments are attached and their views
        // exist before index zero is read and searched.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        Fragment all = activity.getSupportFragmentManager().getFragments().get(0);
        return (ListView) all.getView().findViewById(R.id.lsv_topic_or_mic);
    }

    @Test
    public void todaysTopicsOpenInThePager() throws Exception {
        ListView list = firstPage(TopicAndMicroCourseFragment.TYPE_TOPIC);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Position 2 is the third row. The pager intent carries that topic, whose picture key is
        // topic101.png.
        list.performItemClick(null, 2, 0);
        Intent pager = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals("topic101.png", ((CreateTopicInfo) pager.getSerializableExtra("topicInfo")).mTopUrlKey);
    }

    @Test
    public void theGradesSeckillTopicsOpenReadOnly() throws Exception {
        ListView list = firstPage(TopicAndMicroCourseFragment.TYPE_MICRO_COURSE);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        Intent pager = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        // The default of false makes the test fail if the extra is absent, not only if it is
        // false.
        assertEquals(true, pager.getBooleanExtra("isFromTiMiaoSha", false));
    }
}
