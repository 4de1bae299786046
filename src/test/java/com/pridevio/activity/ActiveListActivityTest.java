package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.pridevio.ServerSupport;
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
 * The open courses of the seeded pupil, who has joined 初一数学：一元一次方程 and not 英语时态专题.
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
    public void bothPagesAndAJoinThatMovesACourseToTheJoinedPage() throws Exception {
        logIn("xiaoming", "123456");
        ActiveListActivity activity = Robolectric.buildActivity(ActiveListActivity.class).setup().get();
        waitUntil(() -> names(page(activity, 0)).size() == 2 && names(page(activity, 1)).size() == 1);
        assertEquals(List.of("初一数学：一元一次方程", "英语时态专题"), names(page(activity, 0)));
        assertEquals(List.of("初一数学：一元一次方程"), names(page(activity, 1)));

        ListView all = page(activity, 0);
        all.performItemClick(all.getAdapter().getView(1, null, all), 1, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        PreviewPublicClassActivity course = Robolectric.buildActivity(PreviewPublicClassActivity.class, preview).setup().get();
        GridView pupils = (GridView) course.findViewById(R.id.public_class_pupils);
        waitUntil(() -> pupils.getAdapter().getCount() == 1);
        Button join = (Button) course.findViewById(R.id.btn_join_class);
        assertEquals("加入公开课", join.getText().toString());
        join.performClick();
        waitUntil(() -> "退出公开课".equals(join.getText().toString()));
        waitUntil(() -> names(page(activity, 1)).size() == 2);

        join.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> names(page(activity, 1)).size() == 1);
        assertEquals("加入公开课", join.getText().toString());
    }
}
