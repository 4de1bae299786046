/*
 * Shows each subject as a line chart of how many topics or exams fall on each day or month over
 * the past week, month or year. The radio group picks the period, and switchMenuMode picks the
 * source: topics, self exams or invited exams. Both kinds of change go through loadData. loadData
 * clears subjectData, then asks TopicDataManager for every time slot of every subject, handing
 * each request a per-subject day map and a callback. The callbacks fill those maps on the UI
 * thread and notify SubjectAnalysisAdapter, which turns each subject's map into counts for
 * MyChartView. initViews must run before switchMenuMode, because both use the views and the
 * adapter it sets up.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ctb.cuotibenexam.util.ExamInfo;
import com.ctb.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.pridevio.activity.ClientApplication;
import com.pridevio.data.TopicDataManager;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event.AnalysisMenuMode;
import com.pridevio.common.Event.AnalysisMode;
import com.pridevio.common.ExamCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.LoadingDialogs;
import com.pridevio.view.CustomListView;
import com.pridevio.view.MyChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主界面fragement（fragement）
 *
 */
public class ParentMainFragement extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the week, month and year buttons; its background drawable level (0, 1 or 2) follows
	 * the checked button.
	 */
	private RadioGroup topMenu;
	private CustomListView analysisList;
	private TopicDataManager dataManager;
	private SubjectAnalysisAdapter adapter;
	private Activity activity;
	private View rootView;
	/**
	 * The adapter holds this same instance, so clearing it here or through adapter.clearData
	 * empties the adapter's rows too.
	 */
	private TreeMap<String,HashMap<Calendar,List<BaseInfo>>> subjectData = new TreeMap<String,HashMap<Calendar,List<BaseInfo>>> ();//<subjectName,<day,List<BaseInfo>>>
	private UserInfo user;
	private Dialog loadingDialog;
	/**
	 * getView reads this to choose axis labels and steps, so it has to match the period the
	 * current maps were loaded for.
	 */
	private AnalysisMode analysisMode = AnalysisMode.Week;//年 月 周 默认周
	private AnalysisMenuMode menuMode = AnalysisMenuMode.TOPIC;
	HashMap<Calendar,List<CreateTopicInfo>> topicDayInfos;
	List<SubjectInfo> subjects;
	
	/**
	 * Exam results for one requested slot arrive here. loadData already put the day map into
	 * subjectData, so only the slot's list has to be stored.
	 */
	private ExamCallback examCallback = new ExamCallback() {
			
			@Override
			public void onExamListLoaded(List<ExamInfo> exams) {
				
			}
			
			@Override
			public void onExamInfosLoaded(List<BaseInfo> exams,SubjectInfo subject,final HashMap<Calendar,List<BaseInfo>> examDayInfos,Calendar calendar) {
				for(int i = 0; i < exams.size(); i++) {
					if(exams.get(i) instanceof ExamInfo) {
						ExamInfo exam = (ExamInfo)exams.get(i);
						long examTime = exam.mexamTime;
						Date date = new Date();
						date.setTime(examTime);						
						SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
						String ds = formatter.format(date);
					}
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The key is the Calendar the request was made with, so each day or month
						// slot keeps its own list, and a repeated slot replaces the older list.
						examDayInfos.put(calendar, exams);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onInviteExamsLoaded(
					List<InviteShouldSearchExamInfo> inviteExams) {
				
			}
		};
		
	/**
	 * Unlike the exam path, a subject's map enters subjectData only when its first day arrives, so
	 * a subject whose requests never call back gets no row.
	 */
	private TopicCallback topicCallback = new TopicCallback() {
			
			@Override
			public void onTopicsLoaded(List<CreateTopicInfo> topics) {
				
			}
			
			@Override
			public void onTopicDayLoaded(List<BaseInfo> list,final Calendar day,final SubjectInfo subject,final HashMap<Calendar,List<BaseInfo>> dayMap) {
				activity.runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						// Same as the exam callback: the shared maps and the adapter change only
						// on the UI thread. A day that arrives after an exam tab was chosen stays
						// out of that tab's charts.
						if(menuMode != AnalysisMenuMode.TOPIC){
							return;
						}
						dayMap.put(day, list);
						// Every request for a subject passes the same dayMap, so after the first
						// day this put stores the same instance again.
						subjectData.put(subject.subjectName, dayMap);
						// Names are rebuilt because a subject may have just entered subjectData.
						adapter.buildSubjectNames();
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		
	public ParentMainFragement(){
	}
	
	/**
	 * Changes the data source and always resets the period to week. topMenu must already exist, so
	 * this must come after initViews.
	 */
	public void switchMenuMode(AnalysisMenuMode mode){
		boolean changed = menuMode != null && menuMode != mode;
		menuMode = mode;
		if(changed || analysisMode != AnalysisMode.Week){
			// check() fires onCheckedChanged right away. If analysisMode was not Week, that
			// reloads under the new menuMode, and the loadData call here reloads once more.
			topMenu.check(R.id.analysis_week);
		}
		analysisMode = AnalysisMode.Week;
		loadData();
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated tree is kept in rootView so that initViews can look up the radio group
        // after the activity is created.
        rootView = inflater.inflate(R.layout.parent_main_fragment,null);
        return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load requests and the callbacks' runOnUiThread both need the activity, so it is
		// stored before initViews starts the first load.
		activity = getActivity();
		initViews();
	}

	@Override
	public void onClick(View v) {
	
	}
	
	private void initViews() {
		topMenu = (RadioGroup)rootView.findViewById(R.id.top_menu);
		topMenu.setOnCheckedChangeListener(this);
		topMenu.getBackground().setLevel(0);
		
		dataManager = ClientApplication.getInstance().getTopicDataManager();
		// The chart list is looked up in the activity's layout, not in this fragment's rootView.
		analysisList = (CustomListView)activity.findViewById(R.id.analysis_list);
		user = dataManager.getUserInfo(activity);
		// Without a signed-in user the temporary subject list is used; buildSubjectNames makes the
		// same choice when subjects is still null.
		if(user == null) {
			subjects = AppPreferences.getInstance().getTempSubjectInfos();
		} else {
			subjects = AppPreferences.getInstance().getSubjectInfos();
		}
		
		// The period is read from the checked button, so the first load matches what the radio
		// group shows; any button other than week or month counts as year.
		if(topMenu.getCheckedRadioButtonId() == R.id.analysis_week){
			analysisMode = AnalysisMode.Week;
		} else if(topMenu.getCheckedRadioButtonId() == R.id.analysis_month){
			analysisMode = AnalysisMode.Month;
		} else{
			analysisMode = AnalysisMode.Year;
		}
		
		if(menuMode == AnalysisMenuMode.TOPIC){
			// The adapter wraps the same subjectData map that loadData and the callbacks fill.
			adapter = new SubjectAnalysisAdapter(activity,subjectData);
		} else if(menuMode == AnalysisMenuMode.SELFEXAM){
		}
		analysisList.setAdapter(adapter);
		loadData();
	}
	
	/**
	 * Starts one request per subject per slot: 7 days for week, the current month's length in days
	 * for month, and 12 months for year. Results come back through topicCallback or examCallback,
	 * which store them and redraw the list.
	 */
	private void loadData(){
		if(menuMode == AnalysisMenuMode.TOPIC){
			if(subjects != null){
				if(subjectData != null){
					// Old results are dropped first, so rows from the previous period or source
					// are not kept.
					subjectData.clear();
				}
				adapter.clearData();
				
				if(this.analysisMode == AnalysisMode.Week){
					Calendar begin = Calendar.getInstance();
					// Six days back plus today gives seven days. Calendar rolls values over, so on
					// day 3 the value -3 lands in the previous month.
					begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-6);
					int beginDay = begin.get(Calendar.DAY_OF_MONTH);
					int beginMonth = begin.get(Calendar.MONTH);
					int beginYear = begin.get(Calendar.YEAR);
					
					for(int i = 0; i < subjects.size(); i++){
						// One map per subject, shared by its seven requests; the callback files
						// each day's list under that day's Calendar.
						final HashMap<Calendar,List<BaseInfo>> dayMap = new HashMap<Calendar,List<BaseInfo>>();
						for(int j = 0; j < 7; j++){
							// Each request gets its own Calendar object instead of sharing one
							// that the loop keeps changing. j = 0 is six days ago and j = 6 is
							// today.
							begin = Calendar.getInstance();
							begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-6);	
							begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)+j);
							dataManager.loadTopics(activity, subjects.get(i), begin, topicCallback, dayMap, analysisMode);
						}
					}
				} else if(this.analysisMode == AnalysisMode.Month){
					int max = 1;
					// The window is as long as the current month and ends today. With 30 days and
					// today the 10th, the start is 10 - 30 + 1 = -19, which rolls back into the
					// previous month, and j = 29 lands on the 10th again.
					Calendar begin = Calendar.getInstance();
					int maxDay = begin.get(Calendar.DAY_OF_MONTH);
					int maxDayCount = begin.getActualMaximum(Calendar.DATE);
					begin.set(Calendar.DAY_OF_MONTH, maxDay-maxDayCount+max);
					int beginDay = begin.get(Calendar.DAY_OF_MONTH);
				
					for(int i = 0; i < subjects.size(); i++){
						final HashMap<Calendar,List<BaseInfo>> dayMap = new HashMap<Calendar,List<BaseInfo>>();
						for(int j = 0; j < maxDayCount; j++){
							begin = Calendar.getInstance();
							begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-maxDayCount+max);	
							begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)+j);
							dataManager.loadTopics(activity, subjects.get(i), begin, topicCallback, dayMap, analysisMode);
						}
					}
				} else{
					Calendar begin = Calendar.getInstance();					
					begin.set(Calendar.MONTH, begin.get(Calendar.MONTH)-12);
					int beginMonth = begin.get(Calendar.MONTH);
					
					for(int i = 0; i < subjects.size(); i++){
						final HashMap<Calendar,List<BaseInfo>> dayMap = new HashMap<Calendar,List<BaseInfo>>();
						for(int j = 0; j < 12; j++){
							begin = Calendar.getInstance();
							// Twelve months ending with the current month. A negative month rolls
							// back into the previous year, and j = 11 is the current month again.
							// add keeps the day inside a shorter month (the 31st becomes its last day), so
							// no month is skipped.
							begin.add(Calendar.MONTH, -11);
							begin.add(Calendar.MONTH, j);
							dataManager.loadTopics(activity, subjects.get(i), begin, topicCallback, dayMap, analysisMode);
						}
					}
				}
			}
		} 
		else if(menuMode == AnalysisMenuMode.SELFEXAM) {
			// Filters passed to loadExams: examType selects self exams, examPupil the user's
			// pupil, and subjectType is set to each subject's name just before its requests.
			final HashMap<String,String> otherValues = new HashMap<String,String>();
			otherValues.put("examType", "selfexam");
			otherValues.put("examPupil", user.pupilUsername);
			
			if(analysisMode == AnalysisMode.Week) {
				Calendar begin = Calendar.getInstance();			
				begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-6);
				int beginDay = begin.get(Calendar.DAY_OF_MONTH);
				int beginMonth = begin.get(Calendar.MONTH);
				int beginYear = begin.get(Calendar.YEAR);

				for(int i = 0; i < subjects.size(); i++) {
					final HashMap<Calendar, List<BaseInfo>> examDayInfos = new HashMap<Calendar, List<BaseInfo>>();
					// Unlike the topic path, each subject's map goes into subjectData before any
					// result arrives, so every subject gets a row even while its map is still
					// empty.
					subjectData.put(subjects.get(i).subjectName, examDayInfos);

					for(int j = 0; j < 7; j++) {
						begin = Calendar.getInstance();
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-6);
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)+j);
						otherValues.put("subjectType", subjects.get(i).subjectName);
						dataManager.loadExams(activity, otherValues, subjects.get(i), begin, examCallback, analysisMode, examDayInfos);
					}
				}
				// This redraw shows the rows at once; examCallback redraws again as each slot
				// fills.
				adapter.notifyDataSetChanged();
			}
			else if(analysisMode == AnalysisMode.Month) {
				Calendar begin = Calendar.getInstance();
				int maxDay = begin.get(Calendar.DAY_OF_MONTH);
				int maxDayCount = begin.getActualMaximum(Calendar.DATE);
				begin.set(Calendar.DAY_OF_MONTH, maxDay-maxDayCount+1);
				int beginDay = begin.get(Calendar.DAY_OF_MONTH);

				for(int i = 0; i < subjects.size(); i++) {
					final HashMap<Calendar, List<BaseInfo>> examDayInfos = new HashMap<Calendar, List<BaseInfo>>();
					subjectData.put(subjects.get(i).subjectName, examDayInfos);

					for(int j = 0; j < maxDayCount; j++) {
						begin = Calendar.getInstance();
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-maxDayCount+1);
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)+j);
						otherValues.put("subjectType", subjects.get(i).subjectName);
						dataManager.loadExams(activity, otherValues, subjects.get(i), begin, examCallback, analysisMode, examDayInfos);
					}
				}
				adapter.notifyDataSetChanged();
			}
			else {
				Calendar begin = Calendar.getInstance();
				begin.set(Calendar.MONTH, begin.get(Calendar.MONTH)-12);
				int beginMonth = begin.get(Calendar.MONTH);

				for(int i = 0; i < subjects.size(); i++) {
					final HashMap<Calendar, List<BaseInfo>> examDayInfos = new HashMap<Calendar, List<BaseInfo>>();
					subjectData.put(subjects.get(i).subjectName, examDayInfos);

					for(int j = 0; j < 12; j++) {					
						begin = Calendar.getInstance();
						begin.add(Calendar.MONTH, -11);
						begin.add(Calendar.MONTH, j);
						otherValues.put("subjectType", subjects.get(i).subjectName);
						dataManager.loadExams(activity, otherValues, subjects.get(i), begin, examCallback, analysisMode, examDayInfos);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		else if(menuMode == AnalysisMenuMode.INVATEEXAM){
			final HashMap<String,String> otherValues = new HashMap<String,String>();
			// Invited exams are narrowed by examStatus, and this branch sets no pupil key.
			otherValues.put("examType", "invate");
			otherValues.put("examStatus", "examed");
			if(analysisMode == AnalysisMode.Week) {
				Calendar begin = Calendar.getInstance();			
				begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-6);
				int beginDay = begin.get(Calendar.DAY_OF_MONTH);
				int beginMonth = begin.get(Calendar.MONTH);
				int beginYear = begin.get(Calendar.YEAR);

				for(int i = 0; i < subjects.size(); i++) {
					final HashMap<Calendar, List<BaseInfo>> examDayInfos = new HashMap<Calendar, List<BaseInfo>>();
					subjectData.put(subjects.get(i).subjectName, examDayInfos);

					for(int j = 0; j < 7; j++) {
						begin = Calendar.getInstance();
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-6);
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)+j);
						otherValues.put("subjectType", subjects.get(i).subjectName);
						dataManager.loadExams(activity, otherValues, subjects.get(i), begin, examCallback, analysisMode, examDayInfos);
					}
				}
			}
			else if(analysisMode == AnalysisMode.Month) {
				Calendar begin = Calendar.getInstance();
				int maxDay = begin.get(Calendar.DAY_OF_MONTH);
				int maxDayCount = begin.getActualMaximum(Calendar.DATE);
				begin.set(Calendar.DAY_OF_MONTH, maxDay-maxDayCount+1);
				int beginDay = begin.get(Calendar.DAY_OF_MONTH);

				for(int i = 0; i < subjects.size(); i++) {
					final HashMap<Calendar, List<BaseInfo>> examDayInfos = new HashMap<Calendar, List<BaseInfo>>();
					subjectData.put(subjects.get(i).subjectName, examDayInfos);

					for(int j = 0; j < maxDayCount; j++) {
						begin = Calendar.getInstance();
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)-maxDayCount+1);
						begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH)+j);
						otherValues.put("subjectType", subjects.get(i).subjectName);
						dataManager.loadExams(activity, otherValues, subjects.get(i), begin, examCallback, analysisMode, examDayInfos);
					}
				}
			}
			else {
				Calendar begin = Calendar.getInstance();
				begin.set(Calendar.MONTH, begin.get(Calendar.MONTH)-12);
				int beginMonth = begin.get(Calendar.MONTH);

				for(int i = 0; i < subjects.size(); i++) {
					final HashMap<Calendar, List<BaseInfo>> examDayInfos = new HashMap<Calendar, List<BaseInfo>>();
					subjectData.put(subjects.get(i).subjectName, examDayInfos);

					for(int j = 0; j < 12; j++) {					
						begin = Calendar.getInstance();
						begin.add(Calendar.MONTH, -11);
						begin.add(Calendar.MONTH, j);
						otherValues.put("subjectType", subjects.get(i).subjectName);
						dataManager.loadExams(activity, otherValues, subjects.get(i), begin, examCallback, analysisMode, examDayInfos);
					}
				}
			}
		}
		// The exam branches put every subject into subjectData at once, so the names follow it.
		adapter.buildSubjectNames();
		// The dialog that onCheckedChanged opens for month or year closes here, once every request
		// has been started.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Builds one row per entry of subjectNames, each a line chart of item counts per slot taken
	 * from that subject's day map.
	 */
	class SubjectAnalysisAdapter extends BaseAdapter{
		private TreeMap<String,HashMap<Calendar,List<BaseInfo>>> subjectData = null;
		private Context context = null;
		private List<String> subjectNames = new ArrayList<String>();
		private LayoutInflater inflater;
		
		public SubjectAnalysisAdapter(Context context,TreeMap<String,HashMap<Calendar,List<BaseInfo>>> subjectData){
			this.context = context;
			if(this.subjectData != null){
				this.subjectData.clear();
			}
			this.subjectData = subjectData;
			buildSubjectNames();
			inflater = LayoutInflater.from(this.context);
		}
		
		/**
		 * subjectData is the fragment's own map, so this also empties the fragment's data.
		 */
		public void clearData(){
			if(subjectData != null){
				subjectData.clear();
			}
		}
		
		/**
		 * Keeps the order of the subjects list, not the sorted order of the TreeMap, and lists
		 * only subjects that already have a map. With subjects [Math, English] and keys {English},
		 * the names are [English].
		 */
		public void buildSubjectNames(){
			subjectNames.clear();
			if(subjects == null){
				if(user == null){
					subjects = AppPreferences.getInstance().getTempSubjectInfos();
				} else{
					subjects = AppPreferences.getInstance().getSubjectInfos();
				}
			}
			if(subjects != null){
				for(int i = 0; i < subjects.size(); i++){
					SubjectInfo subject = subjects.get(i);
					for(Map.Entry<String, HashMap<Calendar, List<BaseInfo>>> entry : subjectData.entrySet()){
						String key = entry.getKey();
						if(subject.subjectName.equals(key)){
							subjectNames.add(key);
						}
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			// The row count comes from subjectData, while getView reads names by position from
			// subjectNames, so the two are expected to hold the same subjects.
			return subjectData != null ? subjectData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if(subjectData != null){
				if(subjectData.size() > 0){
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call, so the views are looked up again on every bind,
			// whether or not the row was recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.analysis_item, null);
			}
			holder.subjectLabel = (TextView)convertView.findViewById(R.id.analysis_subject);
			holder.chart = (MyChartView)convertView.findViewById(R.id.analysis_view);
			
			// Each slot's Calendar maps to the number of items in that slot's list; maxLength
			// tracks the largest count for the y-axis.
			HashMap<Calendar,Integer> dayCounts = new HashMap<Calendar,Integer>();
			int maxLength = 0;
			String subjectName = subjectNames.get(position);
			holder.subjectLabel.setText(subjectName);
			HashMap<Calendar,List<BaseInfo>> dayData = subjectData.get(subjectName);
			if(dayData != null){
				holder.chart.setDayInfos(dayData);
			}			
			for(Map.Entry<Calendar, List<BaseInfo>> entry : dayData.entrySet()){
				Calendar key = entry.getKey();
				int length = entry.getValue().size();
				dayCounts.put(key, length);
				if(maxLength < length){
					maxLength = length;
				}
			}
			// Week and month label the x-axis in days, with month marking every sixth slot; year
			// labels months and switches the chart to a month axis.
			if(analysisMode == AnalysisMode.Week){
				holder.chart.setChartData(dayCounts, 10, 2, "日", "道", false);
				holder.chart.setXAxisStep(1);
				holder.chart.setMonthAxis(false);
			} else if(analysisMode == AnalysisMode.Month){
				holder.chart.setChartData(dayCounts, 10, 2, "日", "道", false);
				holder.chart.setXAxisStep(6);
				holder.chart.setMonthAxis(false);
			} else if(analysisMode == AnalysisMode.Year){
				holder.chart.setChartData(dayCounts, 10, 2, "月", "道", false);
				holder.chart.setXAxisStep(1);
				holder.chart.setMonthAxis(true);
			}
			// The y-axis is at least 20 high, in steps of 5. Above that it fits the largest count
			// in fifths using integer division: 37 gives a maximum of 37 and a step of 7.
			if(maxLength <= 20){
				holder.chart.setMaxValue(20);
				holder.chart.setYAxisStep(20/4);
			} else{
				holder.chart.setMaxValue(maxLength);
				holder.chart.setYAxisStep(maxLength/5);
			}
			holder.chart.setLeftMargin(15);
			holder.chart.setBottomMargin(50);
			holder.chart.setStyle(MyChartView.Mstyle.Line);
			return convertView;
		}
	}
	
	class ViewHolder{
		public TextView subjectLabel;
		public MyChartView chart;
	}

	/**
	 * Reloads only when the period actually changes. Month and year first show a loading dialog,
	 * which loadData dismisses; background levels 0, 1 and 2 stand for week, month and year.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.analysis_week){
			// Week opens no dialog. A dialog left from an earlier month or year load is still
			// dismissed by loadData.
			topMenu.getBackground().setLevel(0);
			if(analysisMode != AnalysisMode.Week){
				analysisMode = AnalysisMode.Week;
				loadData();
			}
		} else if(checkedId == R.id.analysis_month){
			loadingDialog = LoadingDialogs.create(activity);
			loadingDialog.show();
			topMenu.getBackground().setLevel(1);
			if(analysisMode != AnalysisMode.Month){
				analysisMode = AnalysisMode.Month;
				loadData();
			}
		} else{
			loadingDialog = LoadingDialogs.create(activity);
			loadingDialog.show();
			topMenu.getBackground().setLevel(2);
			if(analysisMode != AnalysisMode.Year){
				analysisMode = AnalysisMode.Year;
				loadData();
			}
		}
	}
}
