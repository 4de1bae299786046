/*
 * Shows a wrong-answer topic list for one subject, or for all subjects in parent mode, with a
 * slide-out filter panel and a print mode. Topics come from the intent, from TopicDataManager
 * through topicListCallback, or from server requests answered in onResponse. The full result is
 * kept in topics, and appendNextTopics copies it five at a time into displayedTopics, whose slot 0
 * stays a null header row. Callbacks and worker threads report back through uiHandler messages,
 * which repaint the adapter and dismiss loadingDialog. Picker results return through
 * onActivityResult into filter fields, which the start_search click turns into a query map.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.KnowledgePointCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.TopicDataManager;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.PrintDataInfo;
import com.pridevio.model.SearchResponseData;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PrintTopicRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.template.PrintTemplateActivity;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.BitmapMerger;
import com.pridevio.utils.BitmapFileUtils2;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.EventStatistics;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.utils.LoadingDialogs;
import com.pridevio.view.AlertDialogBuilder;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.HorizontalSlideView;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Implements XListView.IXListViewListener so the list footer can call onLoadMore as the user
 * reaches the end. onRefresh is left empty because initViews turns pull-to-refresh off. Button
 * clicks from the title bar, filter panel and print bar all arrive at onClick, which this class
 * overrides from BaseActivity, and server answers arrive at onResponse.
 */
public class TopicListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Message codes handled by uiHandler. The handler also handles a bare 1, sent by
	 * loadRemoteImage. Any new message code must avoid 0, 1, 2, 11, 12, 21 and 22, or the switch
	 * in handleMessage will route it to the wrong branch.
	 */
	private static final int MSG_REFRESH_DONE = 0;
	private static final int MSG_EMPTY = 2;
	private static final int MSG_PRINT_OK = 21;
	private static final int MSG_PRINT_FAIL = 22;

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the pickers apart only by
	 * these values and by the literal 38, so each must stay distinct from the others.
	 */
	private static final int REQUEST_SUBJECT = 3;
	private static final int REQUEST_TOPIC_TYPE = 4;
	private static final int REQUEST_KNOWLEDGE = 5;
	private static final int REQUEST_FAULT_ANALYSIS = 6;
	private static final int REQUEST_IMPORTANCE = 7;
	private static final int REQUEST_ERROR_NUM = 8;
	private static final int REQUEST_START_TIME = 9;
	private static final int REQUEST_END_TIME = 10;
	/**
	 * These two sit among the request codes but are uiHandler message codes. topicListCallback
	 * sends them, and they are matched only in handleMessage, never in onActivityResult.
	 */
	private static final int MSG_NO_NETWORK = 11;
	private static final int MSG_FILTER_RESULT = 12;
	private static final int  REQUEST_EDIT_TOPIC = 13;
	private static final int  REQUEST_CREATE_TOPIC = 20;
	private RelativeLayout subjectLayout;// 学科
	private RelativeLayout topicTypeLayout;// 类型
	private RelativeLayout knowledgeLayout;// 知识点
	private RelativeLayout faultAnalysisLayout;// 错因分析
	private RelativeLayout importanceLayout;// 重要度
	private RelativeLayout errorNumLayout;// 错题次数
	private LinearLayout startTimeContainer;
	private LinearLayout endTimeContainer;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView subjectText;// 学科
	private TextView topicTypeText;
	private TextView knowledgeText;
	private TextView faultAnalysisText;
	private TextView importanceText;
	private TextView errorNumText;
	private EditText keywordEdit;
	/**
	 * Both fields are written by the loadRemoteImage thread just before it sends message 1. The
	 * message carries no payload, so the handler reads the target view and key back from these
	 * fields.
	 */
	private ImageView pendingImageView;// 要显示的图片控件
	private String pendingImageKey;// 要显示的图片键值
	private XListView topicListView;// 错题列表
	private HorizontalSlideView slideView;
	private LinearLayout slideContent;
	private List<TreeNode> knowledgeTree;
	private String pageTitle;
	private TopicDataManager topicManager;
	/**
	 * topics holds the full result of the latest load or search. displayedTopics holds what the
	 * list shows: the null header at index 0, then topics[0] to topics[displayedIndex - 1],
	 * appended five at a time. noMoreTopics turns true once appendNextTopics runs past the end of
	 * topics. totalTopicCount mirrors topics.size(), and getView uses it to number rows from the
	 * top down.
	 */
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
	private List<CreateTopicInfo> displayedTopics = new ArrayList<CreateTopicInfo>();
	private int displayedIndex = 0;
	private boolean noMoreTopics = false;
	private int totalTopicCount = 0;
	private TopicListAdapter topicAdapter;// 某一学科的错题适配器
	private Dialog loadingDialog;

	private SubjectInfo subjectInfo; // 当前页面的学科
	private TextView backButton;
	private TextView searchButton;// 错题搜索
	private TextView createTopicButton;// 新增题干
	private TextView printTopic1Text;// 打印错题
	private LinearLayout bottomPrintLayout;// 底部打印栏
	private Button printTopicsButton;// 打印错题
	private Button printAllButton;// 打印错题与答案
	private List<String> selectedSubjectNames;
	private AutoLineRadioGroup tagRadioGroup;// 标签容器
	private RelativeLayout tagFilterLayout;
	private RelativeLayout knowledgeFilterLayout;// 知识点标签
	private AutoLineRadioGroup knowledgeRadioGroup;// 知识点标签容器
	private LinearLayout rightMenu;// 右上角
	private String knowledgePointFilter;// 知识点检索条件
	private String topicSourceFilter;// 题源
	private String topicTypeFilter;// 题型
	private String errorAnalysisFilter;// 错因
	private String customTagFilter;
	private String importanceFilter;// 重要性
	private Button startSearchButton;
	private List<String> selectedTopicTypes;
	/**
	 * Set by the start_search click so that topicListCallback treats the next answer as a search
	 * result. In that case an empty result keeps the old list and shows a toast, instead of
	 * falling back to a server request. The flag is cleared when results arrive or by MSG_EMPTY.
	 */
	private boolean searchPending = false;
	private ImageCacheUtil imageCache;// 缓存
	private UserInfo userInfo;// 用户信息

	DisplayImageOptions displayOptions;

	private TextView noTopicTip;// 无错题提示

	private boolean printMode = false;// 是否处在打印模式下
	/**
	 * The print worker threads fill these lists and hand them to PrintTemplateActivity. Each entry
	 * names one saved image file under Event.PRINT_IMAGE_PATH, together with its width and height.
	 * Only print_all fills answerPrintDatas. printError is raised as soon as any checked topic is
	 * met, so that MSG_PRINT_FAIL can tell "checked but nothing saved" from "nothing checked".
	 */
	private List<PrintDataInfo> printDatas = new ArrayList<PrintDataInfo>();
	private List<PrintDataInfo> answerPrintDatas = new ArrayList<PrintDataInfo>();
	private boolean printError = false;

	// 记录错题是否被打印
	private Map<String, Boolean> checkedTopics = new HashMap<String, Boolean>();

	/**
	 * Running numbers for the "题干N" and "答案N" titles. A run that starts at 0 labels its first
	 * topic 题干1. The MSG_PRINT_OK branch of uiHandler sets both back to 0.
	 */
	private int questionCount = 0;
	private int answerCount = 0;

	/**
	 * Read from the "getParentTopic" extra. When it is true, reloads go through loadAllTopics and
	 * the fallback TopicListRequest carries a null subject. The subject row in the filter panel
	 * also stays clickable only in this mode.
	 */
	private boolean parentTopicMode = false;// 是否只是显示家长新增的错题、题干

	/**
	 * dateTimeFormat and timeFormat build each row's creation-time label. dayFormat compares
	 * calendar days so a row can say "今天". dateFormat fills the start and end date fields of the
	 * filter panel.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日HH:mm");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * True only when the intent passed a zero-length topicInfos array. initViews then posts
	 * MSG_REFRESH_DONE at once instead of starting a load.
	 */
	private boolean emptyTopicsFlag = false;

	/**
	 * Both knowledge point paths, subjectDataCallback and onResponse task 152, wrap the received
	 * items in searchResponse. They then read the items back out to build knowledgeTree, which the
	 * knowledge picker receives as its "knowledge_point" extra.
	 */
	private SearchResponseData searchResponse = null;// 包含搜索信息实体
	private List<ItemDefineSortData> subjectDefineList = null;// 知识点数据
	/**
	 * Time bounds passed to queryTopicsByFilter. onActivityResult sets them from the "date" extra
	 * that TimePickerActivity returns. initViews and resetSearchConditions set the start back to
	 * 30 days ago.
	 */
	private long startTimeMillis;
	private long endTimeMillis;
	/**
	 * A single listener shared by every ImageLoader call in this activity. It resizes the target
	 * view when loading starts, and again once the bitmap has arrived.
	 */
	private ImageLoadingListener imageLoadListener = new TopicImageListener();
	/**
	 * 知识点加载回调
	 */
	private KnowledgePointCallback subjectDataCallback = new KnowledgePointCallback() {

		@Override
		public void onPointsLoaded(List<ItemDefineSortData> data,
				SubjectInfo subjectInfo, boolean isLocal) {
			// Both knowledge lists are cleared before anything else. A subject with no local
			// points therefore leaves an empty tree until the server answer arrives, and meanwhile
			// the knowledge picker click shows its "no points" toast.
			if (subjectDefineList != null) {
				subjectDefineList.clear();
			}
			if (knowledgeTree != null) {
				knowledgeTree.clear();
			}
			// An empty local result falls back to a PrintTopicRequest for the user's school level.
			// onResponse builds the tree from a PrintTopicRequest answer using the same steps as
			// the else branch here.
			if (data.size() <= 0) {
				String grade = "";
				if (userInfo != null) {
					grade = userInfo.grade;
				}
				// A grade that the DisplayUtils checks place in senior or junior high is replaced
				// by that level's string. Any other grade is sent unchanged. Unlike the lookup at
				// the end of initViews, this one has no primary school case.
				if (!TextUtils.isEmpty(grade)) {
					if (DisplayUtils.isSeniorHighGrade(TopicListActivity.this, grade)) {
						grade = getResources().getString(
								R.string.str_senior_high_school);
					} else if (DisplayUtils
							.isJuniorHighGrade(TopicListActivity.this, grade)) {
						grade = getResources().getString(
								R.string.str_junior_high_school);
					}
				}
				PrintTopicRequest printRequest = new PrintTopicRequest(
						TopicListActivity.this, subjectInfo, grade, null);
				sendRequest(printRequest, TopicListActivity.this);
			} else {
				subjectDefineList = data;
				searchResponse = new SearchResponseData();
				if (subjectDefineList != null) {
					// The items are wrapped as IData in searchResponse and then cast back to
					// ItemDefineSortData. The round trip leaves the same items in the same order,
					// so the tree is built from exactly what the callback received.
					List<IData> list = new ArrayList<IData>();
					list.addAll(subjectDefineList);
					searchResponse.setList(list);
				}
				knowledgeTree = new ArrayList<TreeNode>();
				if (searchResponse != null) {
					List<IData> list = searchResponse.getList();
					List<ItemDefineSortData> knowledgeItems = new ArrayList<ItemDefineSortData>();
					for (IData item : list) {
						knowledgeItems.add((ItemDefineSortData) item);
					}
					if (knowledgeItems.size() > 0) {
						TreeNode root = null;
						for (ItemDefineSortData point : knowledgeItems) {
							// Only items whose pid is "0" start a tree, as for the server's
							// answer; their descendants go below them.
							if (point.getPid().equals("0")) {
								root = new TreeNode(point.getName(), point.getId());
								buildKnowledgeTree(knowledgeItems, root, point.getId());
								knowledgeTree.add(root);
							}
						}
					}

				}
			}
		}

		@Override
		public void onLocalPointsLoaded(List<ItemDefineSortData> data,
				SubjectInfo subjectInfo) {
			// do nothing
		}
	};

	/**
	 * Builds the tree depth-first. It scans the whole list for items whose pid equals parentId,
	 * attaches each as a child of parent, and recurses with that child's id. Example: for A (id 1,
	 * pid 0), B (id 2, pid 1) and C (id 3, pid 2), root A gets child B, which gets child C.
	 * Children keep list order. Items whose pid chain never reaches a "0" root stay out of the
	 * tree.
	 */
	private void buildKnowledgeTree(List<ItemDefineSortData> data,
			TreeNode parent, String parentId) {
		TreeNode node = null;
		for (ItemDefineSortData item : data) {
			if (item.getPid().equals(parentId)) {
				node = new TreeNode(item.getName(), item.getId());
				node.setParent(parent);
				parent.add(node);
				buildKnowledgeTree(data, node, item.getId());
			}
		}
	}

	private TopicListCallback topicListCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> list) {
			// A non-empty result restarts paging. displayedTopics goes back to the null header
			// alone, and the index and end flag are reset. The MSG_REFRESH_DONE sent at the end
			// then appends the first five topics of the new list.
			if (displayedTopics != null && displayedTopics.size() > 0 && 
					list.size() > 0) {
				displayedTopics.clear();
				displayedTopics.add(0, null);
				displayedIndex = 0;
				noMoreTopics = false;
			}
			// During a search, an empty result leaves topics unchanged, so the list keeps its
			// previous content behind the "not found" toast. In every other case the new list
			// replaces topics, even when it is empty.
			if (list.size() > 0 || !searchPending) {
				topics = list;
			}
			if (topics != null) {
				totalTopicCount = topics.size();
			}
			// With results during a search, MSG_FILTER_RESULT is queued before MSG_REFRESH_DONE.
			// The panel therefore closes and its fields reset before the list repaints.
			if (list.size() > 0) {
				if (searchPending) {
					searchPending = false;
					uiHandler.sendEmptyMessage(MSG_FILTER_RESULT);
				}
			} else {
				if (searchPending) {
					uiHandler.sendEmptyMessage(MSG_EMPTY);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					return;
				} else {
					// An empty result outside a search: with no network, the method stops after
					// the toast. Otherwise it asks the server, whose answer arrives in onResponse,
					// and still falls through to MSG_REFRESH_DONE, which appends nothing from the
					// empty list.
					if (!NetworkUtils.isNetworkAvailable(TopicListActivity.this)) {
						uiHandler.sendEmptyMessage(MSG_NO_NETWORK);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						return;
					}
					// Parent mode sends the request with a null subject and a last argument of 1.
					// Otherwise the request carries the page's subject type and 0.
					if (parentTopicMode) {
						TopicListRequest request = new TopicListRequest(
								TopicListActivity.this,
								userInfo.pupilId, null, 1);
						sendRequest(request, TopicListActivity.this);
					} else {
						TopicListRequest request = new TopicListRequest(
								TopicListActivity.this,
								userInfo.pupilId, subjectInfo.subjectType, 0);
						sendRequest(request, TopicListActivity.this);
					}
				}
			}
			uiHandler.sendEmptyMessage(MSG_REFRESH_DONE);

		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// While the filter panel is open, a tap on a row only closes the panel. The row's tag
			// is the CreateTopicInfo set at the end of getView. The header row carries no such
			// tag, so tapping it opens nothing.
			if (slideView.isOpen()) {
				slideView.close();
			} else {
				CreateTopicInfo topic = (CreateTopicInfo) view.getTag();
				if (topic != null) {
					Intent intent = new Intent(
							TopicListActivity.this,
							TopicViewActivityNew.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("topicInfo", topic);
					// Keeps the last saved subject whose type matches the topic's, or null if none
					// matches. The loop does not stop at the first match.
					SubjectInfo subjectInfo = null;
					List<SubjectInfo> subjectInfos = AppPreferences
							.getInstance().getSubjectInfos();
					for (int i = 0; i < subjectInfos.size(); i++) {
						subjectInfo = subjectInfos.get(i).subjectType
								.equals(topic.mSubjectType) ? subjectInfos
								.get(i) : subjectInfo;
					}
					// The whole topics list is passed along, not just the rows shown so far. When
					// the edit screen returns RESULT_OK, onActivityResult reloads the list.
					bundle.putSerializable("topics", (Serializable) topics);
					bundle.putBoolean("getAllSimilarityTopic", true);
					bundle.putSerializable("subjectInfo", subjectInfo);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_EDIT_TOPIC);
				}
			}
		}

	};

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Appends the next five topics, repaints the list, and starts cacheTopicImages on a
			// new thread. This branch runs for the first load, for every reload and for the
			// fallback request path alike.
			case MSG_REFRESH_DONE:
				appendNextTopics();
				if (noTopicTip.isShown()) {
					noTopicTip.setVisibility(View.GONE);
				}
				topicAdapter.notifyDataSetChanged();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				cacheTopicImages();
				break;
			// After a search, the old list stays and only a toast is shown. Otherwise the empty
			// tip appears, load-more is switched off and refreshing stops. In both cases the
			// footer is put into state 5.
			case MSG_EMPTY:
				topicAdapter.notifyDataSetChanged();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (searchPending) {
					searchPending = false;
					Toast.makeText(TopicListActivity.this, "未找到符合条件的错题信息!",
							Toast.LENGTH_SHORT).show();
				} else {
					noTopicTip.setVisibility(View.VISIBLE);
					topicListView.setPullLoadEnable(false);
					topicListView.stopRefresh();// 停止刷新
				}
				topicListView.getFooterView().setState(5);
				break;
			// Sent after PrintTemplateActivity has been started. It leaves print mode, restores
			// row clicks and zeroes the title counters. The repaint also rebinds visible rows,
			// which sets their checkedTopics entries back to false (see getView).
			case MSG_PRINT_OK:
				printMode = false;
				Animation anim = AnimationUtils.loadAnimation(
						TopicListActivity.this, R.anim.anim_fade_out);
				bottomPrintLayout.startAnimation(anim);
				bottomPrintLayout.setVisibility(View.GONE);
				topicListView.setOnItemClickListener(itemClickListener);
				topicAdapter.notifyDataSetChanged();
				answerCount = 0;
				questionCount = 0;
				if (loadingDialog != null && loadingDialog.isShowing() == true)
					loadingDialog.dismiss();
				break;
			// printError true means topics were checked but none produced a saved image, so the
			// data error toast is shown. False means nothing was checked, so the "no print data"
			// toast is shown.
			case MSG_PRINT_FAIL:
				printMode = false;
				Animation fadeOutAnim = AnimationUtils.loadAnimation(
						TopicListActivity.this, R.anim.anim_fade_out);
				bottomPrintLayout.startAnimation(fadeOutAnim);
				bottomPrintLayout.setVisibility(View.GONE);
				topicListView.setOnItemClickListener(itemClickListener);
				topicAdapter.notifyDataSetChanged();
				if (printError)
					Toast.makeText(TopicListActivity.this,
							R.string.toast_print_data_error, Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(TopicListActivity.this,
							R.string.toast_no_print_data, Toast.LENGTH_SHORT)
							.show();
				if (loadingDialog != null && loadingDialog.isShowing() == true)
					loadingDialog.dismiss();
				break;

			case MSG_NO_NETWORK:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(TopicListActivity.this, "无网络连接!",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_FILTER_RESULT:
				if (slideView.isOpen()) {
					resetSearchConditions();
					slideView.close();
				}
				break;
			// Sent by loadRemoteImage after it has saved the bitmap in imageCache. This branch
			// displays the image in pendingImageView through ImageLoader, using the URL built from
			// pendingImageKey, and makes the view visible.
			case 1:
				synchronized (pendingImageView) {
					String url = ApiUrls.DOWNLOAD_URL_PREFIX
							+ ImageCacheUtil.encodeKey(pendingImageKey);
					ImageLoader.getInstance().displayImage(url, pendingImageView, displayOptions, imageLoadListener);
					pendingImageView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	/**
	 * All setup happens in initViews. Any load it starts reports back through uiHandler, whose
	 * messages run only after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_activity);
		initViews();
	}

	/**
	 * One click handler for the title bar, the filter panel and the print bar. Each of those views
	 * registers this activity as its listener in initViews, and the cases are told apart by view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键，先关闭搜索栏
		case R.id.btn_back:
			if (slideView.isOpen()) {
				slideView.close();
			} else {
				this.finish();
			}
			break;
		// 科目选择
		case R.id.subject_select_layout:
			// initViews gives this layout a listener only in parent mode. The saved subject names
			// become a single-choice list, and the chosen names come back under REQUEST_SUBJECT.
			Intent subjectIntent = new Intent(this, SubjectSelectActivity.class);
			List<SubjectInfo> subInfos = AppPreferences.getInstance()
					.getSubjectInfos();
			ArrayList<String> subjectName = null;
			if (subInfos != null) {
				subjectName = new ArrayList<String>();
				int count = subInfos.size();
				for (int i = 0; i < count; i++) {
					subjectName.add(subInfos.get(i).subjectName);
				}
			}

			if (subjectName != null) {
				subjectIntent.putStringArrayListExtra("select_items",
						subjectName);
			}

			subjectIntent.putExtra("multiple_choice", false);
			startActivityForResult(subjectIntent, REQUEST_SUBJECT);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		// 题干类型
		case R.id.topic_type_select:
			Intent topicTypeIntent = new Intent(this,
					SubjectSelectActivity.class);
			topicTypeIntent.putExtra("select_array",
					getResources().getStringArray(R.array.topic_types));
			topicTypeIntent.putExtra("title", R.string.select_topic_type_title);
			startActivityForResult(topicTypeIntent, REQUEST_TOPIC_TYPE);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		// 知识点
		case R.id.knowledge_point_select:
			// Opening the knowledge picker needs one concrete subject: an empty field or "全部" gets
			// a toast. The tree comes from the last knowledge point load, and an empty tree gives
			// the "no points" toast instead of opening the picker.
			if (TextUtils.isEmpty(subjectText.getText())) {
				Toast.makeText(this, "请选择学科", Toast.LENGTH_SHORT).show();
			} else if ("全部".equals(subjectText.getText())) {
				Toast.makeText(this, "请选择学科", Toast.LENGTH_SHORT).show();
			} else {
				// 根据学生选择的学科，跳转到知识点页面
				if (knowledgeTree != null && knowledgeTree.size() > 0) {
					Intent knowledgeIntent = new Intent(this,
							KnowledgePointSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("knowledge_point",
							(Serializable) knowledgeTree);
					bundle.putSerializable("subjectInfo", subjectInfo);
					knowledgeIntent.putExtras(bundle);
					startActivityForResult(knowledgeIntent, REQUEST_KNOWLEDGE);
					overridePendingTransition(R.anim.anim_activity_fade_in, 0);
				} else {
					Toast.makeText(this, "暂时还没有有错题的知识点！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		// 错因分析
		case R.id.fault_anilysis_select:
			if (TextUtils.isEmpty(subjectText.getText())) {
				Toast.makeText(this, "请选择学科", Toast.LENGTH_SHORT).show();
			} else if ("全部".equals(subjectText.getText())) {
				Toast.makeText(this, "请选择学科", Toast.LENGTH_SHORT).show();
			} else {
				// Opens the tag picker with all five tag extras set to empty strings. It passes
				// the subject code from toSubjectCode, which is "" for a name that toSubjectCode
				// does not list. showTagFilters reads the answer.
				Intent intent = new Intent(this, TagActivitySelfExam.class);
				intent.putExtra("errorAnalyse", "");
				intent.putExtra("importance", "");
				intent.putExtra("custom_tag", "");
				intent.putExtra("topicSource", "");
				intent.putExtra("topicType", "");
				intent.putExtra("subject",
						toSubjectCode(subjectText.getText().toString()));
				startActivityForResult(intent, REQUEST_FAULT_ANALYSIS);
				overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			}
			break;
		// 重要度
		case R.id.importance_select:
			Intent importantIntent = new Intent(this,
					SubjectSelectActivity.class);
			importantIntent.putExtra("select_array", getResources()
					.getStringArray(R.array.topic_importances));
			importantIntent.putExtra("title", R.string.select_importance_title);
			importantIntent.putExtra("multiple_choice", false);
			startActivityForResult(importantIntent, REQUEST_IMPORTANCE);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		// 错题次数
		case R.id.error_num_select:
			Intent errorIntent = new Intent(this, SubjectSelectActivity.class);
			errorIntent.putExtra("select_array", getResources()
					.getStringArray(R.array.error_numbers));
			errorIntent
					.putExtra("title", R.string.select_error_number_title);
			errorIntent.putExtra("multiple_choice", false);
			startActivityForResult(errorIntent, REQUEST_ERROR_NUM);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
			
		// Both containers open TimePickerActivity. onActivityResult reads the "time" string for
		// the label and the "date" extra for the query bound.
		case R.id.start_time_container:
			Intent startTimeIntent = new Intent(TopicListActivity.this, TimePickerActivity.class);
			startActivityForResult(startTimeIntent, REQUEST_START_TIME);
			break;
		case R.id.end_time_container:
			Intent endTimeIntent = new Intent(TopicListActivity.this, TimePickerActivity.class);
			startActivityForResult(endTimeIntent, REQUEST_END_TIME);
			break;
		// 错题检索
		case R.id.start_search:
			if (topicManager == null) {
				topicManager = ClientApplication.getInstance().getTopicDataManager();
			}
			// Builds the filter map from the panel. Only non-empty conditions go in, and a value
			// equal to the select-all string counts as no condition. knowledgePoint and topicTag
			// are put in without that select-all check.
			HashMap<String, String> map = new HashMap<String, String>();
			// 学科
			String selectedSubjects = subjectText.getText().toString();
			if (!TextUtils.isEmpty(selectedSubjects)) {
				List<SubjectInfo> subjectInfos = AppPreferences.getInstance()
						.getSubjectInfos();
				// Comma-joined names are each looked up among the saved subjects, and their types
				// are joined in the same order. Names with no match are dropped. For example, if
				// the saved subjects map 数学 to math and 物理 to physics, "数学,物理" becomes
				// "math,physics". If no name matches, no subjectType key is sent.
				if (selectedSubjects.contains(",")) {
					String[] subjects = selectedSubjects.split(",");
					String subjectArray = "";
					for (int j = 0; j < subjects.length; j++) {
						for (int i = 0; i < subjectInfos.size(); i++) {
							SubjectInfo subjectInfo = subjectInfos.get(i);
							if (subjects[j].equals(subjectInfo.subjectName)) {
								if (!TextUtils.isEmpty(subjectArray)) {
									subjectArray = subjectArray + ",";
								}
								subjectArray = subjectArray
										+ subjectInfo.subjectType;
							}
						}
					}
					if (!TextUtils.isEmpty(subjectArray)) {
						map.put("subjectType", subjectArray);
					}
				} else {
					for (int i = 0; i < subjectInfos.size(); i++) {
						SubjectInfo subjectInfo = subjectInfos.get(i);
						if (selectedSubjects.equals(subjectInfo.subjectName)) {
							map.put("subjectType", subjectInfo.subjectType);
						}
					}
				}
			}

			// 知识点
			if (!TextUtils.isEmpty(knowledgePointFilter)) {
				map.put("knowledgePoint", knowledgePointFilter);
			}
			// 题源
			if (!TextUtils.isEmpty(topicSourceFilter) && !getString(R.string.item_select_all).equals(topicSourceFilter)) {
				map.put("topicSource", topicSourceFilter);
			}
			// 题型
			if (!TextUtils.isEmpty(topicTypeFilter) &&  !getString(R.string.item_select_all).equals(topicTypeFilter)) {
				map.put("topicType", topicTypeFilter);
			}
			// 错因分析
			if (!TextUtils.isEmpty(errorAnalysisFilter) && !getString(R.string.item_select_all).equals(errorAnalysisFilter)) {
				map.put("faultAnilysis", errorAnalysisFilter);
			}
			// 自定义标签
			if (!TextUtils.isEmpty(customTagFilter)) {
				map.put("topicTag", customTagFilter);
			}
			// 重要性
			if (!TextUtils.isEmpty(importanceFilter) && !getString(R.string.item_select_all).equals(importanceFilter)) {
				map.put("importance", importanceFilter);
			}

			// 错题次数(选中项)
			if (!TextUtils.isEmpty(errorNumText.getText()) && 
					!getString(R.string.item_select_all).equals(errorNumText.getText().toString())) {
				map.put("errorNum", errorNumText.getText().toString());
			}
			
			// The flag must be set before the query starts, so that topicListCallback treats the
			// answer as a search result.
			searchPending = true;
			// The search starts 30 days back, as the panel shows, with no end (0), until
			// TimePickerActivity returns the dates.
			topicManager.queryTopicsByFilter(this, map, topicListCallback, startTimeMillis, endTimeMillis, 0);
			break;
		// Builds the printable question images on a worker thread while loadingDialog is showing.
		// Only rows already appended to displayedTopics can be printed, and a topic counts as
		// chosen when checkedTopics maps its mTopUrlKey to true. The thread ends by sending
		// MSG_PRINT_OK or MSG_PRINT_FAIL.
		case R.id.print_topics:
			loadingDialog = LoadingDialogs.create(this);
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					printError = false;
					// Output from the previous run is dropped: first the list, then the files in
					// PRINT_IMAGE_PATH. Files are named after topic keys, so the same names come
					// back on every run.
					printDatas.clear();

					// 删除以前的题干信息
					ImageCacheUtil.clearDirectory(Event.PRINT_IMAGE_PATH);
					if (displayedTopics != null && displayedTopics.size() > 0) {
						int size = displayedTopics.size();
						for (int i = 0; i < size; i++) {
							CreateTopicInfo topic = displayedTopics.get(i);
							if (topic != null) {
								if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
									if (checkedTopics.get(topic.mTopUrlKey) != null) {
										if (checkedTopics.get(topic.mTopUrlKey) == true) {
											// Set on the first checked topic. If printDatas ends
											// up empty, MSG_PRINT_FAIL uses this to tell a data
											// error (something was checked) from nothing to print.
											// It is reset at the start of each run.
											if (printError == false)
												printError = true;
											// 获取科目
											if (subjectInfo == null) {
												// When the page has no subject, as in parent mode,
												// the first checked topic's subject is looked up and
												// stored in subjectInfo. Its name labels the print
												// page, and later topics do not change it.
												List<SubjectInfo> subInfos = AppPreferences
														.getInstance()
														.getSubjectInfos();
												for (int j = 0; j < subInfos
														.size(); j++) {
													SubjectInfo subInfo = subInfos
															.get(j);
													if (subInfo.subjectType
															.equals(topic.mSubjectType)) {
														subjectInfo = subInfo;
													}
												}
											}

											if (!TextUtils
													.isEmpty(topic.mTopUrlKey)) {
												// A key with commas names several images, which are
												// stacked into one bitmap. The title goes on the
												// first part and the answer box on the last. Parts
												// missing from imageCache are skipped, and so is a
												// topic with none of them.
												if (topic.mTopUrlKey
														.contains(",")) {
													String[] topicURLKeys = topic.mTopUrlKey
															.split(",");
													// 合并对应的题干
													Bitmap a = null;
													Bitmap topic_a = null;
													PrintDataInfo data = new PrintDataInfo();
													for (int j = 0; j < topicURLKeys.length; j++) {
														topic_a = imageCache
																.getBitmap(topicURLKeys[j]);

														ImageLoader loader = ImageLoader.getInstance();
														loader.getDiskCache().get(
																ApiUrls.DOWNLOAD_URL_PREFIX
																		+ topic.mTopUrlKey);

														if (topic_a != null) {
															if (j == 0) {// 第一张图片补充题干标题
																// Only the first part gets the 题干N header, which
																// drawTopicTitle makes 100 px taller. Only the last
																// part gets the answer box. singleOption topics get
																// the single-option box, and every other category
																// gets the generic one.
																topic_a = drawTopicTitle(
																		topic_a,
																		"题干"
																				+ (questionCount + 1));
															}
															if (j == topicURLKeys.length - 1) {// 最后一张图片补充答题框
																if ("singleOption"
																		.equals(topic.mTopicCategory)) {
																	topic_a = BitmapMerger
																			.merge(1,
																					topic_a,
																					BitmapFactory
																					.decodeResource(
																							getResources(),
																							R.drawable.ic_single_option_answer_selector),
																					TopicListActivity.this);
																} else {
																	topic_a = BitmapMerger
																			.merge(1,
																					topic_a,
																					BitmapFactory
																					.decodeResource(
																							getResources(),
																							R.drawable.ic_other_topic_selector),
																					TopicListActivity.this);
																}
															}

															// Parts that decoded are joined with
															// BitmapMerger.merge in key order. The first part
															// found starts the result, and each later part is
															// merged onto it.
															if (a == null) {
																a = topic_a;
															} else {
																a = BitmapMerger
																		.merge(1,
																				a,
																				topic_a,
																				TopicListActivity.this);
															}
														}
													}
													if (a == null) {
														continue;
													}
													data.setWidth(a.getWidth());
													data.setHeight(a
															.getHeight());
													try {
														// The file is named after the first key. The entry
														// is added and questionCount advanced only when
														// saveBitmap reports success, so a failed save
														// leaves no gap in the 题干 numbering. The merged
														// bitmap is recycled in finally whether the save
														// worked or not.
														if (BitmapFileUtils2
																.saveBitmap(Event.PRINT_IMAGE_PATH,
																		topicURLKeys[0],
																		a) == true) {
															data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH
																	+ topicURLKeys[0]);
															printDatas
																	.add(data);
															questionCount++;
														}
													} catch (IOException e) {
														e.printStackTrace();
													} finally {
														a.recycle();
													}
												} else {
													// A single-key topic always gets both the title and
													// the answer box. A key that imageCache cannot
													// supply is skipped, and nothing is added for that
													// topic.
													PrintDataInfo data = new PrintDataInfo();
													Bitmap a = imageCache
															.getBitmap(topic.mTopUrlKey);

													ImageLoader loader = ImageLoader.getInstance();
													loader.getDiskCache().get(
															ApiUrls.DOWNLOAD_URL_PREFIX
																	+ topic.mTopUrlKey);

													if (a != null) {
														Bitmap topic_a = drawTopicTitle(
																a,
																"题干"
																		+ (questionCount + 1));
														// 题干与答题框的合并
														if ("singleOption"
																.equals(topic.mTopicCategory)) {
															topic_a = BitmapMerger
																	.merge(1,
																			topic_a,
																			BitmapFactory
																			.decodeResource(
																					getResources(),
																					R.drawable.ic_single_option_answer_selector),
																			TopicListActivity.this);
														} else {
															topic_a = BitmapMerger
																	.merge(1,
																			topic_a,
																			BitmapFactory
																			.decodeResource(
																					getResources(),
																					R.drawable.ic_other_topic_selector),
																			TopicListActivity.this);
														}
														data.setWidth(topic_a
																.getWidth());
														data.setHeight(topic_a
																.getHeight());
														try {
															if (BitmapFileUtils2
																	.saveBitmap(Event.PRINT_IMAGE_PATH,
																			topic.mTopUrlKey,
																			topic_a) == true) {
																data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH
																		+ topic.mTopUrlKey);
																printDatas
																		.add(data);
																questionCount++;
															}
														} catch (IOException e) {
															e.printStackTrace();
														} finally {
															topic_a.recycle();
														}

													}
												}
											}

										}
									}
								}
							}

						}
					}

					// With nothing printable, the thread sends MSG_PRINT_FAIL. Otherwise the print
					// screen gets the list, the subject name and the current time as "yyyy-MM-dd
					// HH:mm:ss". startActivity is called from this worker thread, and MSG_PRINT_OK
					// then tidies the UI.
					if (printDatas.size() > 0) {
						// 构造打印页面参数
						Date date = new Date();
						System.out.println(date);
						SimpleDateFormat f = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Intent printIntent = new Intent(TopicListActivity.this,
								PrintTemplateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("printDatas",
								(Serializable) printDatas);
						printIntent.putExtras(bundle);
						printIntent.putExtra("subjectName", subjectInfo.subjectName);
						printIntent.putExtra("createTime", f.format(date));
						startActivity(printIntent);
						uiHandler.sendEmptyMessage(MSG_PRINT_OK);
					} else
						uiHandler.sendEmptyMessage(MSG_PRINT_FAIL);
				}
			}).start();
			break;
		// Runs the same question pass as print_topics, then adds one answer image per checked
		// topic to answerPrintDatas. The answer title is "答案N:" followed by mTextAnswer, or ":无"
		// when there is no text answer. For example, the third answer with text "B" reads "答案3:B".
		case R.id.print_all:
			loadingDialog = LoadingDialogs.create(this);
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					printError = false;
					printDatas.clear();
					answerPrintDatas.clear();

					// 删除以前的题干信息
					ImageCacheUtil.clearDirectory(Event.PRINT_IMAGE_PATH);
					if (displayedTopics != null && displayedTopics.size() > 0) {
						int size = displayedTopics.size();
						for (int i = 0; i < size; i++) {

							CreateTopicInfo topic = displayedTopics.get(i);
							if (topic != null) {
								if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
									if (checkedTopics.get(topic.mTopUrlKey) != null) {
										if (checkedTopics.get(topic.mTopUrlKey) == true) {
											if (printError == false)
												printError = true;
											// 获取科目
											if (subjectInfo == null) {
												List<SubjectInfo> subInfos = AppPreferences
														.getInstance()
														.getSubjectInfos();
												for (int j = 0; j < subInfos
														.size(); j++) {
													SubjectInfo subInfo = subInfos
															.get(j);
													if (subInfo.subjectType
															.equals(topic.mSubjectType)) {
														subjectInfo = subInfo;
													}
												}
											}

											if (!TextUtils.isEmpty(topic.mTopUrlKey)) {
												// 渲染题目
												if (topic.mTopUrlKey.contains(",")) {
													String[] topicURLKeys = topic.mTopUrlKey
															.split(",");
													// 合并对应的题干
													Bitmap a = null;
													Bitmap topic_a = null;
													PrintDataInfo data = new PrintDataInfo();

													for (int j = 0; j < topicURLKeys.length; j++) {
														topic_a = imageCache.getBitmap(topicURLKeys[j]);
														
														ImageLoader loader = ImageLoader.getInstance();
														loader.getDiskCache().get(
																ApiUrls.DOWNLOAD_URL_PREFIX
																		+ topic.mTopUrlKey);

														if (topic_a != null) {
															if (j == 0) {// 第一张图片补充题干标题
																topic_a = drawTopicTitle(
																		topic_a,
																		"题干"
																				+ (questionCount + 1));
															}
															if (j == topicURLKeys.length - 1) {// 最后一张图片补充答题框
																if ("singleOption".equals(topic.mTopicCategory)) {
																	topic_a = BitmapMerger
																			.merge(1,
																					topic_a,
																					BitmapFactory
																					.decodeResource(
																							getResources(),
																							R.drawable.ic_single_option_answer_selector),
																					TopicListActivity.this);
																} else {
																	topic_a = BitmapMerger
																			.merge(1,
																					topic_a,
																					BitmapFactory
																					.decodeResource(
																							getResources(),
																							R.drawable.ic_other_topic_selector),
																					TopicListActivity.this);
																}
															}

															if (a == null) {
																a = topic_a;
															} else {
																a = BitmapMerger.merge(1, a, topic_a, TopicListActivity.this);
															}
														}
													}
													if (a == null) {
														continue;
													}
													data.setWidth(a.getWidth());
													data.setHeight(a.getHeight());
													try {
														if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, topicURLKeys[0], a) == true) {
															data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + topicURLKeys[0]);
															printDatas.add(data);
															questionCount++;
														}
													} catch (IOException e) {
														e.printStackTrace();
													} finally {
														a.recycle();
													}
												} else {
													PrintDataInfo data = new PrintDataInfo();
													Bitmap a = imageCache.getBitmap(topic.mTopUrlKey);
													
													ImageLoader loader = ImageLoader.getInstance();
													loader.getDiskCache().get(
															ApiUrls.DOWNLOAD_URL_PREFIX	+ topic.mTopUrlKey);

													if (a != null) {
														Bitmap topic_a = drawTopicTitle(
																a,
																"题干"
																		+ (questionCount + 1));
														// 题干与答题框的合并
														if ("singleOption"
																.equals(topic.mTopicCategory)) {
															topic_a = BitmapMerger
																	.merge(1,
																			topic_a,
																			BitmapFactory
																			.decodeResource(
																					getResources(),
																					R.drawable.ic_single_option_answer_selector),
																			TopicListActivity.this);
														} else {
															topic_a = BitmapMerger
																	.merge(1,
																			topic_a,
																			BitmapFactory
																			.decodeResource(
																					getResources(),
																					R.drawable.ic_other_topic_selector),
																			TopicListActivity.this);
														}
														data.setWidth(topic_a
																.getWidth());
														data.setHeight(topic_a
																.getHeight());
														try {
															if (BitmapFileUtils2
																	.saveBitmap(Event.PRINT_IMAGE_PATH,
																			topic.mTopUrlKey,
																			topic_a) == true) {
																data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH
																		+ topic.mTopUrlKey);
																printDatas
																		.add(data);
																questionCount++;
															}
														} catch (IOException e) {
															e.printStackTrace();
														} finally {
															topic_a.recycle();
														}

													}
												}
											}

											// A multi-key answer puts the title on its first part
											// and joins the parts that decoded. If the first part
											// is missing from imageCache, no titled image results,
											// and joining starts from the next part found.
											if (!TextUtils.isEmpty(topic.mAnswerUrlKey)) {
												if (topic.mAnswerUrlKey
														.contains(",")) {
													String[] answerURLKeys = topic.mAnswerUrlKey
															.split(",");
													// 合并对应的答案
													Bitmap a = null;
													Bitmap b = null;
													PrintDataInfo data = new PrintDataInfo();
													for (int j = 0; j < answerURLKeys.length; j++) {
														b = imageCache.getBitmap(answerURLKeys[j]);
														// The title depends on answerCount before this topic
														// is saved. Numbering therefore advances only for
														// answers whose file was written.
														if (j == 0) {
															String title = "答案"
																	+ (answerCount + 1);
															String answer = topic.mTextAnswer;
															if (!TextUtils
																	.isEmpty(answer))
																title += ":"
																		+ answer;
															else
																title += ":无";
															b = drawTopicTitle(
																	b, title);
														}

														if (a != null && b != null) {
															a = BitmapMerger
																	.merge(1,
																			a,
																			b,
																			TopicListActivity.this);
														} else if (a == null) {
															a = b;
														}
													}
													if (a != null) {
														data.setWidth(a
																.getWidth());
														data.setHeight(a
																.getHeight());
														try {
															if (BitmapFileUtils2
																	.saveBitmap(Event.PRINT_IMAGE_PATH,
																			answerURLKeys[0],
																			a) == true) {
																data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH
																		+ answerURLKeys[0]);
																answerPrintDatas
																		.add(data);
																answerCount++;
															}
														} catch (IOException e) {
															e.printStackTrace();
														} finally {
															a.recycle();
														}
													}
												} else {
													PrintDataInfo data = new PrintDataInfo();
													Bitmap b = imageCache.getBitmap(topic.mAnswerUrlKey);
													String title = "答案"
															+ (answerCount + 1);
													String answer = topic.mTextAnswer;
													if (!TextUtils
															.isEmpty(answer))
														title += ":" + answer;
													else
														title += ":无";
													
													Bitmap a = drawTopicTitle(b, title);

													if (a != null) {
														data.setWidth(a
																.getWidth());
														data.setHeight(a
																.getHeight());
														try {
															if (BitmapFileUtils2
																	.saveBitmap(Event.PRINT_IMAGE_PATH,
																			topic.mAnswerUrlKey,
																			a) == true) {
																data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH
																		+ topic.mAnswerUrlKey);
																answerPrintDatas
																		.add(data);
																answerCount++;
															}
														} catch (IOException e) {
															e.printStackTrace();
														} finally {
															a.recycle();
														}
													}
												}
											} else {
												// A topic without an answer image still gets an
												// answer entry: the ic_qrcode_bg drawable carries
												// the title. With no key to use, the file is named
												// by the current time in milliseconds.
												PrintDataInfo data = new PrintDataInfo();
												Bitmap b = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.ic_qrcode_bg);
												String title = "答案"
														+ (answerCount + 1);
												String answer = topic.mTextAnswer;
												if (!TextUtils
														.isEmpty(answer))
													title += ":" + answer;
												else
													title += ":无";
												
												Bitmap a = drawTopicTitle(b, title);
												if (a != null) {
													data.setWidth(a.getWidth());
													data.setHeight(a.getHeight());
													try {
														String fileName = "" + System.currentTimeMillis();
														if (BitmapFileUtils2
																.saveBitmap(Event.PRINT_IMAGE_PATH,
																		fileName,
																		a) == true) {
															data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH
																	+ fileName);
															answerPrintDatas
																	.add(data);
															answerCount++;
														}
													} catch (IOException e) {
														e.printStackTrace();
													} finally {
														a.recycle();
													}
												}
											}

										}
									}
								}
							}

						}
					}

					// The print page opens only when at least one question image was saved.
					// Answers alone are not enough.
					if (printDatas.size() > 0) {
						// 构造打印页面参数
						Date date = new Date();
						System.out.println(date);
						SimpleDateFormat f = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Intent printIntent = new Intent(TopicListActivity.this, PrintTemplateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("printDatas",(Serializable) printDatas);
						bundle.putSerializable("answerPrintDatas",(Serializable) answerPrintDatas);
						printIntent.putExtras(bundle);
						printIntent.putExtra("subjectName", subjectInfo.subjectName);
						printIntent.putExtra("createTime", f.format(date));
						startActivity(printIntent);
						uiHandler.sendEmptyMessage(MSG_PRINT_OK);
					} else
						uiHandler.sendEmptyMessage(MSG_PRINT_FAIL);
				}
			}).start();
			break;
		// 打开或关闭搜索栏
		case R.id.btn_serach:
			// Opening or closing the filter panel first leaves print mode, which hides the print
			// bar and restores row clicks. It then toggles the panel.
			if (this.printMode) {
				printMode = false;
				Animation anim = AnimationUtils.loadAnimation(
						TopicListActivity.this, R.anim.anim_fade_out);
				bottomPrintLayout.startAnimation(anim);
				bottomPrintLayout.setVisibility(View.GONE);
				topicListView.setOnItemClickListener(itemClickListener);
				topicAdapter.notifyDataSetChanged();
			}
			if (slideView.isOpen())
				slideView.close();
			else
				slideView.open();

			break;

		// Opens the create-topic chooser. A topic created from it returns under
		// REQUEST_CREATE_TOPIC, and onActivityResult reloads the list.
		case R.id.create_topic:
			showCreateTopicDialog();
			break;

		// Toggles print mode. While it is on, row clicks are removed and the repaint shows each
		// row's print check. Turning it off restores the row click listener.
		case R.id.print_topic1:
			if (printMode) {
				printMode = false;
				Animation anim = AnimationUtils.loadAnimation(
						TopicListActivity.this, R.anim.anim_fade_out);
				bottomPrintLayout.startAnimation(anim);
				bottomPrintLayout.setVisibility(View.GONE);
				topicListView.setOnItemClickListener(itemClickListener);
			} else {
				printMode = true;
				bottomPrintLayout.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(
						TopicListActivity.this, R.anim.anim_fade_in);
				bottomPrintLayout.startAnimation(anim);
				topicListView.setOnItemClickListener(null);
			}
			topicAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Called from MSG_FILTER_RESULT once a search has returned results. It clears every filter
	 * field, label and chip row, and resets the dates: 2592000000 ms is 30 × 86400000, so the
	 * start goes 30 days back and the end to 0. subjectText is left as it is.
	 */
	private void resetSearchConditions() {
		topicTypeText.setText("");
		knowledgeText.setText("");
		faultAnalysisText.setText("");
		importanceText.setText("");
		knowledgePointFilter = "";
		topicSourceFilter = "";
		topicTypeFilter = "";
		errorAnalysisFilter = "";
		customTagFilter = "";
		importanceFilter = "";
		tagRadioGroup.removeAllViews();
		knowledgeRadioGroup.removeAllViews();
		tagFilterLayout.setVisibility(View.GONE);
		knowledgeFilterLayout.setVisibility(View.GONE);
		
		errorNumText.setText(getResources().getString(R.string.item_select_all));
		// 默认开始时间为30天前
		String startDate = dateFormat.format(System.currentTimeMillis() - 2592000000L);
		startTimeText.setText(startDate);
		String endDate = dateFormat.format(System.currentTimeMillis());
		endTimeText.setText(endDate);
		startTimeMillis = System.currentTimeMillis() - 2592000000L;
		endTimeMillis = 0;
		keywordEdit.setText("");
	}

	/**
	 * 新增错题
	 */
	private void showCreateTopicDialog() {
		// Item 0 of R.array.choose_option opens CreateNewTopicActivity for a singleOption topic,
		// and item 1 for otherOption. Both pass subjectInfo.subjectName, so the page must have a
		// subject. Both return under REQUEST_CREATE_TOPIC.
		new AlertDialogBuilder.Builder(this).setTitle("拍摄题干").setItems(R.array.choose_option, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					Intent topicIntent = new Intent(TopicListActivity.this,
							CreateNewTopicActivity.class);
					topicIntent.putExtra("topicSubject", subjectInfo.subjectName);
					topicIntent.putExtra("topicCategory", "singleOption");
					topicIntent.putExtra("topicListActivity", true);
					startActivityForResult(topicIntent, REQUEST_CREATE_TOPIC);
					dialog.cancel();
					break;
				case 1:
					Intent otherTopicIntent = new Intent(TopicListActivity.this,
							CreateNewTopicActivity.class);
					otherTopicIntent.putExtra("topicSubject", subjectInfo.subjectName);
					otherTopicIntent.putExtra("topicCategory", "otherOption");
					otherTopicIntent.putExtra("topicListActivity", true);
					startActivityForResult(otherTopicIntent, REQUEST_CREATE_TOPIC);
					dialog.cancel();
					break;

				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Returns a copy of src that is 100 px taller, with src drawn 50 px down and the title written
	 * at (5, 30) in 30 px blue text. For example, a 400×300 image gives a 400×400 one, with 50 px
	 * spare above and below. A null or zero-sized src, or a failure while drawing, returns null.
	 * src itself is not recycled here.
	 */
	private Bitmap drawTopicTitle(Bitmap src, String title) {
		if (src != null) {
			int width = src.getWidth();
			int height = src.getHeight();
			if (width != 0 && height != 0) {
				Bitmap newb = Bitmap.createBitmap(width, height + 100,
						Bitmap.Config.ARGB_8888); // 创建一个比原图高100像素的新位图，上方用于写标题
				Canvas cv = null;
				try {
					cv = new Canvas(newb);
					cv.drawBitmap(src, 0, 50, null);// 在 0，50坐标开始画入src

					Paint p = new Paint(); // 创建画笔
					p.setColor(Color.parseColor("#2fabf7"));
					p.setTextSize(30);
					p.setStrokeWidth(4);
					cv.drawText(title, 5, 30, p);
					cv.save(Canvas.ALL_SAVE_FLAG);
					cv.restore();
					return newb;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public void onResponse(int taskId, BaseRequest request) {
		// Answers to requests sent with sendRequest, told apart by task id. 113 takes the
		// request's topics and refreshes, 114 shows the empty state, 151 clears the knowledge
		// data, and 152 builds knowledgeTree from a PrintTopicRequest answer.
		switch (taskId) {
		case 113:
			// The request's list replaces topics. noMoreTopics is cleared so that the footer can
			// page through the new list.
			topics = ((TopicListRequest) request).getTopics();
			totalTopicCount = topics.size();
			noMoreTopics = false;
			uiHandler.sendEmptyMessage(MSG_REFRESH_DONE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;
			
		case 114:
			uiHandler.sendEmptyMessage(MSG_EMPTY);
			break;
			
		case 151:
			if (subjectDefineList != null) {
				subjectDefineList.clear();
			}
			if (knowledgeTree != null) {
				knowledgeTree.clear();
			}
			break;
			
		case 152://获取知识点
			if (request instanceof PrintTopicRequest) {
				subjectDefineList = ((PrintTopicRequest) request).getSortDataList();
				searchResponse = new SearchResponseData();
				if (subjectDefineList != null) {
					List<IData> list = new ArrayList<IData>();
					list.addAll(subjectDefineList);
					searchResponse.setList(list);
				}
				knowledgeTree = new ArrayList<TreeNode>();
				if (searchResponse != null) {
					List<IData> list = searchResponse.getList();
					List<ItemDefineSortData> knowledgeItems = new ArrayList<ItemDefineSortData>();
					for (IData item : list) {
						knowledgeItems.add((ItemDefineSortData) item);
					}

					if (knowledgeItems.size() > 0) {
						TreeNode node = null;
						for (ItemDefineSortData data : knowledgeItems) {
							if (data.getPid().equals("0")) {
								node = new TreeNode(data.getName(), data.getId());
								buildKnowledgeTree(knowledgeItems, node, data.getId());
								knowledgeTree.add(node);
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the image cache that was created in initViews.
		imageCache.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK answers are handled. Request 38 starts CropActivity on temp.jpg with the
		// page's subject, and the last block below also reloads the list for it. The other
		// branches join each picker's "result" list with commas into a label and a filter field.
		if (resultCode == RESULT_OK) {
			if (requestCode == 38) {
				// 拍照结束转跳到下一个Activity中进行图片裁切
				Intent intent = new Intent(this, CropActivity.class);
				intent.putExtra("original_fileName", "temp.jpg");
				intent.putExtra("croped_filename", "temp_croped.jpg");
				intent.putExtra("key_subject_info", subjectInfo);
				// 表明是从拍照过来的
				intent.putExtra("action", "capture");
				startActivity(intent);
			} else {
				if (requestCode == REQUEST_CREATE_TOPIC) {// 重新加载数据
					// A newly created topic triggers a reload through queryTopics. If the result
					// has topics, topicListCallback resets paging by itself.
					topicManager.queryTopics(this, subjectInfo.subjectType, topicListCallback);
				}
				if (requestCode == REQUEST_SUBJECT) {// 学科选择
					// The chosen names are shown joined by commas, and knowledge points are then
					// loaded for the chosen subject. With several subjects, the last one matched
					// in the saved list is the one used for the load.
					selectedSubjectNames = (List<String>) data
							.getSerializableExtra("result");
					String subjectArray = "";

					for (int j = 0; j < selectedSubjectNames.size(); j++) {
						if (j == 0) {
							subjectArray = subjectArray + selectedSubjectNames.get(j);
						} else {
							subjectArray = subjectArray + "," + selectedSubjectNames.get(j);
						}
					}
					subjectText.setText(subjectArray);
					List<SubjectInfo> subjectInfos = AppPreferences.getInstance()
							.getSubjectInfos();
					if (subjectArray.contains(",")) {
						String[] subjects = subjectArray.split(",");
						String subjectValues = "";
						SubjectInfo subject = null;
						for (int j = 0; j < subjects.length; j++) {
							for (int i = 0; i < subjectInfos.size(); i++) {
								SubjectInfo subjectInfo = subjectInfos.get(i);
								if (subjects[j].equals(subjectInfo.subjectName)) {
									if (!TextUtils.isEmpty(subjectValues)) {
										subjectValues = subjectValues + ",";
									}
									subjectValues = subjectValues + subjectInfo.subjectType;
									subject = subjectInfo;
								}
							}
						}
						if (!TextUtils.isEmpty(subjectValues)) {
							String grade = "";
							if (userInfo != null) {
								grade = userInfo.grade;
							}
							if (!TextUtils.isEmpty(grade)) {
								if (DisplayUtils
										.isSeniorHighGrade(TopicListActivity.this, grade)) {
									grade = getResources().getString(
											R.string.str_senior_high_school);
								} else if (DisplayUtils.isJuniorHighGrade(TopicListActivity.this,
										grade)) {
									grade = getResources().getString(R.string.str_junior_high_school);
								}
							}
							topicManager.loadKnowledgePoints(this, subject, grade, subjectDataCallback);
						}
					} else {
						for (int i = 0; i < subjectInfos.size(); i++) {
							SubjectInfo subjectInfo = subjectInfos.get(i);
							if (subjectArray.equals(subjectInfo.subjectName)) {
								String grade = "";
								if (userInfo != null) {
									grade = userInfo.grade;
								}
								if (!TextUtils.isEmpty(grade)) {
									if (DisplayUtils.isSeniorHighGrade(
											TopicListActivity.this, grade)) {
										grade = getResources()
												.getString(R.string.str_senior_high_school);
									} else if (DisplayUtils.isJuniorHighGrade(
													TopicListActivity.this, grade)) {
										grade = getResources().getString(R.string.str_junior_high_school);
									}
								}
								topicManager.loadKnowledgePoints(this, subjectInfo, grade, subjectDataCallback);
							}
						}
						
					}
				}
				// The joined topic types fill both the label and topicTypeFilter. A later tag pick
				// in showTagFilters overwrites topicTypeFilter.
				if (requestCode == REQUEST_TOPIC_TYPE) {
					selectedTopicTypes = (List<String>) data
							.getSerializableExtra("result");
					String topicArray = "";
					for (int j = 0; j < selectedTopicTypes.size(); j++) {
						if (j == 0) {
							topicArray = topicArray + selectedTopicTypes.get(j);
						} else {
							topicArray = topicArray + "," + selectedTopicTypes.get(j);
						}
					}
					topicTypeText.setText(topicArray);
					topicTypeFilter = topicArray;
					topicTypeText.setTextColor(getResources().getColor(R.color.blue));
				}
				// Each chosen point becomes a non-clickable chip and is added to
				// knowledgePointFilter. For example, ["函数","数列"] gives "函数,数列". An empty result
				// clears the filter and the chips but leaves the chip row's visibility as it was.
				if (requestCode == REQUEST_KNOWLEDGE) {
					List<String> knowledgePointNames = (List<String>) data
							.getSerializableExtra("result");
					knowledgePointFilter = "";
					knowledgeRadioGroup.removeAllViews();
					if (knowledgePointNames.size() > 0) {
						knowledgeFilterLayout.setVisibility(View.VISIBLE);
					}
					for (int j = 0; j < knowledgePointNames.size(); j++) {
						CheckBox check = (CheckBox) getLayoutInflater().inflate(R.layout.tag_topic_source, null);
						check.setText(knowledgePointNames.get(j));
						check.setClickable(false);
						knowledgeRadioGroup.addView(check);
						if (j == 0) {
							knowledgePointFilter = knowledgePointFilter
									+ knowledgePointNames.get(j);
						} else {
							knowledgePointFilter = knowledgePointFilter
									+ "," + knowledgePointNames.get(j);
						}
					}
					knowledgeText.setTextColor(getResources().getColor(R.color.blue));
				}
				if (requestCode == REQUEST_FAULT_ANALYSIS) {
					showTagFilters(data);
				}

				// Same joining as the topic types: the result fills importanceText and
				// importanceFilter.
				if (requestCode == REQUEST_IMPORTANCE) {
					List<String> importanceList = (List<String>) data
							.getSerializableExtra("result");
					String importanceArray = "";
					for (int j = 0; j < importanceList.size(); j++) {
						if (j == 0) {
							importanceArray = importanceArray + importanceList.get(j);
						} else {
							importanceArray = importanceArray + "," + importanceList.get(j);
						}
					}
					importanceText.setText(importanceArray);
					importanceFilter = importanceArray;
					importanceText.setTextColor(getResources().getColor(R.color.blue));
				}

				// The joined error counts fill only errorNumText. The start_search click reads the
				// count from that text.
				if (requestCode == REQUEST_ERROR_NUM) {
					List<String> errorNumList = (List<String>) data
							.getSerializableExtra("result");
					String errorNumArray = "";
					for (int j = 0; j < errorNumList.size(); j++) {
						if (j == 0) {
							errorNumArray = errorNumArray + errorNumList.get(j);
						} else {
							errorNumArray = errorNumArray + "," + errorNumList.get(j);
						}
					}
					errorNumText.setText(errorNumArray);
					errorNumText.setTextColor(getResources().getColor(R.color.blue));
				}
				
				// The label shows TimePickerActivity's "time" string, while the query uses the
				// "date" extra. Without a date, the old millis value stays.
				if (requestCode == REQUEST_START_TIME && data != null) {
					Bundle bundle = data.getExtras();
					String startTimeString = bundle.getString("time");
					Date date = (Date) bundle.getSerializable("date");
					if (date != null) {
						startTimeMillis = date.getTime();
					}
					startTimeText.setText(startTimeString);
				}
				if (requestCode == REQUEST_END_TIME && data != null) {
					Bundle bundle = data.getExtras();
					String endTimeString = bundle.getString("time");
					Date date = (Date) bundle.getSerializable("date");
					if (date != null) {
						endTimeMillis = date.getTime();
					}
					endTimeText.setText(endTimeString);
				}
				
				// After an edit, or request 38, the list is emptied and reset to the header row
				// before reloading. The next MSG_REFRESH_DONE then appends from the start of the
				// new result.
				if (requestCode == REQUEST_EDIT_TOPIC || requestCode == 38) {
					if (topics != null) {
						topics.clear();
					}
					if(displayedTopics != null){
						displayedTopics.clear();
						displayedTopics.add(0, null);
						displayedIndex = 0;
						noMoreTopics = false;
					}
					if (parentTopicMode) {
						// 获取全科错题
						topicManager.loadAllTopics(this,topicListCallback);
					} else {
						topicManager.queryTopics(this, subjectInfo.subjectType, topicListCallback);
					}
				}
			}
			
		}
	}

	// 初始化数据
	@Override
	public void initViews() {
		// ImageLoader options shared by every image in the list: memory and disk caching, EXIF
		// orientation, a failure drawable, and corners rounded with a radius of 10.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageOnFail(R.drawable.topic_load_fail)
		.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
		.build();
		
		Intent intent = getIntent();
		if (intent != null) {
			subjectInfo = (SubjectInfo) intent
					.getSerializableExtra("subjectInfo");
			// 首次错题列表
			Object[] topicInfos = (Object[]) intent
					.getSerializableExtra("topicInfos");
			// A topicInfos array from the intent is copied into topics. If there is no subject
			// extra, the subject is taken from the first topic's type, using the last match in the
			// saved list.
			if (topicInfos != null) {
				if (topicInfos.length <= 0)
					emptyTopicsFlag = true;
				topics = new ArrayList<CreateTopicInfo>();
				for (int i = 0; i < topicInfos.length; i++)
					topics.add((CreateTopicInfo) topicInfos[i]);
				if (subjectInfo == null && topics.size() > 0) {
					List<SubjectInfo> subInfos = AppPreferences.getInstance()
							.getSubjectInfos();
					CreateTopicInfo firstTopic = topics.get(0);
					for (int i = 0; i < subInfos.size(); i++) {
						SubjectInfo subInfo = subInfos.get(i);
						if (subInfo.subjectType.equals(firstTopic.mSubjectType)) {
							subjectInfo = subInfo;
						}
					}
					
				}
				totalTopicCount = topics.size();
			}
			pageTitle = intent.getStringExtra("title");
			parentTopicMode = intent.getBooleanExtra("getParentTopic", false);
		}
		// Creates the print output directory so the print threads can save into it.
		File file = new File(Event.PRINT_IMAGE_PATH);
		if (file.exists() == false)
			file.mkdirs();

		noTopicTip = (TextView) findViewById(R.id.none_topic_tip);

		// 顶部左侧按钮切换为返回
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.my_wrong_topic);
		backButton.setOnClickListener(this);

		// topicManager and userInfo must be set before the load below and before the knowledge
		// point lookup at the end of this method.
		topicManager = ClientApplication.getInstance().getTopicDataManager();
		userInfo = topicManager.getUserInfo(this);

		imageCache = new ImageCacheUtil(this);
		// 设置缓存路径
		imageCache.setCacheDir(Event.CACHE_DIR);

		// 传入的错题为空时直接刷新界面，否则按需加载错题
		if (emptyTopicsFlag) {
			// Messages sent here run only after initViews returns. By then topicListView,
			// topicAdapter and the header slot added below all exist, which the handler depends
			// on.
			uiHandler.sendEmptyMessage(MSG_REFRESH_DONE);
		} else {
			// With a subject and no topics, the page loads that subject, or everything in parent
			// mode. Otherwise, parent mode loads everything even when topics came with the intent.
			if (subjectInfo != null
					&& (topics == null || topics.size() <= 0)) {
				loadingDialog = LoadingDialogs.create(this);
				loadingDialog.show();
				if (!parentTopicMode) {
					topicManager.queryTopics(this, subjectInfo.subjectType, topicListCallback);
				} else {
					// 获取全科错题
					topicManager.loadAllTopics(this,topicListCallback);
				}
			} else if (parentTopicMode) {
				loadingDialog = LoadingDialogs.create(this);
				loadingDialog.show();
				// 获取全科错题
				topicManager.loadAllTopics(this,topicListCallback);
			}
		}
		topicListView = (XListView) findViewById(R.id.topic_list);
		// Auto load-more is on and pull-to-refresh is off, so paging runs entirely through
		// onLoadMore.
		topicListView.setAutoLoadEnable(true);
		topicListView.setPullRefreshEnable(false);
		topicListView.setFocusable(false);
		topicAdapter = new TopicListAdapter(this);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnItemClickListener(itemClickListener);
		topicListView.setXListViewListener(this);
		topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Any scroll state change closes the filter panel.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (slideView.isOpen()) {
					slideView.close();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 第一项必须要是空项目，用于显示学科背景
		displayedTopics.add(0, null);

		searchButton = (TextView) findViewById(R.id.btn_serach);
		Drawable rightDraw = getResources().getDrawable(R.drawable.ic_search_bg_black);
		rightDraw.setBounds(0, 0, rightDraw.getIntrinsicWidth(),
				rightDraw.getIntrinsicHeight());
		searchButton.setCompoundDrawables(null, null, rightDraw, null);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);

		// 搜索侧滑栏
		slideView = (HorizontalSlideView) findViewById(R.id.horizontal_slideview);
		// Swiping is disabled, so only the btn_serach click opens the panel. A touch on the
		// content closes it, and returning false lets the touch carry on to the list.
		slideView.setSlideEnabled(false);
		slideView.setProportions(3, 4, 1);
		slideContent = (LinearLayout) findViewById(R.id.slide_content);
		slideContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (slideView.isOpen()) {
					slideView.close();
				}
				return false;
			}
		});
		createTopicButton = (TextView) findViewById(R.id.create_topic);
		createTopicButton.setVisibility(View.VISIBLE);
		createTopicButton.setOnClickListener(this);
		printTopic1Text = (TextView) findViewById(R.id.print_topic1);
		printTopic1Text.setVisibility(View.VISIBLE);
		printTopic1Text.setOnClickListener(this);
		printTopicsButton = (Button) findViewById(R.id.print_topics);
		printTopicsButton.setOnClickListener(this);
		printAllButton = (Button) findViewById(R.id.print_all);
		printAllButton.setOnClickListener(this);
		subjectText = (TextView) findViewById(R.id.topic_subject);
		if (subjectInfo != null)
			subjectText.setText(subjectInfo.subjectName);
		subjectText.setTextColor(getResources().getColor(R.color.blue));
		subjectLayout = (RelativeLayout) findViewById(R.id.subject_select_layout);
		subjectLayout.setOnClickListener(this);
		topicTypeLayout = (RelativeLayout) findViewById(R.id.topic_type_select);
		topicTypeLayout.setOnClickListener(this);
		topicTypeText = (TextView) findViewById(R.id.topic_type);
		// 只允许在家长错题模式下选择学科
		if (!parentTopicMode) {
			// Outside parent mode, the subject is fixed to the page's subject. The click listener
			// is removed, and the text is greyed and loses its compound drawables.
			subjectLayout.setOnClickListener(null);
			subjectText.setTextColor(getResources().getColor(R.color.create_topic_item_text));
			subjectText.setCompoundDrawables(null, null, null, null);
		}
		knowledgeLayout = (RelativeLayout) findViewById(R.id.knowledge_point_select);
		knowledgeLayout.setOnClickListener(this);
		knowledgeText = (TextView) findViewById(R.id.topic_knowledge);
		faultAnalysisLayout = (RelativeLayout) findViewById(R.id.fault_anilysis_select);
		faultAnalysisLayout.setOnClickListener(this);
		faultAnalysisText = (TextView) findViewById(R.id.fault_anilysis);
		importanceLayout = (RelativeLayout) findViewById(R.id.importance_select);
		importanceLayout.setOnClickListener(this);
		importanceText = (TextView) findViewById(R.id.importance);
		errorNumLayout = (RelativeLayout) findViewById(R.id.error_num_select);
		errorNumLayout.setOnClickListener(this);
		errorNumText = (TextView) findViewById(R.id.error_num);
		// Starts showing "全部", so the start_search click sends no errorNum unless a count is
		// picked.
		errorNumText.setText("全部");
		
		startTimeContainer = (LinearLayout) findViewById(R.id.start_time_container);
		startTimeText = (TextView) findViewById(R.id.start_time);
		// 默认开始时间为30天前
		String startDate = dateFormat.format(System.currentTimeMillis() - 2592000000L);
		startTimeText.setText(startDate);
		startTimeMillis = System.currentTimeMillis() - 2592000000L;
		startTimeContainer.setOnClickListener(this);
		
		endTimeContainer = (LinearLayout) findViewById(R.id.end_time_container);
		endTimeText = (TextView) findViewById(R.id.end_time);
		String endDate = dateFormat.format(System.currentTimeMillis());
		endTimeText.setText(endDate);
		endTimeContainer.setOnClickListener(this);
		
		keywordEdit = (EditText) findViewById(R.id.keyword_search);
		// The keyword box is hidden. resetSearchConditions still clears its text.
		keywordEdit.setVisibility(View.GONE);
		startSearchButton = (Button) findViewById(R.id.start_search);
		startSearchButton.setOnClickListener(this);

		bottomPrintLayout = (LinearLayout) findViewById(R.id.bottom_print_layout);

		knowledgeFilterLayout = (RelativeLayout) findViewById(R.id.ll_knowledge_layout);
		knowledgeRadioGroup = (AutoLineRadioGroup) findViewById(R.id.edit_knowledge_point_rg);
		tagFilterLayout = (RelativeLayout) findViewById(R.id.tag_subjectdetail_rl);
		tagRadioGroup = (AutoLineRadioGroup) findViewById(R.id.tag_subjectdetail_rg);
		rightMenu = (LinearLayout) findViewById(R.id.right_menu);
		rightMenu.setOnClickListener(this);

		// 如果有数据，则直接呈现到UI
		if (topics != null && topics.size() > 0)
			uiHandler.sendEmptyMessage(MSG_REFRESH_DONE);

		// When the subject field holds one concrete subject, knowledge points are loaded now so
		// the knowledge picker has a tree. This lookup also maps primary school grades, which the
		// other two grade lookups do not.
		if (subjectText != null && !TextUtils.isEmpty(subjectText.getText().toString())) {
			String subjectStr = subjectText.getText().toString();
			if (!getString(R.string.item_select_all).equals(subjectStr)) {
				List<SubjectInfo> subjectInfos = AppPreferences.getInstance()
						.getSubjectInfos();
				for (int i = 0; i < subjectInfos.size(); i++) {
					SubjectInfo subjectInfo = subjectInfos.get(i);
					if (subjectStr.equals(subjectInfo.subjectName)) {
						String grade = "";
						if (userInfo != null) {
							grade = userInfo.grade;
						}
						if (!TextUtils.isEmpty(grade)) {
							if (DisplayUtils.isSeniorHighGrade(TopicListActivity.this, grade)) {
								grade = getResources().getString(R.string.str_senior_high_school);
							} else if (DisplayUtils.isJuniorHighGrade(TopicListActivity.this, grade)) {
								grade = getResources().getString(R.string.str_junior_high_school);
							} else if (DisplayUtils.isPrimarySchool(TopicListActivity.this, grade)) {
								grade = getResources().getString(R.string.str_primary_high_school);
							}
						}
						topicManager.loadKnowledgePoints(this, subjectInfo, grade, subjectDataCallback);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (slideView.isOpen()) {
			slideView.close();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Fills the header row, and a touch on it closes the filter panel. Without a subject, the
	 * parent logo is shown; if no title was passed, the parent title and tip are set and the
	 * create button is hidden. With a subject, pageTitle takes priority over the subject name, and
	 * the logo follows subjectType. An unlisted type leaves the logo as the layout defines it.
	 */
	private void bindSubjectHeader(View view) {

		RelativeLayout header_bg = (RelativeLayout) view
				.findViewById(R.id.subject_bg);
		header_bg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (slideView.isOpen()) {
					slideView.close();
				}
				return false;
			}
		});
		TextView subjectName = (TextView) view
				.findViewById(R.id.my_topic_subject);
		TextView logo = (TextView) view.findViewById(R.id.subject_logo);

		// 指定默认背景
		header_bg.setBackgroundResource(R.drawable.top_default_bg);

		if (subjectInfo == null) {
			// 家长错题默认使用父亲图片
			logo.setBackgroundResource(R.drawable.fuqin);

			if (TextUtils.isEmpty(pageTitle)) {
				subjectName.setText(R.string.parent_topic);
				createTopicButton.setVisibility(View.GONE);
				noTopicTip.setText(R.string.no_parent_topic_tips);
			} else {
				subjectName.setText(pageTitle);
			}
		} else if (subjectInfo.subjectType != null) {
			if (TextUtils.isEmpty(pageTitle)) {
				subjectName.setText(subjectInfo.subjectName);
			} else {
				subjectName.setText(pageTitle);
			}

			// 加载本地学科图标
			if ("english".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_english);
			} else if ("chemistry".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_chemistry);
			} else if ("geography".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_geography);
			} else if ("biology".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_biology);
			} else if ("history".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_history);
			} else if ("politics".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_politics);
			} else if ("math".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_math);
			} else if ("chinese".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_chinese);
			} else if ("toefl".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_toefl);
			} else if ("ielts".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_ielts);
			} else if ("yy4j".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_cet_4);
			} else if ("yy6j".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_cet_6);
			} else if ("kyyy".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_english_postgraduate);
			} else if ("kksx".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_math_postgraduate);
			} else if ("kkzz".equals(subjectInfo.subjectType)) {
				logo.setBackgroundResource(R.drawable.subject_politics_postgraduate);
			}
		}

	}

	@Override
	public void initListener() {

	}

	/**
	 * 缓存题干图片
	 */
	private void cacheTopicImages() {

		// Runs on its own thread for every topic in topics, not just the rows shown. For each one
		// it calls BitmapFileUtils.cacheFile with the cache path of the encoded key and the key
		// plus ".jpg". Each MSG_REFRESH_DONE starts a new run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CreateTopicInfo topic = null;
				if (topics != null && topics.size() > 0) {
					int size = topics.size();
					for (int i = 0; i < size; i++) {
						topic = topics.get(i);
						BitmapFileUtils.cacheFile(Event.CACHE_DIR
								+ ImageCacheUtil.encodeKey(topic.mTopUrlKey),
								topic.mTopUrlKey + ".jpg");
					}
				}
			}
		}).start();
	}

	/**
	 * 把题目加入到列表中，每次最多5条
	 */
	private void appendNextTopics() {
		// Copies up to five topics from displayedIndex onward. Example with 12 topics: calls add
		// 0–4, then 5–9, then 10–11; the third call then finds the index past 11 and sets
		// noMoreTopics. With exactly 10 topics, the flag turns true only on a third call, which
		// adds nothing.
		int size = topics.size();
		for (int i = 0; i < 5; i++) {
			if (displayedIndex <= size - 1) {
				displayedTopics.add(topics.get(displayedIndex++));
			} else {
				noMoreTopics = true;
				break;
			}
		}
	}

	/**
	 * Maps the nine built-in subject types to their display names. Any other type, null included,
	 * gives "".
	 */
	private String toSubjectName(String subjectType) {
		String subjectName = "";
		if (("chinese").equals(subjectType))
			subjectName = "语文";
		else if (("math").equals(subjectType))
			subjectName = "数学";
		else if (("physics").equals(subjectType))
			subjectName = "物理";
		else if (("english").equals(subjectType))
			subjectName = "英语";
		else if (("chemistry").equals(subjectType))
			subjectName = "化学";
		else if (("geography").equals(subjectType))
			subjectName = "地理";
		else if (("biology").equals(subjectType))
			subjectName = "生物";
		else if (("history").equals(subjectType))
			subjectName = "历史";
		else if (("politics").equals(subjectType))
			subjectName = "政治";
		return subjectName;
	}

	/**
	 * Downloads key's image on a new thread. Any status other than 200, or a body that does not
	 * decode, ends the thread without showing anything. A decoded bitmap is saved in imageCache,
	 * and message 1 then displays it through ImageLoader. The client's connections are shut down
	 * in finally on every path, and exceptions, out-of-memory errors included, are printed and
	 * swallowed.
	 */
	public void loadRemoteImage(final ImageView imageView, final String key) {
		final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(key);
		new Thread(new Runnable() {
			public void run() {
				if (url != null) {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);
						if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							return;
						}
						byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
						if (result != null) {
							Bitmap tempImage = BitmapFactory.decodeByteArray(result, 0, result.length);
							if (tempImage != null) {
								imageCache.saveBitmap(key, tempImage);
								pendingImageKey = key;
								pendingImageView = imageView;
								uiHandler.sendEmptyMessage(1);
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		}).start();
	}

	/**
	 * A size of 1 means only the header row is present, so load-more is turned off. Otherwise the
	 * footer stops loading and is told whether the end has been reached.
	 */
	private void updateLoadMoreState() {
		if (displayedTopics.size() <= 1) {
			topicListView.setPullLoadEnable(false);
			topicListView.stopRefresh();
		} else {
			topicListView.stopLoadMore(noMoreTopics);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Posted to uiHandler so that appending and repainting happen on the main thread, after
		// the list's callback has returned. Unlike MSG_REFRESH_DONE, this path does not start
		// image caching.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				appendNextTopics();
				topicAdapter.notifyDataSetChanged();
				updateLoadMoreState();
			}
		});
	}

	/**
	 * The inverse of toSubjectName for the nine built-in subjects. Any other name, including a
	 * joined one such as "数学,物理", gives "".
	 */
	private String toSubjectCode(String subjectName) {
		String subjectCode = "";
		if (("语文").equals(subjectName))
			subjectCode = "chinese";
		else if (("数学").equals(subjectName))
			subjectCode = "math";
		else if (("物理").equals(subjectName))
			subjectCode = "physics";
		else if (("英语").equals(subjectName))
			subjectCode = "english";
		else if (("化学").equals(subjectName))
			subjectCode = "chemistry";
		else if (("地理").equals(subjectName))
			subjectCode = "geography";
		else if (("生物").equals(subjectName))
			subjectCode = "biology";
		else if (("历史").equals(subjectName))
			subjectCode = "history";
		else if (("政治").equals(subjectName))
			subjectCode = "politics";
		return subjectCode;
	}
	
	/**
	 * Reads the five tag extras from the tag picker into the filter fields and splits each on
	 * commas into one list of chips. For example, a topicSource of "a,b" plus an importance of "c"
	 * gives three chips. An answer with no tags hides the chip row.
	 */
	private void showTagFilters(Intent data) {
		if (data != null) {
			ArrayList<String> tags = new ArrayList<String>();
			tagRadioGroup.removeAllViews();
			topicSourceFilter = data.getStringExtra("topicSource");
			if (!TextUtils.isEmpty(topicSourceFilter)) {
				splitTagsInto(tags, topicSourceFilter);
			}
			topicTypeFilter = data.getStringExtra("topicType");
			if (!TextUtils.isEmpty(topicTypeFilter)) {
				splitTagsInto(tags, topicTypeFilter);
			}
			errorAnalysisFilter = data.getStringExtra("errorAnalyse");
			if (!TextUtils.isEmpty(errorAnalysisFilter)) {
				splitTagsInto(tags, errorAnalysisFilter);
			}
			customTagFilter = data.getStringExtra("custom_tag");
			if (!TextUtils.isEmpty(customTagFilter)) {
				splitTagsInto(tags, customTagFilter);
			}
			importanceFilter = data.getStringExtra("importance");
			if (!TextUtils.isEmpty(importanceFilter)) {
				splitTagsInto(tags, importanceFilter);
			}

			// One LayoutParams object with 5 dp margins is shared by every chip in this batch.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DisplayUtils.dip2px(5), DisplayUtils.dip2px(5),
					DisplayUtils.dip2px(5), DisplayUtils.dip2px(5));

			if (tags.size() > 0) {
				for (int i = 0; i < tags.size(); i++) {
					TextView tagView = new TextView(this);
					tagView.setText(tags.get(i));
					tagView.setLayoutParams(params);
					tagView.setPadding(DisplayUtils.dip2px(8),
							DisplayUtils.dip2px(5), DisplayUtils.dip2px(8),
							DisplayUtils.dip2px(5));
					tagView.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
					tagView.setTextSize(12.0f);
					tagView.setTextColor(getResources().getColor(
							R.color.tag_text_color));
					tagRadioGroup.addView(tagView);
				}
				tagFilterLayout.setVisibility(View.VISIBLE);
			} else {
				tagFilterLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends the comma-separated parts in order. String.split drops trailing empty parts but
	 * keeps leading ones: "a,," adds only "a", while ",a" adds "" and "a".
	 */
	private void splitTagsInto(ArrayList<String> tags, String tagsString) {
		if (!TextUtils.isEmpty(tagsString)) {
			if (tagsString.contains(",")) {
				String[] strs = tagsString.split(",");
				for (int i = 0; i < strs.length; i++) {
					tags.add(strs[i]);
				}
			} else {
				tags.add(tagsString);
			}
		}
	}

	// 下载语音文件
	public void downloadVoice(String url, final String fileName) {
		// Fetches the voice file through url with the dataType=getVoiceFile query and fileName,
		// then writes it to Event.CACHE_DIR + fileName in 1 KB chunks, replacing any older copy.
		// getView calls this for rows whose voice file is not yet in the cache directory.
		final String realUrl = url+"?dataType=getVoiceFile&fileName="+fileName;
		new Thread(new Runnable() {
			public void run() {
				if (realUrl != null) {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(realUrl);
					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);
						if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							return;
						}
						InputStream inputStream = httpResponse.getEntity().getContent();
						if (inputStream != null) {
							int byteread = 0;
							byte[] bytes = new byte[1024];

							File dir = new File(Event.CACHE_DIR);// 语音文件存储目录
							if (!dir.exists()) // 目录不存在则先创建
								dir.mkdirs();

							File file = new File(Event.CACHE_DIR + fileName);
							// The write must stay inside the cache directory. A fileName such as
							// "../x" resolves outside it, so the stream is closed and nothing is
							// written.
							if (!isInsideFolder(dir, file)) {
								inputStream.close();
								return;
							}
							if (file.exists())
								file.delete();
							OutputStream outputStream = new FileOutputStream(
									Event.CACHE_DIR + fileName);
							while ((byteread = inputStream.read(bytes)) != -1) {
								outputStream.write(bytes, 0, byteread);
							}
							outputStream.close();
							inputStream.close();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		}).start();
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." and symbolic links. A separator is
	 * appended to the base so that a sibling such as /data/cache2/f does not count as inside
	 * /data/cache. Canonicalization can throw IOException, which the caller's catch handles.
	 */
	private static boolean isInsideFolder(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Reads displayedTopics directly, so the row count and rows follow whatever appendNextTopics
	 * and the reset paths have put there. Every change to that list must be followed by
	 * notifyDataSetChanged. Row 0 is the subject header.
	 */
	class TopicListAdapter extends BaseAdapter {

		private Context context;
		private int itemCount = 0;
		private LayoutInflater inflater;

		public TopicListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public void setTopics(List<CreateTopicInfo> topics) {

		}

		@Override
		public int getCount() {
			itemCount = displayedTopics.size();
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return displayedTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final CreateTopicInfo info = (CreateTopicInfo) getItem(position);
			// A recycled view is reused as the header only if it contains my_topic_bg. A topic row
			// view passed back for position 0 is replaced with a freshly inflated header.
			if (info == null && position == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.topic_top_bg_item, null);
					bindSubjectHeader(convertView);
				} else {
					// 避免发生错乱
					if (convertView.findViewById(R.id.my_topic_bg) == null) {
						convertView = inflater.inflate(
								R.layout.topic_top_bg_item, null);
						bindSubjectHeader(convertView);
					}
				}
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.topic_preview_list_item, null);
				}
				// A new holder is built on every bind and is not stored on the view, so each child
				// is looked up again. If any child is missing, meaning the recycled view was a
				// header, a topic row is inflated in its place.
				final TopicViewHolder holder = new TopicViewHolder();
				if (info != null) {

					// 默认加载通用布局
					holder.topicImageView = (ImageView) convertView.findViewById(R.id.topic_view);
					holder.topicImageView1 = (ImageView) convertView.findViewById(R.id.topic_view1);
					holder.topicImageView2 = (ImageView) convertView.findViewById(R.id.topic_view2);
					holder.answerImage = (ImageView) convertView.findViewById(R.id.topic_list_item_answer_iv);
					holder.answerImage1 = (ImageView) convertView.findViewById(R.id.picture_answer_content1);
					holder.answerImage2 = (ImageView) convertView.findViewById(R.id.picture_answer_content2);
					holder.answerTipsText = (TextView) convertView.findViewById(R.id.topic_list_item_answer_tips);

					// 复用的布局缺少控件时重新加载布局
					if (null == holder.topicImageView ||  null == holder.topicImageView1 ||  
							null == holder.topicImageView2 || null == holder.answerImage || 
							null == holder.answerImage1 || null == holder.answerImage2 || 
							null == holder.answerTipsText) {
						convertView = inflater.inflate(
								R.layout.topic_preview_list_item, null);
						holder.answerTipsText = (TextView) convertView.findViewById(R.id.topic_list_item_answer_tips);
						holder.topicImageView = (ImageView) convertView.findViewById(R.id.topic_view);
						holder.topicImageView1 = (ImageView) convertView.findViewById(R.id.topic_view1);
						holder.topicImageView2 = (ImageView) convertView.findViewById(R.id.topic_view2);
						holder.answerImage = (ImageView) convertView.findViewById(R.id.topic_list_item_answer_iv);
						holder.answerImage1 = (ImageView) convertView.findViewById(R.id.picture_answer_content1);
						holder.answerImage2 = (ImageView) convertView.findViewById(R.id.picture_answer_content2);
						holder.printCheck = (TextView) convertView.findViewById(R.id.print_check);
						holder.openAnswerCheck = (CheckBox) convertView.findViewById(R.id.topic_list_item_open_answer);
					}

					// 加载错题
					if (null != info && !TextUtils.isEmpty(info.mTopUrlKey)) {
						// Two or three comma-separated keys fill the first two or all three image
						// views. A single key uses only the first view.
						if (info.mTopUrlKey.contains(",")) {
							String[] topicURLKeys = info.mTopUrlKey.split(",");
							if (topicURLKeys.length == 2) {
								final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(topicURLKeys[0]);
								ImageLoader loader = ImageLoader.getInstance();
								loader.displayImage(url, holder.topicImageView, displayOptions,
										imageLoadListener);
								holder.topicImageView.setVisibility(View.VISIBLE);
								final String url1 = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(topicURLKeys[1]);
								ImageLoader loader1 = ImageLoader.getInstance();
								loader1.displayImage(url1, holder.topicImageView1,
										displayOptions, imageLoadListener);
								holder.topicImageView1.setVisibility(View.VISIBLE);
								holder.topicImageView2.setVisibility(View.GONE);
							} else if (topicURLKeys.length == 3) {
								final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(topicURLKeys[0]);
								ImageLoader loader = ImageLoader.getInstance();
								loader.displayImage(url, holder.topicImageView, displayOptions,
										imageLoadListener);
								holder.topicImageView.setVisibility(View.VISIBLE);
								final String url1 = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(topicURLKeys[1]);
								ImageLoader loader1 = ImageLoader.getInstance();
								loader1.displayImage(url1, holder.topicImageView1,
										displayOptions, imageLoadListener);
								holder.topicImageView1.setVisibility(View.VISIBLE);
								final String url2 = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(topicURLKeys[2]);
								ImageLoader loader2 = ImageLoader.getInstance();
								loader2.displayImage(url2, holder.topicImageView2,
										displayOptions, imageLoadListener);
								holder.topicImageView2.setVisibility(View.VISIBLE);
							}
						} else {
							final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(info.mTopUrlKey);
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(url, holder.topicImageView, displayOptions,
									imageLoadListener);
							holder.topicImageView.setVisibility(View.VISIBLE);
							holder.topicImageView1.setVisibility(View.GONE);
							holder.topicImageView2.setVisibility(View.GONE);
						}
					}

					// 打印选择图标
					holder.printCheck = (TextView) convertView.findViewById(R.id.print_check);
					// Outside print mode, each bound row's entry is set back to false, so a
					// repaint after leaving print mode clears the choices of rebound rows. In
					// print mode the icon follows the stored value, and null counts as unchecked.
					if (printMode) {
						holder.printCheck.setVisibility(View.VISIBLE);
						if (checkedTopics.get(info.mTopUrlKey) == null) {
							holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
						} else {
							if (checkedTopics.get(info.mTopUrlKey) == true) {
								holder.printCheck.setBackgroundResource(R.drawable.ic_print_checked);
							} else {
								holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
							}
						}
					} else {
						holder.printCheck.setVisibility(View.GONE);
						checkedTopics.put(info.mTopUrlKey, false);
						holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
					}
					// The first tap stores true, and each later tap flips the stored value. The
					// icon is updated straight away, without waiting for a repaint.
					holder.printCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (checkedTopics.get(info.mTopUrlKey) == null) {
								checkedTopics.put(info.mTopUrlKey, true);
							} else {
								checkedTopics.put(info.mTopUrlKey, !checkedTopics.get(info.mTopUrlKey));
							}
							if (checkedTopics.get(info.mTopUrlKey)) {
								holder.printCheck.setBackgroundResource(R.drawable.ic_print_checked);
							} else {
								holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
							}
						}
					});

					// 设置答案图片
					if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
						// Answer images are loaded now but start hidden; the open-answer check
						// shows them. In the two-key case, the first image stays hidden when its
						// tag is missing or "false".
						if (info.mAnswerUrlKey.contains(",")) {
							String answerURLKeys[] = info.mAnswerUrlKey.split(",");
							if (null != answerURLKeys && answerURLKeys.length == 2) {
								final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(answerURLKeys[0]);
								ImageLoader loader = ImageLoader.getInstance();
								loader.displayImage(url, holder.answerImage, displayOptions,
										imageLoadListener);
								if (null == holder.answerImage.getTag() ||
										"false".equals((String)holder.answerImage.getTag())) {
									holder.answerImage.setVisibility(View.GONE);
								} else {
									holder.answerImage.setVisibility(View.VISIBLE);
								}
								final String url1 = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(answerURLKeys[1]);
								ImageLoader loader1 = ImageLoader.getInstance();
								loader1.displayImage(url1, holder.answerImage1,
										displayOptions, imageLoadListener);
								holder.answerImage1.setVisibility(View.GONE);
								
							} else if (null != answerURLKeys && answerURLKeys.length == 3) {
								final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(answerURLKeys[0]);
								ImageLoader loader = ImageLoader.getInstance();
								loader.displayImage(url, holder.answerImage, displayOptions,
										imageLoadListener);
								holder.answerImage.setVisibility(View.GONE);
								final String url1 = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(answerURLKeys[1]);
								ImageLoader loader1 = ImageLoader.getInstance();
								loader1.displayImage(url1, holder.answerImage1,
										displayOptions, imageLoadListener);
								holder.answerImage1.setVisibility(View.GONE);
								final String url2 = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(answerURLKeys[2]);
								ImageLoader loader2 = ImageLoader.getInstance();
								loader2.displayImage(url2, holder.answerImage2,
										displayOptions, imageLoadListener);
								holder.answerImage2.setVisibility(View.GONE);
							}
						} else {
							final String url = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(info.mAnswerUrlKey);
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(url, holder.answerImage, displayOptions,
									imageLoadListener);
							holder.answerImage.setVisibility(View.GONE);
						}
					}

					// 设置文本答案内容
					holder.answerContentText = (TextView) convertView.findViewById(R.id.topic_list_item_answer_content);
					// With no answer image, an empty text answer reads "未搜索到答案". With an answer
					// image, an empty text stays blank.
					if (TextUtils.isEmpty(info.mAnswerUrlKey)) {
						holder.answerContentText.setText(TextUtils.isEmpty(info.mTextAnswer) ?"未搜索到答案": info.mTextAnswer);
					} else {
						holder.answerContentText.setText(TextUtils.isEmpty(info.mTextAnswer) ? "" : info.mTextAnswer);
					}

					// 设置显示答案选项
					holder.openAnswerCheck = (CheckBox) convertView.findViewById(R.id.topic_list_item_open_answer);
					// The check is cleared before the new listener is attached, so a rebound row
					// starts with its answer closed. A listener left on a recycled view from its
					// earlier bind sees this change and hides the same child views.
					holder.openAnswerCheck.setChecked(false);
					holder.openAnswerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if (isChecked) {
								holder.answerContentText.setVisibility(View.VISIBLE);
								holder.openAnswerCheck.setText("关闭答案");
								holder.answerTipsText.setVisibility(View.VISIBLE);
								final String url = ApiUrls.DOWNLOAD_URL_PREFIX
										+ ImageCacheUtil
												.encodeKey(info.mAnswerUrlKey);
								if (TextUtils.isEmpty(info.mAnswerUrlKey)) {
									holder.answerImage.setVisibility(View.GONE);
									holder.answerImage1.setVisibility(View.GONE);
									holder.answerImage2.setVisibility(View.GONE);
								} else {
									if (!info.mAnswerUrlKey.contains(",")) {
										holder.answerImage.setVisibility(View.VISIBLE);
										holder.answerImage1.setVisibility(View.GONE);
										holder.answerImage2.setVisibility(View.GONE);
									} else {
										String[] answerImageKeys = info.mAnswerUrlKey
												.split(",");
										if (answerImageKeys.length == 2) {
											holder.answerImage.setVisibility(View.VISIBLE);
											holder.answerImage1.setVisibility(View.VISIBLE);
											holder.answerImage2.setVisibility(View.GONE);
										} else if (answerImageKeys.length == 3) {
											holder.answerImage.setVisibility(View.VISIBLE);
											holder.answerImage1.setVisibility(View.VISIBLE);
											holder.answerImage2.setVisibility(View.VISIBLE);
										}
									}
								}
							} else {
								holder.answerTipsText.setVisibility(View.GONE);
								holder.answerContentText.setVisibility(View.GONE);
								holder.answerImage.setVisibility(View.GONE);
								holder.answerImage1.setVisibility(View.GONE);
								holder.answerImage2.setVisibility(View.GONE);
								holder.openAnswerCheck.setText("显示答案");
							}
						}
					});
					holder.answerContentLayout = (LinearLayout) convertView.findViewById(R.id.topic_list_item_answer_content_ll);
					// A tap anywhere in the answer area flips the check, which in turn runs the
					// show or hide logic above.
					holder.answerContentLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (holder.openAnswerCheck.isChecked()) {
								holder.openAnswerCheck.setChecked(false);
							} else {
								holder.openAnswerCheck.setChecked(true);
							}
						}
					});

					// 知识点
					holder.knowledgePointText = (TextView) convertView.findViewById(R.id.topic_knowledge_point_tv);
					holder.createTimeText = (TextView) convertView.findViewById(R.id.topic_create_time_tv);
					holder.learnMenuImage = (ImageView) convertView.findViewById(R.id.topic_learn_meun);
					holder.learnMenuImage.setVisibility(View.GONE);

					
					holder.examContextText = (TextView) convertView.findViewById(R.id.examContext);
					// For example, a topic created on 5 March at 14:07 shows "03月05日14:07", or
					// "今天14:07" when dayFormat gives the same yyyyMMdd as now.
					String date = dateTimeFormat.format(new Date(info.mCreateTime));
					String this_item_day = dayFormat.format(new Date(info.mCreateTime));
					String today = dayFormat.format(new Date(System.currentTimeMillis()));
					if(today.equals(this_item_day)){
						date = "今天"+timeFormat.format(new Date(info.mCreateTime));
					}
					holder.createTimeText.setText(date);

					// 序号与知识点
					int index = totalTopicCount - position + 1;
					// Rows are numbered downward from the total. With totalTopicCount 12, position
					// 1 (the first topic after the header) gets 12, and position 12 gets 1, shown
					// as "01" after padding.
					String n = "" + index;
					String knowledgePointString = info.mKnowledgePoint == null ? ""
							: info.mKnowledgePoint;
					// Numbers below 10 get a leading zero, so labels line up as "09", "10" and so
					// on.
					if (index < 10) {
						n = "0" + n;
						index += 1;
					}
					String topicTag = info.topicTag;
					if (!TextUtils.isEmpty(topicTag)) {
						topicTag = "/"+topicTag;
					} else {
						topicTag = "";
					}
					if (("").equals(knowledgePointString)) {
						holder.knowledgePointText.setVisibility(View.VISIBLE);
						holder.knowledgePointText.setText(n + "  " + "未指定知识点");
						holder.examContextText.setText(date+"/"+toSubjectName(info.mSubjectType)+topicTag);
					} else {
						holder.knowledgePointText.setVisibility(View.VISIBLE);
						holder.knowledgePointText.setText(n + "  "+ knowledgePointString);
						holder.examContextText.setText(date+"/"+toSubjectName(info.mSubjectType)+topicTag);
					}

					holder.examKnowledgeText = (TextView) convertView.findViewById(R.id.examknowledge);
					holder.examKnowledgeText.setText(info.mKnowledgePoint);

					holder.examNoteText = (TextView) convertView.findViewById(R.id.examnote);
					holder.examNoteText.setText(info.mSummarize);

					holder.topicTimeText = (TextView) convertView.findViewById(R.id.topic_time);

					// The voice file is fetched during binding when mVoiceMsgUrl is set and the
					// file is absent from Event.CACHE_DIR.
					if (!TextUtils.isEmpty(info.mVoiceMsgUrl)
							&& !BitmapFileUtils.exists(Event.CACHE_DIR + info.mVoiceMsgUrl)) {
						downloadVoice(ApiUrls.DOWNLOAD_URL, info.mVoiceMsgUrl);
					}

					Time t = new Time();
					t.set(info.mCreateTime);
					// Time.month is zero-based, hence the +1. Minutes are padded, so 3 Feb 09:05
					// reads "2月3日 9:05".
					String datetime = (t.month + 1) + "月" + t.monthDay + "日"
							+ " " + t.hour + ":" + String.format("%02d", t.minute);

					holder.shareImage = (ImageView) convertView .findViewById(R.id.shareImage);
					// Shares the image under Event.SHARE_DIR named after the first topic key plus
					// ".jpg". It then records a "count_share_use" event.
					holder.shareImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String imgPath = null;
							if (info.mTopUrlKey.contains(",")) {
								String[] topicURLKeys = info.mTopUrlKey.split(",");
								imgPath = Event.SHARE_DIR + topicURLKeys[0] + ".jpg";

							} else {
								imgPath = Event.SHARE_DIR + info.mTopUrlKey + ".jpg";
							}

							Logger.debug("--TopicListActivity--imgPath=" + imgPath);
							if (!TextUtils.isEmpty(imgPath)) {
								ShareDialog mShareDialog = new ShareDialog(
										TopicListActivity.this,
										TopicListActivity.this,
										R.style.shareDialogTheme, imgPath);
								mShareDialog.setShareType(0);
								mShareDialog.show();
								EventStatistics.onEvent(TopicListActivity.this,
										"count_share_use");
							}
						}
					});

					holder.topicTimeText.setText(datetime);

					holder.printCheck.setTag(info);
					convertView.setTag(info); // 点击列表项时据此取出对应错题
				}
			}
			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the activity. It sizes views through static values from
	 * ClientApplication and DisplayUtils.
	 */
	private static class TopicImageListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Keeps the aspect ratio for a 400 dp target width. For example, at density 2,
            // dip2px(400) is 800, so an 800×600 image gets a height of 800 / 800 × 600 = 600 px.
            // The view's width is left as onLoadingStarted set it.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                	float viewHeight = (float) DisplayUtils.dip2px(400)/loadedImage.getWidth()*loadedImage.getHeight();
                	ViewGroup.LayoutParams params = imageView.getLayoutParams();
                	params.height = (int)viewHeight;
                	imageView.setLayoutParams(params);
                }
            }
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Before loading, the view takes the screen width minus 31 dp and a 251 dp height, and
			// shows the loading drawable. For example, a 1080 px screen at density 3 gives 987 ×
			// 753.
			ImageView imageView = (ImageView) view;
            if (imageView != null) {
            	ViewGroup.LayoutParams params = imageView.getLayoutParams();
            	params.width = ClientApplication.getScreenWidth() - (int)(31*DisplayUtils.density);
            	params.height = (int) (251*DisplayUtils.density);
            	imageView.setLayoutParams(params);
            	imageView.setImageResource(R.drawable.topic_loading);
            }
		}
		
	}
	
	/**
	 * Holds the child views of one topic row for a single bind. getView fills it afresh on every
	 * call, and its listeners close over it.
	 */
	public class TopicViewHolder {
		public ImageView topicImageView;
		public ImageView topicImageView1;
		public ImageView topicImageView2;
		public ImageView learnMenuImage;
		public LinearLayout answerContentLayout;
		private TextView answerContentText;
		public ImageView answerImage;
		public ImageView answerImage1;
		public ImageView answerImage2;
		public TextView answerTipsText;// 提示文字
		public TextView knowledgePointText;
		public TextView topicTimeText;
		public TextView createTimeText;
		public CheckBox openAnswerCheck;
		public ImageView shareImage;
		public TextView examContextText;
		public TextView examKnowledgeText;
		public TextView examNoteText;
		public TextView printCheck;
		public LinearLayout topicContainer;
	}

}
