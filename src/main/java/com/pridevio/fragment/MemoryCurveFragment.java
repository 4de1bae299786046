/*
 * Shows a month calendar of the topics for a subject, which must be set with setSubject before
 * loadCalendar runs for topics to be queried. loadCalendar runs after the activity is created and
 * each time the fragment is shown again. It binds the views, fixes the calendar's start date,
 * wires the month buttons and date selection, and queries topics stored on the device for that
 * subject. An empty local result falls back to a server request, and both paths end with
 * MSG_SHOW_CALENDAR passing topicList to the calendar. Choosing a date opens TopicListActivity
 * with that day's topics, the subject and the date as title.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.data.TopicDataManager;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.OnResponseListener;
import com.pridevio.request.TopicListRequest;
import com.pridevio.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MemoryCurveFragment extends BaseFragment {
	private static final int MSG_SHOW_CALENDAR = 0;
	private View rootView;
	private CalendarView calendarView;
	private ImageButton prevButton;
	private TextView titleText;
	private ImageButton nextButton;
	private SimpleDateFormat dateFormat;
	private Activity activity;
	private SubjectInfo subject;
	private TopicDataManager dataManager;
	public static int flagA = 0;
	public static int flagB = 0;
	public static int flagC = 0;
	public static int flagD = 0;
	public static int flagE = 0;
	public static int flagF = 0;
	public static int flagG = 0;
	public static int flagH = 0;
	public static int flagI = 0;
	
	LinearLayout emptyLayout = null;
	private int pendingCount = 0;
	private int lastIndex = 0;
	private int selectedIndex = 0;
	TextView hintText = null;
	Button retryButton = null;
	Button backButton = null;
	TextView noDataText = null;

	public String getSubjectType() {
		// Returns null until a subject has been set.
		return subject != null ? subject.subjectType : null;
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (! hidden) {
			loadCalendar();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.memory_curve_layout, null);
		return rootView;
	}
	
	public void setSubject(SubjectInfo subject){
		this.subject = subject;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		loadCalendar();
	}

	
	private void loadCalendar(){
		// The pattern serves both to parse the fixed start date and to format the selected day as
		// the list title.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendarView = (CalendarView) rootView.findViewById(R.id.calendar);
		calendarView.setClickEnabled(false);
		prevButton = (ImageButton) rootView.findViewById(R.id.calendarLeft);
		titleText = (TextView) rootView.findViewById(R.id.calendarCenter);
		nextButton = (ImageButton) rootView.findViewById(R.id.calendarRight);
		
		try {
			Date date  = dateFormat.parse("2015-01-01");
			calendarView.setStartDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The calendar returns year and month joined by "-"; splitting gives the two parts used to
		// build the title.
		String[] currentMonth = calendarView.getYearAndMonth().split("-");
		titleText.setText(currentMonth[0] + "年" + currentMonth[1] + "月");
		
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each month button moves the calendar and receives the new month in the same
				// "-"-joined form, so the title follows the shown month.
				String[] date = calendarView.showPreviousMonth().split("-");
				titleText.setText(date[0]+"年"+date[1]+"月");
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] date = calendarView.showNextMonth().split("-");
				titleText.setText(date[0]+"年"+date[1]+"月");
			}
		});
		
		calendarView.setOnDateSelectListener(new CalendarView.OnDateSelectListener() {
			
			@Override
			public void onDateSelected(Date startDate, Date endDate, Date currentDate, List<CreateTopicInfo> topicList) {
				// The topics are copied into an array of the base type so the whole set goes into
				// the bundle as one serializable value under "topicInfos".
				BaseInfo[] infoArray = new BaseInfo[topicList.size()];
				for (int i = 0; i < topicList.size(); i++) {
					infoArray[i] = topicList.get(i);
				}
				
				Intent intent = new Intent(activity, TopicListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicInfos", infoArray);
				bundle.putSerializable("subjectInfo", subject);
				
				intent.putExtras(bundle);
				intent.putExtra("title", dateFormat.format(currentDate));
				activity.startActivity(intent);
			}
		});
		
		dataManager = ClientApplication.getInstance().getTopicDataManager();
		
		// With no subject, no query is made and the calendar keeps whatever topics it had.
		if (subject != null) {
			dataManager.queryTopics(activity, subject.subjectType,topicsCallback);
		}
		
	}
	
	private List<CreateTopicInfo> topicList;
	private TopicListCallback topicsCallback = new TopicListCallback() {
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> infos) {
				
			topicList = infos;
			
			// An empty local result triggers a server request for this pupil and subject type; its
			// answer goes to responseListener rather than to the fragment.
			if (topicList.size()>0) {
				handler.sendEmptyMessage(MSG_SHOW_CALENDAR);  //显示日历
			}else {
				UserInfo currentUser = ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity);
				TopicListRequest topicsRequest = new TopicListRequest(activity, currentUser.pupilId, subject.subjectType, 0);
				sendRequest(topicsRequest, responseListener);
			}
		}
	};
	/**
	 * Routing through this handler applies the topics to the calendar on the thread that created
	 * the fragment.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOW_CALENDAR:
				
				calendarView.setTopics(topicList);
				break;
			}
		};
	};
	
	
	/**
	 * 用于处理调用接口之后，响应请求（网路请求）
	 */
	private OnResponseListener responseListener = new OnResponseListener() {
		
		@Override
		public void onResponse(int requestCode, BaseRequest request) {
			switch (requestCode) {
			//请求错题信息返回成功
			case 113:
				// Only code 113 is handled; any other code leaves topicList and the calendar
				// unchanged.
				topicList = ((TopicListRequest) request).getTopics();  
				handler.sendEmptyMessage(MSG_SHOW_CALENDAR);  //显示日历
				break;
			}
		}
		
	};
	
	
}
