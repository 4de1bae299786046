/*
 * Shows the user's subjects as tabs in a ViewPager, with one prebuilt SubjectChineseFragment page
 * per subject. MyPagerAdapter turns the subject list into page titles and pages, and setSubjects
 * swaps in a new adapter after removing the old pages from the fragment manager. The tab strip
 * listener records currentPosition, and the print, filter and tag-panel methods forward to the
 * page at that index or at the strip's index. Every forwarding method first checks that the index
 * is below the page count.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.activity.MainActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class TopicTabFragment extends BaseFragment {

	private View rootView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private Activity activity;
	private boolean printMode = false;
	/**
	 * Stays -1 until the tab listener first fires, so methods keyed on it do nothing before then.
	 */
	private int currentPosition = -1;//当前选中的position
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root size attributes are not applied
		// against a container.
		rootView = inflater.inflate(R.layout.topic_tab_layout, null);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	public int getCurrentTabIndex() {
    	return tabStrip.getCurrentPosition();
	}

	private void initViews(){
		activity = getActivity();
		
		pager = (ViewPager) rootView.findViewById(R.id.topic_tab_pager);

		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabstrip);
		adapter = new MyPagerAdapter(((MainActivity)activity).getSupportFragmentManager(), getSubjects());
		pager.setAdapter(adapter);
		tabStrip.setViewPager(pager);
		// The pager opens on the tab index saved in AppPreferences.
		pager.setCurrentItem(AppPreferences.getInstance().getLastTabPosition());


		tabStrip.setOnTabChangedListener(new PagerSlidingTabStrip.OnTabChangedListener() {
			@Override
			public void onTabChanged(int newPosition, int oldPosition) {
				// An old position of -1 means there was no earlier selection. Only a real change
				// notifies the activity and clears print mode.
				if (oldPosition != -1 && oldPosition != newPosition) {
					((MainActivity) activity).onSubjectTabChanged();
					// Print mode is cleared on the page being left, not the new one.
					applyPrintMode(false, oldPosition);
				}

				currentPosition = newPosition;
			}
		});
	}

	private List<SubjectInfo> getSubjects(){
		List<SubjectInfo> infos = AppPreferences.getInstance().getSubjectInfos();

		// Falls back to the temporary subject list when none is stored.
		if (infos == null) {
			infos = AppPreferences.getInstance().getTempSubjectInfos();
		}

		return infos;
	}

	public void setSubjects(List<SubjectInfo> subjectInfos){
		// A null or empty list keeps the current tabs.
		if(subjectInfos != null && !subjectInfos.isEmpty()){
			if(adapter != null){
				// The old pages leave the fragment manager, or the new adapter would show them
				// again under their tags in place of its own pages.
				pager.setAdapter(null);
				FragmentTransaction transaction = ((MainActivity)activity).getSupportFragmentManager().beginTransaction();
				for (SubjectChineseFragment page : adapter.getPages()) {
					transaction.remove(page);
				}
				transaction.commitNowAllowingStateLoss();
				adapter = null;
			}
			
			adapter = new MyPagerAdapter(((MainActivity)activity).getSupportFragmentManager(), subjectInfos);
			pager.setAdapter(adapter);
			tabStrip.setViewPager(pager);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		private String[] pageTitles = null;
		List<SubjectChineseFragment> pages = new ArrayList<>();

		/**
		 * Available only after the constructor has set pageTitles; a null or empty subject list
		 * gives 0.
		 */
		public int getCount() {
			return pageTitles.length;
		}

		public MyPagerAdapter(android.support.v4.app.FragmentManager fm, List<SubjectInfo> subjectInfos) {
			super(fm);
			setSubjects(subjectInfos);
			
		}
		
		public List<SubjectChineseFragment> getPages(){
			return pages;
		}
		
		/**
		 * Every page is created up front, one per title, so getItem returns the same instances
		 * that getPages exposes to the outer class.
		 */
		private void setSubjects(List<SubjectInfo> subjectInfos){
			pages.clear();
			List<SubjectInfo> subjects = new ArrayList<>();
			if(subjectInfos != null && subjectInfos.size()>0){
				pageTitles = new String[subjectInfos.size()];
				for(int i=0; i<subjectInfos.size(); i++){
					SubjectInfo subjectInfo = subjectInfos.get(i);
					pageTitles[i] = subjectInfo.subjectName;
					subjects.add(subjectInfo);
				}
			}
			else{ 
				pageTitles = new String[0];
			}
			
			for(int i=0; i<pageTitles.length; i++){
				SubjectChineseFragment fragment = SubjectChineseFragment.newInstance(i);
				Bundle bundle = new Bundle();
				// Each page gets its SubjectInfo through the argument bundle under "subjectInfo".
				bundle.putSerializable("subjectInfo", subjects.get(i));
				fragment.setArguments(bundle);
				pages.add(fragment);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}
	}

	public boolean isPrintMode() {
		return printMode;
	}

	public void setPrintMode(boolean printMode) {
		this.printMode = printMode;
	}

	/**
	 * 打印当前页
	 */
	public void printCurrentPage(boolean questionsOnly) {
		List<SubjectChineseFragment> pages = adapter.getPages();
		// The size check means index < size: with 3 pages index 2 passes and index 3 is skipped.
		if (pages != null && pages.size() >= (getCurrentTabIndex() + 1)) {
			SubjectChineseFragment fragment = pages.get(getCurrentTabIndex());
			// The page leaves print mode before printing, while this fragment's printMode flag
			// stays as it was.
			fragment.setPrintMode(false);
			if (questionsOnly) {
				fragment.printQuestions();
			} else {
				fragment.printQuestionsAndAnswers();
			}
		}
	}

	/**
	 * 激活打印状态并通知界面
	 */
	public void setPrintModeAndNotify(boolean printMode) {
		this.printMode = printMode;

		// Uses the tab strip's position, which can differ from currentPosition before the listener
		// has fired.
		List<SubjectChineseFragment> pages = adapter.getPages();
		if (pages != null && pages.size() >= (getCurrentTabIndex() + 1)) {
			SubjectChineseFragment fragment = pages.get(getCurrentTabIndex());
			fragment.setPrintMode(this.printMode);
		}
	}

	public void applyPrintMode(boolean printMode, int tabIndex) {
		this.printMode = printMode;

		List<SubjectChineseFragment> pages = adapter.getPages();
		if (pages != null && pages.size() >= (tabIndex + 1)) {
			SubjectChineseFragment fragment = pages.get(tabIndex);
			fragment.setPrintMode(this.printMode);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// Becoming visible again hides the tag panel of the last selected page.
			onCurrentPageShown();
		}
	}

	public void onCurrentPageShown() {
		if (currentPosition >= 0) {
			List<SubjectChineseFragment> pages = adapter.getPages();
			if (pages != null && pages.size() >= (currentPosition + 1)) {
				SubjectChineseFragment fragment = pages.get(currentPosition);
				fragment.hideTagsPanel();
			}
		}
	}

	public boolean isCurrentPageFilterShown() {
		if (currentPosition >= 0) {
			List<SubjectChineseFragment> pages = adapter.getPages();
			if (pages != null && pages.size() >= (currentPosition + 1)) {
				SubjectChineseFragment fragment = pages.get(currentPosition);
				return  fragment.isFilterShown();
			}
		}

		return false;
	}

	public void hideCurrentPageFilter() {
		if (currentPosition >= 0) {
			List<SubjectChineseFragment> pages = adapter.getPages();
			if (pages != null && pages.size() >= (currentPosition + 1)) {
				SubjectChineseFragment fragment = pages.get(currentPosition);
				fragment.hideFilter();
			}
		}
	}

	// Always reports false; the page check has no effect on the result.
	public boolean isCurrentPageReady() {

		if (currentPosition >= 0) {
			List<SubjectChineseFragment> pages = adapter.getPages();
			if (pages != null && pages.size() >= (currentPosition + 1) && pages.get(currentPosition).filterScroll == null) {
			}
		}

		return false;
	}
}
