/*
 * Builds the home screen as one RecyclerView whose MainPageAdapter holds sections keyed by integer
 * type: banners, subjects, class notice, public class, state, today's courses and today's topics.
 * After initViews, loadData sends network requests and runs a local topic query. onResponse stores
 * each result in a field and sends a handler message, mostly under the same code, so view changes
 * happen in handleMessage. Most handler cases call refreshHome, which clears the adapter and
 * re-adds every section from the current fields. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, reloads today's topics when a topic is created or deleted, and
 * pull-to-refresh repeats the loads.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.myapplication.adapter.BannerAdapter;
import com.myapplication.adapter.CourseListData;
import com.myapplication.adapter.SubjectAdapter;
import com.myapplication.adapter.TopicAdapter;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.MainPageAdapter;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.BannerInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.HomeState;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.PublicClassList;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.data.TopicDataManager;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.MicroCourseRequest;
import com.pridevio.request.PublicClassRequest;
import com.pridevio.request.RankingRequest;
import com.pridevio.request.ReqGetArticleInfo;
import com.pridevio.request.ReqGetBanner;
import com.pridevio.request.ReqGetUserSubject;
import com.pridevio.request.RequestSubjectList;
import com.pridevio.utils.MainPageRefreshable;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class MainPageFragment extends BaseFragment implements View.OnClickListener,MainPageRefreshable, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

	private Activity activity;
	private View rootView;
	private UserInfo currentUser;
	private String userSubjectCode,userSubjectName;
	private TopicDataManager dataManager;
	private List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
	private MainPageAdapter homeAdapter;
	private RecyclerView recyclerView;
	/**
	 * Home previews are capped at these counts; for example, seven loaded topics or courses show
	 * as the first five.
	 */
	private static final int TOPIC_PREVIEW_COUNT = 5;
	private static final int COURSE_PREVIEW_COUNT = 5;
	
	private TopicAdapter topicAdapter;
	/**
	 * TopicAdapter is built over this same list instance, and topicCallback clears and refills it
	 * in place rather than replacing it.
	 */
	private List<CreateTopicInfo> topicsToday = new ArrayList<CreateTopicInfo>();
	private List<MicroCourseInfo> microCourses;
	private CourseListData microCourseAdapter;
	private SubjectAdapter subjectAdapter;
	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
	private BannerAdapter bannerAdapter;
	private TopicChangeReceiver topicChangeReceiver;
	/**
	 * Counts topic and course answers since the last pull refresh; onRefresh resets it to zero and
	 * message 209 compares it with 2.
	 */
	private int responseCount = 0;
	/**
	 * One shared object is handed to section type 4. onResponse writes the subject code, subject
	 * name and announcement into it, and retry paths set reloading, so later refreshes show the
	 * new values.
	 */
	private HomeState homeState = new HomeState();
	private PublicClassList publicClassList;
	private PublicClassInfo publicClass;
	private String announcement,toastMessage;
	private SwipeRefreshLayout mRefreshLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("create_topic_success");
		filter.addAction("delete_topic_success");
		topicChangeReceiver = new TopicChangeReceiver();
		// The receiver is registered on the activity captured above, and onDestroy unregisters it
		// from that same reference.
		activity.registerReceiver(topicChangeReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_page, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first because loadData calls homeAdapter and subjectAdapter, which
		// are created there.
		initViews();
		loadData();
	}

	private class TopicChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions trigger the same reload; the query uses the pupil id of currentUser,
			// which loadData sets.
			loadTodayTopics();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	


	@SuppressLint({ "ResourceAsColor", "InlinedApi" }) 
	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		//设置下拉刷新的按钮的颜色
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		
		//添加adapter,用来显示顶部幻灯片，topicAdapter,RankAdapter
		homeAdapter = new MainPageAdapter(activity);
		
		//把幻灯片图片加入homeAdapter
		bannerAdapter = new BannerAdapter(bannerList);
		// refreshHome rebuilds this same sequence of section types, so adding or removing a
		// section here needs the matching change there.
		homeAdapter.addItem(1, bannerAdapter);
		
		subjectAdapter = new SubjectAdapter(subjects);
		homeAdapter.addItem(2, subjectAdapter);
		
		//把班级公告加入homeAdapter
		homeAdapter.addItem(3,publicClassList);
		
		// publicClassList and publicClass are still null here; responses 313 and 216 fill them and
		// refreshHome re-adds them.
		homeAdapter.addItem(12, publicClass);
		
		homeAdapter.addItem(5, null);
		homeAdapter.addItem(4, homeState);
		
		//把“今日推荐课程”加入homeAdapter
		homeAdapter.addItem(6, null);
		homeAdapter.addItem(7, null);
		// This adapter wraps microCourses, which is still null, and is not added yet; refreshHome
		// adds type 8 once courses arrive.
		microCourseAdapter = new CourseListData(activity, microCourses);
		homeAdapter.addItem(9, null);
		
		//把”今日错题“加入homeAdapter
		homeAdapter.addItem(10, null);
		topicAdapter = new TopicAdapter(activity, topicsToday);
		homeAdapter.addItem(11, topicAdapter);
		
		recyclerView.setAdapter(homeAdapter);
		
	}
	
	//更新主页
	private void refreshHome(){
		
		//首先判断是否正在加载排行
		rankWasLoading = homeAdapter.isRankLoading();
		
		//如果homeAdapter为空，则刷新并初始化
		if (homeAdapter == null) {
			homeAdapter.setUser(currentUser);
			homeAdapter = new MainPageAdapter(activity);
		}else{
			// Clearing and re-adding every section means each call rebuilds the whole list from
			// the fields, so a field change shows only after a rebuild.
			homeAdapter.clearItems();
		}
		
		//把幻灯片图片加入homeAdapter
		bannerAdapter.setBanners(bannerList);
		// bannerList may be a new list object from response 309, so it is pushed into the existing
		// banner adapter before that adapter is re-added.
		homeAdapter.addItem(1, bannerAdapter);
				
		//把学科加入homeAdapter
		homeAdapter.addItem(2, subjectAdapter);
		
		//把班级公告加入homeAdapter
		homeAdapter.addItem(3,publicClassList);
		
		homeAdapter.addItem(12,publicClass);
		
		homeAdapter.addItem(5, null);
		homeAdapter.addItem(4, homeState);
		
		//把”今日推荐课程“加入homeAdapter
		homeAdapter.addItem(6, null);
		
		// With eight courses, the first five are copied into a new list for type 8; with three,
		// all three are used. With none, the today-course flag is turned off and placeholder type
		// 7 is added instead.
		if (microCourses != null && microCourses.size()>0) {
			homeAdapter.setShowTodayCourse(true);
			if (microCourses.size() > COURSE_PREVIEW_COUNT) {
				List<MicroCourseInfo> courseList = new ArrayList<MicroCourseInfo>();
				for (int i = 0; i < COURSE_PREVIEW_COUNT; i++) {
					courseList.add(microCourses.get(i));
				}
				microCourseAdapter = new CourseListData(activity, courseList);
				homeAdapter.addItem(8, microCourseAdapter);
			}else {
				microCourseAdapter = new CourseListData(activity, microCourses);
				homeAdapter.addItem(8, microCourseAdapter);
			}
		}else {
			homeAdapter.setShowTodayCourse(false);
			homeAdapter.addItem(7, null);
		}
		
		homeAdapter.addItem(9, null);
		
		//把”今日错题“加入homeAdapter
		if (topicsToday != null && topicsToday.size() > 0) {
			// A non-empty topic list gets a fresh TopicAdapter under type 11; an empty list gets
			// placeholder type 10 and the topics flag turned off.
			homeAdapter.setShowTopics(true);
			topicAdapter = new TopicAdapter(activity, topicsToday);
			homeAdapter.addItem(11, topicAdapter);
		}else {
			homeAdapter.setShowTopics(false);
			homeAdapter.addItem(10, null);
		}
		
		//刷新排名
		if (rankWasLoading) {
			// The flag copies whether the rank section was loading when this rebuild began, as
			// captured at the top of the method.
			homeAdapter.setSkipNextRank(true);
		}else {
			homeAdapter.setSkipNextRank(false);
		}
		
		// Setting the adapter again makes the RecyclerView rebind all rows after the rebuild.
		recyclerView.setAdapter(homeAdapter);
	}
	
	private void loadData() {
		dataManager = ClientApplication.getInstance().getTopicDataManager();
		
		currentUser = dataManager.getUserInfo(activity);
		// A banner request is sent with or without a user; without one, -1 takes the place of the
		// pupil id.
		if (currentUser != null) {
			ReqGetBanner reqGetBanner = new ReqGetBanner(currentUser.pupilId);
			sendRequest(reqGetBanner, this);
		}else {
			ReqGetBanner reqGetBanner = new ReqGetBanner(-1);
			sendRequest(reqGetBanner, this);
		}
		
		homeAdapter.setUser(currentUser);
		
		// Topics, network data and subjects are only loaded for a known user; otherwise subjects
		// are requested with no grade and the home page is rebuilt at once.
		if (currentUser != null) {
			loadTodayTopics();
			loadNetworkData();
			
			// Subjects cached in preferences take priority; only an empty or missing cache leads
			// to a subject-list request.
			subjects = AppPreferences.getInstance().getSubjectInfos();
			if (subjects == null || subjects.isEmpty()) {
				if (!TextUtils.isEmpty(currentUser.grade)) {
					String grade = currentUser.grade;
					// The grade name is cut at the first 上 or 下, whichever check matches first, so
					// a name ending in 上 keeps only the part before it, and that text is looked up
					// as a grade. If no grade matches, the request falls back to no grade.
					if (grade.contains("上")) {
						grade = grade.substring(0,grade.indexOf("上"));
					}else if (grade.contains("下")) {
						grade = grade.substring(0,grade.indexOf("下"));
					}
					
					GradeInfo gradeInfo = dataManager.getGradeByName(activity, grade);
					if (gradeInfo != null) {
						RequestSubjectList reqGetSubjectList = new RequestSubjectList(gradeInfo.id,currentUser);
						sendRequest(reqGetSubjectList, this);
					}else {
						loadSubjectsFromServer();
					}
				}else {
					loadSubjectsFromServer();
				}
			}
		}else {
			loadSubjectsFromServer();
			refreshHome();
		}
		
		// This shows whatever subjects are known now; response 105 later replaces the field and
		// updates the type 2 section again.
		subjectAdapter.setSubjects(subjects);
		homeAdapter.updateItemsOfType(2);
	}	
	

	
	private void loadSubjectsFromServer() {
		// -1 stands in the grade-id slot when no grade is known; the answer comes back under code
		// 105 or 106 like the grade-based request.
		RequestSubjectList reqGetSubjectList = new RequestSubjectList(-1,currentUser);
		sendRequest(reqGetSubjectList, this);
	}

	private void loadRecommendedClass() {
		PublicClassRequest request = new PublicClassRequest(activity, currentUser.pupilId, false,1);
		// The cache is turned on for this request; its answer arrives as 216, which stores
		// publicClass and rebuilds, or as 217.
		request.setUseCache(true);
		sendRequest(request, this);
	}
	
	
	private Collection<? extends SubjectInfo> defaultSubjects() {
		List<SubjectInfo> list = new ArrayList<SubjectInfo>();
		list.add(new SubjectInfo("CTH Daily", "百视通"));
		list.add(new SubjectInfo("CTH", "分享"));
		return list;
	}

	
	
	private void loadNetworkData() {
		// Without a network none of the requests below is sent, although loadTodayTopics, which
		// reads locally, may already have run.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			showToast(getResources().getString(R.string.dlConnectError));
			return;
		}
		loadRecommendedClass();
		loadUserSubjects();
		
		//获取班级公告
		ReqGetArticleInfo reqArticleInfo = new ReqGetArticleInfo(currentUser.pupilId);
		sendRequest(reqArticleInfo, this);
		
		// Course answers, 205 or 206, each count toward responseCount, so the refresh spinner
		// waits for this request.
		MicroCourseRequest  request  = new MicroCourseRequest(currentUser.pupilId, 1, -1);
		request.setUseCache(true);
		sendRequest(request, this);
	}

	/**
	 * Sends both the user-subject request and the ranking request; retryLoad and the code 11
	 * activity result reuse it to reload just these two.
	 */
	private void loadUserSubjects() {
		ReqGetUserSubject subjectRequest = new ReqGetUserSubject(currentUser.pupilId);
		sendRequest(subjectRequest, this);
		
		RankingRequest rankingRequest = new RankingRequest(currentUser.pupilId);
		sendRequest(rankingRequest, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment's resume and pause states are mirrored into the banner adapter's paused
		// flag.
		bannerAdapter.paused = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		bannerAdapter.paused = true;
	}
	
	

	private void loadTodayTopics() {
		long startTime = getTodayStartMillis();
		// The end is the start plus one day minus one millisecond; for a start of 0 it is
		// 86399999, so the range covers exactly the current day.
		long endTime = startTime + (60 * 60 * 24 * 1000L - 1);
		
		// Times and the pupil id are passed as strings, and results arrive in topicCallback.
		dataManager.queryTopics(activity, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(currentUser.pupilId), topicCallback);
	}
	
	private long getTodayStartMillis(){
		// Fields below the hour are zeroed on the current time in the default time zone, which
		// gives local midnight of today.
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		return todayCalendar.getTimeInMillis();
	}
	
	private TopicListCallback topicCallback = new TopicListCallback() {
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> infos) {
			// responseCount counts finished topic and course loads. Message 209 stops the refresh
			// spinner once it reaches 2.
			responseCount ++;
			handler.sendEmptyMessage(209);
			
			if (topicsToday != null) {
				topicsToday.clear();
			}
			if (infos != null && infos.size() > 0) {
				if (topicsToday.size() > 0) {
					topicsToday.clear();
				}
				// Only the first five topics are kept; for example, seven results keep indices 0
				// to 4. Null or empty results leave the list empty, so the rebuild shows
				// placeholder type 10.
				if (infos.size() > TOPIC_PREVIEW_COUNT) {
					for (int i = 0; i < TOPIC_PREVIEW_COUNT; i++) {
						topicsToday.add(infos.get(i));
					}
				}else {
					topicsToday.addAll(infos);
				}
			}
			
			refreshHome();
		}
	};

	
	@Override
	public void onResponse(int requestCode, BaseRequest request) {
		// Every case sends a handler message. The instanceof checks keep the stored field
		// unchanged if a code arrives with an unexpected request type.
		switch (requestCode) {
		case 105:
			if (request instanceof RequestSubjectList) {
				RequestSubjectList reqGetSubjectList = (RequestSubjectList) request;
				subjects = reqGetSubjectList.getSubjects();
			}
			handler.sendEmptyMessage(105);
			break;
			
		case 106:
			handler.sendEmptyMessage(106);
			break;
			
		case 313:
			if (request instanceof ReqGetArticleInfo) {
				
				ReqGetArticleInfo reqArticleInfo = (ReqGetArticleInfo) request;
				publicClassList = reqArticleInfo.getPublicClassList();
			}
			handler.sendEmptyMessage(313);
			break;
			
		case 320:
			if (request instanceof ReqGetArticleInfo) {
				toastMessage = ((ReqGetArticleInfo) request).getMessage();
			}
			handler.sendEmptyMessage(320);
			break;
			
		case 216:
			if (request instanceof PublicClassRequest) {
				PublicClassRequest courseRequest = (PublicClassRequest) request;
				publicClass = courseRequest.getPublicClass();
			}
			handler.sendEmptyMessage(216);
			break;
			
		case 217:
			handler.sendEmptyMessage(217);
			break;	
			
		case 309:
			
			if (request instanceof ReqGetBanner) {
				ReqGetBanner reqGetBanner = (ReqGetBanner) request;
				// The field is replaced by the request's list, so bannerList is a new object;
				// handler case 309 hands it to the banner adapter.
				bannerList = reqGetBanner.getBanners();
			}
			Logger.debug("----ReqGetBanner-imageList.size 1= "+bannerList.size());
			handler.sendEmptyMessage(309);
			break;
			
		case 297:
			if (request instanceof ReqGetUserSubject) {
				userSubjectCode = ((ReqGetUserSubject) request).getSubjectCode();
				userSubjectName = ((ReqGetUserSubject) request).getSubjectName();
				
				// homeState is updated in place, so the new subject appears at the next rebuild,
				// which handler case 297 triggers.
				homeState.subjectCode = userSubjectCode;
				homeState.subjectName = userSubjectName;
			}
			handler.sendEmptyMessage(297);
			break;
			
		case 304:
			handler.sendEmptyMessage(304);
			break;
		case 307:
			
			if (request instanceof RankingRequest) {
				announcement = ((RankingRequest) request).getAnnouncement();
				homeState.announcement = announcement;
			}
			handler.sendEmptyMessage(307);
			break;
			
		case 308:
			if (request instanceof RankingRequest) {
				
				toastMessage = ((RankingRequest) request).getErrorMessage();
			}
			handler.sendEmptyMessage(308);
			break;
		// A course success counts as one answer, just like a course failure under 206. Message 209
		// is queued before 205, so the spinner check runs before the course rebuild.
		case 205:
			responseCount ++;
			handler.sendEmptyMessage(209);
			microCourses = ((MicroCourseRequest) request).getCourses();
			handler.sendEmptyMessage(205);
			break;
			
		case 206:
			responseCount ++;
			handler.sendEmptyMessage(209);
			handler.sendEmptyMessage(206);
			break;
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * every case below runs on that thread in the order messages were sent.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 105:
				subjectAdapter.setSubjects(subjects);
				homeAdapter.updateItemsOfType(2);
				break;
			
			case 106:
				showToast("获取学科失败");
				break;
			
			case 205:
				
				// The home page is rebuilt only when at least one course came back; an empty or
				// null result leaves the current sections as they are.
				if (microCourses != null && microCourses.size() > 0) {
					int size = microCourses.size();
					if (size > COURSE_PREVIEW_COUNT) {
						List<MicroCourseInfo> courseList = new ArrayList<MicroCourseInfo>();
						for (int i = 0; i < COURSE_PREVIEW_COUNT; i++) {
							courseList.add(microCourses.get(i));
						}
						refreshHome();
					}else {
						refreshHome();
					}
				}
				break;
				
			case 313:
				// A null notice list skips the rebuild and leaves the previous sections in place.
				if (publicClassList != null) {
					refreshHome();
				}
				break;
			case 216:
				refreshHome();
				break;
			
			case 309:
				// The banner answer also stops the spinner, and it updates banners without a full
				// rebuild by setting the banners and reattaching the adapter.
				mRefreshLayout.setRefreshing(false);
				bannerAdapter.setBanners(bannerList);        
				recyclerView.setAdapter(homeAdapter);
				break;
				
			case 297:
				refreshHome();
				break;
				
			case 307:
				refreshHome();
				break;
				
			case 308:
			case 320:
				// Codes 308 and 320 share the toastMessage field; a null or empty message shows no
				// toast.
				if (!TextUtils.isEmpty(toastMessage)) {
					Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 209:
				// The spinner keeps running until the topics and the courses have answered.
				if (responseCount >= 2) {
					mRefreshLayout.setRefreshing(false);
				}
				break;
			}
		}
	};

	/**
	 * Written at the start of every refreshHome and read there to set the adapter's skip-next-rank
	 * flag.
	 */
	private boolean rankWasLoading = false;
	
	public void reloadSubjects(){
		// The field is replaced by a fresh read of the cache, not merged with the current list.
		subjects = AppPreferences.getInstance().getSubjectInfos();
		
		subjectAdapter.setSubjects(subjects);
		homeAdapter.updateItemsOfType(2);
	}
	
	public void updateSubjects(List<SubjectInfo> subjects){
		// The existing list object is emptied and refilled rather than replaced, so adapters
		// holding that object see the new contents.
		if (this.subjects != null && !this.subjects.isEmpty()) {
			this.subjects.clear();
		}
		
		if (subjects != null && !subjects.isEmpty()) {
			this.subjects.addAll(subjects);
		}
		
		subjectAdapter.setSubjects(this.subjects);
		homeAdapter.updateItemsOfType(2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result with request code 11 acts: it checks the network, marks the state as
		// reloading, and re-requests user subjects and ranking.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 11:
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					showToast("网络连接异常");
					return;
				}
				
				homeState.reloading = true;
				loadUserSubjects();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The rank controls below pass straight through to homeAdapter, which holds the rank section's
	 * state.
	 */
	public void pauseRank() {
		homeAdapter.pauseRank();
	}

	public void retryLoad() {
		// The rank is paused before the network check, so it stays paused even when no request is
		// sent.
		homeAdapter.pauseRank();
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			showToast("网络连接异常");
			return;
		}
		homeState.reloading = true;
		loadUserSubjects();
	}

	public void resumeRank() {
		homeAdapter.resumeRank();
	}

	public boolean isRankLoading() {
		return homeAdapter.isRankLoading();
	}

	public void releaseRank() {
		homeAdapter.releaseRank();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver is released with the fragment.
		activity.unregisterReceiver(topicChangeReceiver);
	}

	@Override
	public void onLoad() {
		
	}


	@Override
	public void onRefresh() {
		// The refresh work is posted to the handler, so it runs later on the handler's thread.
		// Without a network or a user, only the spinner is stopped.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					mRefreshLayout.setRefreshing(false);
					
					showToast(getResources().getString(R.string.dlConnectError));
				}else {
					if (currentUser == null) {
						mRefreshLayout.setRefreshing(false);
						return;
					}
					
					// Banners are requested again only if none were loaded before.
					if (bannerList.size() <= 0) {
						ReqGetBanner reqGetBanner = new ReqGetBanner(currentUser.pupilId);
						sendRequest(reqGetBanner, MainPageFragment.this);
					}
					
					// The counter must be reset before the loads start; otherwise answers from an
					// earlier load could satisfy the check at 2 and stop the spinner too early.
					responseCount = 0;
					loadTodayTopics();
					loadNetworkData();
				}
			}
		});
	}
	
	
}
