/*
 * Shows the message board for one micro course: a paged list of messages, newest first, under a
 * header row of class student avatars, with a bottom bar that switches between a text input and a
 * tips area holding delete and share buttons. setMicroCourse starts the work: it requests page 1
 * of messages, loads the course cover and, after a 600 ms delay, requests the class students.
 * onResponse sorts each request result by its integer key, stores the data in fields, and posts a
 * Handler message with the same key; the Handler then updates the views. Pull-down refresh reloads
 * from page 1, and pull-up loads the next page until a short page marks the end.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.MessageInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ClassStudentsRequest;
import com.pridevio.request.DeleteCourseRequest;
import com.pridevio.request.MessageListRequest;
import com.pridevio.request.RequestManager;
import com.pridevio.request.SendMessageRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.utils.LoadingDialogs;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.SwipeRefreshLayout;
import com.pridevio.view.AlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * initViews must run, through onActivityCreated, before any server response reaches the Handler,
 * because every Handler case uses views that initViews looks up.
 */
public class MicroCourseMessageBoxFragmentNew extends BaseFragment implements
		View.OnClickListener , AdapterView.OnItemClickListener , SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener{
	public static final String	KEY_MESSAGE_LIST = "messageList";
	
	/**
	 * Argument read in initViews. It is passed to the class-student request and copied into every
	 * sent message.
	 */
	public static final String	KEY_CLASS_ID = "class_id";

	/**
	 * Argument read in initViews. A positive value makes reloadClassStudents ask for students by
	 * study plan rather than by course.
	 */
	public static final String	KEY_STUDY_PLAN_ID = "key_study_plan_id";
	
    /**
     * Fragment argument for an item position.
     */
    public static final String	KEY_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    
    /**
     * When true, initViews shows the input bar at once and hides the control that switches to the
     * tips bar, so the tips area with delete and share cannot be reached.
     */
    public static final String	KEY_HIDE_SHARE_LAYOUT = "KEY_is_hide_share_layout";

    private ListView listView;
    
    private View titleBar;
    
    private SwipeRefreshLayout swipeRefreshLayout;
    
    private EditText inputEditText;
    
    private TextView sendButton;
    
    private Dialog  loadingDialog;
    
    private MessageAdapter adapter;
    
    /**
     * Message whose row was last tapped, read from the row's view tag in onItemClick.
     */
    private MessageInfo replyTarget;
    
    /**
     * Starts as INPUT_MODE_NEW and becomes INPUT_MODE_REPLY once a row is tapped.
     */
    private int inputMode = INPUT_MODE_NEW;
    
    public static final int INPUT_MODE_NEW = 1;
    
    public static final int INPUT_MODE_REPLY = 2;
    
    /**
     * Trimmed reply prefix that onItemClick placed in the input box, for example "回复@Name:".
     */
    private String replyText;
    
    private Activity activity;
    
    private UserInfo currentUser;
    
    private int	classId;
    
    /**
     * Stays 0 without arguments and is -1 when the key is missing, so only a positive id switches
     * the student request to study-plan mode.
     */
    private	int	studyPlanId;
    
    private	boolean	hideShareLayout;
    
    private	View	emptyView;
    
    /**
     * One MessageInfo reused for every send. Its sender fields and classId are filled once in
     * initViews, and each send overwrites only content and courseId.
     */
    private	MessageInfo	newMessage = new MessageInfo();
    
    private View	rootView;
    
    private	View	inputLayout , tipsLayout;
    
    private	TextView	changeToInputView , changeToTipsView;
    
    /**
     * Next page to request. A successful page adds one to it, and a refresh resets it to 1. For
     * example, after pages 1 and 2 have arrived it holds 3, which onLoad then requests.
     */
    private	int pageIndex;
    
    /**
     * Course used for paging, cover, share and delete. It is set at the start of setMicroCourse,
     * while microCourse is set at the end, so the two differ only during that call.
     */
    private MicroCourseInfo mMicroCourseInfo;
    
    /**
     * Result of the last send request, pushed to the top of the list by Handler case 199.
     */
    private MessageInfo sentMessage;
    
    /**
     * The same list instance is handed to the adapter, so adding, clearing or sorting here shows
     * up after notifyDataSetChanged.
     */
    private List<MessageInfo> messageList = new ArrayList<MessageInfo>();
    
    /**
     * Last page returned by the server, kept so that Handler case 222 can decide whether to hide
     * the empty view.
     */
    private List<MessageInfo> fetchedMessages = new ArrayList<MessageInfo>();
    
    /**
     * Takes a non-null course, since loadCover reads its coverId. A repeat call with the same
     * instance reloads messages and cover but does not reschedule the student request.
     */
    public void setMicroCourse(MicroCourseInfo microCourse){
		mMicroCourseInfo = microCourse;
		pageIndex = 1;
		loadPage(pageIndex);
		loadCover();
		// The first call, or a call with a different instance, posts the student reload with a 600
		// ms delay. For a different instance, any pending reload is removed first so that only one
		// runs.
		if (this.microCourse == null) {
			mHandler.postDelayed(loadRunnable, 600);
		} else if (this.microCourse != microCourse) {
			mHandler.removeCallbacks(loadRunnable);
			mHandler.postDelayed(loadRunnable, 600);
		}
		this.microCourse = microCourse;
	}
    
    private 		MicroCourseInfo microCourse;
    
    /**
     * Delayed so that the avatar container has been measured before Handler case 224 reads its
     * size.
     */
    private Runnable loadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			reloadClassStudents();
		}
	};
    
    /**
     * Keys come in pairs: 199 and 200 for sending, 222 and 223 for the message list, and 224 and
     * 225 for class students. Results are stored here and each key is forwarded unchanged to
     * mHandler, which does all the view work.
     */
    @Override
	public void onResponse(int requestKey, BaseRequest request) {
		switch (requestKey) {
		case 199:
			if(request instanceof SendMessageRequest)
			sentMessage = ((SendMessageRequest) request).getResult();
			mHandler.sendEmptyMessage(199);
			break;
			
		case 200:
			mHandler.sendEmptyMessage(200);
			break;

		case 222:
			if(request instanceof MessageListRequest)
			fetchedMessages = ((MessageListRequest) request).getResult();
			if (fetchedMessages != null && fetchedMessages.size() > 0) {
				// A page with fewer than 10 entries ends paging. For example, 7 results set
				// noMoreData, and the next pull-up only shows a toast. Exactly 10 results leave
				// paging open, and an empty page then closes it.
				if(fetchedMessages.size() < 10){
					noMoreData = true;
				}
				messageList.addAll(fetchedMessages);
				sortMessages();
			}else{
				noMoreData = true;
			}
			mHandler.sendEmptyMessage(222);
			break;
			
		case 223:
			mHandler.sendEmptyMessage(223);
			break;
			
		case 224:
				// The result is stored in classStudents, and Handler case 224 builds the avatar
				// row from it.
				classStudents = ((ClassStudentsRequest)request).getResult();
				mHandler.sendEmptyMessage(224);
				break;
				
		case 225:
				mHandler.sendEmptyMessage(225);
			    break;
			
		default:
			break;
		}
	}
    
    /**
     * Clears the avatar row and its width count before asking for students, so the row is rebuilt
     * from nothing when the response arrives. Nothing happens until a course has been set.
     */
    private void reloadClassStudents(){
    	if(mMicroCourseInfo != null){
    		usedAvatarWidth = 0;
    		avatarContainer.removeAllViews();
    		// In study-plan mode the request is built from studyPlanId with type 1. Otherwise it
    		// is built from the course id with the default type.
    		if(studyPlanId > 0){
    			ClassStudentsRequest studentsRequest = new ClassStudentsRequest(studyPlanId,classId);
    			studentsRequest.setType(1);
    			sendRequest(studentsRequest, this);
    		}else{
    			sendRequest(new ClassStudentsRequest(mMicroCourseInfo.courseId,classId), this);
    		}
			
		}
    }
    
	/**
	 * Sorts messageList in place. It runs in onResponse after each page is appended, so pages that
	 * overlap in time still merge into one order.
	 */
	private void sortMessages() {
		Collections.sort(messageList, new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {
				MessageInfo l = ((MessageInfo) lhs);
				MessageInfo r = (MessageInfo) rhs;
				return compareBySendTime(l, r);
			}

			/**
			 * 1: left was sent before right, 0: at the same time, otherwise -1 (newest first)
			 */
			private int compareBySendTime(MessageInfo l, MessageInfo r) {
				int compareResult = -1;
				// Wrapping both times in Date and using before or equals amounts to comparing the
				// raw sendTime values. For example, left 1000 and right 2000 gives 1, which places
				// left after right.
				Date leftSendTime = new Date(l.sendTime);
				Date rightSendTime = new Date(r.sendTime);

				if (leftSendTime.before(rightSendTime)) {
					compareResult = 1;
				} else if (leftSendTime.equals(rightSendTime)) {
					compareResult = 0;
				}
				return compareResult;
			}
		});
	}
    
	/**
	 * Runs on the looper of the thread that built the fragment. Every case touches views, and they
	 * are reached only through the keys that onResponse forwards and the avatar messages this
	 * Handler posts to itself.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Drops any message that arrives after the fragment has been detached, when getString
			// and getResources would no longer work.
			if(!isAdded()){
				return;
			}
			switch (msg.what)
			{
				case 224:
					
					// Each avatar is square, with the container's height as its side, plus an 8 dp
					// gap. That gives a slot width of height + 8 dp.
					final int singleHeight = avatarContainer.getMeasuredHeight(); 
					int width = avatarContainer.getMeasuredWidth();
					// Both sizes come from the container's measured size, so they are 0 until it
					// has been laid out. The 600 ms delay in setMicroCourse gives layout time to
					// finish.
					final int singleWidth = singleHeight + DisplayUtils.dip2px(8);
					usedAvatarWidth = 0;
					if(classStudents != null && classStudents.size() > 0){
						studentCountView.setText(getString(R.string.text_class_stu_count , String.valueOf(classStudents.size())));
						for (int i=0;i< classStudents.size();i++) {
							final UserInfo stu = classStudents.get(i);
							Message headerMsg = mHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("headerUrl", stu.pupilHeaderPic);
							headerMsg.setData(data);
							headerMsg.what = MSG_LOAD_AVATAR;
							mHandler.sendMessageDelayed(headerMsg, 20);
							// The loop posts one avatar message per student and breaks once i
							// passes the number of slots that fit. For example, 1000 px wide with
							// 100 px slots posts i = 0 to 11, which is 12 messages.
							// MSG_LOAD_AVATAR then drops the ones that do not fit.
							if(i > width * 1f / singleWidth ){
								break;
							}
						}
							
					}else{
						studentCountView.setText(getString(R.string.text_class_stu_count , String.valueOf(0)));
					}
					break;
					
				case 225:
					studentCountView.setText(getString(R.string.text_class_stu_count , String.valueOf(0)));
					break;
					
				case MSG_LOAD_AVATAR:
					
					
					// Avatar messages are handled one by one, 20 ms after posting, and each
					// measures the container again rather than using the sizes from case 224.
					final int singleHeight_ = avatarContainer.getMeasuredHeight(); 
					final int singleWidth_ = singleHeight_ + DisplayUtils.dip2px(8);
					// Adds an avatar only while one more slot fits. usedAvatarWidth is the running
					// total of the slots already placed.
					if(usedAvatarWidth + singleWidth_ <= avatarContainer.getMeasuredWidth()){
					
						Bundle data = msg.getData();
						CircleImageView avatar = new CircleImageView(activity);
						avatar.setBackgroundColor(getResources().getColor(R.color.white));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(singleHeight_, singleHeight_);
						lp.rightMargin = (singleWidth_ - singleHeight_);
						avatar.setLayoutParams(lp);
						avatar.setBorderOverlay(true);
						// Avatars in this row use coverBitmapOptions, which cache on disk but not
						// in memory. The URL is the download prefix followed by the encoded header
						// key.
						String thumb = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(data.getString("headerUrl"));
						ImageLoader.getInstance().displayImage(thumb, avatar, coverBitmapOptions, new SimpleImageLoadingListener(){

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								CircleImageView v = (CircleImageView) view;
								v.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								// This sets the image on the newly created avatar, replacing the
								// fallback that coverBitmapOptions would show.
								avatar.setImageResource(R.drawable.ic_launcher);
							}
							
						});
						
						usedAvatarWidth += singleWidth_;
						avatarContainer.addView(avatar);
						
						// Applies when exactly one more slot fits but not two. Example: width 950
						// and slot 100 give used = 800 after the eighth avatar, so 900 < 950 and
						// 1000 > 950.
						if((usedAvatarWidth + singleWidth_) < (avatarContainer.getMeasuredWidth()) && (usedAvatarWidth + singleWidth_ * 2) > (avatarContainer.getMeasuredWidth())){
							// 临界状态
							int counts = (int) ((usedAvatarWidth * 1f / singleWidth_)+0.5);
							
							// counts rounds used / slot to the number of avatars placed, 8 in the
							// example. If the class is larger, a closing view showing the full
							// class size fills the last slot, and usedAvatarWidth grows so that
							// later avatar messages are dropped.
							if(counts != classStudents.size()){
								usedAvatarWidth += singleWidth_;
								View header = View.inflate(activity, R.layout.header_last, null);
								TextView stuCount = (TextView) header.findViewById(R.id.header_last_count_tv);
								int moreCounts = classStudents.size()-counts;
								stuCount.setText(String.valueOf(classStudents.size()));
								LinearLayout.LayoutParams lpLast = new LinearLayout.LayoutParams(singleHeight_, singleHeight_);
								lpLast.rightMargin = (singleWidth_ - singleHeight_);
								header.setLayoutParams(lpLast);
								avatarContainer.addView(header);
							}
						}
					}
					break;

				// A sent message goes to index 0, the top of the newest-first list, without a
				// reload. The send button, disabled in onClick, is enabled again here and in case
				// 200.
				case 199:
					emptyView.setVisibility(View.GONE);
					inputEditText.setText("");
					sendButton.setEnabled(true);
					messageList.add(0, sentMessage);
					adapter.notifyDataSetChanged();
					break;

				case 200:
					showToast("发送留言失败");
					sendButton.setEnabled(true);
					break;

				// The list was already extended and sorted in onResponse, so this case only
				// updates the views and advances the page.
				case 222:
					if (fetchedMessages != null && fetchedMessages.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} 
					hideLoading();
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
					adapter.notifyDataSetChanged();
					// pageIndex advances only after a page arrives. On failure (223) the index
					// stays, and only a first page's list is cleared.
					pageIndex ++;
					break;
					
				// On a failed first page, old messages are cleared so that a refresh does not
				// leave a stale list. A failed later page keeps what is already shown.
				case 223:
					if (pageIndex <= 1) {
						messageList.clear();
					}
					adapter.notifyDataSetChanged();
					hideLoading();
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
					showToast("获取留言板失败");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Pixel width already taken in the avatar row. It is reset by reloadClassStudents and by case
	 * 224.
	 */
	private int usedAvatarWidth = 0;
	
	private LinearLayout	avatarContainer;
	private TextView	studentCountView;
    
    @Override
	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			hideKeyboard();
		}
	}

	/**
	 * Uses the input box's window token, so it needs both activity and inputEditText from
	 * initViews. It is called when the fragment is hidden or stopped, and when switching to the
	 * tips bar.
	 */
	public void hideKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}
	
    @Override
	public void onStop() {
		super.onStop();
		hideKeyboard();
	}

	/**
	 * initViews runs here, not in onCreateView, because it needs getActivity() and the arguments.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		onViewsReady();
	}
    
    /**
     * The root view is kept and reused when the view is created again, so its headers and
     * listeners survive. initViews uses the header count to avoid adding the headers twice.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_message_board_new, null);
		}
		Activity parentActivity = getActivity();

		final ObservableListView scrollView = (ObservableListView) rootView.findViewById(R.id.scroll);

		// Only when the host activity takes scroll callbacks does it get the list's scrolling, its
		// touch interception on R.id.root, and the initial position applied after the first layout
		// pass.
		if (parentActivity instanceof ObservableScrollViewCallbacks) {
			Bundle args = getArguments();
			if (args != null && args.containsKey(KEY_INITIAL_POSITION)) {
				final int initialPosition = args.getInt(KEY_INITIAL_POSITION, 0);
				ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
					@Override
					public void run() {
						scrollView.setSelection(initialPosition);
					}
				});
			}
			scrollView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
			scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
		}
		return rootView;
	}

	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	private void initViews(){
		activity = getActivity();
		  // coverBitmapOptions, despite its name, is used for the class avatar row. avatarOptions,
		  // which also caches in memory, is used for the message rows.
		  coverBitmapOptions = new DisplayImageOptions.Builder()
		  .cacheInMemory(false)
		  .cacheOnDisk(true)
		  .considerExifParams(true)
		  .showImageOnFail(R.drawable.studentself_simple)
		  .build();

		avatarOptions = new DisplayImageOptions.Builder()
		  .showImageOnFail(R.drawable.studentself)
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .considerExifParams(false)
		  .build(); 
		titleBar = rootView.findViewById(R.id.ctn_title_bar);
		titleBar.setVisibility(View.GONE);
		
		inputEditText = (EditText) rootView.findViewById(R.id.edit_tag_et);
		
		inputLayout = rootView.findViewById(R.id.message_board_bottom_input_ll);
		tipsLayout = rootView.findViewById(R.id.message_board_bottom_tips_rl);
		
		changeToInputView = (TextView) rootView.findViewById(R.id.message_board_change_to_input_tv);
		changeToInputView.setOnClickListener(this);
		
		changeToTipsView = (TextView) rootView.findViewById(R.id.message_board_change_to_tips_tv);
		changeToTipsView.setOnClickListener(this);
		
		sendButton = (TextView) rootView.findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);
		listView = (ListView) (rootView.findViewById(R.id.scroll));
		adapter = new MessageAdapter(activity, messageList);
		
		fetchedMessages = new ArrayList<MessageInfo>();
		listView.setOnItemClickListener(null);
		emptyView = rootView.findViewById(R.id.empty_view_layout);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Both the refresh and load listeners are registered above. Pulling down calls onRefresh
		// and pulling up calls onLoad.
		swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// These listeners drive paging: onRefresh reloads page 1, and onLoad requests pageIndex
		// unless noMoreData is set.
		swipeRefreshLayout.setLoadNoFull(false);
		// The user loaded here decides the sender fields below and, through userType, whether
		// loadPage sends requests and whether onClick allows sending.
		currentUser = ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity);
		Bundle data = getArguments();
		if (data != null) {
			// Without a bundle both ids stay 0. With a bundle, missing keys give -1. Either way
			// they are not positive, so reloadClassStudents uses the course id.
			classId = data.getInt(KEY_CLASS_ID, -1);
			studyPlanId = data.getInt(KEY_STUDY_PLAN_ID, -1);
			hideShareLayout = data.getBoolean(KEY_HIDE_SHARE_LAYOUT, false);
		}


		// With no user, the reused message keeps empty sender fields but still gets classId.
		if (currentUser != null) {
			newMessage.senderId = currentUser.pupilId;
			newMessage.senderType = "student";
			newMessage.senderName = currentUser.pupilRealName;
			newMessage.senderHeaderUrl = currentUser.pupilHeaderPic;
		}
		newMessage.classId = classId;
		
		rootView.findViewById(R.id.message_board_bottom_delete).setOnClickListener(this);
		rootView.findViewById(R.id.message_board_bottom_share).setOnClickListener(this);
		
		LayoutInflater	inflater = LayoutInflater.from(activity);
		// The padding and student headers take list positions 0 and 1, so ListView positions are 2
		// ahead of messageList indices. That is why the row's message is read from the view tag.
		// A view made again from the kept rootView already holds both headers.
		if (listView.getHeaderViewsCount() == 0) {
			View	padding = inflater.inflate(R.layout.padding, listView,false);
			listView.addHeaderView(padding);
		
		

			// 班级成员 的 View
			studentsHeader = inflater.inflate(R.layout.include_mic_course_stus, listView , false);
			listView.addHeaderView(studentsHeader);
		}
		
		// The adapter is set after the headers are added, so header positions come before all
		// message rows.
		listView.setAdapter(adapter);
		
		avatarContainer = (LinearLayout) studentsHeader.findViewById(R.id.preview_public_class_header_container);
		
		studentCountView = (TextView) studentsHeader.findViewById(R.id.class_stu_count_tv);
		
		// Forces the input bar into view and hides the switch to the tips bar.
		if(hideShareLayout){
			setInputVisible(true);
			changeToTipsView.setVisibility(View.GONE);
		}
	}
    
    /**
     * Empty hook, called right after initViews.
     */
    public void onViewsReady(){
    	
    }
	/**
	 * Set by a short or empty page and cleared by loadPage(1) and onRefresh. onLoad checks it
	 * before asking for more.
	 */
	private boolean noMoreData = false;
	private List<UserInfo> classStudents;
	private DisplayImageOptions coverBitmapOptions,avatarOptions;
	/**
	 * Latest loaded cover, recycled before the next load. The share action attaches it only if
	 * loading has finished.
	 */
	private Bitmap coverBitmap;
	public static final int MSG_LOAD_AVATAR = 1001;
	private View	studentsHeader;
    
	/**
	 * Any index of 1 or less counts as a first page: it reopens paging and clears the list.
	 * Requests are sent only for users with userType 1, so no response, and no Handler update,
	 * follows for other users.
	 */
	public void loadPage(int pageIndex){
		 if( pageIndex <= 1){
			 noMoreData = false;
			if(messageList.size() > 0){
				messageList.clear();
				adapter.notifyDataSetChanged();
			}
		 }  
		if (currentUser != null) {
			if (currentUser.userType == 1) {
				sendRequest(new MessageListRequest(mMicroCourseInfo.courseId,pageIndex), this);
			}
		}
	}
	
	/**
	 * Returns early without a cover id, which leaves the earlier bitmap in place. Otherwise it
	 * recycles the earlier bitmap and loads a 60 by 60 image asynchronously into coverBitmap.
	 */
	private void loadCover(){
    	Logger.log("MicMsgFrg------loadCover------------------mMicroCourseInfo=" + mMicroCourseInfo);
    	if(TextUtils.isEmpty(mMicroCourseInfo.coverId)){
    		return;
    	}
    	
    	if(coverBitmap != null && !coverBitmap.isRecycled()){
    		coverBitmap.recycle();
    		coverBitmap = null;
    	}
    	
		try {
			String thumb = ApiUrls.DOWNLOAD_FILE_JSON_URL+"?file_id="+mMicroCourseInfo.coverId;
			ImageLoader.getInstance().loadImage(thumb, new ImageSize(60, 60), new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					
					coverBitmap = loadedImage;
				}
				
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Creates and shows a dialog only when none exists, so repeated calls show a single dialog.
	 */
	public void showLoading(){
		
		if(loadingDialog == null){
			loadingDialog =LoadingDialogs.create(activity);
			loadingDialog.show();
		}
		
	}
	
	/**
	 * Drops the reference after dismissing, so the next showLoading builds a new dialog.
	 */
	public void hideLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Reads the tapped row's message from the R.id.tag_first tag set in getView, so the two header
	 * positions do not shift it. It fills the reply prefix, places the cursor at the end, shows
	 * the keyboard and the input bar.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		inputMode = INPUT_MODE_REPLY;
		replyTarget = (MessageInfo) view.getTag(R.id.tag_first);
		inputEditText.setText("回复@"+replyTarget.senderName+":");
		replyText = inputEditText.getText().toString().trim();
		inputEditText.setSelection(inputEditText.getText().length());
		InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(inputEditText, 0);
		setInputVisible(true);
	}

	private static class MessageViewHolder{
		
		CircleImageView	avatar;
		TextView	nameView;
		TextView	contentView;
		TextView	timeView;
		
	}
	
	/**
	 * Shows the fragment's messageList, newest first. Each row's message is stored on its view so
	 * that clicks can find it.
	 */
	@SuppressLint("SimpleDateFormat")
	private class MessageAdapter extends BaseAdapter{
		
		private Context	context;
		private LayoutInflater	inflater;
		private List<MessageInfo> messages;

		public MessageAdapter(Context context,List<MessageInfo> messages) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.messages = messages;
		}
		
		/**
		 * Swaps the backing list and refreshes.
		 */
		public void setMessages(List<MessageInfo> messageList){
			this.messages = messageList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		/**
		 * Returns null for positions past the end, rather than throwing.
		 */
		@Override
		public Object getItem(int position) {
			if(messages == null || messages.size() < position + 1){
				return null;
			}
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sub-views are looked up again on every call, reused row or not. The holder only carries
		 * references and is saved back on the row at the end.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageInfo messageInfo = messages.get(position);
			MessageViewHolder holder;
			if (convertView == null) {
				holder = new MessageViewHolder();
				convertView = inflater.inflate(R.layout.item_message_board_for_mic_course, null);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			if (holder == null) {
				holder = new MessageViewHolder();
			}
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.message_sender_icon);
			holder.avatar.setBorderOverlay(true);
			holder.nameView = (TextView) convertView.findViewById(R.id.message_sender);
			holder.contentView = (TextView) convertView.findViewById(R.id.message_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.send_time);
			
			if(messageInfo != null){
				// A student sender's avatar is a download-prefix URL with the encoded key. Any
				// other sender type uses the file-id JSON URL. An empty URL shows the default
				// drawable.
				if (!TextUtils.isEmpty(messageInfo.senderHeaderUrl)) {
					if (!TextUtils.isEmpty(messageInfo.senderType) && "student".equals(messageInfo.senderType)) {
						String s = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(messageInfo.senderHeaderUrl);
						ImageLoader.getInstance().displayImage(s, holder.avatar, avatarOptions);
					} else {
						String s = ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + messageInfo.senderHeaderUrl;
						ImageLoader.getInstance().displayImage(s, holder.avatar, avatarOptions);
					}
				} else {
					holder.avatar.setImageResource(R.drawable.studentself_simple);
				}
				holder.nameView.setText(messageInfo.senderName);
				// A non-empty receiverType marks a reply, shown as "回复@" + receiver name + ":" +
				// content.
				if (!TextUtils.isEmpty(messageInfo.receiverType)) {
					String s = "回复@" + messageInfo.receiverName + ":" + messageInfo.content;
					holder.contentView.setText(s);
				} else {
					holder.contentView.setText(messageInfo.content);
				}
				// Teacher messages get the app colour, and all other senders get black_2b.
				if ("teacher".equals(messageInfo.senderType)) {
					holder.contentView.setTextColor(getResources().getColor(R.color.app_color_cuotibao));
				} else {
					holder.contentView.setTextColor(getResources().getColor(R.color.black_2b));
				}
				// 发表时间
				String s = new SimpleDateFormat("MM.dd HH:mm").format(new Date(messageInfo.sendTime));
				// Formats as month.day hour:minute, for example 03.07 14:05, in the device's
				// default time zone.
				holder.timeView.setText(s);
			}
			// Both tags are written on every call, so a reused row never keeps the previous
			// message's tag.
			convertView.setTag(holder);
			convertView.setTag(R.id.tag_first, messageInfo);
			return convertView;
		}

		
		
	}
	
	/**
	 * Send checks run in order: users with userType 2 are ignored silently, then a missing course
	 * or a blank trimmed text each show a toast.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.btn_send_message:
			if(currentUser != null && currentUser.userType == 2){
				return;
			}
			if(mMicroCourseInfo == null){
				showToast("没找到微课 微课为null");
				return;
			}
			String message = inputEditText.getText().toString().trim();
			if (TextUtils.isEmpty(message)) {
				showToast("请输入留言信息");
				return;
			}
			// Only content and courseId change on the shared message. The request uses type 1, and
			// the button stays disabled until case 199 or 200 comes back.
			newMessage.content = message;
			newMessage.courseId = mMicroCourseInfo.courseId;
			SendMessageRequest	newRequest = new SendMessageRequest(newMessage);
			newRequest.setType(1);
			sendRequest(newRequest, this);
			sendButton.setEnabled(false);
			break;
			
		case R.id.message_board_change_to_tips_tv:
			setInputVisible(false);
			break;
			
		case R.id.message_board_change_to_input_tv:
			setInputVisible(true);
			break;
			
		case R.id.message_board_bottom_delete:
			confirmDeleteCourse();
			break;
			
		case R.id.message_board_bottom_share:
			if(mMicroCourseInfo == null){
				showToast("未找到分享信息");
				return;
			}
			ShareDialog shareDialog = new ShareDialog(activity,  activity, R.style.shareDialogTheme, "", mMicroCourseInfo.title, mMicroCourseInfo.description);
			shareDialog.setShareType(1);
			shareDialog.setShareUrl(ApiUrls.COURSE_INDEX_URL+mMicroCourseInfo.courseId);
			// The cover goes into the share dialog only if the course has a cover id and its
			// bitmap has finished loading. Sharing before that sends no cover.
			if(!TextUtils.isEmpty(mMicroCourseInfo.coverId) && coverBitmap != null){
				String s = ApiUrls.DOWNLOAD_FILE_JSON_URL+"?file_id="+mMicroCourseInfo.coverId;
				shareDialog.setCoverBitmap(coverBitmap);
				shareDialog.setCoverUrl(s);
			}
			shareDialog.show();
			break;
			
			
		}
	}
	
	/**
	 * The delete request goes straight to RequestManager rather than through sendRequest, so this
	 * fragment gets no response for it.
	 */
	private void confirmDeleteCourse(){
		AlertDialogBuilder.Builder alert = new AlertDialogBuilder.Builder(activity).setTitle("提示").setMessage("确定删除微课？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(mMicroCourseInfo!=null){
					DeleteCourseRequest delCourseRequest =  new DeleteCourseRequest(mMicroCourseInfo.courseId,currentUser.pupilId);
					// The host activity must be MediaPlayActivityForMicroCourse, and currentUser
					// must be set, or this cast and the pupilId read fail.
					delCourseRequest.setActivity((MediaPlayActivityForMicroCourse) activity);
					RequestManager.getInstance().sendRequest(delCourseRequest);
				}
				
			}

			
			
		}).setNegativeButton(
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
         alert.create().show();
	}

	private int messageCount = 0;
	
	/**
	 * Exactly one of the input bar and the tips bar is visible. Hiding the input also closes the
	 * keyboard.
	 */
	private void setInputVisible(boolean isInput){
		if(isInput){
			inputLayout.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.GONE);
		}else{
			hideKeyboard();
			inputLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posted to the Handler so that the reset and request run on its looper. pageIndex 1 makes
	 * loadPage clear the list before the request goes out.
	 */
	@Override
	public void onRefresh() {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				noMoreData = false;
				pageIndex = 1;
				loadPage(pageIndex);
				swipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	/**
	 * pageIndex already points past the last page that loaded, so no increment is needed here. It
	 * advances again only when case 222 arrives.
	 */
	@Override
	public void onLoad() {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(noMoreData){
					swipeRefreshLayout.setLoading(false);
					showToast("暂无更多");
				}else{
					swipeRefreshLayout.setLoading(true);
					loadPage(pageIndex);
				}
			}
		});
	}
}
