/*
 * Walks the school list and a school's home page for seeded pupils. The list shows joined schools
 * first and marks the others as joinable; a tap starts the home page for a result, which the test
 * builds itself from the recorded intent. The home page's header opens a cover image, an online
 * video or a local video. Its menu popup shares the page link or quits the school, and a quit
 * result fed back to the list reloads it. A second route opens a school's page from a public
 * class, where a pupil without that school can join.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.pridevio.ServerSupport;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My schools and a school's home page for the seeded pupil 李小明, who has joined 育才中学 (gallery
 * 3 and 4, an online video) and can join 实验中学 (a cover) and 阳光小学 (a video on the device).
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolListActivityTest extends ServerSupport {
    /**
     * Set by openSchools; every test that reads list or calls open must call openSchools first.
     */
    private SchoolListActivity schools;
    private ListView list;
    /**
     * Kept from the last open so a quit can be reported back to the list with the same intent.
     */
    private Intent lastOpened;

    private void openSchools(String account, String password) throws Exception {
        logIn(account, password);
        schools = Robolectric.buildActivity(SchoolListActivity.class).setup().get();
        list = (ListView) schools.findViewById(R.id.lsv_school_list);
        // The three seeded schools arrive asynchronously.
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are plain strings; joinable schools carry the （可加入） suffix.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    /** Opens the school at position of the list, as a tap does, and waits for its page. */
    private PreviewSchoolHomePageActivity open(int position) throws Exception {
        list.performItemClick(null, position, 0);
        // The list starts the page for a result; Robolectric only records the intent, so the page
        // is built from it here.
        lastOpened = shadowOf(schools).getNextStartedActivityForResult().intent;
        PreviewSchoolHomePageActivity page = Robolectric.buildActivity(PreviewSchoolHomePageActivity.class, lastOpened).setup().get();
        // The page is ready once the header's school name is filled.
        waitUntil(() -> ((TextView) header(page).findViewById(R.id.preview_school_home_page_name)).getText().length() > 0);
        return page;
    }

    private static View header(PreviewSchoolHomePageActivity page) {
        ListView pageList = (ListView) page.findViewById(R.id.preview_school_home_page_listview);
        // Position 0 of the page list is the header; getView builds it fresh from the adapter, so
        // it reflects the data at the time of the call.
        return pageList.getAdapter().getView(0, null, pageList);
    }

    private static void menu(PreviewSchoolHomePageActivity page, int item) {
        page.findViewById(R.id.btn_common).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is a ListView of menu entries; item 0 shares and item 1 quits.
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(null, item, 0);
    }

    @Test
    public void joinedSchoolsComeFirstAndOpenTheirHomePage() throws Exception {
        openSchools("xiaoming", "123456");
        assertEquals(List.of("育才中学", "实验中学（可加入）", "阳光小学（可加入）"), names());
        PreviewSchoolHomePageActivity page = open(0);
        View header = header(page);
        assertEquals("育才中学", ((TextView) header.findViewById(R.id.preview_school_home_page_name)).getText().toString());
        // The phone number sits in item_detail inside the phone row.
        assertEquals("010-68765432", ((TextView) header.findViewById(R.id.preview_school_home_page_phone_layout)
                .findViewById(R.id.item_detail)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_common).getVisibility());
        ListView pageList = (ListView) page.findViewById(R.id.preview_school_home_page_listview);
        // The header and the two gallery pictures.
        assertEquals(3, pageList.getAdapter().getCount());

        View picture = pageList.getAdapter().getView(2, null, pageList);
        pageList.performItemClick(picture, 2, 0);
        // Position 2 is the second gallery picture, whose url the image preview receives.
        assertEquals("4", shadowOf(page).getNextStartedActivity().getStringExtra("image_url"));
    }

    @Test
    public void theHeaderOpensTheCoverTheOnlineVideoOrTheVideoOnTheDevice() throws Exception {
        openSchools("xiaoming", "123456");
        PreviewSchoolHomePageActivity videoSchool = open(0);
        // The play icon is checked only after the header image has loaded.
        waitUntil(() -> ((ImageView) videoSchool.findViewById(R.id.preview_school_home_page_header_image)).getDrawable() != null);
        assertEquals(View.VISIBLE, videoSchool.findViewById(R.id.preview_school_home_page_play_iv).getVisibility());
        videoSchool.findViewById(R.id.preview_school_home_page_header_image).performClick();
        Intent online = shadowOf(videoSchool).getNextStartedActivity();
        assertEquals("5", online.getStringExtra("videoId"));
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, online).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The player builds a download URL from the video id and plays it in the VideoView that is
        // the first child of its content.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("download.json?file_id=5"));

        PreviewSchoolHomePageActivity coverSchool = open(1);
        coverSchool.findViewById(R.id.preview_school_home_page_header_image).performClick();
        // A school with only a cover opens the large image preview instead of a player.
        assertEquals(LargeImagePreviewActivity.class.getName(), shadowOf(coverSchool).getNextStartedActivity().getComponent().getClassName());

        PreviewSchoolHomePageActivity localSchool = open(2);
        localSchool.findViewById(R.id.preview_school_home_page_header_image).performClick();
        Intent local = shadowOf(localSchool).getNextStartedActivity();
        assertEquals("/sdcard/Movies/school3.mp4", local.getStringExtra("videoPath"));
        // A video on the device goes by path and with isLocalPlay set rather than by id.
        assertTrue(local.getBooleanExtra("isLocalPlay", false));
    }

    @Test
    public void aSchoolIsSharedAsItsPageLink() throws Exception {
        openSchools("xiaoming", "123456");
        PreviewSchoolHomePageActivity page = open(0);
        waitUntil(() -> ((ImageView) page.findViewById(R.id.preview_school_home_page_header_image)).getDrawable() != null);
        menu(page, 0);
        // The share dialog's content holds a GridView of platforms as its first child.
        GridView platforms = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        platforms.performItemClick(null, 1, 0);
        // Platform 1 starts a chooser, which carries the send intent in EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("育才中学", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link names the first school by schoolId=2.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("school/add.html?schoolId=2&downloadFlag=cuotiben"));
    }

    @Test
    public void aQuitSchoolLeavesTheJoinedOnes() throws Exception {
        openSchools("xiaoming", "123456");
        PreviewSchoolHomePageActivity page = open(0);
        menu(page, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(page::isFinishing);
        assertEquals("已退出学校", ShadowToast.getTextOfLatestToast());
        // Feeding the page's result back makes the list reload, with the quit school now joinable.
        shadowOf(schools).receiveResult(lastOpened, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(List.of("育才中学（可加入）", "实验中学（可加入）", "阳光小学（可加入）"), names());
    }

    /**
     * Reaches a school's page through a public class of school 1: tapping the class info must
     * start the page with KEY_IS_FROM_PUBLIC_DETAIL set, and that page is built from the intent.
     */
    private PreviewSchoolHomePageActivity openFromPublicClass() {
        PublicClassInfo publicClass = new PublicClassInfo();
        publicClass.id = 2;
        publicClass.name = "初一数学：一元一次方程";
        publicClass.schoolId = 1;
        publicClass.schoolName = "实验中学";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPublicClassActivity.class).putExtra("publicClass", publicClass);
        PreviewPublicClassActivity detail = Robolectric.buildActivity(PreviewPublicClassActivity.class, intent).setup().get();
        detail.findViewById(R.id.public_class_info).performClick();
        Intent school = shadowOf(detail).getNextStartedActivity();
        assertTrue(school.getBooleanExtra(PreviewSchoolHomePageActivity.KEY_IS_FROM_PUBLIC_DETAIL, false));
        return Robolectric.buildActivity(PreviewSchoolHomePageActivity.class, school).setup().get();
    }

    @Test
    public void aPublicClassesSchoolIsJoinedFromItsPageByAPupilOfNoSchool() throws Exception {
        logIn("zhangsan", "111111");
        PreviewSchoolHomePageActivity page = openFromPublicClass();
        // The join bar shows once the page has loaded, while the menu button stays hidden on this
        // route.
        waitUntil(() -> page.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.btn_common).getVisibility());
        page.findViewById(R.id.preview_school_home_page_join).performClick();
        waitUntil(page::isFinishing);
        assertEquals("已加入学校", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJoinedSchoolOffersNoJoinAndTheServerSaysWhyABindFails() throws Exception {
        logIn("zhangsi", "222222");
        PreviewSchoolHomePageActivity page = openFromPublicClass();
        page.findViewById(R.id.preview_school_home_page_join).performClick();
        // When the pupil already belongs to the school, a join attempt shows the server's reason
        // as a toast.
        waitUntil(() -> "你已加入该学校".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed join, the join bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_layout).getVisibility());
    }
}
