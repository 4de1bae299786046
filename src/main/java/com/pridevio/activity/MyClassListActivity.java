/*
 * Holds two ranking pages in a ViewPager with a tab strip; both are built once in onCreate and
 * kept in pages. Each page is a RankingDataFragment that learns its ranking type from its
 * arguments. Back goes to the class page first, so a class's own ranking closes before the screen
 * does.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.RankingDataFragment;
import com.pridevio.view.PagerSlidingTabStrip;

/**
 * The study-time rankings in two pages: 全国排名 and 班级排名, where the pupil's classes open their
 * own ranking. The me page's 我的班级 (action "from_class") opens it at 班级排名. It always
 * answers OK, so the home feed reloads its rank block.
 */
public class MyClassListActivity extends BaseActivity {
    /**
     * Index 0 is the country ranking and index 1 the class ranking; getPageTitle and onBackPressed
     * rely on this order.
     */
    private final RankingDataFragment[] pages = new RankingDataFragment[2];
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_list_activity);
        pages[0] = page(RankingDataFragment.typeStudentRanking);
        pages[1] = page(RankingDataFragment.typeClassRanking);
        pager = (ViewPager) findViewById(R.id.ll_ranking);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.text_whole_country_ranking : R.string.text_class_ranking);
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabstrip)).setViewPager(pager);
        // Only the action from_class opens at page 1; any other intent opens at page 0.
        if ("from_class".equals(getIntent().getStringExtra("action"))) {
            pager.setCurrentItem(1);
        }
        // Set up front, so even a plain back gives RESULT_OK.
        setResult(RESULT_OK);
    }

    private static RankingDataFragment page(int rankingType) {
        RankingDataFragment page = new RankingDataFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(RankingDataFragment.rankingTypeKey, rankingType);
        page.setArguments(arguments);
        return page;
    }

    /** Back from a class's ranking shows the classes again; otherwise it leaves. */
    @Override
    public void onBackPressed() {
        // restoreClassList reports whether it went back to the class list; if it did, item clicks
        // are enabled again and the screen stays. On page 0, or when it returns false, back
        // leaves.
        if (pager.getCurrentItem() == 1 && pages[1].restoreClassList()) {
            pages[1].enableItemClick();
            return;
        }
        super.onBackPressed();
    }
}
