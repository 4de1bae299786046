/*
 * Shows topics as swipeable cards. On the shown topic the user can preview images, play a voice
 * note, count a repeat error, edit, delete, share, send it to a friend or ask for help. Topics
 * come from the "topics" extra, else from a local query, else from a server list request.
 * TopicCardFactory then builds one card view per topic on a worker thread, and TopicPagerAdapter
 * hands them to the pager when message 1 arrives. Request results reach onResponse, which posts
 * codes to handler, so UI changes run in handleMessage. topicInfos and topicViews stay
 * index-aligned with pager positions, and every add, remove or replace must keep them so.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uikit.contact_selector.activity.ContactSelectActivity;
import com.uikit.session.activity.P2PMessageActivity;
import com.uikit.session.extension.TopicAttachment;
import com.pridevio.adapter.StudyPlanAdapter;
import com.pridevio.adapter.TopicCardFactory;
import com.pridevio.adapter.MicroCourseAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.HelpInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.LabeledValue;
import com.pridevio.common.ListItem;
import com.pridevio.common.ApiUrls;
import com.pridevio.cuotiben.R;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.HelpRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicActionRequest;
import com.pridevio.request.AuthSession;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.LoadingDialogs;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.BitmapMerger;
import com.pridevio.utils.AudioPlayer;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.OptionsPopup;
import com.pridevio.view.AlertDialogBuilder;
import com.pridevio.data.TopicDataManager;
import com.pridevio.log.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives check changes from each card's error radio group, wired in instantiateItem; the change
 * is applied to whatever page the pager currently shows.
 */
public class TopicViewActivityNew extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the edit screen; a RESULT_OK reply carries a "topicInfo" extra that
     * replaces the list entry with the same id.
     */
    public static final int REQUEST_EDIT_TOPIC = 101;
    /**
     * Extra key. When true, initData hides the bottom bar and the more button, and showBottomBar
     * never reveals the bar. Images also skip the disk cache, previews get "loadNetworkImage", and
     * the flag is passed on to SimilarityActivity.
     */
    public static  final String EXTRA_FROM_TIMIAOSHA="isFromTiMiaoSha";
    /**
     * Extra key read into allSimilarityTopics and then only passed on to SimilarityActivity.
     */
    public static final String EXTRA_GET_ALL_SIMILARITY_TOPIC="getAllSimilarityTopic";

    /**为true时隐藏底部工具栏*/
    public static String EXTRA_IS_HIDE_BOTTOM = "isHideBottom";

    /**
     * Hidden by initData for hideBottom or fromTiMiaoSha; otherwise revealed with a slide-in once
     * the pager gets its adapter.
     */
    private View bottomContainer;
    private TextView titleView;
    private TextView moreButton;
    private TextView backButton;

    /**错题本题目列表*/
    private ArrayList<View> topicViews = new ArrayList<View>();
    /**
     * Topic data behind the pager; entry i is drawn by topicViews entry i. Never null after
     * initViews, since a missing extra is replaced by an empty list.
     */
    private List<CreateTopicInfo> topicInfos;
    /**
     * Pager position of the opening topic, found by matching mTopUrlKey, or -1 when none matches.
     * Only that page gets micro courses and study plans, and message 201 rebuilds that card. At -1
     * the pager is not moved and no detail request is sent.
     */
    private int currentIndex = -1;

    /**
     * Topic the screen was opened with. Its mTopUrlKey picks currentIndex, and it receives the
     * study plans, micro courses and similar count from the detail response.
     */
    private CreateTopicInfo currentTopic;
    private ViewPager viewPager;
    /**
     * Built before the card views exist but handed to the pager only in message 1, after the
     * worker thread has filled topicViews.
     */
    private TopicPagerAdapter pagerAdapter;

    /**微课对应的适配器*/
    private MicroCourseAdapter microCourseAdapter;

    /**学习方案对应的适配器*/
    private StudyPlanAdapter studyPlanAdapter;
    /**
     * Reads cached images from Event.TOPIC_DIR; supplies the bitmaps for sharing and the directory
     * passed to the large preview.
     */
    private ImageCacheUtil imageFileHelper;
    private TopicCardFactory topicCardFactory;

    /**
     * Optional subject from the intent. When null, the title falls back to a string resource, the
     * local query uses an empty subject type and no server list request is made.
     */
    private SubjectInfo subjectInfo;

    private TopicDataManager dataManager;
    private UserInfo userInfo;
    /**
     * Shared by every image load; resizes each target view to a screen-based width that keeps the
     * image's aspect ratio.
     */
    private ImageLoadingListener imageLoadingListener = new ScaleImageListener();
    private ImageView progressImage;
    /**
     * Loading dialog. showProgress creates one only while this is null, and hideProgress clears it
     * after dismissing.
     */
    private Dialog progressDialog;
    private HelpInfo helpInfo;
    /**
     * Read from EXTRA_IS_HIDE_BOTTOM in initData; hides the bottom bar and every card's similarity
     * entry.
     */
    private boolean hideBottom;
    private OptionsPopup optionsPopup;
    /**
     * Set when the edit screen is launched, even if the edit is then cancelled. Together with
     * dataUpdated it makes back navigation return "isDataUpdate".
     */
    private boolean dataChanged = false;

    /**加载loading效果的动画*/
    private ObjectAnimator loadingAnimator = null;

    /**
     * Set after a successful delete, giving the same back result as dataChanged.
     */
    private boolean dataUpdated = false;
    private LinearLayout progressLayout;

    /**
     * From the "needShare" extra; consumed by the first onResume.
     */
    private boolean needShare = false;
    private boolean fromTiMiaoSha;
    /**
     * From the "isFormAutoSort" extra; when true, the detail response leaves the list entry's
     * similarTopicCount as it was.
     */
    private boolean fromAutoSort=false;

    private boolean  allSimilarityTopics;
    /**
     * Local topics come first. When there are none, the server is asked instead (mode 0), but only
     * if a subject was passed in, since the request needs its type. That result arrives as
     * response 113. Without a subject the screen says there is no topic data, as 114 does.
     */
    private TopicListCallback topicLoadCallback = new TopicListCallback() {

        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> infos) {
            if (infos.size() > 0) {
                Logger.debug("-----------infos.size() = " + infos.size());
                // The list is empty here, because initViews queries only when no topics were
                // passed. These topics become the whole set, and message 0 builds cards for them.
                topicInfos.addAll(infos);
                handler.sendEmptyMessage(0);
            } else {
                Logger.debug("-----------infos.size() = null");
                if (subjectInfo != null) {
                    TopicListRequest request = new TopicListRequest(TopicViewActivityNew.this, userInfo.pupilId, subjectInfo.subjectType, 0);
                    sendRequest(request, TopicViewActivityNew.this);
                } else {
                    handler.sendEmptyMessage(114);
                }
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so its messages run there one
     * at a time. Its codes match the request result codes onResponse forwards, plus 0 (build
     * cards) and 1 (cards ready). It also drives voiceAnimRunnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Rebuild from scratch: the views are cleared, the factory points at the full
                    // list, and a fresh adapter is made whose constructor also resets
                    // imageDisplayOptions.
                    topicViews.clear();
                    topicCardFactory.setTopicInfos(topicInfos);
                    topicCardFactory.setCurrentIndex(currentIndex);
                    pagerAdapter = new TopicPagerAdapter();
                    long startTime=System.currentTimeMillis();
                    // The opening topic is found again by its mTopUrlKey, since the list may just
                    // have been loaded; the first equal key wins. currentTopic must be non-null
                    // here.
                    for(int i=0;i<topicInfos.size();i++){
                        CreateTopicInfo topicInfo=topicInfos.get(i);
                        if(currentTopic.mTopUrlKey.equals(topicInfo.mTopUrlKey)){
                            currentIndex=i;
                            break;
                        }
                    }
                    Logger.debug("----------endTime = "+(startTime-System.currentTimeMillis()));
                    // Card views are created on a worker thread, which posts message 1 once all
                    // exist.
                    initTopicViews();
                    break;
                case 1:
                    // Loading ends: the progress strip hides and the scale animation is stopped if
                    // it is still running.
                    progressLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null &&loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    showBottomBar();
                    // The adapter reads topicViews, which the worker thread finished filling
                    // before it posted this message.
                    viewPager.setAdapter(pagerAdapter);
                    if (currentIndex >= 0 ) {
                        viewPager.setCurrentItem(currentIndex, true);

                        if(currentTopic!=null){
                            // Detail request in mode 3 for the opening topic. Its result comes
                            // back as 201, which merges study plans, micro courses and the similar
                            // count and then rebuilds that card.
                            TopicListRequest topicListRequest = new TopicListRequest(
                                    TopicViewActivityNew.this, userInfo.pupilId, currentTopic.mSubjectType, 3);
                            topicListRequest.setTopicId(String.valueOf(currentTopic.id));
                            sendRequest(topicListRequest, TopicViewActivityNew.this);
                        }
                    }
                    break;
                // No topics were found: the loading strip is stopped and a toast asks the user to
                // upload one.
                case 114:
                    progressLayout.setVisibility(View.GONE);
                    if (loadingAnimator !=null&& loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    Toast.makeText(TopicViewActivityNew.this, "还没有错题数据,请拍照上传错题", Toast.LENGTH_SHORT).show();
                    break;
                // Request timed out; both the loading dialog and the loading strip are removed
                // before the toast.
                case 122:
                    hideProgress();
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(TopicViewActivityNew.this, "请求超时,请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
                // Delete succeeded. The topic and its card are removed at the same pager position
                // so both lists stay index-aligned. The pager then shows the page before the deleted
                // one, or the first, and currentIndex follows the opening topic's card. Deleting the
                // last remaining topic ends the screen with RESULT_OK.
                case 311:
                    hideProgress();
                    // The position is read before anything is removed, so it names the deleted
                    // page.
                    int position = viewPager.getCurrentItem();
                    CreateTopicInfo info = getCurrentInfo();
                    if (info != null) {
                        // topicInfos drops the entry by object and topicViews drops it by
                        // position; with aligned lists both remove the same page.
                        topicInfos.remove(info);
                        topicViews.remove(position);
                        dataUpdated = true;
                        // The local copy is deleted too. A "delete_topic_success" broadcast goes
                        // out only when the topic was created today.
                        dataManager.deleteLocalTopic(TopicViewActivityNew.this, info,false);
                        sendDeleteSuccessIfToday(info.mCreateTime);
                        // Example: the opening topic is at 3 and page 1 is deleted, so the opening
                        // card moves to 2 and currentIndex becomes 2. Deleting a page after it
                        // leaves currentIndex unchanged.
                        if (position < currentIndex) {
                            currentIndex--;
                        }
                        if (topicViews.size() > 0) {
                            pagerAdapter.notifyDataSetChanged();
                            // Example: deleting page 2 moves the pager to 1. Deleting page 0 stays
                            // at 0, which now shows the old page 1.
                            if (position >= 1) {
                                position--;
                            }
                            viewPager.setCurrentItem(position, true);
                        } else {
                            // Last topic deleted: both lists are emptied and the screen closes
                            // with RESULT_OK and no extras.
                            topicViews.clear();
                            topicInfos.clear();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
                case 312:
                    // Delete failed; the topic and its card stay.
                    hideProgress();
                    Toast.makeText(TopicViewActivityNew.this, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case 185:
                    // Passes the activity to AuthSession so it can log in again.
                    AuthSession.getInstance().relogin(TopicViewActivityNew.this);
                    break;
                case 189:
                    // obj holds the HelpRequest message string set in onResponse.
                    String text = (String) msg.obj;
                    Toast.makeText(TopicViewActivityNew.this, text, Toast.LENGTH_SHORT).show();
                    break;
                case 190:
                    Toast.makeText(TopicViewActivityNew.this, "添加成功", Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    // Rebuilds only when the detail response added something the card shows: micro
                    // courses, study plans, or more than one similar topic. The new view replaces
                    // the old one at currentIndex, and POSITION_NONE makes the pager
                    // re-instantiate it. currentIndex is at least 0 here, since the detail request
                    // is sent only in that case.
                    if ((currentTopic.microCourses != null && currentTopic.microCourses.size() > 0)
                            || (currentTopic.studyPlanInfos != null && currentTopic.studyPlanInfos.size() > 0)
                            || currentTopic.similarTopicCount > 1) {
                        View updateView = topicCardFactory.createTopicView(currentIndex);
                        topicViews.remove(currentIndex);
                        topicViews.add(currentIndex, updateView);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Handles row clicks in a card's study plan list. The row view's tag_second holds the plan,
     * which is passed as "info" to StudyPlanActivityForNew.
     */
    private android.widget.AdapterView.OnItemClickListener studyPlanClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            StudyPlanInfoForNew info = (StudyPlanInfoForNew) view.getTag(R.id.tag_second);
            Intent intent = new Intent(TopicViewActivityNew.this, StudyPlanActivityForNew.class);
            intent.putExtra("info", info);
            startActivity(intent);
        }
    };
    /**
     * View the voice animation draws on. Set while binding a page with a voice note and again when
     * a note is tapped.
     */
    private TextView voiceTextView;

    /**
     * Subject passed in the intent, or null when none was given.
     */
    public SubjectInfo getSubjectInfo(){
        return subjectInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_view);
        // initViews must run first, because initData uses bottomContainer and moreButton found
        // there. Message 1 is handled only after onCreate returns, so hideBottom is set before
        // showBottomBar reads it.
        initViews();
        initData();
    }

    /**
     * Shared click handler for the title bar buttons and the bottom bar buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The caller learns of edits or deletes through "isDataUpdate"; otherwise the
                // result is left as it is.
                if (dataUpdated||dataChanged) {
                    Intent intent = new Intent();
                    intent.putExtra("isDataUpdate", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;

            case R.id.tv_send_topic_to_friend:
                // Opens a single-contact picker with a confirm dialog. The chosen account list
                // comes back under "RESULT_DATA" to onActivityResult with request code 2.
                Intent intent =  new Intent(this,ContactSelectActivity.class);
                ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.multi = false;//是否多选
                option.title = "选择好友";//标题
                option.maxSelectNum = 1;//最大选择数
                option.showContactSelectArea = false;
                option.isShowDialog = true;
                option.dialogContent = "是否发送错题";
                intent.putExtra("EXTRA_DATA", option);
                startActivityForResult(intent,2);
                break;

            case R.id.add_help://发起求助
                askForHelp();
                break;

            case R.id.btn_common:
                // The popup is built once and reused on later taps.
                getOptionsPopup().show();
                break;
        }
    }

    /**
     * Opens the large preview for question image 0, 1 or 2 of the shown topic. mTopUrlKey is a
     * comma-separated list of keys, so "a,b" with index 1 previews "b". A null key leaves a
     * three-slot array of nulls, so a null URL is passed.
     */
    private void previewTopicImage(int index) {
        CreateTopicInfo info = getCurrentInfo();
        String[] imageUrls = new String[3];
        if (info.mTopUrlKey != null) {
            if (info.mTopUrlKey.contains(",")) {
                imageUrls = info.mTopUrlKey.split(",");
            } else {
                imageUrls = new String[1];
                imageUrls[0] = info.mTopUrlKey;
            }
        }
        Intent intent = new Intent(this, LargeImagePreviewActivity.class);
        intent.putExtra("image_url", imageUrls[index]);
        intent.putExtra("image_dir", imageFileHelper.getDirectory());
        if(fromTiMiaoSha){
            intent.putExtra("loadNetworkImage",true);
        }
        startActivity(intent);
    }

    /**
     * Works like previewTopicImage but over mAnswerUrlKey, for the answer image views.
     */
    public void previewAnswerImage(int index) {
        CreateTopicInfo info = getCurrentInfo();
        String[] imageUrls = new String[3];
        if (info.mAnswerUrlKey != null) {
            if (info.mAnswerUrlKey.contains(",")) {
                imageUrls = info.mAnswerUrlKey.split(",");
            } else {
                imageUrls = new String[1];
                imageUrls[0] = info.mAnswerUrlKey;
            }
        }
        Intent intent = new Intent(this, LargeImagePreviewActivity.class);
        intent.putExtra("image_url", imageUrls[index]);
        intent.putExtra("image_dir", imageFileHelper.getDirectory());
        if(fromTiMiaoSha){
            intent.putExtra("loadNetworkImage",true);
        }
        startActivity(intent);
    }

    /**
     * The topic is captured when the dialog is built, so swiping while it is open does not change
     * which topic is deleted. Confirming shows a loading dialog and sends action 4. The result
     * returns as 311 or 312, and both hide the dialog.
     */
    public void showDeleteConfirm() {
        final CreateTopicInfo info = getCurrentInfo();
        Dialog dialog = new AlertDialogBuilder.Builder(this)
                .setTitle("警告")
                .setMessage("点击确定后会永久删除本道题!")
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        TopicActionRequest topicActionRequest = new TopicActionRequest(TopicViewActivityNew.this, info, userInfo);
                        topicActionRequest.setAction(4);
                        sendRequest(topicActionRequest, TopicViewActivityNew.this);
                    }
                })
                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public void askForHelp() {
        final CreateTopicInfo info = getCurrentInfo();
        // When a local copy with the same first key exists, its id is used for the help request;
        // otherwise the topic's own id is sent.
        CreateTopicInfo savedInfo =  dataManager.findTopicByUrlKey(this,info.mTopUrlKey);
        if(savedInfo!=null){
            info.id=savedInfo.id;
        }

        // The name comes from the passed subject, else it is derived from the topic's subject
        // type.
        String subjectName = subjectInfo != null ? subjectInfo.subjectName : DisplayUtils.getSubjectName(info.mSubjectType);
        String content = "需要加入教师的 \" " + subjectName + " \" 学科班级，教师才能收到求助，是否发起求助？";
        Dialog dialog = new AlertDialogBuilder.Builder(this)
                .setTitle("求助")
                .setMessage(content)
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outcome comes back as 189, carrying the server's message text, or as
                        // 190, which shows a fixed toast.
                        HelpRequest request = new HelpRequest(info.id, 1);
                        sendRequest(request, TopicViewActivityNew.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Returns the topic of the page on screen, or null when there are no cards. A pager position
     * past the end is clamped: with 3 cards and position 5, index 2 is used. The result relies on
     * topicInfos and topicViews being aligned.
     */
    private CreateTopicInfo getCurrentInfo() {
        if (topicViews.size() <= 0) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        if (position >= topicViews.size()) {
            position = topicViews.size() - 1;
        }

        return topicInfos.get(position);
    }

    /**
     * Applies the same result rule as the back button before closing.
     */
    @Override
    public void onBackPressed() {
        if (dataUpdated||dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("isDataUpdate", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Only RESULT_OK replies are handled, and data is expected to be present for both request
     * codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == 2) {
                ArrayList<String> selectedContacts = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
                if(!selectedContacts.isEmpty()) {
                    // Only the first selected contact gets the message. A custom P2P message with
                    // the shown topic as attachment is sent through the IM message service, and
                    // then that chat is opened.
                    String single = selectedContacts.get(0);
                    CreateTopicInfo info = getCurrentInfo();
                    TopicAttachment attachment = new TopicAttachment(info);
                    IMMessage msg = MessageBuilder.createCustomMessage(single, SessionTypeEnum.P2P, attachment);
                    msg.setPushContent("推荐错题");
                    NIMClient.getService(MsgService.class).sendMessage(msg, false);//发送错题消息
                    P2PMessageActivity.start(this, single,null, null);
                }
            }else if (requestCode == REQUEST_EDIT_TOPIC) {
                // The edited topic replaces the entry with the same id; if none matches, the list
                // is unchanged. The refresh rebinds every page, so text, tags and images take the
                // new values even though the card view itself is not rebuilt.
                CreateTopicInfo topicInfo = (CreateTopicInfo) data.getSerializableExtra("topicInfo");
                if(topicInfo!=null){
                    Logger.debug("-------------mKnowledgePoint = "+topicInfo.mKnowledgePoint);
                    for(int i=0;i<topicInfos.size();i++){
                        if(topicInfos.get(i).id==topicInfo.id){
                            topicInfos.set(i,topicInfo);
                            break;
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                }else{
                    Logger.debug("-------------topicInfo = null ");
                }
            }
        }
    }


    /**
     * Runs for each finished request. List merges for 113 and 201 happen here, and all UI work is
     * posted to handler.
     */
    @Override
    public void onResponse(int requestCode, BaseRequest request) {

        switch (requestCode) {
            case 113:
                // A list result. Message 0 is sent even when the list is empty, so the loading
                // ends and an empty pager is attached.
                if (request instanceof TopicListRequest) {
                    List<CreateTopicInfo> infos = ((TopicListRequest) request).getTopics();
                    if (infos != null && !infos.isEmpty()) {
                        topicInfos.addAll(infos);
                    }
                    handler.sendEmptyMessage(0);
                }
                break;
            case 114:
                handler.sendEmptyMessage(114);
                break;
            case 122:
                handler.sendEmptyMessage(122);
                break;
            case 185:
                handler.sendEmptyMessage(185);
                break;
            case 189:
                // Only a help request supplies a message; other requests arriving with this code
                // are ignored.
                if (request instanceof HelpRequest) {
                    Message msg = new Message();
                    msg.what = 189;
                    msg.obj = ((HelpRequest) request).getMessage();
                    handler.sendMessage(msg);
                }
                break;
            case 190:
                handler.sendEmptyMessage(190);
                break;

            case 201:
                // Detail response for the opening topic. Its fields are copied into the list entry
                // with the same id and into currentTopic, after the study plan states are set. If
                // no entry matches, nothing is copied, but message 201 still checks currentTopic.
                CreateTopicInfo info = ((TopicListRequest) request).getTopicInfo();
                for(CreateTopicInfo topic:topicInfos){
                    if(topic.id==info.id){
                        updateStudyPlanStates(info.studyPlanInfos);
                        topic.studyPlanInfos = info.studyPlanInfos;
                        currentTopic.studyPlanInfos=info.studyPlanInfos;
                        topic.microCourses = info.microCourses;
                        currentTopic.microCourses=info.microCourses;
                        // With fromAutoSort the entry keeps its own similarTopicCount, and
                        // currentTopic takes that value instead of the response's.
                        if(!fromAutoSort){
                            topic.similarTopicCount = info.similarTopicCount;
                            if(topic.similarTopicCount<1&&info.similarTopicCount>1){
                                topic.similarTopicCount = info.similarTopicCount;
                            }
                        }
                        currentTopic.similarTopicCount=topic.similarTopicCount;
                        break;
                    }
                }

                handler.sendEmptyMessage(201);
                break;
            case 202:
                handler.sendEmptyMessage(202);
                break;

            case 311:
                handler.sendEmptyMessage(311);
                break;

            case 312:
                handler.sendEmptyMessage(312);
                break;
        }
    }

    /**
     * Sets each plan's state from its submission. Not submitted with the end time not yet passed
     * gives "undeal". Not submitted with the end time passed, or with no end time (0 or less),
     * gives "outOfDate". Submitted with teacher feedback gives "comment", else "uncomment".
     * Example: submitFlag 0 with endTime an hour from now gives "undeal". A null list is ignored.
     */
    private void updateStudyPlanStates(List<StudyPlanInfoForNew> list) {
        if (list != null) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                StudyPlanInfoForNew planInfo = list.get(i);
                if (planInfo.submitFlag == 0) {
                    if (planInfo.endTime > 0) {
                        if (now > planInfo.endTime) {
                            planInfo.state = "outOfDate";
                        } else {
                            planInfo.state = "undeal";
                        }
                    } else {
                        planInfo.state = "outOfDate";
                    }
                } else {
                    if (!TextUtils.isEmpty(planInfo.teacherFeedback)) {
                        planInfo.state = "comment";
                    } else {
                        planInfo.state = "uncomment";
                    }
                }
            }
        }

    }

    /**
     * Reads the extras, finds the views and starts loading. It runs a local query when no topics
     * were passed, else builds cards from the passed list.
     */
    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            subjectInfo = (SubjectInfo) intent.getSerializableExtra("subjectInfo");
            currentTopic = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
            needShare = intent.getBooleanExtra("needShare", false);
            fromTiMiaoSha=intent.getBooleanExtra(EXTRA_FROM_TIMIAOSHA, false);
            fromAutoSort=intent.getBooleanExtra("isFormAutoSort",false);
            allSimilarityTopics=intent.getBooleanExtra(EXTRA_GET_ALL_SIMILARITY_TOPIC,false);
            // A missing list becomes an empty one, which sends the screen to the query path below.
            topicInfos = (List<CreateTopicInfo>) intent.getSerializableExtra("topics");
            if(topicInfos==null){
                topicInfos=new ArrayList<>();
            }
            Logger.debug("-----------mTopicInfos = "+topicInfos.size());
            if(currentTopic!=null&&!topicInfos.isEmpty()){
                // The first topic whose mTopUrlKey equals the opening topic's sets currentIndex;
                // currentTopic's key must be non-null.
                for(int i=0;i<topicInfos.size();i++){
                    CreateTopicInfo topicInfo=topicInfos.get(i);
                    if(currentTopic.mTopUrlKey.equals(topicInfo.mTopUrlKey)){
                        currentIndex=i;
                        break;
                    }
                }

            }

        }

        dataManager = ClientApplication.getInstance().getTopicDataManager();
        // userInfo supplies pupilId for list requests and is passed to every action request.
        userInfo = dataManager.getUserInfo(this);
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        imageFileHelper = new ImageCacheUtil(this);
        imageFileHelper.setCacheDir(Event.TOPIC_DIR);
        progressLayout = (LinearLayout) findViewById(R.id.gif_progress_layout);
        progressImage = (ImageView) findViewById(R.id.progress_2);
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        topicCardFactory = new TopicCardFactory(TopicViewActivityNew.this);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        if (subjectInfo != null) {
            titleView.setText(subjectInfo.subjectName);
        } else {
            titleView.setText(R.string.my_wrong_topic);
        }
        moreButton = (TextView) findViewById(R.id.btn_common);
        moreButton.setText("更多");
        moreButton.setOnClickListener(this);
        bottomContainer = findViewById(R.id.ll_bottom_container);
        findViewById(R.id.add_help).setOnClickListener(this);
        findViewById(R.id.tv_send_topic_to_friend).setOnClickListener(this);

        if (topicInfos.isEmpty()) {
            showLoading();
            // A missing subject queries with an empty type; topicLoadCallback carries on from
            // there.
            dataManager.queryTopics(TopicViewActivityNew.this, subjectInfo == null ? "" : subjectInfo.subjectType, topicLoadCallback);
        } else {
            // Topics were passed in, so the message-0 steps run directly, with currentIndex
            // already found above.
            showLoading();
            topicViews.clear();
            topicCardFactory.setTopicInfos(topicInfos);
            topicCardFactory.setCurrentIndex(currentIndex);
            pagerAdapter = new TopicPagerAdapter();
            initTopicViews();
        }
    }

    /**
     * Shows the loading strip and grows progressImage's width from 0 to full, pinned at its left
     * edge. Each run takes 3000 ms and repeats twice, so it lasts at most 9 s. Messages 1 and 114
     * cancel it if it is still running.
     */
    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f);
        PropertyValuesHolder pivotX = PropertyValuesHolder.ofFloat("pivotX", 0.0f);
        loadingAnimator = ObjectAnimator.ofPropertyValuesHolder(progressImage, scaleX, pivotX);
        loadingAnimator.setDuration(3000);
        loadingAnimator.setRepeatCount(2);
        loadingAnimator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needShare is a one-shot flag, cleared before the work so a later resume does not share
        // again. Up to three question images are loaded and merged into one bitmap, then saved
        // under a timestamped name. The progress goes away either way; the share dialog opens only
        // if the file was written.
        if (needShare) {
            needShare = false;
            if (currentTopic != null) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                progressDialog= LoadingDialogs.create(this);
                progressDialog.show();
                loadBitmaps(currentTopic.mTopUrlKey, bitmaps);
                Bitmap result = null;
                // One image is shared as it is, and two or three are merged by BitmapMerger. With
                // no images, or more than three, result stays null and nothing is shared.
                if (bitmaps.size() == 1) {
                    result = bitmaps.get(0);
                } else if (bitmaps.size() == 2) {
                    result = BitmapMerger.merge(1, bitmaps.get(0), bitmaps.get(1));
                } else if (bitmaps.size() == 3) {
                    result = BitmapMerger.merge(1, bitmaps.get(0), bitmaps.get(1), bitmaps.get(2));
                }
                hideProgress();
                if (result != null) {
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The millisecond timestamp makes each share file new, so the save normally
                    // runs.
                    String resultPath = Event.SHARE_DIR + "topicSaveAndShare_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File file = new File(resultPath);
                    if (!file.exists()) {
                        try {
                            BitmapFileUtils.saveBitmap(resultPath, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked again on disk because a save failure is only printed, not rethrown.
                    // The dialog opens only for a file that exists.
                    if(new File(resultPath).exists()){
                        ShareDialog shareDialog = new ShareDialog(TopicViewActivityNew.this, TopicViewActivityNew.this, R.style.shareDialogTheme, resultPath);
                        shareDialog.setShareType(0);
                        shareDialog.show();
                    }

                }
            }
        }
    }

    /**
     * Appends one bitmap per comma-separated key, in key order, from imageFileHelper; "a,b" adds
     * two. url must be non-null.
     */
    private void loadBitmaps(String url, ArrayList<Bitmap> bitmaps) {
        List<String> keys = new ArrayList<String>();
        if (url.contains(",")) {
            String[] urls = url.split(",");
            for (int i = 0; i < urls.length; i++) {
                keys.add(urls[i]);
            }
        } else {
            keys.add(url);
        }
        for (int i = 0; i < keys.size(); i++) {
            bitmaps.add(imageFileHelper.getBitmap(keys.get(i)));
        }
    }

    /**
     * Shows the bottom bar and slides it in unless hideBottom or fromTiMiaoSha is set.
     */
    public void showBottomBar() {
        if(!hideBottom&&!fromTiMiaoSha) {
            bottomContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(TopicViewActivityNew.this, R.anim.slide_in_from_bottom);
            bottomContainer.startAnimation(animation);
        }
    }

    /**
     * Creates one card view per topic on a new thread, appending to topicViews in list order, then
     * posts message 1. Callers clear topicViews first. The pager gets the adapter only in message
     * 1, so it never reads the list while it is being filled.
     */
    private void initTopicViews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime=System.currentTimeMillis();
                for (int i = 0; i < topicInfos.size(); i++) {
                    View view = topicCardFactory.createTopicView(i);
                    topicViews.add(view);
                }
                long endTime=System.currentTimeMillis();
                Logger.debug("------------thread  endTime = "+(endTime-startTime));
                handler.sendEmptyMessage(1);
            }
        }).start();

    }

    /**
     * Broadcasts "delete_topic_success" when date falls in the current local day, from midnight to
     * midnight plus 86,399,999 ms with both ends included. Example: with midnight at T, T +
     * 86,400,000 is the next midnight and is excluded.
     */
    private void sendDeleteSuccessIfToday(long date) {
        long todayStart = getTodayStartMillis();
        if (todayStart <= date && date <= todayStart + 24 * 60 * 60 * 1000 - 1) {
            sendBroadcast(new Intent("delete_topic_success"));
        }
    }

    /**
     * Returns midnight at the start of today, using the default time zone and calendar.
     */
    private long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Creates and shows a loading dialog only when none is held, so repeated calls do not stack
     * dialogs.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.create(this);
            progressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the dialog only if it is showing. A held dialog that is not showing
     * stays referenced, and showProgress then creates no new one.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Leaving the screen closes the popup, stops audio and ends the voice icon loop, which would
     * otherwise repost itself every 300 ms.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(optionsPopup!=null&&optionsPopup.isShowing()){
            optionsPopup.dismiss();
        }
        AudioPlayer.stop();
        handler.removeCallbacks(voiceAnimRunnable);
    }

    /**
     * Empties the temp and cache directories and releases the image cache helper and the audio
     * player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageCacheUtil.clearDirectory(Event.TEMP_DIR);
        ImageCacheUtil.clearDirectory(Event.CACHE_DIR);
        imageFileHelper.release();
        AudioPlayer.release();
    }

    /**
     * Applies the extras that only hide UI. It runs after initViews because it uses
     * bottomContainer and moreButton.
     */
    @Override
    public void initData() {
        if(fromTiMiaoSha){
            bottomContainer.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }else{
            moreButton.setVisibility(View.VISIBLE);
        }
        if (getIntent() != null) {
            hideBottom = getIntent().getBooleanExtra(EXTRA_IS_HIDE_BOTTOM, false);
            if (hideBottom) {
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the two-item popup once. Position 0 opens the editor for the shown topic, and
     * position 1 asks to confirm a delete.
     */
    public OptionsPopup getOptionsPopup() {
        if (optionsPopup == null) {

            List<LabeledValue> items = new ArrayList<>();
            items.add(new ListItem("编辑", 0));
            items.add(new ListItem("删除", 0));
            optionsPopup = new OptionsPopup(this, items);

            optionsPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            CreateTopicInfo info = getCurrentInfo();
                            if (info != null) {
                                Intent intent = new Intent(TopicViewActivityNew.this, EditTopicViewActivity.class);
                                // The editor gets the topic, its category and its subject, with
                                // "fromDraft" and "notSaveDraft" set; the reply is handled under
                                // REQUEST_EDIT_TOPIC.
                                intent.putExtra("topicCategory", info.mTopicCategory);
                                intent.putExtra("topicSubject", info.mSubjectType);
                                intent.putExtra("fromDraft", true);
                                intent.putExtra("notSaveDraft",true);
                                intent.putExtra("topicInfo", info);
                                // Marked before launch, so back reports an update even when the
                                // edit is cancelled.
                                dataChanged = true;
                                startActivityForResult(intent, REQUEST_EDIT_TOPIC);
                            }
                            break;
                        case 1:
                            showDeleteConfirm();
                            break;
                    }
                }
            });
        }
        return optionsPopup;
    }

    /**
     * Shows the study plan header with its count when the topic has plans. Tapping the header
     * toggles the list and swaps the arrow icon. Each call replaces studyPlanAdapter, and it is
     * called only for the opening page.
     */
    private void setupStudyPlans(final CreateTopicInfo info, final TopicCardFactory.TopicCardHolder holder) {
        int size = info.studyPlanInfos == null ? 0 : info.studyPlanInfos.size();
        if (size > 0) {
            holder.studyPlanHeader.setVisibility(View.VISIBLE);
            holder.studyPlanTitle.setText(String.format(getString(R.string.study_plan_format), size));
            studyPlanAdapter = new StudyPlanAdapter(this, info.studyPlanInfos);
            holder.studyPlanList.setAdapter(studyPlanAdapter);
            holder.studyPlanList.setOnItemClickListener(studyPlanClickListener);
            holder.studyPlanHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.studyPlanList.getVisibility() == View.GONE) {
                        holder.studyPlanTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                        holder.studyPlanList.setVisibility(View.VISIBLE);
                    } else {
                        holder.studyPlanTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);
                        holder.studyPlanList.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    /**
     * Follows the same pattern as setupStudyPlans, for micro courses. The click listener keeps
     * this topic's course list for the player.
     */
    private void setupMicroCourses(final CreateTopicInfo info, final TopicCardFactory.TopicCardHolder holder) {
        int size = info.microCourses == null ? 0 : info.microCourses.size();
        if (size > 0) {
            holder.microCourseHeader.setVisibility(View.VISIBLE);
            holder.microCourseTitle.setText(String.format(getString(R.string.micro_course_format), size));
            microCourseAdapter = new MicroCourseAdapter(TopicViewActivityNew.this, info.microCourses);
            holder.microCourseList.setAdapter(microCourseAdapter);
            holder.microCourseList.setOnItemClickListener(new MicroCourseClickListener(info.microCourses));
            holder.microCourseHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.microCourseList.getVisibility() == View.GONE) {
                        holder.microCourseTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                        holder.microCourseList.setVisibility(View.VISIBLE);
                    } else {
                        holder.microCourseTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);
                        holder.microCourseList.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Sizes the voice bubble in proportion to the note length: a length of 60 fills the screen
     * width less dip2px(60). The cast applies to the parsed value before multiplying. So "12.5" on
     * a 1080-px screen with dip2px(60) = 180 gives 12 * 900 / 60 = 180 px, and the label reads
     * 12". duration must parse as a number.
     */
    private void setupVoice(TopicCardFactory.TopicCardHolder holder, String duration) {
        int width = (int) Float.parseFloat(duration) * (ClientApplication.getScreenWidth() - DisplayUtils.dip2px(60)) / 60;
        holder.voiceView.setWidth(width);
        holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(com.pridevio.cuotiben.R.drawable.yuyin3, 0, 0, 0);
        if (duration.contains(".")) {
            holder.voiceDuration.setText(duration.substring(0, duration.indexOf(".")) + "\"");
        } else {
            holder.voiceDuration.setText(duration + "\"");
        }

    }

    /**
     * Current frame of the voice animation, cycling 0, 1, 2. It is not reset when playback stops.
     */
    int voiceStep = 0;
    /**
     * Cycles the three voice icons every 300 ms by reposting itself. It stops only through
     * removeCallbacks, on a second tap, when playback completes or when the screen stops.
     */
    private Runnable voiceAnimRunnable = new Runnable() {
        @Override
        public void run() {
            updateVoiceIcon(voiceStep);
            handler.postDelayed(voiceAnimRunnable, 300);
        }
    };

    /**
     * Shows yuyin1, yuyin2 or yuyin3 for step 0, 1 or 2 and advances voiceStep, wrapping 2 back to
     * 0. voiceTextView must be set.
     */
    private void updateVoiceIcon(int step) {
        switch (step) {
            case 0:
                voiceStep++;
                voiceTextView.setCompoundDrawablesWithIntrinsicBounds(com.pridevio.cuotiben.R.drawable.yuyin1, 0, 0, 0);
                break;
            case 1:
                voiceStep++;
                voiceTextView.setCompoundDrawablesWithIntrinsicBounds(com.pridevio.cuotiben.R.drawable.yuyin2, 0, 0, 0);
                break;
            case 2:
                voiceStep = 0;
                voiceTextView.setCompoundDrawablesWithIntrinsicBounds(com.pridevio.cuotiben.R.drawable.yuyin3, 0, 0, 0);
                break;
        }
    }

    /**
     * The rating is the 1-based position of importance in the topic_importances array, so a match
     * with the third entry gives 3. An empty value gives 0, and a value not in the array leaves
     * the bar as it was.
     */
    private void setImportanceRating(RatingBar rating, String importance) {
        if (!DisplayUtils.isEmpty(importance)) {
            String[] importances = getResources().getStringArray(com.pridevio.cuotiben.R.array.topic_importances);
            for (int i = 0; i < importances.length; i++) {
                if (importances[i].equals(importance)) {
                    rating.setRating(i + 1);
                    break;
                }
            }
        } else {
            rating.setRating(0);
        }
    }

    /**
     * Image views map to preview index 0, 1 or 2. The similarity entry opens SimilarityActivity
     * for the shown topic and passes the caller's flags on.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.pridevio.cuotiben.R.id.topic_view:
                    previewTopicImage(0);
                    break;
                case com.pridevio.cuotiben.R.id.topic_view1:
                    previewTopicImage(1);
                    break;
                case com.pridevio.cuotiben.R.id.topic_view2:
                    previewTopicImage(2);
                    break;
                case R.id.similarity_container:
                    CreateTopicInfo info = getCurrentInfo();
                    if (info != null) {
                        Intent intent = new Intent(TopicViewActivityNew.this, SimilarityActivity.class);
                        if(getIntent()!=null){
                            // Defaults to true when the caller did not set it.
                            intent.putExtra("is_hide_smart_sort",getIntent().getBooleanExtra("is_hide_smart_sort",true));
                        }
                        if(fromTiMiaoSha){
                            intent.putExtra(EXTRA_FROM_TIMIAOSHA,true);
                        }
                        if(allSimilarityTopics){
                            intent.putExtra(EXTRA_GET_ALL_SIMILARITY_TOPIC,true);
                        }
                        intent.putExtra("info", info);
                        startActivity(intent);
                    }
                    break;
                case com.pridevio.cuotiben.R.id.picture_answer_content:
                    previewAnswerImage(0);
                    break;
                case com.pridevio.cuotiben.R.id.picture_answer_content1:
                    previewAnswerImage(1);
                    break;
                case com.pridevio.cuotiben.R.id.picture_answer_content2:
                    previewAnswerImage(2);
                    break;
            }
        }

    };

    /**
     * Replaces the tags with the topic's source, then its comma-separated types, fault entries and
     * topic tags, in that order; empty fields add nothing. Example: mTopicType "a,b" adds two
     * tags.
     */
    private void fillTags(AutoLineRadioGroup tagsContainer, CreateTopicInfo info) {
        tagsContainer.removeAllViews();
        if (!DisplayUtils.isEmpty(info.topicSource)) {
            tagsContainer.addView(createTagView(info.topicSource));
        }
        if (!DisplayUtils.isEmpty(info.mTopicType)) {
            if (info.mTopicType.contains(",")) {
                String[] types = info.mTopicType.split(",");
                for (int i = 0; i < types.length; i++) {
                    tagsContainer.addView(createTagView(types[i]));
                }
            } else {
                tagsContainer.addView(createTagView(info.mTopicType));
            }
        }
        if (!DisplayUtils.isEmpty(info.mFaultAnilysis)) {
            if (info.mFaultAnilysis.contains(",")) {
                String[] faults = info.mFaultAnilysis.split(",");
                for (int i = 0; i < faults.length; i++) {
                    tagsContainer.addView(createTagView(faults[i]));
                }
            } else {
                tagsContainer.addView(createTagView(info.mFaultAnilysis));
            }
        }
        if (!DisplayUtils.isEmpty(info.topicTag)) {
            if (info.topicTag.contains(",")) {
                String[] tags = info.topicTag.split(",");
                for (int i = 0; i < tags.length; i++) {
                    tagsContainer.addView(createTagView(tags[i]));
                }
            } else {
                tagsContainer.addView(createTagView(info.topicTag));
            }
        }
    }

    /**
     * Adds one tag per comma-separated part after clearing the group; tagString must be non-null.
     */
    private void fillTagString(AutoLineRadioGroup tagsContainer, final String tagString) {
        tagsContainer.removeAllViews();
        if (!tagString.contains(",")) {
            tagsContainer.addView(createTagView(tagString));
        } else {
            String[] tagsSplit = tagString.split(",");
            for (int i = 0; i < tagsSplit.length; i++) {
                tagsContainer.addView(createTagView(tagsSplit[i]));
            }
        }
    }

    /**
     * Makes a plain gray 13sp label with 8 by 6 dp padding and the unchecked tag background.
     */
    private TextView createTagView(String text) {
        TextView v = new TextView(TopicViewActivityNew.this);
        v.setText(text);
        v.setTextSize(13.0f);
        v.setTextColor(Color.parseColor("#6d6d6d"));
        v.setPadding(DisplayUtils.dip2px(8), DisplayUtils.dip2px(6), DisplayUtils.dip2px(8), DisplayUtils.dip2px(6));
        v.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
        return v;
    }

    /**
     * Opens the player at the tapped course and passes along the whole list, its size and the
     * position.
     */
    private class MicroCourseClickListener implements android.widget.AdapterView.OnItemClickListener {
        private List<MicroCourseInfo> microCourses;

        public MicroCourseClickListener(List<MicroCourseInfo> microCourses) {
            this.microCourses = microCourses;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            MicroCourseInfo info = microCourses.get(position);
            Intent intent = new Intent(TopicViewActivityNew.this, MediaPlayActivityForMicroCourse.class);
            intent.putExtra("course_id", info.courseId);
            intent.putExtra("headUrlId", info.headUrlId);
            intent.putExtra("micNumber", microCourses.size());
            intent.putExtra("micro_infos", (Serializable) microCourses);
            intent.putExtra("curPosition", position);
            startActivity(intent);
        }
    }

    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    private static final int TYPE_THIRD = 2;

    /**
     * Loads images by prefixing DOWNLOAD_URL_PREFIX to each encoded key. One, two or three
     * comma-separated keys fill the first, second and third view and make them visible. Other
     * counts, such as four keys, load nothing for that group. Question images are skipped when
     * info, its key or holder is missing.
     */
    private void loadTopicImages(CreateTopicInfo info, TopicCardFactory.TopicCardHolder holder) {
        if (info != null && !TextUtils.isEmpty(info.mTopUrlKey) && holder != null) {
            if (info.mTopUrlKey.contains(",")) {
                String[] urls = info.mTopUrlKey.split(",");
                if (urls.length == 2) {
                    String topicImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                    ImageLoader.getInstance().displayImage(topicImageUrl, holder.topicView, imageDisplayOptions, imageLoadingListener);
                    holder.topicView.setVisibility(View.VISIBLE);

                    topicImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                    ImageLoader.getInstance().displayImage(topicImageUrl, holder.topicView1, imageDisplayOptions, imageLoadingListener);
                    holder.topicView1.setVisibility(View.VISIBLE);
                } else if (urls.length == 3) {
                    String topicImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                    ImageLoader.getInstance().displayImage(topicImageUrl, holder.topicView, imageDisplayOptions, imageLoadingListener);
                    holder.topicView.setVisibility(View.VISIBLE);

                    topicImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                    ImageLoader.getInstance().displayImage(topicImageUrl, holder.topicView1, imageDisplayOptions, imageLoadingListener);
                    holder.topicView1.setVisibility(View.VISIBLE);

                    topicImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[2]);
                    ImageLoader.getInstance().displayImage(topicImageUrl, holder.topicView2, imageDisplayOptions, imageLoadingListener);
                    holder.topicView2.setVisibility(View.VISIBLE);
                }
            } else {
                String topicImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(info.mTopUrlKey);
                ImageLoader.getInstance().displayImage(topicImageUrl, holder.topicView, imageDisplayOptions, imageLoadingListener);
                holder.topicView.setVisibility(View.VISIBLE);
            }
        }

        // Answer images follow the same scheme on answerView, answerView1 and answerView2.
        if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
            if (info.mAnswerUrlKey.contains(",")) {
                String[] urls = info.mAnswerUrlKey.split(",");
                if (urls.length == 2) {
                    String answerImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                    ImageLoader.getInstance().displayImage(answerImageUrl, holder.answerView, imageDisplayOptions, imageLoadingListener);
                    holder.answerView.setVisibility(View.VISIBLE);

                    answerImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                    ImageLoader.getInstance().displayImage(answerImageUrl, holder.answerView1, imageDisplayOptions, imageLoadingListener);
                    holder.answerView1.setVisibility(View.VISIBLE);
                } else if (urls.length == 3) {
                    String answerImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[0]);
                    ImageLoader.getInstance().displayImage(answerImageUrl, holder.answerView, imageDisplayOptions, imageLoadingListener);
                    holder.answerView.setVisibility(View.VISIBLE);

                    answerImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[1]);
                    ImageLoader.getInstance().displayImage(answerImageUrl, holder.answerView1, imageDisplayOptions, imageLoadingListener);
                    holder.answerView1.setVisibility(View.VISIBLE);

                    answerImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(urls[2]);
                    ImageLoader.getInstance().displayImage(answerImageUrl, holder.answerView2, imageDisplayOptions, imageLoadingListener);
                    holder.answerView2.setVisibility(View.VISIBLE);
                }
            } else {
                String answerImageUrl = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(info.mAnswerUrlKey);
                ImageLoader.getInstance().displayImage(answerImageUrl, holder.answerView, imageDisplayOptions, imageLoadingListener);
                holder.answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set by each TopicPagerAdapter constructor and used for every image load.
     */
    DisplayImageOptions imageDisplayOptions;

    /**
     * Hands out the prebuilt card views and fills each one with its topic's data every time the
     * pager instantiates it.
     */
    class TopicPagerAdapter extends PagerAdapter {

        public TopicPagerAdapter() {

            // Neither variant caches in memory, and fromTiMiaoSha also skips the disk cache. Both
            // round corners by 10 and show fixed loading and failure images.
            if(fromTiMiaoSha) {
                imageDisplayOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .showImageOnFail(R.drawable.topic_load_fail)
                        .showImageOnLoading(R.drawable.topic_loading)
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                        .build();
            }else {
                imageDisplayOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .showImageOnFail(R.drawable.topic_load_fail)
                        .showImageOnLoading(R.drawable.topic_loading)
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                        .build();
            }
        }

        @Override
        public int getCount() {
            // The page count follows topicViews, not topicInfos.
            return topicViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Each page's key object is its card view.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            // Every notifyDataSetChanged drops and re-instantiates all pages, which is how
            // replaced cards, edits and deletions appear.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
            // Once no cards remain, anything left in the container is removed too.
            if (getCount() <= 0) {
                container.removeAllViews();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // View and topic are read at the same index; the card's holder sits in the view's
            // tag_second.
            final View v = topicViews.get(position);
            final CreateTopicInfo info = topicInfos.get(position);
            final TopicCardFactory.TopicCardHolder holder = (TopicCardFactory.TopicCardHolder) v.getTag(R.id.tag_second);

            loadTopicImages(info, holder);
            // Only the opening page gets micro courses and study plans.
            if (currentIndex == position) {
                setupMicroCourses(info, holder);
                setupStudyPlans(info, holder);
            }

            if (hideBottom) {//隐藏底部时
                holder.similarityContainer.setVisibility(View.GONE);
            } else {
                // The entry is shown only for more than one similar topic; otherwise it is left as
                // the card was built.
                if (info.similarTopicCount > 1) {
                    holder.similarityContainer.setVisibility(View.VISIBLE);
                    holder.similarityContainer.setOnClickListener(itemClickListener);
                    holder.similarityCount.setText(String.valueOf(info.similarTopicCount));
                }
            }

            holder.textAnswer.setText(info.mTextAnswer);
            // Knowledge points are redrawn only when present, so an empty value keeps whatever
            // tags are already in the group.
            if (!TextUtils.isEmpty(info.mKnowledgePoint)) {
                fillTagString(holder.knowledgePointGroup, info.mKnowledgePoint);
            }
            fillTags(holder.tagGroup, info);
            setImportanceRating(holder.importanceRating, info.mImportance);
            holder.errorNum.setText(String.valueOf(info.mErrorNum));
            holder.summarize.setText(info.mSummarize);
            // Cards without a voice duration hide the voice area.
            if (TextUtils.isEmpty(info.mVoiceMsgTime)) {
                holder.voiceContainer.setVisibility(View.GONE);
            } else {
                setupVoice(holder, info.mVoiceMsgTime);
                // The voice animation draws on voiceTextView, the voice view of the page whose
                // note was tapped last.
                voiceTextView = holder.voiceView;
                holder.voiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while anything plays stops it and the animation. Otherwise the
                        // note under Event.TOPIC_DIR starts, and on completion the animation stops
                        // and the icon resets.
                        if (AudioPlayer.player != null && AudioPlayer.player.isPlaying()) {
                            AudioPlayer.player.stop();
                            handler.removeCallbacks(voiceAnimRunnable);
                            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(com.pridevio.cuotiben.R.drawable.yuyin3, 0, 0, 0);
                        } else {
                            AudioPlayer.play(Event.TOPIC_DIR + info.mVoiceMsgUrl, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    handler.removeCallbacks(voiceAnimRunnable);
                                    holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(com.pridevio.cuotiben.R.drawable.yuyin3, 0, 0, 0);
                                }
                            });

                            voiceTextView = holder.voiceView;
                            // Draws a frame at once; the runnable then repeats every 300 ms until
                            // it is removed.
                            updateVoiceIcon(voiceStep);
                            handler.post(voiceAnimRunnable);
                        }
                    }
                });
            }

            if (holder != null) {
                // Image taps go to itemClickListener, which maps each view id to its preview
                // index.
                holder.errorGroup.setOnCheckedChangeListener(TopicViewActivityNew.this);
                holder.topicView.setOnClickListener(itemClickListener);
                holder.topicView1.setOnClickListener(itemClickListener);
                holder.topicView2.setOnClickListener(itemClickListener);
                holder.answerView.setOnClickListener(itemClickListener);
                holder.answerView1.setOnClickListener(itemClickListener);
                holder.answerView2.setOnClickListener(itemClickListener);
            }

            container.addView(v);
            return v;
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * Counts one more error on the shown topic when "yes" is checked. The count rises, action 2 is
     * sent, the card label is redrawn with topic_error_num, and the local copy is updated. Other
     * choices do nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.error_yes) {
            int currentItem = viewPager.getCurrentItem();
            View view = topicViews.get(currentItem);
            CreateTopicInfo info = getCurrentInfo();
            ++info.mErrorNum;
            TopicActionRequest request = new TopicActionRequest(this, info, userInfo);
            request.setAction(2);
            sendRequest(request, this);
            TopicCardFactory.TopicCardHolder holder = (TopicCardFactory.TopicCardHolder) view.getTag(R.id.tag_second);
            if (holder != null) {

                holder.errorNum.setText(String.format(getResources().getString(R.string.topic_error_num), info.mErrorNum));
                view.setTag(R.id.tag_second, holder);
            }
            dataManager.updateTopic(TopicViewActivityNew.this, info,false);
        }
    }

    /**
     * Fits each loaded image to the screen width less 56 dp and sets the height to keep its aspect
     * ratio. Example: a 1080-px screen at density 3 gives 912 px, and a 600 by 400 image then gets
     * 608 px. Failed loads leave the view alone.
     */
    private static class ScaleImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = ClientApplication.getScreenWidth() - (int) (56.0F * DisplayUtils.density);
                    int height = loadedImage.getHeight();
                    int width = loadedImage.getWidth();
                    params.height = (int) ((float) params.width / width * height);
                    imageView.setLayoutParams(params);
                }
            }
        }
    }
}
