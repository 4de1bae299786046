/*
 * Drives the main screen's bottom tabs and the print bar of the wrong-topic tab. Each checked
 * tab's view id, turned to a string, is the tag of its fragment in main_content, so
 * onCheckedChanged, topicTab and onResponse all find fragments by that tag. The printMode flag is
 * shared by onClick, onCheckedChanged and exitPrintMode, and it must change together with the
 * button text, the print bar and the topic tab's own print mode. Subject lists come back through
 * onResponse to the home fragment and, once it exists, to the topic tab.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainPageFragment;
import com.pridevio.fragment.SessionListFragment;
import com.pridevio.fragment.TopicTabFragment;
import com.pridevio.fragment.UserInfoFragmet;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.RequestSubjectList;
import com.uikit.reminder.ReminderManager;

import java.util.List;

/**
 * The main screen after login: a bottom tab bar, each tab showing its fragment. A tab's fragment
 * is added the first time the tab is chosen, then shown or hidden. The 消息 tab counts the unread
 * messages. While the 错题本 tab shows, its print bar marks topics of the current subject and
 * prints them, with or without their answers.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ReminderManager.UnreadNumChangedCallback, View.OnClickListener {
    /**
     * True from the first tap on print_topic1 until the next tap, a print, a tab change or a
     * subject change; it decides what the next tap on print_topic1 means.
     */
    private boolean printMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        findViewById(R.id.print_topic1).setOnClickListener(this);
        findViewById(R.id.print_topics).setOnClickListener(this);
        findViewById(R.id.print_all).setOnClickListener(this);
        // The listener is already set, so this check fires onCheckedChanged, which adds the home
        // fragment.
        tabs.check(R.id.home_page);
        // True registers this screen for unread-count changes; onDestroy passes false to undo it,
        // so a destroyed screen is no longer called.
        ReminderManager.getInstance().registerUnreadNumChangedCallback(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReminderManager.getInstance().registerUnreadNumChangedCallback(this, false);
    }

    @Override
    public void onUnreadNumChanged(int unreadNum) {
        ((RadioButton) findViewById(R.id.message)).setText(unreadNum > 0 ? "消息(" + unreadNum + ")" : "消息");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Null means this tab has never been chosen, so its fragment is created and added below.
        Fragment tab = manager.findFragmentByTag(String.valueOf(checkedId));
        for (Fragment fragment : manager.getFragments()) {
            // Only fragments in main_content are hidden; fragments in other containers are left
            // alone.
            if (fragment != tab && fragment.getId() == R.id.main_content) {
                transaction.hide(fragment);
            }
        }
        if (tab == null) {
            transaction.add(R.id.main_content, createTab(checkedId), String.valueOf(checkedId));
        } else {
            transaction.show(tab);
        }
        // commitNow applies the change at once, so topicTab() below can already find a newly added
        // fragment.
        transaction.commitNow();
        // Changing tabs while marking topics ends print mode. Print mode only starts from
        // print_topic1, which is visible only while the wrong tab is checked, so the topic
        // fragment exists here.
        if (printMode) {
            topicTab().setPrintModeAndNotify(false);
            exitPrintMode();
        }
        // The print button belongs to the wrong tab alone and is hidden on every other tab.
        findViewById(R.id.print_topic1).setVisibility(checkedId == R.id.wrong ? View.VISIBLE : View.GONE);
    }

    private TopicTabFragment topicTab() {
        return (TopicTabFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.wrong));
    }

    /** 打印 marks topics, 取消 stops; the two print buttons print the marked ones. */
    @Override
    public void onClick(View v) {
        // The first tap enters print mode: the button turns into 取消, the bar with the two print
        // buttons appears and the topic tab is told to show its marks.
        if (v.getId() == R.id.print_topic1 && !printMode) {
            printMode = true;
            ((TextView) v).setText("取消");
            findViewById(R.id.bottom_print_layout).setVisibility(View.VISIBLE);
            topicTab().setPrintModeAndNotify(true);
            return;
        }
        // A second tap on the same button cancels. A print button prints the current page, passing
        // true only for print_topics.
        if (v.getId() == R.id.print_topic1) {
            topicTab().setPrintModeAndNotify(false);
        } else {
            topicTab().printCurrentPage(v.getId() == R.id.print_topics);
        }
        // Print mode ends either way, so each print is a single action.
        exitPrintMode();
    }

    /** Leaves print mode: the print bar shows its 打印 button alone again. */
    public void exitPrintMode() {
        printMode = false;
        ((TextView) findViewById(R.id.print_topic1)).setText("打印");
        findViewById(R.id.bottom_print_layout).setVisibility(View.GONE);
        // Only the flag is set here; the cancel tap and onCheckedChanged call
        // setPrintModeAndNotify(false) before this.
        topicTab().setPrintMode(false);
    }

    /** The pupil's grade changed: the subjects of the new grade go to the home feed and the 错题本 tab. */
    public void updateSubjectList() {
        UserInfo user = application.getTopicDataManager().getUserInfo(this);
        // The grade name loses its first 上 or 下 and everything after it, so 三年级上学期 is looked up as
        // 三年级. With no grade the lookup gets an empty name.
        GradeInfo grade = application.getTopicDataManager().getGradeByName(this,
                user.grade == null ? "" : user.grade.replaceAll("[上下].*", ""));
        // A grade that is not found is sent as id -1.
        sendRequest(new RequestSubjectList(grade == null ? -1 : grade.id, user), this);
    }

    @Override
    public void onResponse(int code, BaseRequest request) {
        // Only code 105 is acted on. The home fragment exists from the check in onCreate, but the
        // topic tab may never have been opened, hence the null check.
        if (code == 105) {
            List<SubjectInfo> subjects = ((RequestSubjectList) request).getSubjects();
            ((MainPageFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.home_page))).updateSubjects(subjects);
            if (topicTab() != null) {
                topicTab().setSubjects(subjects);
            }
        }
    }

    /** The 错题本 tab shows another subject: print mode ends and the subject is remembered. */
    public void onSubjectTabChanged() {
        exitPrintMode();
        // The topic tab's current index is stored as the last tab position in the app preferences.
        AppPreferences.getInstance().setLastTabPosition(topicTab().getCurrentTabIndex());
    }

    /** The fragment shown in a container of this screen. */
    public Fragment findFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Maps a tab id to a new fragment; any id not listed, including home_page, gets the home feed.
     */
    private Fragment createTab(int tabId) {
        if (tabId == R.id.message) {
            return new SessionListFragment();
        }
        if (tabId == R.id.wrong) {
            return new TopicTabFragment();
        }
        if (tabId == R.id.my_page) {
            return new UserInfoFragmet();
        }
        return new MainPageFragment();
    }

    /**
     * The home feed's blocks start their screens from this activity; the tab fragments wait for
     * the results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment, hidden ones included, gets each result and must ignore request codes it
        // did not start.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
