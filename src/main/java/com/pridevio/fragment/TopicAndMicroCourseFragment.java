/*
 * Lists one subject's topics or micro courses in a ListView, chosen by the integer under
 * DATA_TYPE_KEY in the fragment arguments. Creating the activity runs initViews and then initData,
 * which builds the adapter and starts one load. Topics come back through topicListCallback and
 * micro courses through onResponse. Both fill the shared topics list and post a message, and the
 * handler applies the list or the empty view on its own thread. A tapped row opens
 * TopicViewActivityNew with that topic and the whole list.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.adapter.TopicListAdapter;
import com.pridevio.data.TopicDataManager;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicQueryRequest;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.LoadingDialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Views and adapter exist only after onActivityCreated, so the handler and click listener depend
 * on that order.
 */
public class TopicAndMicroCourseFragment extends BaseFragment {
	public final static String DATA_TYPE_KEY = "dataType";
	public static final int TYPE_TOPIC = 0x100;
	public static final int TYPE_MICRO_COURSE = 0x101;
    public static final int TYPE_EXTRA = 0x102;

	private final static int MSG_TOPICS_LOADED = 1001;
	private final static int MSG_TOPICS_EMPTY = 1002;

	private Activity activity;
	private View rootView;
	private ListView listView;
	private View emptyView;
	private TopicListAdapter adapter;
	private int dataType;
	private UserInfo userInfo;
	private TopicDataManager topicDataService;
	private String errorMessage;
	private Dialog loadingDialog;

	/**
	 * The adapter is created over this list, but onResponse may swap in another list, so the
	 * handler calls setTopics again rather than relying on the first reference.
	 */
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CreateTopicInfo topicInfo = topics.get(position);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(activity, TopicViewActivityNew.class);
			bundle.putSerializable("subjectInfo", new SubjectInfo(topicInfo.mSubjectType, DisplayUtils.getSubjectName(topicInfo.mSubjectType)));
			bundle.putSerializable("topicInfo", topicInfo);
			// The whole current list goes along with the tapped item, and the cast relies on the
			// list in use being serializable.
			bundle.putSerializable("topics", (Serializable) topics);
			if (dataType == TYPE_MICRO_COURSE) {
				bundle.putBoolean("isFromTiMiaoSha", true);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	private TopicListCallback topicListCallback = new TopicListCallback() {
		
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> loadedTopics) {
			// A null or empty result counts as empty, so earlier topics stay in the list and only
			// the empty view is set.
			if(loadedTopics !=null && loadedTopics.size()>0) {
            	// The list is emptied and refilled in place, keeping the reference the adapter and
            	// click listener share.
            	if(topics.size()>0) {
            		topics.clear();
            	}
            	topics.addAll(loadedTopics);
				handler.sendEmptyMessage(MSG_TOPICS_LOADED);
			}
			else {
				handler.sendEmptyMessage(MSG_TOPICS_EMPTY);
			}
		}
	};
	/**
	 * The no-argument Handler posts to the looper of the thread that created the fragment, so
	 * callbacks from a load can update views there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message closes the loading dialog, including those from the topic path, where
			// none was opened; dismissLoading does nothing then.
			dismissLoading();
			switch (msg.what) {
				// These three cases take the codes onResponse forwards unchanged; the other two
				// come from topicListCallback.
				case 294:
					if (topics.size() > 0) {
						adapter.setTopics(topics);
					} else {
						listView.setEmptyView(emptyView);
					}
					break;
				case 295:
					if (!TextUtils.isEmpty(errorMessage)) {
						showToast(errorMessage);
						listView.setEmptyView(emptyView);
					}
					break;
				case 296:
					if (!TextUtils.isEmpty(errorMessage)) {
						showToast(errorMessage);
						listView.setEmptyView(emptyView);
					}
					break;
				case MSG_TOPICS_LOADED:
					adapter.setTopics(topics);
					break;
				case MSG_TOPICS_EMPTY:
					listView.setEmptyView(emptyView);
					break;
				default:
					break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_topic_and_micro_course, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		initData();
	}

	private void initViews() {
		listView= (ListView)rootView.findViewById(R.id.lsv_topic_or_mic);
		listView.setOnItemClickListener(itemClickListener);
		emptyView = rootView.findViewById(R.id.empty_view_layout);
	}

	private void initData() {
        topicDataService = ClientApplication.getInstance().getTopicDataManager();
		userInfo = topicDataService.getUserInfo(activity);

		// The arguments must be set before the fragment attaches, or reading them fails.
		Bundle bundle = this.getArguments();
		String subject = bundle.getString("subject");
		// The fallback 0 matches neither type, so no load starts and the adapter keeps its default
		// mode.
		dataType = bundle.getInt(DATA_TYPE_KEY, 0);

		adapter = new TopicListAdapter(activity, topics);
		if (TYPE_TOPIC == dataType) {
			adapter.setTopicMode();
		} else if (TYPE_MICRO_COURSE == dataType) {
			adapter.setMicroCourseMode();
			adapter.showMicroCourseDetails();
		}
		listView.setAdapter(adapter);

		loadBySubject(subject);
	}

	private void loadBySubject(String subject) {
		switch (dataType) {
			case TYPE_TOPIC:
				loadTopicsForDay(subject);
				break;
			case TYPE_MICRO_COURSE:
				showLoading();
				loadMicroCourses(subject);
				break;
			default:
				break;
		}
	}

	private void loadMicroCourses(String subject) {
		String subjectKey = DisplayUtils.toSubjectKey(subject);
		String grade = userInfo.grade;
		// The grade is cut before the first 上 and then before the first 下, so "五年级上" becomes "五年级"
		// and a grade without either stays whole.
		if (grade.contains("上")) {
			grade = grade.substring(0, grade.indexOf("上"));
		}
		if (grade.contains("下")) {
			grade = grade.substring(0, grade.indexOf("下"));
		}

		TopicQueryRequest topicQueryRequest = new TopicQueryRequest(grade, subjectKey, 4);
		// The request answers later through onResponse on this fragment.
		sendRequest(topicQueryRequest, TopicAndMicroCourseFragment.this);
	}

	private void loadTopicsForDay(String subject) {
		long timeStart = getTodayStartMillis();
		// 24 * 3600 * 1000 - 1 is 86,399,999 ms, so the range ends on the last millisecond of the
		// same day, and the product still fits in an int.
		long timeEnd = timeStart + 24 * 3600 * 1000 - 1;
		String subjectKey = DisplayUtils.toSubjectKey(subject);
		// The key "all" uses the query overload without a subject filter.
		if(subjectKey.equals("all")){
			topicDataService.queryTopics(activity, String.valueOf(timeStart), String.valueOf(timeEnd), String.valueOf(userInfo.pupilId), topicListCallback);
		}
		else {
			topicDataService.queryTopics(activity, String.valueOf(timeStart), String.valueOf(timeEnd), String.valueOf(userInfo.pupilId), subjectKey, topicListCallback);
		}
	}

	private long getTodayStartMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public void onResponse(int responseCode, BaseRequest request) {
		super.onResponse(responseCode, request);
		switch (responseCode) {
			case 294:
				if (request instanceof TopicQueryRequest) {
					// The request's list replaces the field rather than being copied into it.
					topics = ((TopicQueryRequest) request).getTopics();
				}
				handler.sendEmptyMessage(294);
				break;
			case 295:
				if (request instanceof TopicQueryRequest) {
					errorMessage = ((TopicQueryRequest) request).getErrorMessage();
				}
				handler.sendEmptyMessage(295);
				break;
			case 296:
				if (request instanceof TopicQueryRequest) {
					errorMessage = ((TopicQueryRequest) request).getErrorMessage();
				}
				handler.sendEmptyMessage(296);
				break;
			default:
				break;
		}
	}

	/**
	 * 显示提示框
	 */
	public void showLoading() {
		// A second call while the dialog is held does nothing, so only one dialog is shown at a
		// time.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogs.create(activity);
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏提示框
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// The field is cleared so the next showLoading makes a new dialog.
			loadingDialog = null;
		}
	}
}
