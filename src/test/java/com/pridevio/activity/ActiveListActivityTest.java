package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.common.ContactInfo;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.ActiveListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The open courses of zhangsan (pupil 4), who has joined 初一数学：一元一次方程 and not 英语时态专题 (course 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveListActivityTest extends ServerSupport {

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((PublicClassInfo) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static ListView page(ActiveListActivity activity, int position) {
        ActiveListFragment pages = (ActiveListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.examination);
        Fragment page = pages.getChildFragmentManager().getFragments().get(position);
        return (ListView) page.getView().findViewById(R.id.find_class_listview);
    }

    @Test
    public void bothPagesAndAJoinThatMovesTheOpenedCourseToTheJoinedPage() throws Exception {
        logIn("zhangsan", "111111");
        ActiveListActivity activity = Robolectric.buildActivity(ActiveListActivity.class).setup().get();
        waitUntil(() -> names(page(activity, 0)).size() == 2 && names(page(activity, 1)).size() == 1);
        ListView all = page(activity, 0);
        assertEquals(List.of("初一数学：一元一次方程", "英语时态专题"), names(all));
        assertEquals(List.of("初一数学：一元一次方程"), names(page(activity, 1)));
        TextView joinedMark = (TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.item_find_class_status);
        assertEquals(View.VISIBLE, joinedMark.getVisibility());
        assertEquals("已参加", joinedMark.getText().toString());

        all.performItemClick(all.getAdapter().getView(1, null, all), 1, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        PreviewPublicClassActivity course = Robolectric.buildActivity(PreviewPublicClassActivity.class, preview).setup().get();
        GridView pupils = (GridView) course.findViewById(R.id.public_class_pupils);
        TextView info = (TextView) course.findViewById(R.id.public_class_info);
        waitUntil(() -> pupils.getAdapter().getCount() == 1);
        assertEquals("张四", ((ContactInfo) pupils.getAdapter().getItem(0)).getDisplayName());
        assertTrue(info.getText().toString().endsWith("1人"));
        Button join = (Button) course.findViewById(R.id.btn_join_class);
        assertEquals("加入公开课", join.getText().toString());
        join.performClick();
        waitUntil(() -> "退出公开课".equals(join.getText().toString()));
        waitUntil(() -> names(page(activity, 1)).contains("英语时态专题"));
        assertEquals(2, pupils.getAdapter().getCount());
        assertTrue(info.getText().toString().endsWith("2人"));

        join.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> names(page(activity, 1)).size() == 1);
        assertEquals("加入公开课", join.getText().toString());
        assertEquals(1, pupils.getAdapter().getCount());
        assertTrue(info.getText().toString().endsWith("1人"));
    }
}
