package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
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
import com.pridevio.fragment.PublicClassListFragment;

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

    private static Fragment fragment(ActiveListActivity activity, int position) {
        ActiveListFragment pages = (ActiveListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.examination);
        return pages.getChildFragmentManager().getFragments().get(position);
    }

    private static ListView page(ActiveListActivity activity, int position) {
        return (ListView) fragment(activity, position).getView().findViewById(R.id.find_class_listview);
    }

    @Test
    public void aPullUpAfterARefreshAddsTheSecondPageAndARefreshOfflineEmptiesTheList() throws Exception {
        String[] courses = new String[9];
        for (int i = 0; i < courses.length; i++) {
            courses[i] = "publicclass|" + (10 + i) + "|专题" + i + "|实验中学|陈老师|0|" + (1765000000000L + i) + "||1";
        }
        seed(courses);
        logIn("zhangsan", "111111");
        ActiveListActivity activity = Robolectric.buildActivity(ActiveListActivity.class).setup().get();
        PublicClassListFragment all = (PublicClassListFragment) fragment(activity, 0);
        waitUntil(() -> names(page(activity, 0)).size() == 10);
        all.onRefresh();
        waitUntil(() -> names(page(activity, 0)).size() == 10);
        all.onLoad();
        waitUntil(() -> names(page(activity, 0)).size() > 10);
        assertEquals(11, names(page(activity, 0)).size());
        assertEquals("专题0", names(page(activity, 0)).get(10));

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        all.onRefresh();
        page(activity, 0).scrollListBy(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page(activity, 0).getChildCount());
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
