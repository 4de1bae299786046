/*
 * Shows one subject's saved topics as a paged list, with a side panel of knowledge points, a
 * scrolling tag filter panel, and print and share images built from cached topic pictures. Topics
 * arrive through TopicDataManager callbacks and server replies: topicInfoCallback,
 * responseListener and onResponse fill topicsSource and cachedTopics, then post MSG_INITIAL, which
 * restarts pageTopics and appends five topics at a time for TopicAdapter to draw. Knowledge and
 * tag filters either rebuild topicsSource from cachedTopics or query the manager again, and the
 * results come back through the same handler messages, which also dismiss the single tracked
 * loading dialog. initViews must run before loadData, and the receivers and observer registered in
 * initViews and onAttach are released in onDestroy.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CreateNewTopicActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.StudyPlanActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.Contract;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.KnowledgePointCallback;
import com.pridevio.common.ShareItem;
import com.pridevio.common.SharePlatform;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.TopicDataManager;
import com.pridevio.log.Logger;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.PrintDataInfo;
import com.pridevio.model.SearchResponseData;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.AuthSession;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.FetchTagsRequest;
import com.pridevio.request.OnResponseListener;
import com.pridevio.request.PrintTopicRequest;
import com.pridevio.request.RequestManager;
import com.pridevio.request.TopicActionRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.TopicQueryRequest;
import com.pridevio.template.PrintTemplateActivity;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.BitmapFileUtils2;
import com.pridevio.utils.BitmapMerger;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.utils.LoadingDialogs;
import com.pridevio.view.AlertDialogBuilder;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.HorizontalSlideView;
import com.pridevio.view.ShareDialog2;
import com.pridevio.view.SwipeRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reads a serializable SubjectInfo under "subjectInfo" from its arguments in loadData and casts
 * its activity to MainActivity when the filter icon leaves print mode. It is both the
 * pull-to-refresh and the load-more listener of its SwipeRefreshLayout, and it is the listener
 * passed to sendRequest for most requests, so replies arrive in onResponse.
 */
public class SubjectChineseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Public handler codes. 300 redraws the tag views from the four tag lists, 301 empties those
     * lists and then redraws, and 302 runs refreshTags again; handleMessage handles all three, and
     * onResponse and responseListener post them for tag replies.
     */
    public static final int MSG_UPDATE_TAGS = 300;
    public static final int MSG_RESET_TAGS = 301;
    public static final int MSG_RELOAD_TAGS = 302;
    /**
     * Values of TagInfo.tagTypeId that refreshTags uses to sort each stored tag into
     * topicSourceTags, topicTypeTags, errorAnalyseTags or customTopicTags; a tag whose type
     * matches none of the four is left out of every group.
     */
    private static final String TAG_TYPE_TOPIC_SOURCE = "9";
    private static final String TAG_TYPE_TOPIC_TYPE = "10";
    private static final String TAG_TYPE_ERROR_ANALYSE = "12";
    private static final String TAG_TYPE_TOPIC_TAG = "11";
    private static final int DEFAULT_FLAG = 0;
    private static final String ARG_POSITION = "position";
    protected static final int PAGE_SIZE = 20;
    /**
     * Private handler codes. The handler also receives plain numbers such as 114, 151, 185, 294,
     * 295 and 296, which onResponse and responseListener forward under the same value as their
     * request task id.
     */
    private static final int MSG_INITIAL = 0;
    private static final int MSG_NO_NETWORK = 11;
    private static final int MSG_NOTIFY_ADAPTER = 2;
    private static final int MSG_PRINT_DONE = 3;
    private static final int MSG_PRINT_FAILED = 4;
    private static final int MSG_SHOW_LOADING = 5;
    private static final int MSG_TREE_READY = 6;

    public View rootView;
    private ListView topicList;
    private SubjectInfo subjectInfo;
    private Activity activity;
    /**
     * Becomes true once refreshTags has sent a FetchTagsRequest, so a later call that still finds
     * no matching local tags posts MSG_RESET_TAGS instead of fetching again. The connectivity
     * branch of networkReceiver sets it back to false so one more fetch can be sent.
     */
    private boolean tagsLoaded;
    public ChangeObserver contentObserver;
    private CheckBox hasFinishedCheck;
    private CheckBox unFinishedCheck;
    private LinearLayout emptyLayout;
    private TextView noTopicTips;
    private ImageView filterIcon;
    private SwipeRefreshLayout swipeContainer;
    /**
     * While true, TopicAdapter shows a print box on every row. setPrintMode also removes or
     * restores the row click listener, the print methods set this field directly, and
     * MSG_PRINT_DONE and MSG_PRINT_FAILED set it back to false.
     */
    private boolean printMode = false;
    private RadioButton showByTimeRadio;
    private RadioButton showByKnowledgeRadio;

    /**
     * Current ordering of the list. SHOW_AUTOMATIC_SORT makes a row tap send isFormAutoSort and
     * leave out getAllSimilarityTopic, and makes onActivityResult reload through a
     * TopicQueryRequest instead of the local query.
     */
    private SHOW_MODE showMode = SHOW_MODE.SHOW_BY_TIME;

    /**
     * Id of the show-mode control pressed last, -1 until one is pressed. The automatic sort button
     * sends its server query only when it was not already the last control pressed, so a second
     * press in a row does not query again.
     */
    private int checkedViewId = -1;
    /**
     * Remembered box of the topic source group, the topic type group and the learn status pair.
     * Each group's check listener unchecks the remembered box and then remembers the changed one,
     * and filterTopics reads a box's text only while it is checked.
     */
    private CheckBox topicSourceCheck;
    private CheckBox topicTypeCheck;
    private CheckBox learnStatusCheck;
    /**
     * Set by the automatic sort button and cleared by the time and knowledge buttons; TopicAdapter
     * shows the similar topic count on each row only while it is true.
     */
    private boolean showSimilarCount;
    private TextView autoSortButton;
    private TextView confirmButton;
    /**
     * One flag per entry of knowledgeNodes, including the trailing null entry. MSG_TREE_READY
     * recreates it all false, and a knowledge row tap leaves at most one flag true.
     */
    private boolean[] knowledgeSelected;
    private View myTopicLayout;
    private RelativeLayout tagLayout;
    /**
     * Entries shown in the knowledge side panel, each with its children attached, followed by a
     * null entry that stands for topics with no knowledge point.
     */
    private List<TreeNode> knowledgeNodes;
    private KnowledgeAdapter knowledgeAdapter;
    private HorizontalSlideView filterSlideView;
    private RadioGroup showTypeGroup;
    private AutoLineRadioGroup sourceRadioGroup;
    private AutoLineRadioGroup analyseRadioGroup;
    private AutoLineRadioGroup tagRadioGroup;
    private AutoLineRadioGroup typeRadioGroup;
    private View emptyView;
    private ListView knowledgeList;
    private RatingBar importanceBar;
    private ShareDialog2 sharePopup;
    /**
     * Set by loadNextPage once it has no more topics to append, and by a null topicsSource;
     * MSG_INITIAL and topicChangeReceiver set it back to false when paging starts again from zero.
     */
    private boolean reachedEnd = false;

    /**
     * Topics currently shown and paged from. It may be a filtered subset of cachedTopics, and row
     * taps pass this whole list to the topic view.
     */
    private List<CreateTopicInfo> topicsSource;
    /**
     * Copy of the last full topic result. The knowledge filter and the show-by-time button rebuild
     * topicsSource from it, and KnowledgeAdapter counts the topics without a knowledge point from
     * it.
     */
    private List<CreateTopicInfo> cachedTopics;
    private TopicAdapter topicAdapter;
    private UserInfo userInfo;
    private TopicDataManager topicManager;
    private ImageCacheUtil imageFileHelper;
    private String subjectType;
    private boolean knowledgeRequested = false;
    /**
     * Index in topicsSource of the next topic loadNextPage appends to pageTopics.
     */
    private int pageIndex = 0;
    /**
     * Topics handed to TopicAdapter and read by both print methods; it grows by up to five per
     * loadNextPage call, so only topics already scrolled in can be printed.
     */
    private List<CreateTopicInfo> pageTopics = new ArrayList<CreateTopicInfo>();
    /**
     * dateTimeFormat gives labels like 3.7 14:05; dayFormat gives yyyyMMdd strings that are
     * compared to today's to choose the shorter timeFormat label.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M.d HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Keyed by a topic's mTopUrlKey, true when its print box is ticked. A row drawn outside print
     * mode writes false for its key, and two topics with the same key share one entry.
     */
    private Map<String, Boolean> printSelection = new HashMap<String, Boolean>();
    private List<PrintDataInfo> printTopics = new ArrayList<PrintDataInfo>();
    private List<PrintDataInfo> printAnswers = new ArrayList<PrintDataInfo>();
    private boolean printHasError = false;
    /**
     * Size of topicsSource as last set by the loading paths.
     */
    private int topicCount = 0;
    /**
     * Importance label for each whole star count: a rating of 3 picks index 2, and a rating of 0
     * means no importance filter.
     */
    public String[] starLabels = new String[]{"一颗星", "二颗星", "三颗星", "四颗星", "五颗星"};
    private ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();
    private List<TagInfo> topicSourceTags = new ArrayList<TagInfo>();
    private List<TagInfo> topicTypeTags = new ArrayList<TagInfo>();
    private List<TagInfo> errorAnalyseTags = new ArrayList<TagInfo>();
    private List<TagInfo> customTopicTags = new ArrayList<TagInfo>();
    private String importance = "";
    /**
     * searchResponse and sortedPoints hold the knowledge points from the last non-empty callback;
     * itemDefineSortList is the flat copy MSG_TREE_READY turns into knowledgeNodes and then sets
     * to null.
     */
    private SearchResponseData searchResponse = null;
    private List<ItemDefineSortData> sortedPoints = null;
    private List<ItemDefineSortData> itemDefineSortList;
    /**
     * Recounted in KnowledgeAdapter.getView each time the trailing no-knowledge row is drawn.
     */
    private int noKnowledgeCount = 0;
    /**
     * Running numbers put into the captions of printed questions and answers; each goes up by one
     * per saved image and both are set back to 0 only in MSG_PRINT_DONE.
     */
    private int printQuestionNo = 0;
    private int printAnswerNo = 0;
    /**
     * Distinct names of this subject's custom tags, filled by refreshTags in the order they are
     * first met.
     */
    private ArrayList<String> customTagNames = new ArrayList<String>();

    /**
     * Only one loading dialog is tracked; nearly every handler branch dismisses it and sets this
     * field to null, and code that shows a dialog first checks or replaces it.
     */
    private Dialog loadingDialog;
    /**
     * Used by handler message 1, which loads the download URL of currentImageName into printImage.
     */
    private ImageView printImage;
    private String currentImageName;
    /**
     * Display options built in initViews and used for every topic and answer image in the list.
     */
    DisplayImageOptions displayImageOptions;
    /**
     * Tag filter panel, shown and hidden by the filter icon, the cancel button and the apply
     * button.
     */
    public ScrollView filterScroll;

    private enum SHOW_MODE {
        SHOW_BY_TIME,
        SHOW_BY_KNOWLEDGE,
        SHOW_AUTOMATIC_SORT
    }

    /**
     * Receives knowledge points from loadKnowledgePoints. A non-empty list is copied into
     * itemDefineSortList and handed to MSG_TREE_READY. An empty local result makes one
     * PrintTopicRequest to the server, whose reply 152 makes onResponse call loadKnowledgePoints
     * again with a null grade; an empty result that came from the network still goes to
     * MSG_TREE_READY.
     */
    private KnowledgePointCallback knowledgeCallback = new KnowledgePointCallback() {

        @Override
        public void onLocalPointsLoaded(List<ItemDefineSortData> points, SubjectInfo info) {
        }

        @Override
        public void onPointsLoaded(List<ItemDefineSortData> points, SubjectInfo info, boolean isGetKnowFromNet) {
            Logger.debug("zhoulan---------------points size:" + points.size() + ",hasKnowledge=" + isGetKnowFromNet
                    + ",mInfo=" + subjectInfo);
            // Empties the list kept from the previous callback before the field is pointed at the
            // new one.
            if (sortedPoints != null) {
                sortedPoints.clear();
            }
            // The points are wrapped in a SearchResponseData and copied back out; each element is
            // cast to ItemDefineSortData, so the list may hold only that type.
            if (points.size() > 0) {
                sortedPoints = points;
                searchResponse = new SearchResponseData();
                if (sortedPoints != null) {
                    List<IData> list = new ArrayList<IData>();
                    list.addAll(sortedPoints);
                    searchResponse.setList(list);
                }

                if (searchResponse != null) {
                    List<IData> dataList = searchResponse.getList();
                    itemDefineSortList = new ArrayList<ItemDefineSortData>();
                    for (IData itemData : dataList) {
                        ItemDefineSortData data = (ItemDefineSortData) itemData;
                        itemDefineSortList.add(data);
                    }
                    Logger.debug("zhoulan-------------------itemDataList size:" + itemDefineSortList.size());
                    handler.sendEmptyMessage(MSG_TREE_READY);
                }
            } else {
                // Turns the user's stored grade into a school-level string, testing senior high,
                // then junior high, then primary school; a grade that matches none is passed on
                // unchanged, and a missing user leaves it empty.
                String grade = "";
                if (userInfo != null) {
                    grade = userInfo.grade;
                }

                if (!TextUtils.isEmpty(grade)) {
                    if (DisplayUtils.isSeniorHighGrade(activity, grade)) {
                        grade = getResources().getString(R.string.str_senior_high_school);
                    } else if (DisplayUtils.isJuniorHighGrade(activity, grade)) {
                        grade = getResources().getString(R.string.str_junior_high_school);
                    } else if (DisplayUtils.isPrimarySchool(activity, grade)) {
                        grade = getResources().getString(R.string.str_primary_high_school);
                    }
                }

                // Points that did not come from the network trigger the server request only once
                // per fragment; knowledgeRequested blocks a second one, and later empty local
                // results only post 151, which dismisses the loading dialog.
                if (!isGetKnowFromNet) {
                    Logger.debug("zhoulan---------------points size  isGetKnowFromNet=" + knowledgeRequested);
                    if (!knowledgeRequested) {
                        PrintTopicRequest request = new PrintTopicRequest(activity, info, grade, null);
                        sendRequest(request, SubjectChineseFragment.this);
                        knowledgeRequested = true;
                    } else {
                        handler.sendEmptyMessage(151);
                    }
                } else {
                    // An empty list from the network gives an empty itemDefineSortList, so
                    // MSG_TREE_READY builds a tree holding only the trailing null entry.
                    sortedPoints = points;
                    searchResponse = new SearchResponseData();
                    if (sortedPoints != null) {
                        List<IData> list = new ArrayList<IData>();
                        list.addAll(sortedPoints);
                        searchResponse.setList(list);
                    }

                    if (searchResponse != null) {
                        List<IData> dataList = searchResponse.getList();
                        itemDefineSortList = new ArrayList<ItemDefineSortData>();
                        for (IData itemData : dataList) {
                            ItemDefineSortData data = (ItemDefineSortData) itemData;
                            itemDefineSortList.add(data);
                        }
                        handler.sendEmptyMessage(MSG_TREE_READY);
                    }
                }
            }
        }
    };

    /**
     * Registered in initViews for connectivity changes and the tags-changed action. On a
     * connectivity change it fetches tags again only when the stored tags are missing or belong to
     * another subject or user and the network is up. It reads the stored tags into a local list,
     * leaving the field tagInfos unchanged until refreshTags runs.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 如果当前这个科目没有标签信息则从网络拉取标签信息
                ArrayList<TagInfo> tagInfos = topicManager.getLocalTags(activity, subjectType, userInfo.pupilUsername);
                if ((tagInfos == null || tagInfos.size() <= 0 || !subjectType.equals(tagInfos.get(0).category) || !userInfo.pupilUsername
                        .equals(tagInfos.get(0).categoryUsername)) && NetworkUtils.isNetworkAvailable(activity)) {
                    // refreshTags only fetches while tagsLoaded is false, so clearing it here lets
                    // this connectivity change send a new FetchTagsRequest.
                    tagsLoaded = false;
                    refreshTags();
                }
            }
            // The tags-changed action drops any loading dialog and rebuilds the four tag groups
            // from storage.
            if ("com.yangment.cuotiben.tagschanged".equals(action)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                refreshTags();
            }
        }
    };

    /**
     * Receives topics from queryTopics and queryTopicsByFilter. The result becomes topicsSource
     * and a fresh copy of it becomes cachedTopics, so filtering can clear topicsSource in place
     * and still rebuild from the cache.
     */
    private TopicListCallback topicInfoCallback = new TopicListCallback() {

        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> infos) {
            Logger.debug("----onQueryTopicInfoDatas----infos=" + infos);
            topicsSource = infos;
            if (cachedTopics == null) {
                cachedTopics = new ArrayList<CreateTopicInfo>();
            } else {
                cachedTopics.clear();
            }
            if (infos != null) {
                cachedTopics.addAll(infos);
            }
            if (topicsSource != null) {
                topicCount = topicsSource.size();
            }
            // Any topics go straight to MSG_INITIAL. With none, an offline device gets
            // MSG_NO_NETWORK; otherwise a loading dialog is shown and the first page is requested
            // from the server with TopicListRequest, whose reply arrives in responseListener.
            if (infos.size() > 0) {
                handler.sendEmptyMessage(MSG_INITIAL);
            } else if (cachedTopics != null && cachedTopics.size() > 0) {
                topicsSource = cachedTopics;
                topicCount = topicsSource.size();
                handler.sendEmptyMessage(MSG_INITIAL);
            } else if (!NetworkUtils.isNetworkAvailable(activity)) {
                handler.sendEmptyMessage(MSG_NO_NETWORK);
            } else {
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
                UserInfo userInfo = ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity);

                TopicListRequest requestByFilter = new TopicListRequest(activity, userInfo.pupilId, subjectInfo.subjectType, 0);
                sendRequest(requestByFilter, responseListener);
            }
        }
    };

    /**
     * Handles the reply to the TopicListRequest sent by topicInfoCallback. Task 113 takes the
     * fetched topics, appends them to cachedTopics and repaints through MSG_INITIAL; 114 and 185
     * are forwarded to the handler under the same number, and 264 redraws the tag views.
     */
    private OnResponseListener responseListener = new OnResponseListener() {

        @Override
        public void onResponse(int taskId, BaseRequest request) {
            switch (taskId) {
                case 113:
                    topicsSource = ((TopicListRequest) request).getTopics();
                    cachedTopics.addAll(topicsSource);
                    topicCount = topicsSource.size();
                    handler.sendEmptyMessage(MSG_INITIAL);
                    break;
                case 114:
                    handler.sendEmptyMessage(114);
                    break;
                case 185:
                    handler.sendEmptyMessage(185);
                    break;
                case 264:
                    handler.sendEmptyMessage(MSG_UPDATE_TAGS);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Filters the list by the tapped knowledge point. Tapping the row that is already selected
     * only toggles the side panel. Otherwise that row becomes the only one selected and
     * topicsSource is refilled from cachedTopics with the topics whose mKnowledgePoint contains
     * the node text; a node named Angles keeps a topic whose point is Angles,Triangles.
     */
    private AdapterView.OnItemClickListener knowledgeItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // KnowledgeAdapter stores the row's TreeNode under R.id.tag_second, and it is null for
            // the trailing no-knowledge row, which keeps topics whose mKnowledgePoint is empty.
            TreeNode node = (TreeNode) view.getTag(R.id.tag_second);
            if (knowledgeSelected[position]) {
                toggleFilter();
            } else {
                // In this branch the flag was false, so flipping it always selects the row and the
                // filter below always runs.
                knowledgeSelected[position] = !knowledgeSelected[position];
                // cachedTopics is read after this clear, so the filter needs the two fields to
                // hold different lists.
                topicsSource.clear();
                if (knowledgeSelected[position]) {
                    // 必须只有一个处于选择状态
                    for (int i = 0; i < knowledgeSelected.length; i++) {
                        if (i != position) {
                            knowledgeSelected[i] = false;
                        }
                    }
                    int size = cachedTopics.size();
                    for (int i = 0; i < size; i++) {
                        CreateTopicInfo info = cachedTopics.get(i);
                        if (node == null) {
                            // the trailing null node stands for topics without a knowledge point
                            if (TextUtils.isEmpty(info.mKnowledgePoint)) {
                                topicsSource.add(info);
                            }
                        } else if (!TextUtils.isEmpty(node.getText()) && !TextUtils.isEmpty(info.mKnowledgePoint)
                                && info.mKnowledgePoint.contains(node.getText())) {
                            topicsSource.add(info);
                        }
                    }
                }
                if (topicsSource != null) {
                    // When no topic matches, the whole cache is shown instead of an empty list.
                    if (topicsSource.size() == 0) {
                        topicsSource.addAll(cachedTopics);
                    }
                    topicCount = topicsSource.size();
                }
                // A knowledge pick always switches to knowledge mode before MSG_INITIAL repaints
                // the list and the side panel is toggled shut.
                if (showMode != SHOW_MODE.SHOW_BY_KNOWLEDGE) {
                    showMode = SHOW_MODE.SHOW_BY_KNOWLEDGE;
                }
                handler.sendEmptyMessage(MSG_INITIAL);
                knowledgeAdapter.notifyDataSetChanged();
                toggleFilter();
            }
        }
    };

    /**
     * Keeps importance in step with the rating bar: 0 stars clears it and 1 to 5 stars pick
     * starLabels[rating - 1]. The rating is cut to a whole number, so 2.5 stars picks index 1.
     */
    RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            if ((int) rating == 0) {
                importance = "";
            } else if ((int) rating <= starLabels.length) {
                importance = starLabels[(int) rating - 1];
            }
        }
    };

    /**
     * Handles taps on the filter panel buttons, the filter icon, the three show-mode controls and
     * the empty-state tip.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Clears every filter control: both learn status boxes, every source and type box,
                // every analysis and custom tag box, and the rating, which through ratingListener
                // also empties importance.
                case R.id.confirm:
                    hasFinishedCheck.setChecked(false);
                    unFinishedCheck.setChecked(false);
                    // Unchecking a box runs its check listener, which stores that box as the
                    // remembered one, so the fields are set back to null after the calls.
                    learnStatusCheck = null;

                    // topicSourceCheck is nulled inside the loop because each setChecked(false)
                    // call lets topicSourceCheckListener store the box it just changed.
                    for (int i = 0; i < sourceRadioGroup.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) sourceRadioGroup.getChildAt(i);
                        checkBox.setChecked(false);
                        topicSourceCheck = null;
                    }
                    for (int i = 0; i < typeRadioGroup.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) typeRadioGroup.getChildAt(i);
                        checkBox.setChecked(false);
                        topicTypeCheck = null;
                    }
                    for (int i = 0; i < analyseRadioGroup.getChildCount(); i++) {
                        // Analysis and custom tag rows are inflated layouts, so the CheckBox is
                        // found by R.id.tag_content inside each child.
                        CheckBox checkBox = (CheckBox) analyseRadioGroup.getChildAt(i).findViewById(
                                R.id.tag_content);
                        checkBox.setChecked(false);
                    }
                    for (int i = 0; i < tagRadioGroup.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) tagRadioGroup.getChildAt(i).findViewById(
                                R.id.tag_content);
                        checkBox.setChecked(false);
                    }
                    importanceBar.setRating(0);
                    break;
                // Closes the knowledge side panel, hides the topic header and shows or hides the
                // tag filter panel; a page in print mode leaves it and tells MainActivity to leave
                // it too.
                case R.id.iv_get_topic_by_filter:
                    if (filterSlideView.isOpen()) {
                        filterSlideView.close();
                    }
                    myTopicLayout.setVisibility(View.GONE);
                    toggleTagsPanel();

                    if (printMode) {
                        setPrintMode(false);
                        ((MainActivity) activity).exitPrintMode();
                    }
                    break;
                // Returns to the time view and clears similar counts; after a 300 ms delay all
                // knowledge selections are cleared and topicsSource is refilled with the whole
                // cache.
                case R.id.show_by_time:
                    showSimilarCount = false;
                    checkedViewId = R.id.show_by_time;
                    if (showMode != SHOW_MODE.SHOW_BY_TIME) {
                        showMode = SHOW_MODE.SHOW_BY_TIME;
                    }
                    if (filterSlideView.isOpen()) {
                        filterSlideView.close();
                    }

                    filterSlideView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (topicsSource != null) {
                                topicsSource.clear();
                                if (knowledgeSelected != null) {
                                    for (int i = 0; i < knowledgeSelected.length; i++) {
                                        knowledgeSelected[i] = false;
                                    }
                                }
                                // topicsSource was just cleared, so this check always refills it
                                // with every cached topic.
                                if (topicsSource != null) {
                                    if (topicsSource.size() == 0) {
                                        topicsSource.addAll(cachedTopics);
                                    }
                                    topicCount = topicsSource.size();
                                }
                                handler.sendEmptyMessage(MSG_INITIAL);
                                knowledgeAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 300);

                    break;
                // Opens or closes the knowledge side panel without filtering; filtering only
                // happens when a knowledge row is tapped. When the panel is open and the mode is
                // not knowledge, the mode and radio return to the time view before the panel
                // closes.
                case R.id.show_by_knowledge:
                    showSimilarCount = false;
                    checkedViewId = R.id.show_by_knowledge;
                    if (filterSlideView.isOpen() && showMode != SHOW_MODE.SHOW_BY_KNOWLEDGE) {
                        showMode = SHOW_MODE.SHOW_BY_TIME;
                        showTypeGroup.check(R.id.show_by_time);
                    }
                    toggleFilter();

                    break;
                // Turns on similar counts and closes the side panel. Offline it shows a toast and
                // keeps the current mode. The server query is sent only when automatic sort was
                // not the last control pressed; its reply 294 replaces topicsSource and repaints.
                case R.id.rb_automatic_sort:
                    showSimilarCount = true;
                    if (filterSlideView.isOpen()) {
                        filterSlideView.close();
                    }
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        showToast(getActivity().getString(R.string.no_network));
                        break;
                    }
                    if (showMode != SHOW_MODE.SHOW_AUTOMATIC_SORT) {
                        showMode = SHOW_MODE.SHOW_AUTOMATIC_SORT;
                    }
                    if (checkedViewId != R.id.rb_automatic_sort) {
                        TopicQueryRequest queryRequest = new TopicQueryRequest("" + userInfo.pupilId, subjectType);
                        sendRequest(queryRequest, SubjectChineseFragment.this);
                    }
                    checkedViewId = R.id.rb_automatic_sort;
                    break;
                // Hides the filter panel without applying the current controls.
                case R.id.my_topic_cancel:
                    filterScroll.setVisibility(View.GONE);
                    myTopicLayout.setVisibility(View.VISIBLE);
                    break;
                // Hides the filter panel and runs a query built from the current filter controls.
                case R.id.my_topic_tag_up_top_tv:
                    filterScroll.setVisibility(View.GONE);
                    myTopicLayout.setVisibility(View.VISIBLE);
                    filterTopics();
                    break;
                // The empty-state tip opens the dialog that starts a new topic.
                case R.id.no_toppic_tips:
                    showCaptureDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Made without a Looper argument, so it handles messages on the thread that builds the
     * fragment. Print threads, data callbacks and request replies post here before touching views
     * or the loading dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Restarts paging: shows the list, clears pageTopics, appends the first five
                // topics, repaints and drops the dialog. The share-file copy for all of
                // topicsSource is posted, so it starts after this message has finished.
                case MSG_INITIAL:
                    showTopicList();
                    if (pageTopics != null) {
                        pageTopics.clear();
                        pageIndex = 0;
                        reachedEnd = false;
                    }
                    loadNextPage();
                    topicAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            generateFileForShare(topicsSource);
                        }
                    });
                    break;
                // Shows printImage with the image downloaded for currentImageName, loaded with the
                // shared display options.
                case 1:
                    synchronized (printImage) {
                        String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(currentImageName);
                        ImageLoader.getInstance().displayImage(url, printImage, displayImageOptions, null);
                        printImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_NOTIFY_ADAPTER:
                    topicAdapter.notifyDataSetChanged();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                // Print threads end here after starting the print screen: print mode is cleared,
                // both caption counters start again at 0 and rows are redrawn without print boxes.
                case MSG_PRINT_DONE:
                    if (topicAdapter != null) {
                        topicAdapter.notifyDataSetChanged();
                    }
                    printMode = false;
                    printAnswerNo = 0;
                    printQuestionNo = 0;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                // Posted only when no question image was saved. printHasError is true when at
                // least one selected topic was found, so the first toast covers selected topics
                // that produced no image and the second covers a run with nothing selected.
                case MSG_PRINT_FAILED:
                    printMode = false;
                    if (topicAdapter != null) {
                        topicAdapter.notifyDataSetChanged();
                    }
                    if (printHasError) {
                        Toast.makeText(activity, R.string.toast_print_data_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.toast_no_print_data, Toast.LENGTH_SHORT).show();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                // Shows a new dialog only when none is tracked and the activity is not finishing.
                case MSG_SHOW_LOADING:
                    if (loadingDialog == null && !activity.isFinishing()) {
                        loadingDialog = LoadingDialogs.create(activity);
                        loadingDialog.show();
                    }
                    break;
                // Builds knowledgeNodes from the flat itemDefineSortList, which must be set before
                // this message is sent. Every item becomes a top-level node with its topic count,
                // and addChildNodes hangs the items whose pid equals its id under it, so an item
                // with a parent also appears at the top level. A new all-false selection array is
                // sized to the nodes including the trailing null.
                case MSG_TREE_READY:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (knowledgeNodes != null) {
                        knowledgeNodes.clear();
                    } else {
                        knowledgeNodes = new ArrayList<TreeNode>();
                    }
                    if (itemDefineSortList.size() > 0) {
                        for (ItemDefineSortData data : itemDefineSortList) {
                            TreeNode node = new TreeNode(data.getName(), data.getId());
                            node.setTopicCount(data.getDataCount());
                            addChildNodes(itemDefineSortList, node, data.getId());
                            knowledgeNodes.add(node);
                        }
                    }
                    itemDefineSortList.clear();
                    itemDefineSortList = null;
                    // the last entry is the "no knowledge point" item
                    knowledgeNodes.add(null);
                    knowledgeSelected = new boolean[knowledgeNodes.size()];
                    knowledgeAdapter.notifyDataSetChanged();
                    break;
                // Offline with no topics to show: drops the dialog and shows a toast.
                case MSG_NO_NETWORK:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Toast.makeText(activity, "无网络连接!", Toast.LENGTH_SHORT).show();
                    break;
                // Hides the topic list and shows the empty layout with its tip.
                case 114:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    showEmptyLayout();
                    break;
                case 151:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                // Drops the dialog and asks AuthSession to sign the user in again.
                case 185:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    AuthSession.getInstance().relogin(activity);
                    break;
                // topicsSource already holds the automatically sorted topics set in onResponse.
                // The cache is built from them only when none exists yet, and an empty result
                // leaves the screen unchanged.
                case 294:
                    if (cachedTopics == null) {
                        cachedTopics = new ArrayList<CreateTopicInfo>();
                        cachedTopics.addAll(topicsSource);
                    }
                    if (topicsSource != null) {
                        topicCount = topicsSource.size();
                    }
                    if (topicsSource.size() > 0) {
                        handler.sendEmptyMessage(MSG_INITIAL);
                    }
                    break;
                case 295:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case 296:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case MSG_UPDATE_TAGS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    updateTagViews();
                    break;
                // Empties the four tag groups and the custom names, then redraws, leaving the
                // filter panel with no tag boxes.
                case MSG_RESET_TAGS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    customTagNames.clear();
                    topicSourceTags.clear();
                    topicTypeTags.clear();
                    errorAnalyseTags.clear();
                    customTopicTags.clear();
                    updateTagViews();
                    break;
                case MSG_RELOAD_TAGS:
                    refreshTags();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A tap closes the knowledge side panel when it is open. Otherwise the topic stored as the
     * row's view tag by TopicAdapter is opened in TopicViewActivityNew together with all of
     * topicsSource and the matching SubjectInfo.
     */
    private AdapterView.OnItemClickListener topicItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (filterSlideView.isOpen()) {
                filterSlideView.close();
            } else {
                Object info = view.getTag();
                if (info != null) {
                    CreateTopicInfo topicInfo = (CreateTopicInfo) info;
                    // A topic opens when it has no similar topics or the device is online;
                    // offline, a topic with similarTopicCount 3 only shows the no-network toast.
                    if (topicInfo.similarTopicCount <= 0 || NetworkUtils.isNetworkAvailable(activity)) {
                        Intent intent = new Intent(activity, TopicViewActivityNew.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("topicInfo", topicInfo);
                        bundle.putSerializable("topics", (Serializable) topicsSource);
                        if (showMode == SHOW_MODE.SHOW_AUTOMATIC_SORT) {
                            intent.putExtra("isFormAutoSort", true);
                        }
                        if (showMode != SHOW_MODE.SHOW_AUTOMATIC_SORT) {
                            bundle.putBoolean("getAllSimilarityTopic", true);
                        }
                        // The loop does not stop at a match, so with two stored subjects of the
                        // same type the later one is passed, and with none the extra holds null.
                        SubjectInfo subject = null;
                        List<SubjectInfo> subjectInfoList = AppPreferences.getInstance().getSubjectInfos();
                        for (int index = 0; index < subjectInfoList.size(); index++) {
                            subject = subjectInfoList.get(index).subjectType.equals(topicInfo.mSubjectType)
                                    ? subjectInfoList.get(index)
                                    : subject;
                        }
                        bundle.putSerializable("subjectInfo", subject);
                        bundle.putBoolean("is_hide_smart_sort", false);
                        intent.putExtras(bundle);
                        Logger.debug("SubjectChineseFragment--onItemClick--mShowMode=" + String.valueOf(showMode));
                        // onActivityResult reloads the list only for request code 0 with
                        // RESULT_OK.
                        startActivityForResult(intent, 0);
                    } else {
                        showToast(getActivity().getString(R.string.no_network));
                    }
                }
            }
        }
    };

    private ImageLoadingListener imageLoadListener = new TopicImageListener();

    /**
     * Registered in initViews for the create and delete topic broadcasts: empties the shown list
     * and the pages, then queries this subject's topics again, which return through
     * topicInfoCallback.
     */
    BroadcastReceiver topicChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (subjectInfo != null) {
                if (topicsSource != null) {
                    topicsSource.clear();
                }
                if (pageTopics != null) {
                    pageTopics.clear();
                    pageIndex = 0;
                    reachedEnd = false;
                    topicAdapter.notifyDataSetChanged();
                }
                topicManager.queryTopics(activity, subjectInfo.subjectType, topicInfoCallback);
            }
        }
    };

    /**
     * Makes the learned and not-learned boxes behave as one choice: a change first unchecks the
     * remembered box if it is checked, then remembers the box that changed.
     */
    private CompoundButton.OnCheckedChangeListener learnCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (learnStatusCheck != null && learnStatusCheck.isChecked()) {
                learnStatusCheck.setChecked(false);
            }
            if (buttonView == learnStatusCheck) {
                if (isChecked) {
                    buttonView.setChecked(true);
                } else {
                    buttonView.setChecked(false);
                }
            }
            learnStatusCheck = (CheckBox) buttonView;
        }
    };

    /**
     * Same single-choice handling for the topic source boxes that updateTagViews creates.
     */
    CompoundButton.OnCheckedChangeListener topicSourceCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (topicSourceCheck != null && topicSourceCheck.isChecked()) {
                topicSourceCheck.setChecked(false);
            }
            if (buttonView == topicSourceCheck) {
                if (isChecked) {
                    buttonView.setChecked(true);
                } else {
                    buttonView.setChecked(false);
                }
            }
            topicSourceCheck = (CheckBox) buttonView;
        }
    };

    /**
     * Same single-choice handling for the topic type boxes that updateTagViews creates.
     */
    CompoundButton.OnCheckedChangeListener topicTypeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (topicTypeCheck != null && topicTypeCheck.isChecked()) {
                topicTypeCheck.setChecked(false);
            }
            if (buttonView == topicTypeCheck) {
                if (isChecked) {
                    buttonView.setChecked(true);
                } else {
                    buttonView.setChecked(false);
                }
            }
            topicTypeCheck = (CheckBox) buttonView;
        }
    };

    /**
     * Stores only the position; loadData reads a SubjectInfo under "subjectInfo" from the same
     * arguments, so the caller must add it before the fragment's activity is created.
     */
    public static SubjectChineseFragment newInstance(int position) {
        SubjectChineseFragment frag = new SubjectChineseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Depth-first: each item whose pid equals id becomes a child of node and then receives its own
     * children the same way, so a chain root, A, B nests B under A. Each level scans the whole
     * list; pids must not be null and the ids must not form a cycle.
     */
    private void addChildNodes(List<ItemDefineSortData> items, TreeNode node, String id) {
        for (ItemDefineSortData item : items) {
            if (item.getPid().equals(id)) {
                TreeNode newNode = new TreeNode(item.getName(), item.getId());
                newNode.setParent(node);
                node.add(newNode);
                addChildNodes(items, newNode, item.getId());
            }
        }
    }

    /**
     * When the page becomes visible again, the tag panel is closed and any leftover loading dialog
     * is removed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            hideTagsPanel();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    // Returns a copy of the bitmap with a 100px taller canvas and the text drawn above the image.
    private Bitmap drawTitleOnBitmap(Bitmap bitmap, String text) {
        Bitmap resultBitmap = null;
        // A null bitmap gives null, and a bitmap with zero width or height also gives null because
        // resultBitmap stays unset.
        if (bitmap == null) {
            resultBitmap = bitmap;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width != 0 && height != 0) {
                Bitmap imageTitleBitmap = null;
                if (imageTitleBitmap == null) {
                    // A 600x400 image gives a 600x500 canvas filled by
                    // BitmapMerger.fillBackground: the image is drawn from y=50 and the caption
                    // baseline sits at y=30, 5 px from the left edge.
                    imageTitleBitmap = BitmapMerger.fillBackground(Bitmap.createBitmap(width, height + 100, Bitmap.Config.RGB_565));
                }
                Bitmap titledBitmap = Bitmap.createBitmap(imageTitleBitmap, 0, 0, width, height + 100);

                try {
                    Canvas canvas = new Canvas(titledBitmap);
                    canvas.drawBitmap(bitmap, 0, 50.0F, null);
                    Paint p = new Paint();
                    // The caption uses a fixed blue at text size 30 with no wrapping, so a caption
                    // wider than the image is cut off at the right edge.
                    p.setColor(Color.parseColor("#2bb9e7"));
                    p.setTextSize(30.0F);
                    p.setStrokeWidth(4.0F);
                    canvas.drawText(text, 5.0F, 30.0F, p);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                    resultBitmap = titledBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return resultBitmap;
    }

    /**
     * Print mode removes the row click listener so a tap does not open a topic; leaving it
     * restores topicItemClick. Rows are redrawn to show or hide their print boxes, and a redraw
     * outside print mode sets each drawn row's selection to false.
     */
    public void setPrintMode(boolean printMode) {
        this.printMode = printMode;
        if (this.printMode) {
            if (topicList != null) {
                topicList.setOnItemClickListener(null);
            }
        } else {
            if (topicList != null) {
                topicList.setOnItemClickListener(topicItemClick);
            }
        }
        if (topicAdapter != null) {
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one image per selected topic on a new thread and opens PrintTemplateActivity with
     * them. A topic counts as selected when printSelection maps its mTopUrlKey to true, and only
     * topics already in pageTopics are looked at. The dialog shown here is dismissed by
     * MSG_PRINT_DONE or MSG_PRINT_FAILED.
     */
    public void printQuestions() {
        // Nothing starts while the activity is finishing or the fragment is not added, because the
        // thread needs both resources and the activity.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        loadingDialog = LoadingDialogs.create(activity);
        loadingDialog.show();
        printMode = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                printHasError = false;
                printTopics.clear();
                // Deletes earlier print images first so the folder holds only this run's files.
                ImageCacheUtil.clearDirectory(Event.PRINT_IMAGE_PATH);
                if (pageTopics != null && pageTopics.size() > 0) {
                    int len = pageTopics.size();
                    for (int j = 0; j < len; j++) {
                        printMode = true;
                        CreateTopicInfo item = pageTopics.get(j);
                        if (item != null && !TextUtils.isEmpty(item.mTopUrlKey) && printSelection.get(item.mTopUrlKey) != null && printSelection.get(item.mTopUrlKey)) {
                            // printHasError turns true as soon as one selected topic is found, and
                            // it is reset at the start of every run.
                            if (!printHasError) {
                                printHasError = true;
                            }
                            if (!TextUtils.isEmpty(item.mTopUrlKey)) {
                                // Several comma-separated keys are combined into one image: the
                                // first is captioned with the next question number, the last gets
                                // an option graphic chosen by mTopicCategory merged onto it, and
                                // each is merged with the running result. For keys a,b the caption
                                // goes on a, the graphic on b, and the file is saved under a.
                                if (item.mTopUrlKey.contains(",")) {
                                    String[] imgs = item.mTopUrlKey.split(",");
                                    Bitmap result = null, source = null;
                                    PrintDataInfo data = new PrintDataInfo();
                                    for (int i = 0; i < imgs.length; i++) {
                                        source = imageFileHelper.getBitmap(imgs[i]);
                                        // A key whose cached bitmap is missing is skipped, so when
                                        // the first image is missing the saved image has no
                                        // caption.
                                        if (source != null) {
                                            if (i == 0) {
                                                source = drawTitleOnBitmap(source, "题干" + (printQuestionNo + 1));
                                            }

                                            if (i == imgs.length - 1) {
                                                source = BitmapMerger.merge(1, source,
                                                        "singleOption".equals(item.mTopicCategory) ? BitmapFactory
                                                                .decodeResource(getResources(),
                                                                        R.drawable.ic_single_option_answer_selector)
                                                                : BitmapFactory
                                                                .decodeResource(getResources(),
                                                                        R.drawable.ic_other_topic_selector),
                                                        activity);
                                            }
                                            if (result != null) {
                                                source = BitmapMerger.merge(1, result, source, activity);
                                            }
                                            result = source;
                                        }
                                    }
                                    if (result != null) {
                                    data.setWidth(result.getWidth());
                                    data.setHeight(result.getHeight());
                                    try {
                                        // The question number only advances when the save
                                        // succeeds, and the combined bitmap is recycled whether or
                                        // not it was saved.
                                        if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, imgs[0], result)) {
                                            data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + imgs[0]);
                                            printTopics.add(data);
                                            printQuestionNo++;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        result.recycle();
                                    }
                                    }
                                } else {
                                    // A single key gets both the caption and the option graphic
                                    // and is saved under its own key.
                                    PrintDataInfo data = new PrintDataInfo();
                                    Bitmap b = imageFileHelper.getBitmap(item.mTopUrlKey);
                                    if (b != null) {
                                        b = drawTitleOnBitmap(b, "题干" + (printQuestionNo + 1));
                                        b = BitmapMerger.merge(1, b,
                                                "singleOption".equals(item.mTopicCategory) ? BitmapFactory
                                                        .decodeResource(getResources(),
                                                                R.drawable.ic_single_option_answer_selector)
                                                        : BitmapFactory
                                                        .decodeResource(getResources(),
                                                                R.drawable.ic_other_topic_selector),
                                                activity);
                                        data.setWidth(b.getWidth());
                                        data.setHeight(b.getHeight());
                                        try {
                                            if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, item.mTopUrlKey, b)) {
                                                data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + item.mTopUrlKey);

                                                printTopics.add(data);
                                                printQuestionNo++;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            b.recycle();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Any saved question image opens the print screen with the image list, the subject
                // name and the current time as yyyy-MM-dd HH:mm:ss; with none, MSG_PRINT_FAILED is
                // posted.
                if (printTopics.size() > 0) {
                    Date dt = new Date();
                    System.out.println(dt);
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Intent intent = new Intent(activity,
                            PrintTemplateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("printDatas",
                            (Serializable) printTopics);
                    intent.putExtras(bundle);
                    intent.putExtra("subjectName", subjectInfo.subjectName);
                    intent.putExtra("createTime", sdf.format(dt));
                    startActivity(intent);
                    handler.sendEmptyMessage(MSG_PRINT_DONE);
                } else {
                    handler.sendEmptyMessage(MSG_PRINT_FAILED);
                }
            }
        }).start();

    }

    /**
     * Builds the same question images as printQuestions and, for each selected topic, one answer
     * image in printAnswers, sent as answerPrintDatas. Answers are numbered with printAnswerNo and
     * captioned with the topic's text answer.
     */
    public void printQuestionsAndAnswers() {
        loadingDialog = LoadingDialogs.create(activity);
        loadingDialog.show();
        printMode = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                printHasError = false;
                printTopics.clear();
                printAnswers.clear();
                ImageCacheUtil.clearDirectory(Event.PRINT_IMAGE_PATH);
                if (pageTopics != null && pageTopics.size() > 0) {
                    int len = pageTopics.size();
                    for (int j = 0; j < len; j++) {
                        printMode = true;
                        CreateTopicInfo item = pageTopics.get(j);
                        if (item != null && !TextUtils.isEmpty(item.mTopUrlKey) && printSelection.get(item.mTopUrlKey) != null && printSelection.get(item.mTopUrlKey)) {
                            if (!printHasError) {
                                printHasError = true;
                            }
                            if (!TextUtils.isEmpty(item.mTopUrlKey)) {
                                if (item.mTopUrlKey.contains(",")) {
                                    String[] imgs = item.mTopUrlKey.split(",");
                                    Bitmap result = null, source = null;
                                    PrintDataInfo data = new PrintDataInfo();
                                    for (int i = 0; i < imgs.length; i++) {
                                        source = imageFileHelper.getBitmap(imgs[i]);

                                        if (source != null) {
                                            if (i == 0) {
                                                source = drawTitleOnBitmap(source, "题干" + (printQuestionNo + 1));
                                            }

                                            if (i == imgs.length - 1) {
                                                source = BitmapMerger.merge(1, source,
                                                        "singleOption".equals(item.mTopicCategory) ? BitmapFactory
                                                                .decodeResource(getResources(),
                                                                        R.drawable.ic_single_option_answer_selector)
                                                                : BitmapFactory
                                                                .decodeResource(getResources(),
                                                                        R.drawable.ic_other_topic_selector),
                                                        activity);
                                            }
                                            if (result != null) {
                                                source = BitmapMerger.merge(1, result, source, activity);
                                            }
                                            result = source;
                                        }
                                    }
                                    if (result != null) {
                                    data.setWidth(result.getWidth());
                                    data.setHeight(result.getHeight());
                                    try {
                                        if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, imgs[0], result)) {
                                            data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + imgs[0]);
                                            printTopics.add(data);
                                            printQuestionNo++;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        result.recycle();
                                    }
                                    }
                                } else {
                                    PrintDataInfo data = new PrintDataInfo();
                                    Bitmap b = imageFileHelper.getBitmap(item.mTopUrlKey);
                                    if (b != null) {
                                        b = drawTitleOnBitmap(b, "题干" + (printQuestionNo + 1));
                                        b = BitmapMerger.merge(1, b,
                                                "singleOption".equals(item.mTopicCategory) ? BitmapFactory
                                                        .decodeResource(getResources(),
                                                                R.drawable.ic_single_option_answer_selector)
                                                        : BitmapFactory
                                                        .decodeResource(getResources(),
                                                                R.drawable.ic_other_topic_selector),
                                                activity);

                                        data.setWidth(b.getWidth());
                                        data.setHeight(b.getHeight());
                                        try {
                                            if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, item.mTopUrlKey, b)) {
                                                data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + item.mTopUrlKey);
                                                printTopics.add(data);
                                                printQuestionNo++;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            b.recycle();
                                        }
                                    }
                                }
                            }
                            // An answer caption is the answer label with the next answer number
                            // plus the text answer, or a fixed suffix when the text is empty; only
                            // the first image of a multi-image answer gets it.
                            if (!TextUtils.isEmpty(item.mAnswerUrlKey)) {
                                if (item.mAnswerUrlKey.contains(",")) {
                                    String[] imgs = item.mAnswerUrlKey.split(",");
                                    Bitmap result = null, source = null;
                                    PrintDataInfo data = new PrintDataInfo();
                                    for (int i = 0; i < imgs.length; i++) {
                                        source = imageFileHelper.getBitmap(imgs[i]);
                                        // Missing cached answer images are skipped and the rest
                                        // are still merged.
                                        if (source == null) {
                                            continue;
                                        }
                                        String text = "答案" + (printAnswerNo + 1);
                                        if (i == 0) {
                                            text = TextUtils.isEmpty(item.mTextAnswer) ? text + ":无" : text + ":" + item.mTextAnswer;
                                            source = drawTitleOnBitmap(source, text);
                                        }
                                        if (result != null) {
                                            source = BitmapMerger.merge(1, result, source, activity);
                                        }
                                        result = source;
                                    }
                                    if (result != null) {
                                        data.setWidth(result.getWidth());
                                        data.setHeight(result.getHeight());
                                        try {
                                            if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, imgs[0], result)) {
                                                data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + imgs[0]);
                                                printAnswers.add(data);
                                                printAnswerNo++;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (result != null) {
                                                result.recycle();
                                            }
                                        }
                                    }

                                } else {
                                    PrintDataInfo data = new PrintDataInfo();
                                    Bitmap b = imageFileHelper.getBitmap(item.mAnswerUrlKey);
                                    String text = "答案" + (printAnswerNo + 1);
                                    text = TextUtils.isEmpty(item.mTextAnswer) ? text + ":无" : text + ":" + item.mTextAnswer;
                                    // The caption is drawn before the null check;
                                    // drawTitleOnBitmap gives null for a missing image, so nothing
                                    // is saved or numbered.
                                    b = drawTitleOnBitmap(b, text);
                                    if (b != null) {
                                        data.setWidth(b.getWidth());
                                        data.setHeight(b.getHeight());

                                        try {
                                            if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, item.mAnswerUrlKey, b)) {

                                                data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + item.mAnswerUrlKey);
                                                printAnswers.add(data);
                                                printAnswerNo++;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (b != null) {
                                                b.recycle();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A topic without answer images still gets an answer page: a
                                // placeholder drawable captioned with the text answer and saved
                                // under the current time in milliseconds.
                                PrintDataInfo data = new PrintDataInfo();
                                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_qrcode_bg);
                                String text = "答案" + (printAnswerNo + 1);
                                text = TextUtils.isEmpty(item.mTextAnswer) ? text + ":无" : text + ":" + item.mTextAnswer;
                                b = drawTitleOnBitmap(b, text);
                                if (b != null) {
                                    data.setWidth(b.getWidth());
                                    data.setHeight(b.getHeight());
                                    try {
                                        String name = "" + System.currentTimeMillis();
                                        if (BitmapFileUtils2.saveBitmap(Event.PRINT_IMAGE_PATH, name, b)) {
                                            data.setTopicBitmapPath(Event.PRINT_IMAGE_PATH + name);
                                            printAnswers.add(data);
                                            printAnswerNo++;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (b != null) {
                                            b.recycle();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Success depends only on question images; answer images alone never open the
                // print screen.
                if (printTopics.size() > 0) {
                    Date dt = new Date();
                    System.out.println(dt);
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Intent intent = new Intent(activity,
                            PrintTemplateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("printDatas",
                            (Serializable) printTopics);
                    bundle.putSerializable("answerPrintDatas",
                            (Serializable) printAnswers);
                    intent.putExtras(bundle);
                    intent.putExtra("subjectName", subjectInfo.subjectName);
                    intent.putExtra("createTime", sdf.format(dt));
                    startActivity(intent);
                    handler.sendEmptyMessage(MSG_PRINT_DONE);
                } else {
                    handler.sendEmptyMessage(MSG_PRINT_FAILED);
                }
            }
        }).start();

    }

    /**
     * Keeps the activity for later use and registers a ChangeObserver on the tag notify URI, which
     * delivers through handler; onDestroy unregisters it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        contentObserver = new ChangeObserver(handler);
        this.activity.getContentResolver().registerContentObserver(Contract.TagInfo2.tagInfoNotifyUri, true,
                contentObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view takes no layout parameters from the
        // container.
        rootView = inflater.inflate(R.layout.subject_chinese_frg, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must come first: loadData sets the adapter and click listener on the list that
        // initViews looks up.
        initViews();
        loadData();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        // Topic images show a loading drawable, a failure drawable on error, are cached in memory
        // and on disk, decoded as RGB_565 and drawn with corners rounded by 10.
        displayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.topic_load_fail).showImageOnLoading(R.drawable.topic_loading).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
        // Both receivers are registered on the activity here and unregistered in onDestroy.
        IntentFilter topicFilter = new IntentFilter("create_topic_success");
        topicFilter.addAction("delete_topic_success");
        activity.registerReceiver(topicChangeReceiver, topicFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.yangment.cuotiben.tagschanged");
        activity.registerReceiver(networkReceiver, filter);

        imageFileHelper = new ImageCacheUtil(activity);
        imageFileHelper.setCacheDir(Event.CACHE_DIR);
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        topicList = (ListView) rootView.findViewById(R.id.topic_list_temp);
        // The list's empty view is set after a 300 ms delay rather than straight away.
        topicList.postDelayed(new Runnable() {
            @Override
            public void run() {
                topicList.setEmptyView(emptyView);
            }
        }, 300);
        topicList.setFocusable(false);
        // Image loading pauses while the list is dragged by touch but keeps going during a fling.
        topicList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));

        myTopicLayout = rootView.findViewById(R.id.my_topic_linearLayout);
        autoSortButton = (TextView) rootView.findViewById(R.id.rb_automatic_sort);
        autoSortButton.setOnClickListener(clickListener);

        filterScroll = (ScrollView) rootView.findViewById(R.id.topic_list_tags_scrollview);
        confirmButton = (TextView) filterScroll.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(clickListener);
        ((TextView) rootView.findViewById(R.id.my_topic_cancel)).setOnClickListener(clickListener);
        ((TextView) filterScroll.findViewById(R.id.my_topic_tag_up_top_tv)).setOnClickListener(clickListener);
        sourceRadioGroup = (AutoLineRadioGroup) rootView.findViewById(R.id.tipic_source_rg);
        typeRadioGroup = (AutoLineRadioGroup) rootView.findViewById(R.id.topic_type_rg);
        analyseRadioGroup = (AutoLineRadioGroup) rootView.findViewById(R.id.error_analyse_rg);
        tagRadioGroup = (AutoLineRadioGroup) rootView.findViewById(R.id.topic_tag_rg);

        tagLayout = (RelativeLayout) rootView.findViewById(R.id.topic_tag_rl);
        importanceBar = (RatingBar) rootView.findViewById(R.id.important_ratingbar);
        importanceBar.setOnRatingBarChangeListener(ratingListener);

        showTypeGroup = (RadioGroup) rootView.findViewById(R.id.show_type_group);
        showByTimeRadio = (RadioButton) rootView.findViewById(R.id.show_by_time);

        showByTimeRadio.setOnClickListener(clickListener);
        showByKnowledgeRadio = (RadioButton) rootView.findViewById(R.id.show_by_knowledge);
        showByKnowledgeRadio.setOnClickListener(clickListener);

        filterSlideView = (HorizontalSlideView) rootView.findViewById(R.id.horizontalslideview);
        filterSlideView.setSlideEnabled(false);
        filterSlideView.setProportions(3, 4, 1);

        knowledgeList = (ListView) rootView.findViewById(R.id.topic_knowledge_item);
        knowledgeList.setOnItemClickListener(knowledgeItemClick);
        // The adapter reads knowledgeNodes from the field at each call, so a tree built later
        // appears after notifyDataSetChanged without a new adapter.
        knowledgeAdapter = new KnowledgeAdapter(activity, knowledgeNodes);
        knowledgeList.setAdapter(knowledgeAdapter);

        hasFinishedCheck = (CheckBox) rootView.findViewById(R.id.has_finished_radiobutton);
        hasFinishedCheck.setOnCheckedChangeListener(learnCheckListener);
        unFinishedCheck = (CheckBox) rootView.findViewById(R.id.un_finished_radiobutton);
        unFinishedCheck.setOnCheckedChangeListener(learnCheckListener);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.rl_show_no_topic);
        noTopicTips = (TextView) rootView.findViewById(R.id.no_toppic_tips);
        noTopicTips.setOnClickListener(clickListener);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Both pull-to-refresh and load-more call back into this fragment; onRefresh only stops
        // the spinner and onLoad appends the next page.
        swipeContainer.setOnLoadListener(this);
        swipeContainer.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(this);

        swipeContainer.setMode(SwipeRefreshLayout.Mode.BOTH);
        swipeContainer.setLoadNoFull(false);

        filterIcon = (ImageView) rootView.findViewById(R.id.iv_get_topic_by_filter);
        filterIcon.setOnClickListener(clickListener);
    }

    /**
     * Opens the knowledge side panel when closed and closes it when open.
     */
    public void toggleFilter() {
        if (filterSlideView.isOpen()) {
            filterSlideView.close();
        } else {
            filterSlideView.open();
        }
    }

    public void hideFilter() {
        if (filterSlideView.isOpen()) {
            filterSlideView.close();
        }
    }

    /**
     * Reports closed before initViews has found the panel.
     */
    public boolean isFilterShown() {
        return filterSlideView == null ? false : filterSlideView.isOpen();
    }

    private void showCaptureDialog() {
        // Item 0 starts topic creation with category singleOption, item 1 with otherOption; both
        // pass the subject name.
        new AlertDialogBuilder.Builder(activity).setTitle("拍摄题干").setItems(R.array.choose_option,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:// 拍摄单选题
                                Intent singleOption = new Intent(activity, CreateNewTopicActivity.class);
                                singleOption.putExtra("topicSubject", subjectInfo.subjectName);
                                singleOption.putExtra("topicCategory", "singleOption");
                                startActivity(singleOption);
                                break;
                            case 1:// 拍摄其他题型
                                Intent otherOption = new Intent(activity, CreateNewTopicActivity.class);
                                otherOption.putExtra("topicSubject", subjectInfo.subjectName);
                                otherOption.putExtra("topicCategory", "otherOption");
                                startActivity(otherOption);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Builds a query from the filter panel: subject type, the checked source and type text,
     * comma-joined analysis and custom tags, the importance label and the learn status. With tags
     * a and b checked, topicTag becomes a,b; results return through topicInfoCallback.
     */
    private void filterTopics() {

        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("subjectType", subjectType);
        if (topicSourceCheck != null && topicSourceCheck.isChecked()) {
            queryParams.put("topicSource", topicSourceCheck.getText().toString());
        }
        if (topicTypeCheck != null && topicTypeCheck.isChecked()) {
            queryParams.put("topicType", topicTypeCheck.getText().toString());
        }

        String faults = "";
        for (int i = 0; i < analyseRadioGroup.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) analyseRadioGroup.getChildAt(i).findViewById(R.id.tag_content);
            if (checkBox.isChecked()) {
                faults = "".equals(faults) ? faults + checkBox.getText().toString() : faults + ","
                        + checkBox.getText().toString();
            }
        }
        if (!TextUtils.isEmpty(faults)) {
            queryParams.put("faultAnilysis", faults);
        }
        String tags = "";
        for (int i = 0; i < tagRadioGroup.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) tagRadioGroup.getChildAt(i).findViewById(R.id.tag_content);
            if (checkBox.isChecked()) {
                tags = "".equals(tags) ? tags + checkBox.getText().toString() : tags + ","
                        + checkBox.getText().toString();
            }
        }
        if (!TextUtils.isEmpty(tags)) {
            queryParams.put("topicTag", tags);
        }
        if (importanceBar != null) {
            // Reads the rating again rather than trusting importance, since confirm and the rating
            // listener may not have run since the last change.
            int num = (int) importanceBar.getRating();
            if (num == 0) {
                importance = "";
            } else if (num <= starLabels.length) {
                importance = starLabels[num - 1];
            }
        }
        if (!TextUtils.isEmpty(importance)) {
            queryParams.put("importance", importance);
        }
        // The learned label is sent as isLearn 0 and the not-learned label as 1, matching
        // TopicAdapter, where isLearn 0 checks the learned radio.
        if (learnStatusCheck != null && learnStatusCheck.isChecked()) {
            String learnStatus = learnStatusCheck.getText().toString();
            if ("已学会".equals(learnStatus)) {
                queryParams.put("isLearn", String.valueOf(0));
            } else if ("未学会".equals(learnStatus)) {
                queryParams.put("isLearn", String.valueOf(1));
            }
        }
        if (!queryParams.isEmpty()) {
            topicManager.queryTopicsByFilter(activity, queryParams, topicInfoCallback, 0L,
                    0L, 0);
        } else {
            topicManager.queryTopics(activity, subjectInfo.subjectType, topicInfoCallback);
        }
    }

    /**
     * Hides the panel when shown; otherwise scrolls it to the top and slides it in.
     */
    private void toggleTagsPanel() {
        if (filterScroll.isShown()) {
            filterScroll.setVisibility(View.GONE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_translate_in);
            filterScroll.startAnimation(animation);
            filterScroll.scrollTo(0, 0);
            filterScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also shows the topic header again, which the filter icon hid.
     */
    public void hideTagsPanel() {
        if (filterScroll != null && filterScroll.isShown()) {
            myTopicLayout.setVisibility(View.VISIBLE);
            filterScroll.setVisibility(View.GONE);
        }
    }

    // Appends the next five topics from topicsSource to the displayed page.
    private void loadNextPage() {
        if (topicsSource == null) {
            reachedEnd = true;
        } else {
            int size = topicsSource.size();
            // With 12 topics, three calls add 5, 5 and 2 and the third sets reachedEnd; with
            // exactly 10, the flag stays false until a third call adds nothing.
            for (int i = 0; i < 5; i++) {
                if (pageIndex <= size - 1) {
                    pageTopics.add(topicsSource.get(pageIndex++));
                } else {
                    reachedEnd = true;
                }
            }
        }
    }

    // Copies the first cached image of every topic into the share directory.
    private void generateFileForShare(List<CreateTopicInfo> shown) {
        // Runs on RequestManager's executor. The copy is named <first key>.jpg, and saveShareImage
        // looks for that same name. The task reads its own copy of the list, because topicsSource
        // may be cleared and refilled on the handler's thread while it runs.
        final List<CreateTopicInfo> topics = shown == null ? null : new ArrayList<CreateTopicInfo>(shown);
        if (topics != null && topics.size() != 0) {
            Logger.debug("SubjectChineseFragment--generateFileForShare---size=" + topics.size());
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (topics.size() > 0) {
                        File dir = new File(Event.SHARE_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        int size = topics.size();
                        for (int i = 0; i < size; i++) {
                            CreateTopicInfo info = topics.get(i);
                            // Only the first image key is copied, from its cache file named by
                            // ImageCacheUtil.encodeKey.
                            String[] urls = info.mTopUrlKey.split(",");
                            if (urls.length > 0) {
                                String sharePath = Event.SHARE_DIR + urls[0] + ".jpg";
                                String cachePath = Event.CACHE_DIR + ImageCacheUtil.encodeKey(urls[0]);
                                Logger.debug("SubjectChineseFragment--generateFileForShare---split=" + urls[0]
                                        + ",exists=" + new File(sharePath).exists() + ",mTopUrlKey=" + info.mTopUrlKey);
                                // An existing copy is kept, and a target that resolves outside the
                                // share directory is not written.
                                if (!new File(sharePath).exists() && isInsideDirectory(dir, new File(sharePath))) {
                                    BitmapFileUtils.copyFile(cachePath, sharePath);
                                }
                            }
                        }
                    }
                }
            };
            RequestManager.getInstance().execute(task);
        }
    }

    /**
     * Reads the subject, attaches the topic adapter and row click listener, then starts three
     * loads: topics through topicInfoCallback, tags through refreshTags and knowledge points
     * through knowledgeCallback.
     */
    private void loadData() {
        subjectInfo = (SubjectInfo) getArguments().getSerializable("subjectInfo");
        subjectType = subjectInfo.subjectType;
        topicAdapter = new TopicAdapter(activity);
        topicList.setAdapter(topicAdapter);
        topicList.setOnItemClickListener(topicItemClick);
        topicManager = ClientApplication.getInstance().getTopicDataManager();
        userInfo = topicManager.getUserInfo(getActivity());
        if (subjectInfo != null) {
            // refreshTags dismisses this dialog again at its start, and only shows a new one when
            // it sends a tag fetch.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogs.create(activity);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            topicManager.queryTopics(activity, subjectInfo.subjectType, topicInfoCallback);
            refreshTags();
        }
        if (subjectInfo != null) {
            String grade = "";
            if (userInfo != null) {
                grade = userInfo.grade;
            }
            if (!TextUtils.isEmpty(grade)) {
                if (DisplayUtils.isSeniorHighGrade(activity, grade)) {
                    grade = getResources().getString(R.string.str_senior_high_school);
                } else if (DisplayUtils.isJuniorHighGrade(activity, grade)) {
                    grade = getResources().getString(R.string.str_junior_high_school);
                } else if (DisplayUtils.isPrimarySchool(activity, grade)) {
                    grade = getResources().getString(R.string.str_primary_high_school);
                }
            }
            // For the toefl subject the subject name is passed instead of the grade.
            String gradeOrName = "toefl".equals(subjectInfo.subjectType) ? subjectInfo.subjectName : grade;
            topicManager.loadKnowledgePoints(activity, subjectInfo, gradeOrName, knowledgeCallback);
        }
    }

    private void showEmptyLayout() {
        topicList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showTopicList() {
        topicList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    // Splits the locally stored tags of this subject into the four filter groups, or fetches them from the server.
    private void refreshTags() {
        // Any dialog is dropped first; the fetch branch below shows its own.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (userInfo != null) {
            tagInfos = topicManager.getLocalTags(activity, subjectType, userInfo.pupilUsername);
            customTagNames.clear();
            topicSourceTags.clear();
            topicTypeTags.clear();
            errorAnalyseTags.clear();
            customTopicTags.clear();
            // Stored tags are used only when the first one belongs to this subject and this user.
            // Otherwise the first call fetches from the server, whose replies 264, 265 and 274
            // reload or reset the groups, and later calls only reset them.
            if (tagInfos != null && tagInfos.size() > 0 && subjectType.equals(tagInfos.get(0).category)
                    && userInfo.pupilUsername.equals(tagInfos.get(0).categoryUsername)) {
                for (int i = 0; i < tagInfos.size(); i++) {
                    TagInfo info = tagInfos.get(i);
                    String tagTypeId = info.tagTypeId;
                    String topicTag = info.topicTag;
                    if (TAG_TYPE_TOPIC_SOURCE.equals(tagTypeId)) {
                        topicSourceTags.add(info);
                        // Removes duplicates by name: a newly added tag is taken off again when an
                        // earlier tag in the same group has the same topicTag, so a, b, a keeps a
                        // and b.
                        for (int j = topicSourceTags.size() - 2; j >= 0; j--) {
                            if (topicSourceTags.get(j).topicTag.equals(topicTag)) {
                                topicSourceTags.remove(topicSourceTags.size() - 1);
                                break;
                            }
                        }
                    }
                    if (TAG_TYPE_TOPIC_TYPE.equals(tagTypeId)) {
                        topicTypeTags.add(info);
                        for (int j = topicTypeTags.size() - 2; j >= 0; j--) {
                            if (topicTypeTags.get(j).topicTag.equals(topicTag)) {
                                topicTypeTags.remove(topicTypeTags.size() - 1);
                                break;
                            }
                        }
                    }
                    if (TAG_TYPE_ERROR_ANALYSE.equals(tagTypeId)) {
                        errorAnalyseTags.add(info);
                        for (int j = errorAnalyseTags.size() - 2; j >= 0; j--) {
                            if (errorAnalyseTags.get(j).topicTag.equals(topicTag)) {
                                errorAnalyseTags.remove(errorAnalyseTags.size() - 1);
                                break;
                            }
                        }
                    }
                    if (TAG_TYPE_TOPIC_TAG.equals(tagTypeId)) {
                        customTopicTags.add(info);
                        // Keeps each custom tag name once; the first name is added without the
                        // contains check.
                        if (customTagNames != null && customTagNames.size() < 1) {
                            customTagNames.add(info.topicTag);
                        } else if (!customTagNames.contains(info.topicTag)) {
                            customTagNames.add(info.topicTag);
                        }
                        for (int j = customTopicTags.size() - 2; j >= 0; j--) {
                            if (customTopicTags.get(j).topicTag.equals(topicTag)) {
                                customTopicTags.remove(customTopicTags.size() - 1);
                                break;
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(MSG_UPDATE_TAGS);
            } else if (!tagsLoaded) {
                tagsLoaded = true;
                sendRequest(new FetchTagsRequest(activity, subjectType, userInfo.pupilUsername), this);
                loadingDialog = LoadingDialogs.create(activity);
                loadingDialog.show();
            } else {
                handler.sendEmptyMessage(MSG_RESET_TAGS);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (topicChangeReceiver != null) {
            getActivity().unregisterReceiver(topicChangeReceiver);
        }
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
        // Registered in onAttach, which registers a new one if the page is attached again.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onDestroy();
    }

    /**
     * Shares a topic through ShareDialog2 using the copy that generateFileForShare made under the
     * first image key; without that file a toast is shown instead. The link is ApiUrls.TOPIC_URL
     * formatted with the topic id, the text is its knowledge point and the name is the real name
     * or else the username.
     */
    private void saveShareImage(CreateTopicInfo info) {
        Bitmap bitmap = null;
        File imgFile = null;
        String[] urls = info.mTopUrlKey.split(",");
        String imgPath = "";
        if (urls.length > 0) {
            imgFile = new File(Event.SHARE_DIR + urls[0] + ".jpg");
            if (imgFile.exists()) {
                imgPath = imgFile.getPath();
            }
        }
        Logger.debug("SubjectChineseFragment--saveShareImg--stu--urlKeys=" + Arrays.toString(urls));
        Logger.debug("SubjectChineseFragment--saveShareImg--stu--firstTopicPath=" + imgPath);
        if (!TextUtils.isEmpty(imgPath)) {
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
        if (bitmap == null) {
            showToast(getString(R.string.text_share_no_bitmap_tips));
        } else {
            ShareDialog2.ShareParams params = new ShareDialog2.ShareParams();
            params.userName = !TextUtils.isEmpty(userInfo.pupilRealName) ? userInfo.pupilRealName
                    : userInfo.pupilUsername;
            params.content = info.mKnowledgePoint;
            params.bitmap = bitmap;
            params.targetUrl = String.format(ApiUrls.TOPIC_URL, info.id);
            Logger.debug("SubjectChineseFragment--saveShareImg--stu--targetUrl=" + params.targetUrl);
            params.imagePath = imgFile.getPath();
            Logger.debug("SubjectChineseFragment--saveShareImg--stu--imgUrl=" + params.imagePath);
            params.withImage = true;
            // The dialog is made once with four platforms and reused; each share only replaces its
            // parameters.
            if (sharePopup == null) {
                sharePopup = new ShareDialog2(activity) {

                    @Override
                    protected List<ShareItem> getShareItems() {
                        List<ShareItem> canShares = new ArrayList<ShareItem>();
                        canShares.add(SharePlatform.WECHAT);
                        canShares.add(SharePlatform.QQ);
                        canShares.add(SharePlatform.WECHAT_MOMENTS);
                        canShares.add(SharePlatform.QZONE);

                        return canShares;
                    }
                };
            }
            sharePopup.setShareParams(params);
            sharePopup.show();
        }
    }

    /**
     * Pull-to-refresh loads no data; it only stops the spinner on the next handler turn.
     */
    @Override
    public void onRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Maps subject type codes to the subject names shown in each row; an unknown code gives an
     * empty string, so the row's context line keeps only the time, a slash and the tag.
     */
    private String subjectLabel(String subject) {
        if ("chinese".equals(subject)) {
            return "语文";
        } else if ("math".equals(subject)) {
            return "数学";
        } else if ("physics".equals(subject)) {
            return "物理";
        } else if ("english".equals(subject)) {
            return "英语";
        } else if ("chemistry".equals(subject)) {
            return "化学";
        } else if ("geography".equals(subject)) {
            return "地理";
        } else if ("biology".equals(subject)) {
            return "生物";
        } else if ("history".equals(subject)) {
            return "历史";
        } else if ("politics".equals(subject)) {
            return "政治";
        } else {
            return "";
        }
    }

    /**
     * Compares canonical paths, so dot-dot segments and symbolic links are resolved first; the
     * separator added to the base stops a sibling such as share2 from passing as inside share. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads a voice file on a new thread with a GET on path plus the dataType and fileName
     * query, and stores it in the cache directory under fileName. Only a 200 reply is written, an
     * existing file is replaced, and errors are only printed; the client is shut down at the end
     * in every case.
     */
    public void downloadVoice(String path, final String fileName) {
        final String voiceUrl = path + "?dataType=getVoiceFile&fileName=" + fileName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(voiceUrl);
                HttpResponse httpResponse = null;
                try {
                    httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        if (inputStream != null) {
                            byte[] data = new byte[1024];
                            int length = -1;
                            File pathFile = new File(Event.CACHE_DIR);
                            if (!pathFile.exists()) {
                                pathFile.mkdirs();
                            }
                            File file = new File(Event.CACHE_DIR + fileName);
                            // A name that resolves outside the cache directory is refused before
                            // any file is touched.
                            if (!isInsideDirectory(pathFile, file)) {
                                inputStream.close();
                                return;
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                            OutputStream outputStream = new FileOutputStream(Event.CACHE_DIR + fileName);
                            boolean written = false;
                            try {
                                while ((length = inputStream.read(data)) != -1) {
                                    outputStream.write(data, 0, length);
                                }
                                written = true;
                            } finally {
                                outputStream.close();
                                inputStream.close();
                                // A download cut short leaves no file, so the row fetches it again.
                                if (!written) {
                                    file.delete();
                                }
                            }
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
        }).start();
    }

    /**
     * Handles replies to requests sent with this fragment as listener, forwarding most to the
     * handler by task id. 113 and 294 replace topicsSource from the request, 152 asks for
     * knowledge points again with no grade, 160 stores a TopicActionRequest's topic on the device
     * before forwarding, 264 reloads tags, and 265 and 274 reset them.
     */
    @Override
    public void onResponse(int taskId, BaseRequest request) {
        switch (taskId) {
            case 113:
                // This path replaces topicsSource without adding to cachedTopics, unlike
                // responseListener.
                topicsSource = ((TopicListRequest) request).getTopics();
                topicCount = topicsSource.size();
                handler.sendEmptyMessage(MSG_INITIAL);
                break;
            case 114:
                handler.sendEmptyMessage(114);
                break;
            case 151:
                handler.sendEmptyMessage(151);
                break;
            case 152:
                if (subjectInfo != null) {
                    topicManager.loadKnowledgePoints(activity, subjectInfo, null, knowledgeCallback);
                }
                break;
            case 160:
                if (request instanceof TopicActionRequest) {
                    CreateTopicInfo topicInfo = ((TopicActionRequest) request).getTopicInfo();
                    topicManager.updateTopic(activity, topicInfo, false);
                }
                handler.sendEmptyMessage(160);
                break;
            case 185:
                handler.sendEmptyMessage(185);
                break;
            case 264:
                handler.sendEmptyMessage(MSG_RELOAD_TAGS);
                break;
            case 265:
                handler.sendEmptyMessage(MSG_RESET_TAGS);
                break;
            case 274:
                handler.sendEmptyMessage(MSG_RESET_TAGS);
                break;
            case 294:
                topicsSource = ((TopicQueryRequest) request).getTopics();
                handler.sendEmptyMessage(294);
                break;
            case 295:
                handler.sendEmptyMessage(295);
                break;
            case 296:
                handler.sendEmptyMessage(296);
                break;
            default:
                break;
        }
    }

    /**
     * After the topic view returns RESULT_OK for request 0, the list and pages are emptied and
     * reloaded: automatic sort asks the server again only when online, other modes query the local
     * topics.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("--sub--onActivityResult----data=" + data);
        if (resultCode == Activity.RESULT_OK && subjectInfo != null && requestCode == 0) {
            if (topicsSource != null) {
                topicsSource.clear();
            }
            if (pageTopics != null) {
                pageTopics.clear();
                pageIndex = 0;
                topicAdapter.notifyDataSetChanged();
            }
            if (SHOW_MODE.SHOW_AUTOMATIC_SORT == showMode) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    sendRequest(new TopicQueryRequest("" + userInfo.pupilId, subjectType), this);
                }
            } else {
                topicManager.queryTopics(activity, subjectInfo.subjectType, topicInfoCallback);
            }
        }
    }

    /**
     * Rebuilds the four tag groups from the lists refreshTags filled. Source and type boxes use
     * the single-choice check listeners; analysis and custom tags use a layout with its delete
     * control hidden, allow any number of checked boxes and are read by filterTopics through
     * R.id.tag_content. The custom tag row is hidden when there are no custom tags.
     */
    private void updateTagViews() {
        sourceRadioGroup.removeAllViews();
        for (int i = 0; i < topicSourceTags.size(); i++) {
            CheckBox topicSourceView = (CheckBox) activity.getLayoutInflater().inflate(
                    R.layout.tag_topic_source, null);
            topicSourceView.setOnCheckedChangeListener(topicSourceCheckListener);
            topicSourceView.setText(topicSourceTags.get(i).topicTag);
            // Each source box becomes the remembered box as it is added, so after the loop the
            // field refers to the last one; filterTopics uses it only while checked.
            topicSourceCheck = topicSourceView;
            sourceRadioGroup.addView(topicSourceView);
        }
        typeRadioGroup.removeAllViews();
        for (int i = 0; i < topicTypeTags.size(); i++) {
            CheckBox topicTypeView = (CheckBox) activity.getLayoutInflater().inflate(
                    R.layout.tag_topic_source, null);
            topicTypeView.setOnCheckedChangeListener(topicTypeCheckListener);
            topicTypeView.setText(topicTypeTags.get(i).topicTag);
            topicTypeView.setTag(topicTypeTags.get(i));
            typeRadioGroup.addView(topicTypeView);
        }
        analyseRadioGroup.removeAllViews();
        for (int i = 0; i < errorAnalyseTags.size(); i++) {
            View ll = activity.getLayoutInflater().inflate(R.layout.tag_edit_view_checkbox, null);
            ll.findViewById(R.id.tag_del).setVisibility(View.GONE);
            CheckBox checkBox = (CheckBox) ll.findViewById(R.id.tag_content);
            checkBox.setText(errorAnalyseTags.get(i).topicTag);
            checkBox.setTag(errorAnalyseTags.get(i));
            analyseRadioGroup.addView(ll);
        }
        tagRadioGroup.removeAllViews();
        for (int i = 0; i < customTopicTags.size(); i++) {
            View ll = activity.getLayoutInflater().inflate(R.layout.tag_edit_view_checkbox, null);
            ll.findViewById(R.id.tag_del).setVisibility(View.GONE);
            CheckBox customTagCheck = (CheckBox) ll.findViewById(R.id.tag_content);
            customTagCheck.setText(customTopicTags.get(i).topicTag);
            customTagCheck.setTag(customTopicTags.get(i));
            tagRadioGroup.addView(ll);
        }
        Logger.debug("--updateTopicTagRg---mCustomTagListTagInfo mCustomTagListTagInfo.size=" + customTopicTags.size()
                + ",subjectName=" + subjectInfo.subjectName);
        if (customTopicTags.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the next five topics on the handler's thread and repaints; when reachedEnd was
     * already set, a toast is shown first. The loading state is turned on and off within the same
     * run.
     */
    @Override
    public void onLoad() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setLoading(true);
                if (reachedEnd) {
                    showToast("暂无更多");
                }
                loadNextPage();
                swipeContainer.setLoading(false);
                topicAdapter.notifyDataSetChanged();
            }
        });
    }

    class KnowledgeViewHolder {
        TextView label;
    }

    /**
     * Lists knowledgeNodes, read from the field at each call; the list given to the constructor is
     * not kept.
     */
    private class KnowledgeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public KnowledgeAdapter(Context ctx, List<TreeNode> list) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return knowledgeNodes != null ? knowledgeNodes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return knowledgeNodes != null ? (knowledgeNodes.get(position)) : (null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TreeNode node = knowledgeNodes.get(position);
            View row = convertView;

            if (row == null) {
                row = inflater.inflate(R.layout.item_select, parent, false);
            }

            KnowledgeViewHolder holder = null;

            // A recycled row reuses the holder stored under R.id.tag_first, and its label view is
            // looked up again each time.
            if (row.getTag(R.id.tag_first) == null) {
                holder = new KnowledgeViewHolder();
            } else {
                holder = (KnowledgeViewHolder) row.getTag(R.id.tag_first);
            }

            holder.label = (TextView) row
                    .findViewById(R.id.item_name);
            if (node != null) {
                holder.label.setText(node.getText() + "(共" + node.getTopicCount() + "题)");
            } else {
                // The trailing null node is the no-knowledge-point row, labelled with
                // noKnowledgeCount, counted when shown from the full last load.
                noKnowledgeCount = 0;
                for (int i = 0; cachedTopics != null && i < cachedTopics.size(); i++) {
                    if (TextUtils.isEmpty(cachedTopics.get(i).mKnowledgePoint)) {
                        noKnowledgeCount++;
                    }
                }
                holder.label.setText("无知识点" + "(共" + noKnowledgeCount + "题)");
            }

            // Highlights the selected row; before the first tree is built knowledgeSelected is
            // null and rows keep whatever background they had.
            if (holder != null && knowledgeSelected != null) {
                if (knowledgeSelected[position]) {
                    row.setBackgroundResource(R.drawable.knowledge_sec_category_item);
                    holder.label.setTextColor(0xFFFFFFFF);
                } else {
                    row.setBackground(new ColorDrawable(Color.WHITE));
                    holder.label.setTextColor(0xff000000);
                }
            }

            // tag_second carries the node for knowledgeItemClick, and the trailing row stores
            // null.
            row.setTag(R.id.tag_first, holder);
            row.setTag(R.id.tag_second, node);
            return row;
        }
    }

    /**
     * Sizes each topic image to the screen width less 56 dp and keeps its aspect ratio: on a 1080
     * px screen at density 3 the width is 912 px, and an 800x600 picture gets height 684 px. While
     * an image loads, its view is set to 251 dp high with the loading drawable.
     */
    private static class TopicImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView iv = (ImageView) view;
                if (iv != null) {
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    lp.width = ClientApplication.getScreenWidth() - (int) (56 * DisplayUtils.density);
                    lp.height = (int) ((lp.width / (float) loadedImage.getWidth()) * loadedImage.getHeight());
                    iv.setLayoutParams(lp);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView iv = (ImageView) view;
            if (iv != null) {
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                lp.width = ClientApplication.getScreenWidth() - (int) (56 * DisplayUtils.density);
                lp.height = (int) (251 * DisplayUtils.density);
                iv.setLayoutParams(lp);
                iv.setImageResource(R.drawable.topic_loading);
            }
        }
    }

    /**
     * Groups a row's views; TopicAdapter builds a new one in every getView and stores it under
     * R.id.tag_second, while the plain view tag holds the topic for row taps.
     */
    public class TopicViewHolder {
        private TextView answerContentText;
        public TextView sourceTagText;
        public ImageView topicImage1;
        public ImageView topicImage2;
        public ImageView topicImage3;
        public LinearLayout extraLayout;
        public TextView examContext;
        public TextView examKnowledge;
        public TextView examNote;
        public TextView printCheck;
        public ImageView shareImage;
        public CheckBox openAnswerCheck;
        public TextView knowledgePointText;
        public TextView knowledgePointNew;
        public TextView dateNew;
        public ImageView answerImage;
        public ImageView answerImage1;
        public ImageView answerImage2;
        public LinearLayout answerContentLayout;
        public TextView createTimeText;
        public TextView tagText;
        public TextView similarCountText;
        public ImageView learnMenuIcon;
        public RelativeLayout answerAndLearnLayout;
        public RadioGroup learnRadioGroup;
        public RadioButton hasLearnedRadio;
        public RadioButton notLearnRadio;
    }

    /**
     * Draws pageTopics rather than topicsSource, so only topics already paged in appear.
     */
    class TopicAdapter extends BaseAdapter {

        private int itemCount = 0;
        private Context context;
        private LayoutInflater inflater;

        public TopicAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            itemCount = pageTopics.size();
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return pageTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CreateTopicInfo info = (CreateTopicInfo) getItem(position);

            View view = convertView;
            if (view == null) {
                // Recycled rows are reused as they are, so state not set below keeps the value
                // from the row's last use.
                view = inflater.inflate(R.layout.topic_preview_list_item, null);
            }

            // The divider is hidden above the first row only.
            if (position == 0) {
                view.findViewById(R.id.topic_preview_divide_line).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.topic_preview_divide_line).setVisibility(View.VISIBLE);
            }
            final TopicViewHolder holder = new TopicViewHolder();
            holder.sourceTagText = (TextView) view.findViewById(R.id.tv_ti_miao_sha);
            holder.topicImage1 = (ImageView) view.findViewById(R.id.topic_view);
            holder.topicImage2 = (ImageView) view.findViewById(R.id.topic_view1);
            holder.topicImage3 = (ImageView) view.findViewById(R.id.topic_view2);
            holder.answerImage = (ImageView) view.findViewById(R.id.topic_list_item_answer_iv);
            holder.answerImage1 = (ImageView) view.findViewById(R.id.picture_answer_content1);
            holder.answerImage2 = (ImageView) view.findViewById(R.id.picture_answer_content2);
            holder.printCheck = (TextView) view.findViewById(R.id.print_check);

            holder.openAnswerCheck = (CheckBox) view.findViewById(R.id.topic_list_item_open_answer);
            // In time mode the source badge is visible only when topicSource contains its marker
            // text.
            if (showMode == SHOW_MODE.SHOW_BY_TIME) {

                if (!TextUtils.isEmpty(info.topicSource)) {
                    if (info.topicSource.contains("题秒杀")) {
                        holder.sourceTagText.setVisibility(View.VISIBLE);
                    } else {
                        holder.sourceTagText.setVisibility(View.GONE);
                    }
                } else {
                    holder.sourceTagText.setVisibility(View.GONE);
                }
            }

            if (info != null) {
                if (info != null && !TextUtils.isEmpty(info.mTopUrlKey)) {
                    // Two or three comma-separated keys fill two or three image views; a single
                    // key fills the first and hides the other two. Each key becomes a download URL
                    // through ImageCacheUtil.encodeKey.
                    if (info.mTopUrlKey.contains(",")) {
                        String[] urls = info.mTopUrlKey.split(",");
                        if (urls.length == 2) {
                            String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                            ImageLoader.getInstance().displayImage(url,
                                    holder.topicImage1,
                                    displayImageOptions,
                                    imageLoadListener);
                            holder.topicImage1.setVisibility(View.VISIBLE);
                            String url2 = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                            ImageLoader.getInstance().displayImage(url2,
                                    holder.topicImage2,
                                    displayImageOptions,
                                    imageLoadListener);
                            holder.topicImage2.setVisibility(View.VISIBLE);
                            holder.topicImage3.setVisibility(View.GONE);
                        } else if (urls.length == 3) {
                            String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                            ImageLoader.getInstance().displayImage(url,
                                    holder.topicImage1,
                                    displayImageOptions,
                                    imageLoadListener);
                            holder.topicImage1.setVisibility(View.VISIBLE);
                            String url2 = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                            ImageLoader.getInstance().displayImage(url2,
                                    holder.topicImage2,
                                    displayImageOptions,
                                    imageLoadListener);
                            holder.topicImage2.setVisibility(View.VISIBLE);
                            String url3 = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[2]);
                            ImageLoader.getInstance().displayImage(url3,
                                    holder.topicImage3,
                                    displayImageOptions,
                                    imageLoadListener);
                            holder.topicImage3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(info.mTopUrlKey);

                        Logger.debug("SubjectFrag-------url=" + url + ",info.mTopUrlKey=" + info.mTopUrlKey);
                        ImageLoader.getInstance().displayImage(url,
                                holder.topicImage1,
                                displayImageOptions,
                                imageLoadListener);
                        holder.topicImage1.setVisibility(View.VISIBLE);
                        holder.topicImage2.setVisibility(View.GONE);
                        holder.topicImage3.setVisibility(View.GONE);
                    }
                }
                final CreateTopicInfo topicInfo = info;
                // In print mode the box shows ticked only when the topic's entry is true; a
                // missing entry counts as unticked.
                if (printMode) {
                    holder.printCheck.setVisibility(View.VISIBLE);
                    if (printSelection.get(info.mTopUrlKey) == null) {
                        holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
                    } else {
                        if (printSelection.get(info.mTopUrlKey)) {
                            holder.printCheck.setBackgroundResource(R.drawable.ic_print_checked);
                        } else {
                            holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
                        }
                    }
                } else {
                    // Outside print mode each drawn row sets its selection to false, so ticks do
                    // not carry over to the next print session.
                    holder.printCheck.setVisibility(View.GONE);
                    printSelection.put(info.mTopUrlKey, false);
                    holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);

                }
                // Each tap flips the topic's selection, a missing entry counting as unticked. All
                // true entries are then counted, and the hint toast appears whenever three or more
                // are ticked, including when one is being unticked.
                holder.printCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (printSelection.get(topicInfo.mTopUrlKey) == null) {
                            printSelection.put(topicInfo.mTopUrlKey, true);
                        } else {
                            printSelection.put(topicInfo.mTopUrlKey, !printSelection.get(topicInfo.mTopUrlKey));
                        }
                        if (printSelection.get(topicInfo.mTopUrlKey)) {
                            holder.printCheck.setBackgroundResource(R.drawable.ic_print_checked);
                        } else {
                            holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
                        }
                        if (printSelection != null && printSelection.size() > 0) {
                            int selectedCount = 0;
                            for (Map.Entry<String, Boolean> item : printSelection.entrySet()) {
                                if (item.getValue()) {
                                    selectedCount++;
                                }
                            }
                            if (selectedCount >= 3) {
                                Toast.makeText(context, "为保证打印效果，建议选择3道题以内!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Answer images are loaded now but start hidden; the open-answer box decides when
                // they show.
                if (!TextUtils.isEmpty(info.mAnswerUrlKey) && info.mAnswerUrlKey.contains(",")) {
                    String[] urls = info.mAnswerUrlKey.split(",");
                    if (urls.length == 2) {
                        String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                        ImageLoader.getInstance().displayImage(url,
                                holder.answerImage,
                                displayImageOptions,
                                imageLoadListener);
                        if (holder.answerImage.getTag() == null || "false".equals((String) holder.answerImage.getTag())) {
                            holder.answerImage.setVisibility(View.GONE);
                        } else {
                            holder.answerImage.setVisibility(View.VISIBLE);
                        }
                        String url2 = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                        ImageLoader.getInstance().displayImage(url2,
                                holder.answerImage1,
                                displayImageOptions,
                                imageLoadListener);
                        holder.answerImage1.setVisibility(View.GONE);

                    } else if (urls.length == 3) {
                        String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                        ImageLoader.getInstance().displayImage(url,
                                holder.answerImage,
                                displayImageOptions,
                                imageLoadListener);
                        holder.answerImage.setVisibility(View.GONE);
                        String url2 = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                        ImageLoader.getInstance().displayImage(url2,
                                holder.answerImage1,
                                displayImageOptions,
                                imageLoadListener);
                        holder.answerImage1.setVisibility(View.GONE);
                        String url3 = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[2]);
                        ImageLoader.getInstance().displayImage(url3,
                                holder.answerImage2,
                                displayImageOptions,
                                imageLoadListener);
                        holder.answerImage2.setVisibility(View.GONE);
                    }
                } else {
                    Logger.debug("--SubjectChineseFragment-----------mAnswerUrlKey=" + info.mAnswerUrlKey);
                    if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
                        String answerUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(info.mAnswerUrlKey);
                        Logger.debug("--SubjectChineseFragment-----------answerUrl=" + answerUrl + ",mKnowledgePoint=" + info.mKnowledgePoint);
                        ImageLoader.getInstance().displayImage(answerUrl,
                                holder.answerImage,
                                displayImageOptions,
                                imageLoadListener);
                        holder.answerImage.setVisibility(View.GONE);
                    }
                }
                holder.answerContentText = (TextView) view.findViewById(R.id.topic_list_item_answer_content);
                // Without an answer image, an empty text answer shows a placeholder; with one it
                // shows the text or nothing.
                if (TextUtils.isEmpty(info.mAnswerUrlKey)) {
                    holder.answerContentText.setText(TextUtils.isEmpty(info.mTextAnswer) ? "未搜索到答案"
                            : info.mTextAnswer);
                } else {
                    holder.answerContentText.setText(TextUtils.isEmpty(info.mTextAnswer) ? ""
                            : info.mTextAnswer);
                }

                holder.answerAndLearnLayout = (RelativeLayout) view
                        .findViewById(R.id.rl_answer_and_is_learn);
                holder.learnRadioGroup = (RadioGroup) view.findViewById(R.id.rg_islearn);
                holder.hasLearnedRadio = (RadioButton) view.findViewById(R.id.rb_has_been_learn);
                holder.notLearnRadio = (RadioButton) view.findViewById(R.id.rb_not_learn);

                // isLearn 0 checks the learned radio, matching the values filterTopics sends.
                if (info.isLearn == 0) {
                    holder.hasLearnedRadio.setChecked(true);
                } else {
                    holder.notLearnRadio.setChecked(true);
                }
                holder.hasLearnedRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline, no request is sent and a toast is shown; the not-learned radio
                        // behaves the same. Online, the new state is stored on info and sent as
                        // action 2; onResponse stores it on the device (160).
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            showToast("网络连接异常");
                            if (info.isLearn != 0) {
                                holder.hasLearnedRadio.setChecked(false);
                                holder.notLearnRadio.setChecked(true);
                            } else {
                                holder.hasLearnedRadio.setChecked(true);
                                holder.notLearnRadio.setChecked(false);
                            }
                            return;
                        }
                        info.isLearn = 0;
                        TopicActionRequest actionRequest = new TopicActionRequest(context, info, userInfo);
                        actionRequest.setAction(2);
                        sendRequest(actionRequest, SubjectChineseFragment.this);
                    }
                });
                holder.notLearnRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            showToast("网络连接异常");
                            if (info.isLearn != 0) {
                                holder.hasLearnedRadio.setChecked(false);
                                holder.notLearnRadio.setChecked(true);
                            } else {
                                holder.hasLearnedRadio.setChecked(true);
                                holder.notLearnRadio.setChecked(false);
                            }
                            return;
                        }
                        info.isLearn = 1;
                        TopicActionRequest actionRequest = new TopicActionRequest(context, info, userInfo);
                        actionRequest.setAction(2);
                        sendRequest(actionRequest, SubjectChineseFragment.this);
                    }
                });

                // Runs before the new listener is set: if the recycled box was checked, the
                // listener from the row's last use collapses the answer views, which are the same
                // views in this row.
                holder.openAnswerCheck.setChecked(false);
                holder.openAnswerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Logger.debug("--SubjectChineseFragment--ischecked=" + isChecked + ",mAnswerUrlKey=" + info.mAnswerUrlKey);
                        // Opening shows the text answer and learn radios plus one, two or three
                        // answer images by the number of comma-separated keys; closing hides them
                        // all and restores the button text.
                        if (isChecked) {
                            holder.answerContentText.setVisibility(View.VISIBLE);
                            holder.answerAndLearnLayout.setVisibility(View.VISIBLE);
                            holder.openAnswerCheck.setText("关闭答案");
                            if (TextUtils.isEmpty(info.mAnswerUrlKey)) {
                                holder.answerImage.setVisibility(View.GONE);
                                holder.answerImage1.setVisibility(View.GONE);
                                holder.answerImage2.setVisibility(View.GONE);
                            } else if (!info.mAnswerUrlKey.contains(",")) {
                                holder.answerImage.setVisibility(View.VISIBLE);
                                holder.answerImage1.setVisibility(View.GONE);
                                holder.answerImage2.setVisibility(View.GONE);
                            } else {
                                String[] answerUrls = info.mAnswerUrlKey.split(",");
                                if (answerUrls.length == 2) {
                                    holder.answerImage.setVisibility(View.VISIBLE);
                                    holder.answerImage1.setVisibility(View.VISIBLE);
                                    holder.answerImage2.setVisibility(View.GONE);
                                } else if (answerUrls.length == 3) {
                                    holder.answerImage.setVisibility(View.VISIBLE);
                                    holder.answerImage1.setVisibility(View.VISIBLE);
                                    holder.answerImage2.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            holder.answerAndLearnLayout.setVisibility(View.GONE);
                            holder.answerContentText.setVisibility(View.GONE);
                            holder.answerImage.setVisibility(View.GONE);
                            holder.answerImage1.setVisibility(View.GONE);
                            holder.answerImage2.setVisibility(View.GONE);
                            holder.openAnswerCheck.setText("显示答案");
                        }
                    }
                });
                holder.answerContentLayout = (LinearLayout) view.findViewById(R.id.topic_list_item_answer_content_ll);
                // Tapping the answer area flips the open-answer box, which runs the listener
                // above.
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

                holder.knowledgePointText = (TextView) view.findViewById(R.id.topic_knowledge_point_tv);
                holder.createTimeText = (TextView) view.findViewById(R.id.topic_create_time_tv);
                holder.similarCountText = (TextView) view.findViewById(R.id.topic_simility_count_tv);
                Logger.debug("--SubjectChineseFragment----similarTopicCount=" + info.similarTopicCount + ",mKnowledgePoint=" + info.mKnowledgePoint + ",isShowSimilartyCount=" + showSimilarCount);
                // A count of 1 or less shows the no-similar text; above that the count less one is
                // shown, so 4 shows 3.
                if (showSimilarCount) {
                    holder.similarCountText.setVisibility(View.VISIBLE);
                    if (info.similarTopicCount > 1) {
                        holder.similarCountText.setText(getString(R.string.topic_similarity_count, "" + (info.similarTopicCount - 1)));
                    } else {
                        holder.similarCountText.setText("无相似题目");
                    }
                } else {
                    holder.similarCountText.setVisibility(View.GONE);
                }

                holder.learnMenuIcon = (ImageView) view.findViewById(R.id.topic_learn_meun);
                holder.learnMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, StudyPlanActivity.class);
                        activity.startActivity(intent);
                    }
                });
                holder.examContext = (TextView) view.findViewById(R.id.examContext);
                // Labels use M.d HH:mm, or a today prefix with HH:mm when the creation day's
                // yyyyMMdd string equals today's.
                String timeLabel = dateTimeFormat.format(new Date(info.mCreateTime));
                String dateLabel = dayFormat.format(new Date(info.mCreateTime));
                if (dayFormat.format(new Date(System.currentTimeMillis())).equals(dateLabel)) {
                    timeLabel = "今天 " + timeFormat.format(new Date(info.mCreateTime));
                }
                holder.createTimeText.setText(timeLabel);
                int indexCount = (topicCount - position);
                String index = "" + indexCount;
                String knowledge = (info.mKnowledgePoint == null ? "" : info.mKnowledgePoint);
                if (indexCount < 10) {
                    index = "0" + index;
                }
                String tag = info.topicTag;
                if (!TextUtils.isEmpty(tag)) {
                    tag = "/" + tag;
                } else {
                    tag = "";
                }
                holder.knowledgePointNew = (TextView) view.findViewById(R.id.topic_knowledge_point_tv_new);
                holder.dateNew = (TextView) view.findViewById(R.id.topic_date_tv_new);

                // Both branches set the same context line; only the knowledge text differs.
                if ("".equals(knowledge)) { // 当没有知识点的时候就显示
                    holder.knowledgePointText.setVisibility(View.VISIBLE);
                    String knowledgeNew = "" + "未指定知识点";
                    holder.knowledgePointText.setText(knowledgeNew);
                    holder.examContext.setText(timeLabel + "/" + subjectLabel(info.mSubjectType) + tag);
                } else {
                    holder.knowledgePointText.setVisibility(View.VISIBLE);
                    holder.knowledgePointText.setText("" + knowledge);
                    holder.examContext.setText(timeLabel + "/" + subjectLabel(info.mSubjectType) + tag);
                }
                holder.examKnowledge = (TextView) view.findViewById(R.id.examknowledge);
                holder.examKnowledge.setText(info.mKnowledgePoint);
                holder.examNote = (TextView) view.findViewById(R.id.examnote);
                holder.examNote.setText(info.mSummarize);
                // A voice file not yet in the cache directory is downloaded whenever its row is
                // drawn.
                if (!TextUtils.isEmpty(info.mVoiceMsgUrl) && !BitmapFileUtils.exists(Event.CACHE_DIR + info.mVoiceMsgUrl)) {
                    downloadVoice(ApiUrls.DOWNLOAD_URL, info.mVoiceMsgUrl);
                }
                holder.shareImage = (ImageView) view.findViewById(R.id.shareImage);
                holder.shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveShareImage(info);
                    }
                });
                // The topic goes on the print box and on the row for topicItemClick, and the
                // holder under R.id.tag_second.
                holder.printCheck.setTag(info);
                view.setTag(info);

                view.setTag(R.id.tag_second, holder);
            }

            return view;
        }
    }

    /**
     * Registered on the handler in onAttach and released in onDestroy; onChange defers to the
     * ContentObserver default.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    }
}
