/*
 * Opens the contact picker as the seeded pupil with an Option asking for a confirmation dialog,
 * and walks one pick: the friend list loads, a tap asks the dialogContent question, and confirming
 * finishes the screen with RESULT_OK and the picked friend under RESULT_DATA.
 */
package com.uikit.contact_selector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pridevio.ServerSupport;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectActivityTest extends ServerSupport {

    @Test
    public void aFriendIsChosenAfterTheQuestion() throws Exception {
        logIn("xiaoming", "123456");
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "选择好友";
        option.isShowDialog = true;
        option.dialogContent = "是否发送错题";
        ContactSelectActivity activity = Robolectric.buildActivity(ContactSelectActivity.class,
                new Intent().setClassName("com.pridevio.cuotiben", ContactSelectActivity.class.getName())
                        .putExtra(ContactSelectActivity.EXTRA_DATA, option)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contact_list_view);
        // The list fills only after the friends load, so the test waits for its two rows; the
        // adapter items are the names, in the order they came.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < 2; i++) {
            names.add(list.getAdapter().getItem(i));
        }
        assertEquals(List.of("张三", "张四"), names);
        // Tapping the first friend shows the dialogContent question because isShowDialog is set.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否发送错题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so the finish after confirming has happened before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a list with one entry for the one friend picked.
        assertEquals(List.of("cth4"), shadowOf(activity).getResultIntent().getSerializableExtra(ContactSelectActivity.RESULT_DATA));
    }
}
