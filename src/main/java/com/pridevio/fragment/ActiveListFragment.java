/*
 * Builds a two-page pager whose pages are PublicClassListFragment instances sharing the signed-in
 * pupil's id. Page 0 gets the flag false and page 1 gets it true, and the tab titles come from
 * TITLES in the same order.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.activity.ClientApplication;
import com.pridevio.cuotiben.R;

/**
 * Two pages of open courses: all of them, and those the pupil joined.
 */
public class ActiveListFragment extends Fragment {
    private static final String[] TITLES = {"全部公开课", "我的公开课"};
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) inflater.inflate(R.layout.active_list_fragment, container, false);
        // The pupil id is read once, when the view is built, and captured by the adapter, so every
        // page it makes later gets this same value.
        final int pupilId = ClientApplication.getInstance().getTopicDataManager().getUserInfo(getActivity()).pupilId;
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt(PublicClassListFragment.pupilIdKey, pupilId);
                // Only position 1 sets the flag: position 0 gives false and position 1 gives true.
                args.putBoolean(PublicClassListFragment.pupilinFlagKey, position == 1);
                PublicClassListFragment page = new PublicClassListFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        return viewPager;
    }
}
