/*
 * Runs the user profile screen: it shows the signed-in user's name, identity and avatar, opens
 * other screens from the menu entries, and uploads topics saved in the last day. initViews must
 * run before the rest, because it sets activity, userInfo, topicSyncManager and every view the
 * other methods use. Sync starts from the sync entry: startSyncRequest queries topics,
 * syncCallback filters them and prompts, and showSyncDialog sends one request per topic and per
 * image, each counted in pendingUploadCount. onResponse counts the replies down, and at zero posts
 * MSG_SYNC_DONE to messageHandler, which shows success and closes the dialog a second later.
 * Avatars are fetched on worker threads and handed back to messageHandler through pendingImageUrl
 * and pendingImageView.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myapplication.StudyModeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ActiveListActivity;
import com.pridevio.activity.AnalyseReportActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.DownloadActivity;
import com.pridevio.activity.DraftActivity;
import com.pridevio.activity.HelpListActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.MicroCourseListActivity;
import com.pridevio.activity.MyClassListActivity;
import com.pridevio.activity.MyHelpActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.activity.SchoolListActivity;
import com.pridevio.activity.StudyPlanListActivity;
import com.pridevio.activity.TeamListActivity;
import com.pridevio.data.TopicDataManager;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;
import com.pridevio.printbox.PrintBoxActivity;
import com.pridevio.request.AuthSession;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ImageUploadTask;
import com.pridevio.request.TopicActionRequest;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.EventStatistics;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.view.AlertDialogBuilder;
import com.pridevio.view.CircleImageView;
import com.pridevio.zxing.camera.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserInfoFragmet extends BaseFragment implements View.OnClickListener {

	
	/**
	 * Tells messageHandler that loadHeaderPic has saved a downloaded avatar to imageCache, ready
	 * to be shown on pendingImageView.
	 */
	private static final int MSG_PIC_LOADED = 0;
	
	/**消息：同步完成**/
	public static final int MSG_SYNC_DONE = 2;
	
	/**
	 * Request code for the QR scanner; onActivityResult matches it to open scanned links, while 37
	 * is the code used for the personal page.
	 */
	private static final int REQUEST_SCAN = 1;
	
	/**
	 * Set in initViews and null before onActivityCreated; used as the Context for intents, toasts,
	 * uploads and topic storage, including from worker threads.
	 */
	private Activity activity;
	
	/**
	 * Kept across view recreation: onCreateView inflates only when this is null, so the views
	 * found in initViews stay the ones on screen.
	 */
	private View rootView;
	
    private CircleImageView headerPicView;
	private TextView userNameText;
	private TextView userSettingText;
	private RelativeLayout basicInfoLayout;
	private TextView myClassText;
	private TextView messageBoxText;
	private TextView microCourseText;
	private TextView learnMenuText;
	private TextView myHelpText; 
	private TextView identifyText;
	private TextView bindSchoolText;
	private TextView synchroBoxText;
	private TextView printBoxText;
	private TextView topicDraftText;
	
	/**
	 * Avatar cache rooted at Event.IMAGE_CACHE_DIR; the failed-upload branch of onResponse builds
	 * image file paths under the same directory.
	 */
	private ImageCacheUtil imageCache;
	private UserInfo userInfo;
	/**
	 * The same TopicDataManager that supplies userInfo; it runs the topic query and saves topics
	 * after retried image uploads.
	 */
	private TopicDataManager topicSyncManager;
	/**
	 * Written by the download thread just before it sends MSG_PIC_LOADED, and read by the handler.
	 * Only one pair is held at a time, so each finished download overwrites the previous one.
	 */
	private String pendingImageUrl;
	private ImageView pendingImageView;
	/**
	 * One count per topic request plus one per image request. Two topics, the first with question
	 * keys "a,b" and the second with one answer key, give 2 + 2 + 1 = 5; onResponse ends the sync
	 * when the count is back at 0.
	 */
	private int pendingUploadCount = 0;
	/**
	 * While true, tapping the sync entry shows a toast instead of starting another query.
	 */
	private boolean isSyncing = false;
	
	/**
	 * Replaced by filterPendingTopics with each query result, and null until the first result
	 * arrives.
	 */
	private List<CreateTopicInfo> pendingTopics;
	/**
	 * Set back to null each time it is dismissed, so the handler timer, the background callback
	 * and DismissDialogListener never act on a closed dialog.
	 */
	private Dialog syncDialog = null;
	
	/**
	 * These views are inflated again on every showSyncDialog; MSG_SYNC_DONE switches them to the
	 * success state.
	 */
	private View dialogView;
	private RelativeLayout dialogBackground;
	private TextView behindSynchronText;
	private TextView checkNetworkText;
	private TextView rotateText;
	private TextView synchronText;
    
/**
 * The result is filtered first; only topics left to send lead to the confirming prompt. A null
 * list, or one with nothing left to send, shows a message whose OK does nothing more.
 */
private TopicListCallback syncCallback = new TopicListCallback() {
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topics) {
			if (topics != null) {
				filterPendingTopics(topics);
			}
			// When topics is null the && stops before pendingTopics is read, so a list left over
			// from an earlier query is never used for the prompt.
			if (topics != null && pendingTopics.size() > 0) {
				showSyncPrompt(null);
			} else {
				showSyncPrompt("暂无需要同步的数据");
			}
		}
	};
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the fragment;
	 * worker threads and upload callbacks route UI work through it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PIC_LOADED:
				synchronized (pendingImageView) {
					imageCache.loadCachedImage(pendingImageUrl, pendingImageView);
				}
				break;
			case MSG_SYNC_DONE:// 同步完成
				// The success state is shown only if the dialog is still open; if the user has
				// already closed it, nothing changes.
				if (syncDialog != null && syncDialog.isShowing()) {
					rotateText.clearAnimation();
					rotateText.setVisibility(View.GONE);
					checkNetworkText.setVisibility(View.GONE);
					dialogBackground.setBackgroundResource(R.drawable.rl_syn_success);
					synchronText.setVisibility(View.VISIBLE);
					behindSynchronText.setVisibility(View.GONE);
				}
				
				break;
			case 185:
				AuthSession.getInstance().relogin(activity);
				break;
			}
			
			//一秒钟后销毁dialog
			messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (syncDialog != null && syncDialog.isShowing()) {
							syncDialog.dismiss();
							syncDialog = null;
						}
					}
				}, 1000);
			
		}
	};
	
	//同步弹出框
	protected void showSyncDialog() {
		// isSyncing is raised first. It drops back here when offline; otherwise it is cleared only
		// when pendingUploadCount returns to zero in onResponse.
		isSyncing = true;
		// Inflated without a parent; the layout only gets attached when the dialog is created
		// further down.
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_synchron_topic, null);
		dialogBackground = (RelativeLayout) dialogView.findViewById(R.id.rl_synchro_background);
		behindSynchronText = (TextView) dialogView.findViewById(R.id.tv_behind_synchron);
		checkNetworkText = (TextView)dialogView.findViewById(R.id.tv_check_network);
		rotateText = (TextView)dialogView.findViewById(R.id.tv_rotate);
		synchronText = (TextView)dialogView.findViewById(R.id.tv_synchron);
		
		// Counts as offline only when both checks fail; the dialog then shows the failure state
		// and no request is sent.
		if (!NetworkUtils.isNetworkAvailable(getActivity()) && !NetworkUtils.isMobileConnected(getActivity())) {
			isSyncing = false;
			dialogBackground.setBackgroundResource(R.drawable.rl_syn_fail);
			behindSynchronText.setVisibility(View.GONE);
			rotateText.setVisibility(View.GONE);
			checkNetworkText.setText("请检查您的网络");
		}else {
			rotateText.setVisibility(View.VISIBLE);
			Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_rotate);
			// Sets each turn to 600 ms, whatever duration the animation resource declares.
			rotateAnimation.setDuration(600);
			rotateText.startAnimation(rotateAnimation);
			checkNetworkText.setText("正在同步...");
			synchronText.setVisibility(View.GONE);
			// Tapping this text only closes the dialog; uploads keep running and isSyncing stays
			// true until the count reaches zero.
			behindSynchronText.setOnClickListener(new DismissDialogListener());
			// Requests are sent before the dialog below exists, so a fast MSG_SYNC_DONE finds
			// syncDialog null and leaves the success state unshown.
			uploadPendingTopics();
		}
		syncDialog = new AlertDialogBuilder.Builder(getActivity()).setView(dialogView).create();
		syncDialog.setCanceledOnTouchOutside(false);
		syncDialog.show();
	}
	
	/**
	 * For each non-null topic, sends one topic request (task type 1) and then its image requests;
	 * null entries are neither sent nor counted.
	 */
	private void uploadPendingTopics() {
		if (pendingTopics != null && pendingTopics.size() > 0) {
			Log.d("info", "size = " + pendingTopics.size());
			for (int i = 0; i < pendingTopics.size(); i++) {
				CreateTopicInfo topic = pendingTopics.get(i);
				if (topic != null) {
					pendingUploadCount++;
					ImageUploadTask task = new ImageUploadTask(activity, topic, userInfo);
					task.setTaskType(1);
					sendRequest(task, this);
					
					uploadTopicImages(topic);
				}
			}
		}
	}
	
	/**
	 * Each key in the comma-separated mTopUrlKey becomes one image task, with its position as the
	 * image index; upload type 1 marks question images and 2 marks answer images. "k1,k2" gives
	 * indexes 0 and 1, and a single key gives index 0. String.split drops trailing empty parts, so
	 * "k1," gives just one task, while ",k2" keeps an empty first key.
	 */
	private void uploadTopicImages(CreateTopicInfo topic) {
		if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
			if (topic.mTopUrlKey.contains(",")) {
				String[] imagePaths = topic.mTopUrlKey.split(",");
				for (int i = 0; i < imagePaths.length; i++) {
					String imagePath = imagePaths[i];
					ImageUploadTask task = new ImageUploadTask(activity, topic, userInfo);
					task.setTaskType(2);
					task.setImageKey(imagePath);
					task.setImageIndex(i);
					task.setUploadType(1);
					sendRequest(task, this);
					pendingUploadCount++;
				}
			}
			else {
				ImageUploadTask task = new ImageUploadTask(activity, topic, userInfo);
				task.setTaskType(2);
				task.setImageKey(topic.mTopUrlKey);
				task.setImageIndex(0);
				task.setUploadType(1);
				sendRequest(task, this);
				pendingUploadCount++;
			}
		}
		
		// Same splitting for answer image keys, sent with upload type 2 so that a failed answer
		// image is retried by AnswerUploadThread.
		if (!TextUtils.isEmpty(topic.mAnswerUrlKey)) {
			if (topic.mAnswerUrlKey.contains(",")) {
				String[] answerImagePaths = topic.mAnswerUrlKey.split(",");
				for (int i = 0; i < answerImagePaths.length; i++) {
					String imagePath = answerImagePaths[i];
					ImageUploadTask task = new ImageUploadTask(activity, topic, userInfo);
					task.setTaskType(2);
					task.setImageKey(imagePath);
					task.setImageIndex(i);
					task.setUploadType(2);
					sendRequest(task, this);
					pendingUploadCount++;
				}	
			}	
			else {
				ImageUploadTask task = new ImageUploadTask(activity, topic, userInfo);
				task.setImageKey(topic.mAnswerUrlKey); //answerupload
				task.setTaskType(2);
				task.setImageIndex(0);
				task.setUploadType(2);
				sendRequest(task, this);
				pendingUploadCount++;
			}
		}
		
	}

	//同步转为后台处理的回调
	public void onSyncMovedToBackground() {
		Toast.makeText(activity, "已转为后台处理", Toast.LENGTH_SHORT).show();
		if (syncDialog != null && syncDialog.isShowing()) {
			syncDialog.dismiss();
			syncDialog = null;
		}
	}

	/**
	 * A non-empty msg is shown as it is, and OK only closes the prompt. With a null or empty msg
	 * the text depends on the network (Wi-Fi, then mobile data, then a connection error) and OK
	 * opens showSyncDialog. For example, null on mobile data asks for confirmation before syncing
	 * over the mobile network.
	 */
	private void showSyncPrompt(String msg) {
		String prompt = !TextUtils.isEmpty(msg) ? msg : NetworkUtils.isWifiConnected(getActivity()) ? "同步未同步的数据" 
		 : NetworkUtils.isMobileConnected(getActivity()) ? "确定要在移动网络下同步数据？" : "网络连接异常";
		// Captured as a final local so the OK listener can tell the two kinds of prompt apart
		// after this method has returned.
		final boolean showSyncDialog = TextUtils.isEmpty(msg);
		
		new AlertDialogBuilder.Builder(getActivity())
				.setMessage(prompt)
				.setCancelable(true)
				.setTitle("提示")
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (showSyncDialog) {
						    showSyncDialog();
						}
					}
				})
				.setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Keeps topics that have a non-empty mSubjectType and an isDraft other than 1, so of three
	 * topics where one is a draft and one has no subject, one is kept. Elements must be non-null,
	 * since each one's fields are read.
	 */
	private void filterPendingTopics(List<CreateTopicInfo> topics) {
		ArrayList<CreateTopicInfo> returnTopics = new ArrayList<CreateTopicInfo>();
		for (int i = 0; i < topics.size(); i++) {
			CreateTopicInfo topic = topics.get(i);
			if (!TextUtils.isEmpty(topic.mSubjectType) && topic.isDraft != 1) {
				returnTopics.add(topic);
			}
		}
		pendingTopics = returnTopics;
	}

	
	/**
	 * Runs after onCreateView, so rootView exists; initViews comes first because
	 * updateIdentityLabel reads identifyText and messageBoxText, which it sets.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		updateIdentityLabel();
	}

	/**
	 * Adds a 100 by 100 text view straight to the window manager, outside the fragment layout;
	 * "window" is the value of Context.WINDOW_SERVICE.
	 */
	private void showTestWindow() {
		WindowManager wm = (WindowManager) activity.getSystemService("window");
		TextView testView = new TextView(activity);
		testView.setText("测试");
		WindowManager.LayoutParams params=new WindowManager.LayoutParams();
		params.width = 100;
		params.height = 100;
		wm.addView(testView,params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_ attributes have no parent
		// to apply to.
		if (rootView == null)
		  rootView = inflater.inflate(R.layout.my_fragment, null);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Each menu id opens its screen. The scanner and the personal page are started for a
		// result, which onActivityResult handles.
		switch (v.getId()) {
		case R.id.txt_scan://扫描屏幕二维码
			Intent scanIntent = new Intent();
			scanIntent.setClass(activity, CaptureActivity.class);
			scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(scanIntent, REQUEST_SCAN);
			break;
		case R.id.micro_course://我的微课
			startActivity(new Intent(activity, MicroCourseListActivity.class));
			break;
		case R.id.learn_menu://学习方案
			startActivity(new Intent(activity, StudyPlanListActivity.class));
			break;
		case R.id.my_help://我的求助
			startActivity(new Intent(activity, MyHelpActivity.class));
			break;
		case R.id.message_box://消息盒
			startActivity(new Intent(activity, TeamListActivity.class));
			break;
		// The basic-info block and the settings text share one action: both open the personal page
		// with request code 37.
		case R.id.user_basic_info_layout:
	    case R.id.user_setting://进入 个人主页
	    	startActivityForResult(new Intent(activity, PersonalPageActivity.class), 37);
		    break;
		case R.id.my_class://我的班级
			Intent intent = new Intent(activity, MyClassListActivity.class);
			intent.putExtra("action", "from_class");
			startActivity(intent);
			break;
		case R.id.tv_bind_school://绑定学校
			startActivity(new Intent(activity, SchoolListActivity.class));
			break;
		case R.id.tv_topic_draft://草稿箱
			EventStatistics.onEvent(activity, "count_print_box_use_click");
			startActivity(new Intent(activity, DraftActivity.class));
			break;	
		case R.id.tv_print_box://打印盒
			startActivity(new Intent(activity, PrintBoxActivity.class));
			break;
		case R.id.tv_synchro_box://同步盒
			if (!isSyncing) {
				startSyncRequest();
			} else {
				Toast.makeText(activity, "数据正在同步中", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_download_list://下载管理		    
			Intent downloadIntent = new Intent(activity,
					 DownloadActivity.class);
			downloadIntent.putExtra("isShowDownList", true);
			startActivity(downloadIntent);
			break;
		case R.id.tv_study_mode://模式设置
			startActivity(new Intent(activity, StudyModeActivity.class));
			break;
		case R.id.tv_analyse_report://错题分析报告
			startActivity(new Intent(activity, AnalyseReportActivity.class));
			break;
		case R.id.tv_open_course://公开课
			startActivity(new Intent(activity, ActiveListActivity.class));
			break;
	    case R.id.tv_help_list://帮助列表
			startActivity(new Intent(activity, HelpListActivity.class));
			break;
		}
	}
	
	/**
	 * Queries the last 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms is subtracted from now. Both
	 * bounds go as millisecond strings together with pupilId, so userInfo must be non-null, and
	 * the result arrives in syncCallback.
	 */
	private void startSyncRequest(){
		long endTime = System.currentTimeMillis();
		long startTime = endTime - (1000l * 60 * 60 * 24);
		topicSyncManager.queryTopics(activity, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(userInfo.pupilId), syncCallback);
	}
	
	/**
	 * Context, cache, userInfo and the topic manager are set before any view lookup, because the
	 * name and avatar code reads them.
	 */
	private void initViews() {
		activity = getActivity();
		imageCache = new ImageCacheUtil(activity);
		imageCache.setCacheDir(Event.IMAGE_CACHE_DIR);
		userInfo = ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity);
		topicSyncManager = ClientApplication.getInstance().getTopicDataManager();
		
		// 获取布局文件的id,
		userSettingText = (TextView) rootView.findViewById(R.id.user_setting);
		userSettingText.setOnClickListener(this);
		basicInfoLayout = (RelativeLayout) rootView.findViewById(R.id.user_basic_info_layout);
		basicInfoLayout.setOnClickListener(this);
		userNameText = (TextView)rootView.findViewById(R.id.user_name);
		// User type 1 shows the real name, falling back to the pupil username when it is empty;
		// any other type shows the parent username. With no userInfo the layout's text stays.
		if (userInfo != null) {
			if (userInfo.userType == 1) {
				if (!TextUtils.isEmpty(userInfo.pupilRealName)) {
					userNameText.setText(userInfo.pupilRealName);
				} else {
					userNameText.setText(userInfo.pupilUsername);	
				}
			}else {
				userNameText.setText(userInfo.parentUsername);	
			}
		}
		headerPicView = (CircleImageView)rootView.findViewById(R.id.user_header_pic);
		// The avatar comes from the cache first and is downloaded only on a miss; an empty picture
		// key shows the default drawable.
		if (userInfo != null) {
			if (userInfo.userType == 1) {
				Log.d("info","--------pupilHeaderPic = "+userInfo.pupilHeaderPic);
				if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
					if (!imageCache.loadCachedImage(userInfo.pupilHeaderPic, headerPicView)) {
					   loadHeaderPic(headerPicView, userInfo.pupilHeaderPic);
					}
				}else{
					headerPicView.setImageResource(R.drawable.studentself);
				}
				
			}else {
				if (!TextUtils.isEmpty(userInfo.parentHeaderPic)) {
					if (!imageCache.loadCachedImage(userInfo.parentHeaderPic, headerPicView)) {
						loadHeaderPic(headerPicView, userInfo.parentHeaderPic);
					}
				}else {
					headerPicView.setImageResource(R.drawable.studentself);
				}
			}
		}
		
		// 获得我的班级textview的控件
		myClassText = (TextView) rootView.findViewById(R.id.my_class);
		myClassText.setOnClickListener(this);
		// 获得消息盒textview的控件
		messageBoxText = (TextView) rootView.findViewById(R.id.message_box);
		messageBoxText.setOnClickListener(this);
		// 获得我的微课textview的控件
		microCourseText = (TextView) rootView.findViewById(R.id.micro_course);
		microCourseText.setOnClickListener(this);
		// 获得我的学习方案textview的控件
		learnMenuText = (TextView) rootView.findViewById(R.id.learn_menu);
		learnMenuText.setOnClickListener(this);
		// 获得我的帮助textview的控件
		myHelpText = (TextView) rootView.findViewById(R.id.my_help);
		myHelpText.setOnClickListener(this);
		//绑定学校
		bindSchoolText = (TextView)rootView.findViewById(R.id.tv_bind_school);
		bindSchoolText.setOnClickListener(this);
		//同步盒
		synchroBoxText = (TextView)rootView.findViewById(R.id.tv_synchro_box);
		synchroBoxText.setOnClickListener(this);
		//打印盒
		printBoxText = (TextView)rootView.findViewById(R.id.tv_print_box);
		printBoxText.setOnClickListener(this);
		//草稿箱
        topicDraftText = (TextView)rootView.findViewById(R.id.tv_topic_draft);
        topicDraftText.setOnClickListener(this);
		// 获取布局文件的身份id
		identifyText = (TextView)rootView.findViewById(R.id.user_identify);
		rootView.findViewById(R.id.txt_scan).setOnClickListener(this);
		
		//下载管理
		rootView.findViewById(R.id.tv_download_list).setOnClickListener(this);
        //模式设置
		rootView.findViewById(R.id.tv_study_mode).setOnClickListener(this);
		//错题分析报告
		rootView.findViewById(R.id.tv_analyse_report).setOnClickListener(this);
		//帮助列表
		rootView.findViewById(R.id.tv_help_list).setOnClickListener(this);
		//公开课
		rootView.findViewById(R.id.tv_open_course).setOnClickListener(this);
	}
	
	/**
	 * Type 1 gets the student label. Any other type gets the parent label and the message box is
	 * made INVISIBLE, which keeps its space in the layout. Nothing changes when userInfo is null.
	 */
	private void updateIdentityLabel() {
		if (userInfo != null) { 
			if (userInfo.userType == 1) 
				identifyText.setText("身份:学生");
			else{
				identifyText.setText("身份:家长");
				//家长端:拿掉消息盒
				messageBoxText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Cases 276, 277 and 278 each lower pendingUploadCount by one while holding the fragment's
	 * lock, and reaching zero ends the sync. Case 185 is forwarded to messageHandler so that
	 * relogin runs on the handler's thread.
	 */
	@Override
	public void onResponse(int taskId, BaseRequest task) {
		switch (taskId) {
			case 185:
				messageHandler.sendEmptyMessage(185);
				break;
						
			case 276:
				synchronized (this) {
					pendingUploadCount--;
					// The cast assumes every reply with this id comes from an ImageUploadTask; a
					// non-null topic then gets a TopicActionRequest with action 1, sent through
					// the same listener.
					CreateTopicInfo topic = ((ImageUploadTask) task).getTopicInfo();
					if (topic != null) {
						TopicActionRequest topicUploadTask = new TopicActionRequest(getActivity(), topic, userInfo);
						topicUploadTask.prepare();
						topicUploadTask.setAction(1); 
						sendRequest(topicUploadTask, this);
					}
				
					if (pendingUploadCount == 0) {// 所有任务完成
						isSyncing = false;
						// 同步完成
						messageHandler.sendEmptyMessage(MSG_SYNC_DONE);
					}
				}
				break;
				
			case 277:
				synchronized (this) {
					pendingUploadCount--;
					if (pendingUploadCount == 0) {
						isSyncing = false;
						// 同步完成
						messageHandler.sendEmptyMessage(MSG_SYNC_DONE);
					}
				}
				break;
				
			case 278:
				synchronized (this) {
					pendingUploadCount--;
					ImageUploadTask theUploadTask = (ImageUploadTask) task;
					CreateTopicInfo failedTopic = theUploadTask.getTopicInfo();
					String imagePath = theUploadTask.getImageKey();
					int imageIndex = theUploadTask.getImageIndex();
					int uploadType = theUploadTask.getUploadType();
					// The retry reads the image from the cache directory under the encoded key.
					// Upload type 1 retries a question image and type 2 an answer image; any other
					// type starts no thread.
					String fileName = ImageCacheUtil.encodeKey(imagePath);
					File imageFile = new File(Event.IMAGE_CACHE_DIR + fileName);
					if (uploadType == 1) {
						new TopicUploadThread(imageIndex, imageFile, failedTopic, imagePath).start();
					} else if (uploadType == 2) {
						new AnswerUploadThread(imageIndex, imageFile, failedTopic, imagePath).start();
					}
					if (pendingUploadCount == 0) {
						isSyncing = false;
						messageHandler.sendEmptyMessage(MSG_SYNC_DONE);
					}
					// This break sits inside the synchronized block and leaves the switch,
					// releasing the lock as it goes.
					break;
				}
		}
	    
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		//扫描二维码成功返回
		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			if (!TextUtils.isEmpty(result)) {
				if (result.contains("http")) {
					try {
						startActivity(DisplayUtils.createUrlIntent(activity, result));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// The switch runs separately from the scan check, so a successful scan also reaches the
		// default branch, which acts only when the isUserInfoUpdate extra is true.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			     case 37:
			          String pupilHeaderPic = intent.getStringExtra("headerPicUrl");
			          if (!TextUtils.isEmpty(pupilHeaderPic)) {
			        	  // The new avatar key is encoded onto the download prefix and shown
			        	  // through ImageLoader, bypassing imageCache and loadHeaderPic.
			        	  pupilHeaderPic = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(pupilHeaderPic);
			        	  ImageLoader.getInstance().displayImage(pupilHeaderPic, headerPicView);
			        	  
			          }
			          String username = intent.getStringExtra("userName");
			          String realname = intent.getStringExtra("realName");
			          // A returned real name always wins; the username is applied only when no
			          // real name is stored, so it never replaces a real name on screen.
			          if (!TextUtils.isEmpty(realname)) {
			        	  userInfo.pupilRealName = realname;
					      userNameText.setText(realname);			        	  
			          } else if (TextUtils.isEmpty(userInfo.pupilRealName) && !TextUtils.isEmpty(username)) {
			        	  userInfo.pupilUsername = username;
					      userNameText.setText(username);
			          }
			          
			          boolean isUpdateSubjects = intent.getBooleanExtra("isUpdateSubject", false);
			          // The subject list is refreshed only when the host is MainActivity and the
			          // profile page reported a subject change.
			          if (isUpdateSubjects && activity instanceof MainActivity) {
			              Log.d("info","-----------onActivityResult()");
			        	  ((MainActivity)activity).updateSubjectList(); //更新科目列表
			          }
			          break;
			          
			          default:
			        	  if (intent != null && intent.getBooleanExtra("isUserInfoUpdate", false)) {
		        		    	   // Reloads the user from storage and refreshes only the avatar
		        		    	   // here; the name and identity texts keep their old values.
		        		    	   userInfo = ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity);
		        		    	   if (userInfo != null) {
		        		    		   if (userInfo.userType == 1) {
		        			    		  if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
		        			    			  //切换账户时需要先清空
		        			    			  headerPicView.setImageBitmap(null);
		        			    			  if (!imageCache.loadCachedImage(userInfo.pupilHeaderPic, headerPicView)) {
		        								   loadHeaderPic(headerPicView, userInfo.pupilHeaderPic);
		        							  }
		        			    		  }
		        			    	   
		        			    	   }
		        			    	   else{
		        			    		  if (!TextUtils.isEmpty(userInfo.parentHeaderPic)) {
		        			    			  //切换账户时需要先清空
		        			    			  headerPicView.setImageBitmap(null);
		        			    			  if (!imageCache.loadCachedImage(userInfo.parentHeaderPic, headerPicView)) {
		        								   loadHeaderPic(headerPicView, userInfo.parentHeaderPic);
		        							  }
		        			    		  }
		        			    	   }
		        		    	   }
			        	  }
			        	  break;
			              
			}
		}
		
	}
	
	/**
	 * Builds the URL from the download prefix and the encoded key, then fetches it on a new
	 * thread. A status other than 200 returns without a change. Decoded bytes are saved in
	 * imageCache under the original key, and the handler then loads that cache entry onto the
	 * view. The finally block shuts the connection manager down on every path, including the early
	 * return.
	 */
	public void loadHeaderPic(final ImageView view, final String headerPicUrl) {
		final String remoteUrl = ApiUrls.DOWNLOAD_URL_PREFIX	+ ImageCacheUtil.encodeKey(headerPicUrl);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();  
				HttpGet getRequest = new HttpGet(remoteUrl);  
		        try {  			        	
					HttpResponse response = httpClient.execute(getRequest);						
					if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){  
					    return;   						        	
					}  
					byte[] data = EntityUtils.toByteArray(response.getEntity());  
					if (data != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
					      imageCache.saveBitmap(headerPicUrl, bitmap);
					      pendingImageUrl = headerPicUrl;
					      pendingImageView = view;
					      messageHandler.sendEmptyMessage(MSG_PIC_LOADED);
						}
					}
			      } catch (IllegalStateException e) {  
			        e.printStackTrace();  
			      } catch (IOException e) {  
			        e.printStackTrace();  
			      }catch (OutOfMemoryError e) {
			    	e.printStackTrace(); 
			      } finally {  
			          httpClient.getConnectionManager().shutdown();  
			      }  
			}
       }).start();
	}
	
	/**
	 * Retries one answer image under its own key. Status 200 sets the upload flag for index 0, 1
	 * or 2 to 1, and any other result sets it to 0. Higher indexes change no flag, but the topic is
	 * saved in every case.
	 */
	private class AnswerUploadThread extends Thread {
		/**
		 * The image's position within its comma-separated key list; only 0, 1 and 2 map to upload
		 * flags.
		 */
		private int uploadIndex;
		private File imageFile;
		private CreateTopicInfo topicInfo;
		private String imageKey;
		
		public AnswerUploadThread(int index, File imageFile, CreateTopicInfo topicInfo, String imageKey) {
            this.uploadIndex = index;
			this.imageFile = imageFile;
			this.topicInfo = topicInfo;
			this.imageKey = imageKey;
		}
		
		@Override
		public void run() {
			// uploadFile returns an HTTP status, compared here against 200; this thread passes
			// false where TopicUploadThread passes true.
			int result = DisplayUtils.uploadFile(imageFile, ApiUrls.UPLOAD_URL, imageKey, false, userInfo);
			if (result == HttpStatus.SC_OK) {
				if (uploadIndex == 0) {
					topicInfo.mAnswerBitmapUploaded = 1;
				}
				else if (uploadIndex == 1) {
					topicInfo.mAnswerBitmapUploaded1 = 1;
				}
				else if (uploadIndex == 2) {
					topicInfo.mAnswerBitmapUploaded2 = 1;
			    }
				topicSyncManager.updateTopic(activity, topicInfo, false);
			}else {
				if (uploadIndex == 0) {
					topicInfo.mAnswerBitmapUploaded = 0;
				}
				else if (uploadIndex == 1) {
					topicInfo.mAnswerBitmapUploaded1 = 0;
				}
				else if (uploadIndex == 2) {
					topicInfo.mAnswerBitmapUploaded2 = 0;
			    }
				topicSyncManager.updateTopic(activity, topicInfo, false);
			}
		}
		
	}
	
	/**
	 * Same as AnswerUploadThread, but for question images: it passes true and writes the
	 * mTopicBitmapUploaded flags.
	 */
	private class TopicUploadThread extends Thread {
		private int uploadIndex;
		private File imageFile;
		private CreateTopicInfo topicInfo;
		private String imageKey;
		
		public TopicUploadThread(int index, File imageFile, CreateTopicInfo topicInfo, String imageKey) {
			this.uploadIndex = index;
			this.imageFile = imageFile;
			this.topicInfo = topicInfo;
			this.imageKey = imageKey;
		}
		
		@Override
		public void run() {
			// The flags written here are the question-image ones, mTopicBitmapUploaded through
			// mTopicBitmapUploaded2, chosen by uploadIndex.
			int result = DisplayUtils.uploadFile(imageFile, ApiUrls.UPLOAD_URL, imageKey, true, userInfo);
			if (result == HttpStatus.SC_OK) {
				if (uploadIndex == 0) {
					topicInfo.mTopicBitmapUploaded = 1;
				} 
				else if (uploadIndex == 1) {
					topicInfo.mTopicBitmapUploaded1 = 1;
				}
				else if (uploadIndex == 2) {
					topicInfo.mTopicBitmapUploaded2 = 1;
				}
				
				topicSyncManager.updateTopic(activity, topicInfo, false);
			}
			else {
				if (uploadIndex == 0) {
					topicInfo.mTopicBitmapUploaded = 0;
				} 
				else if (uploadIndex == 1) {
					topicInfo.mTopicBitmapUploaded1 = 0;
				}
				else if (uploadIndex == 2) {
					topicInfo.mTopicBitmapUploaded2 = 0;
				}
				
				topicSyncManager.updateTopic(activity, topicInfo, false);
			}
		}
		
	}
	
	/**
	 * Closes the sync dialog without stopping the uploads; isSyncing stays true until
	 * pendingUploadCount reaches zero. The null check and reset keep it in step with the handler's
	 * one-second dismissal.
	 */
	private class DismissDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (syncDialog != null && syncDialog.isShowing()) {
				syncDialog.dismiss();
				syncDialog = null;
			}
		}
	}

	
}
