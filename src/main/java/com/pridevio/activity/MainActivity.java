package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainPageFragment;
import com.pridevio.fragment.SessionListFragment;
import com.uikit.reminder.ReminderManager;

/**
 * The main screen after login: a bottom tab bar, each tab showing its fragment. A tab's fragment
 * is added the first time the tab is chosen, then shown or hidden. The 消息 tab counts the unread
 * messages.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ReminderManager.UnreadNumChangedCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        tabs.check(R.id.home_page);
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
        Fragment tab = manager.findFragmentByTag(String.valueOf(checkedId));
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != tab && fragment.getId() == R.id.main_content) {
                transaction.hide(fragment);
            }
        }
        if (tab == null) {
            transaction.add(R.id.main_content, createTab(checkedId), String.valueOf(checkedId));
        } else {
            transaction.show(tab);
        }
        transaction.commitNow();
    }

    /** The fragment shown in a container of this screen. */
    public Fragment findFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    private Fragment createTab(int tabId) {
        if (tabId == R.id.message) {
            return new SessionListFragment();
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
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
