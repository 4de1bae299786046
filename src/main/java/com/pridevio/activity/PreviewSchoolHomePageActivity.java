/*
 * Shows a preview of a school's home page and lets the pupil join it, quit it or share it. The
 * school id and two origin flags come from the launching intent. initData requests the page and,
 * when opened from a public detail, the pupil's joined schools. Each network callback in
 * onResponse stores its result in a field and posts its event id to a Handler, which updates the
 * views on the thread that created it. The header holds the name, phone, address, introduction and
 * a cover image or video, and the list below holds the comma-separated image entries. shareBitmap
 * is shared state, filled by whichever image listener or local thumbnail delivers first, and
 * sharing needs it to be set.
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.ImageListAdapter;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.LabeledValue;
import com.pridevio.common.ListItem;
import com.pridevio.common.SchoolHomePageInfo;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.SharePlatform;
import com.pridevio.common.ShareItem;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.BindSchoolRequest;
import com.pridevio.request.JoinedSchoolsRequest;
import com.pridevio.request.SchoolHomePageRequest;
import com.pridevio.request.UnbindSchoolRequest;
import com.pridevio.request.VideoUrlRequest;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.view.AlertDialogBuilder;
import com.pridevio.view.OptionsPopup;
import com.pridevio.view.ShareDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the row taps handled by onItemClick, this activity is passed to setOnClickListener for
 * the back, more, join and header-image views, which the language allows only for a
 * View.OnClickListener, so all four clicks arrive in onClick.
 */
public class PreviewSchoolHomePageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra for the school id. If it is absent it reads as 0, and any value of zero or less
     * shows the no-school empty state without a request.
     */
    public static final String KEY_SCHOOL_ID = "key_school_id";
    /**
     * When true, the joined-schools list is fetched so the join bar can be shown for a school the
     * pupil has not joined.
     */
    public static final String KEY_IS_FROM_PUBLIC_DETAIL = "key_is_from_public_detail";
    /**
     * When true and the public-detail flag is false, the more button is made visible, giving
     * access to share and quit.
     */
    public static final String KEY_IS_FROM_SCHOOL_LIST = "key_is_from_school_list";
    /**
     * Result extra holding the school id, returned with RESULT_OK only after a successful unbind.
     */
    public static final String RESULT_SCHOOL_ID = "RESULT_SCHOOL_ID";
    private UserInfo userInfo;
    private TextView backButton;
    private TextView commonButton; // 更多下拉菜单

    private TextView titleView;
    private ListView listView;

    private View emptyView;
    private View bottomLayout;

    private View playIcon;
    private ImageView headerImage;
    private TextView nameView;
    private TextView phoneTitleView;
    private TextView phoneDetailView;
    private TextView addressTitleView;
    private TextView addressDetailView;
    private TextView instructionsView;

    private int schoolId;
    /**
     * The bind and unbind error texts are written in onResponse before the event is posted, so the
     * handler reads the value for this failure. An empty text falls back to a generic string.
     */
    private String bindFailMessage;
    private String unbindFailMessage;
    private boolean isFromPublicDetail;
    private boolean isFromSchoolList;

    /**
     * This same list instance is handed to the adapter, so clearing and refilling it followed by
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<String> imagePaths;
    private ImageListAdapter imageAdapter;
    /**
     * Options for the cover image, with memory and disk caching and a fallback drawable on
     * failure. They are reused by bindHomePage and shareSchool.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Stays null until event 247 arrives, so the header click and the share menu both check it
     * before use.
     */
    private SchoolHomePageInfo homePageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_school_home_page);
        initViews();
        initAdapter();
        initData();
    }

    @Override
    public void initViews() {
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("学校主页");

        commonButton = (TextView) findViewById(R.id.btn_common);
        commonButton.setVisibility(View.GONE);
        commonButton.setOnClickListener(this);
        commonButton.setText("更多");

        listView = (ListView) findViewById(R.id.preview_school_home_page_listview);
        listView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty_view_layout);
        bottomLayout = findViewById(R.id.bottom_layout);

        // The join button sends a bind request through onClick.
        findViewById(R.id.preview_school_home_page_join).setOnClickListener(this);
        // The header is added here, before initAdapter sets the adapter, because older platform
        // versions allow addHeaderView only before setAdapter.
        initHeaderView();
    }

    private void initHeaderView() {
        // This guard keeps repeated calls from stacking a second header.
        if (listView.getHeaderViewsCount() == 0) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.include_school_home_page_header, null);
            headerImage = (ImageView) headerView.findViewById(R.id.preview_school_home_page_header_image);
            headerImage.setOnClickListener(this);
            playIcon = headerView.findViewById(R.id.preview_school_home_page_play_iv);
            nameView = (TextView) headerView.findViewById(R.id.preview_school_home_page_name);

            // The phone and address rows reuse one included layout with the same item_title and
            // item_detail ids, so each lookup is scoped to its own row view.
            View phoneLayout = headerView.findViewById(R.id.preview_school_home_page_phone_layout);
            phoneTitleView = (TextView) phoneLayout.findViewById(R.id.item_title);
            phoneTitleView.setText(R.string.text_phone_title);
            phoneDetailView = (TextView) phoneLayout.findViewById(R.id.item_detail);

            View addressLayout = headerView.findViewById(R.id.preview_school_home_page_address_layout);

            addressTitleView = (TextView) addressLayout.findViewById(R.id.item_title);
            addressTitleView.setText(R.string.text_address_title);
            addressDetailView = (TextView) addressLayout.findViewById(R.id.item_detail);

            instructionsView = (TextView) headerView.findViewById(R.id.preview_school_home_page_instructions);

            listView.addHeaderView(headerView);
        }

    }

    private void initAdapter() {
        imagePaths = new ArrayList<String>();
        imageAdapter = new ImageListAdapter(this, imagePaths);
        listView.setAdapter(imageAdapter);
    }

    @Override
    public void initData() {

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.topic_load_fail)
                .build();
        // userInfo supplies pupilId for the joined-schools, bind and unbind requests.
        userInfo = ClientApplication.getInstance().getTopicDataManager().getUserInfo(this);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, and the check below treats that as no school.
        schoolId = intent.getIntExtra(KEY_SCHOOL_ID, 0);
        isFromPublicDetail = intent.getBooleanExtra(KEY_IS_FROM_PUBLIC_DETAIL, false);
        isFromSchoolList = intent.getBooleanExtra(KEY_IS_FROM_SCHOOL_LIST, false);
        Logger.log("--PreviewSchoolHomePageActivity--initData--schoolId=" + schoolId + ",mUserInfo=" + userInfo);
        // The public-detail flag takes precedence. In that case the more button stays hidden even
        // if the school-list flag is also set.
        if (isFromPublicDetail) {
            sendRequest(new JoinedSchoolsRequest(userInfo.pupilId), this);
        } else {
            if (isFromSchoolList) {
                commonButton.setVisibility(View.VISIBLE);
            }
        }

        if (schoolId > 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The id is sent as a string. The reply arrives in onResponse as event 247 or 248.
                sendRequest(new SchoolHomePageRequest(String.valueOf(schoolId)), this);
            } else {
                showEmptyView();
                showMessage(getString(R.string.no_network));
            }
        } else {
            // showEmptyView sets the generic empty drawable, and the image view it returns lets
            // this caller replace it with the no-school drawable.
            showEmptyView().setImageResource(R.drawable.no_school_joined);
            showMessage(getString(R.string.text_no_school_join_tips));
        }
    }

    /**
     * Shows the empty layout at wrap-content size with its text hidden, and hides the whole list,
     * header included. It returns the image view so callers can change the picture.
     */
    private ImageView showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_view_imageview);
        ViewGroup.LayoutParams lp = emptyImageView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        emptyImageView.setLayoutParams(lp);
        emptyImageView.setImageResource(R.drawable.my_school_empty);
        emptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        return emptyImageView;
    }

    @Override
    public void onResponse(int eventId, BaseRequest request) {
        switch (eventId) {
            case 247: // school home page loaded
                homePageInfo = ((SchoolHomePageRequest) request).getHomePageInfo();
                Logger.log("PreviewSchoolHomePageActivity--onUpdate--homePageInfo=" + homePageInfo);
                handler.sendEmptyMessage(247);
                break;
            case 248: // school home page failed
                Logger.log("PreviewSchoolHomePageActivity--onUpdate--EVENT_GET_SCHOOL_HOME_PAGE_FAIL--");
                handler.sendEmptyMessage(248);
                break;
            case 358: // bind school succeeded
                handler.sendEmptyMessage(358);
                break;
            case 359: // bind school failed
                bindFailMessage = ((BindSchoolRequest) request).getErrorMessage();
                handler.sendEmptyMessage(359);
                break;
            case 4481: // unbind school succeeded
                handler.sendEmptyMessage(4481);
                break;
            case 4497: // unbind school failed
                unbindFailMessage = ((UnbindSchoolRequest) request).getErrorMessage();
                handler.sendEmptyMessage(4497);
                break;
            case 321: // joined schools loaded
                joinedSchools = ((JoinedSchoolsRequest) request).getSchoolList();
                handler.sendEmptyMessage(321);
                break;
            case 322: // joined schools failed
                handler.sendEmptyMessage(322);
                break;
            case 292: // video url loaded
                coverVideoUrl = ((VideoUrlRequest) request).getVideoUrl();
                handler.sendEmptyMessage(292);
                break;
            case 293: // video url failed
                handler.sendEmptyMessage(293);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tag each row stores under R.id.tag_first. Only an all-digit value, taken as a
        // file id, opens the large preview: "1024" opens it, while a value containing letters or
        // slashes does nothing.
        Object tag = view.getTag(R.id.tag_first);
        if (tag != null) {
            String url = (String) tag;
            // Without the isEmpty check the pattern would also match an empty string, because *
            // allows zero digits.
            if (!TextUtils.isEmpty(url) && url.matches("[0-9]*")) {
                Intent intent = new Intent(PreviewSchoolHomePageActivity.this, LargeImagePreviewActivity.class);
                intent.putExtra("image_url", url);
                intent.putExtra("fromCuoTiBao", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.preview_school_home_page_join:
                // With no network nothing is sent and no progress is shown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showMessage(getString(R.string.no_network));
                    return;
                }
                if (schoolId > 0) {
                    showProgress(true);
                    // The progress indicator stays up until the handler gets event 358 or 359.
                    sendRequest(new BindSchoolRequest(String.valueOf(schoolId), userInfo.pupilId), this);
                } else {
                    showMessage("未找到学校信息");
                }
                break;
            case R.id.preview_school_home_page_header_image:
                // A positive cover id takes priority over the video, matching the choice
                // bindHomePage makes for the header.
                if (homePageInfo != null) {
                    if (homePageInfo.cover > 0) {
                        Intent intent = new Intent(this, LargeImagePreviewActivity.class);
                        intent.putExtra("image_url", String.valueOf(homePageInfo.cover));
                        if (homePageInfo.cover > 0) {
                            intent.putExtra("fromCuoTiBao", true);
                        } else {
                            intent.putExtra("loadLocalImage", true);
                        }
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(homePageInfo.video)) {
                        // An id made only of ASCII letters and digits is treated as an online
                        // video id; anything else, such as "/sdcard/a.mp4", is played as a local
                        // path.
                        if (homePageInfo.video.matches("[A-Za-z0-9]*")) {
                            playOnlineVideo(homePageInfo.video);
                        } else {
                            playLocalVideo(homePageInfo.video);
                        }
                    }
                }
                break;
            case R.id.btn_common:
                // Only ever called with true here, which shows the popup.
                toggleMenu(true);
                break;
            default:
                break;
        }
    }

    /**
     * The popup and its listener are built on first use and reused afterwards. Positions 0 and 1
     * follow the order the two items are added.
     */
    private void toggleMenu(boolean show) {
        if (menuDialog == null) {
            List<LabeledValue> items = new ArrayList<LabeledValue>();
            items.add(new ListItem("分享", 0));
            items.add(new ListItem("退出学校", 0));
            menuDialog = new OptionsPopup(this, items);
            menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            // Sharing needs the loaded page for the title and target URL, so it is
                            // refused until event 247 has set homePageInfo.
                            if (homePageInfo == null) {
                                showMessage(getString(R.string.text_no_share_info));
                            } else {
                                shareSchool();
                            }
                            break;
                        case 1:
                            showQuitDialog();
                            break;
                    }
                }
            });
        }
        if (show) {
            menuDialog.show();
        } else {
            menuDialog.dismiss();
        }
    }

    private void shareSchool() {
        // The listener stores the bitmap only once the image has loaded, so the check below sees a
        // bitmap only if some listener has already delivered one. Without a cover id there is no
        // cover to load, and the header keeps the video's cover.
        if (shareBitmap == null && homePageInfo.cover > 0) {
            // Loading this URL also redraws the header image. The listener stores the bitmap when
            // loading completes.
            String shareUrl = String.format(ApiUrls.FILE_DOWNLOAD_TEMPLATE_URL, homePageInfo.cover);
            ImageLoader.getInstance().displayImage(shareUrl, headerImage, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    shareBitmap = loadedImage;
                }
            });
        }

        // Without a bitmap only a tip is shown; a later tap can succeed once a listener has stored
        // one.
        if (shareBitmap == null) {
            showMessage(getString(R.string.text_share_no_bitmap_tips));
        } else {
            // The dialog and its params are built once, so later changes to shareBitmap or
            // coverVideoUrl do not reach a dialog that already exists.
            if (shareDialog == null) {
                // The anonymous subclass limits the dialog to the four platforms added below.
                shareDialog = new ShareDialog2(this) {
                    @Override
                    protected List<ShareItem> getShareItems() {
                        List<ShareItem> shareItems = new ArrayList<ShareItem>();
                        shareItems.add(SharePlatform.WECHAT);
                        shareItems.add(SharePlatform.QQ);
                        shareItems.add(SharePlatform.WECHAT_MOMENTS);
                        shareItems.add(SharePlatform.QZONE);
                        return shareItems;
                    }
                };

                ShareDialog2.ShareParams params = new ShareDialog2.ShareParams();
                params.title = homePageInfo.name;
                params.content = getString(R.string.text_share_schoo_home_page_tips);
                params.bitmap = shareBitmap;
                // The target URL template is filled with the school id and a flag string from
                // resources.
                params.targetUrl = String.format(ApiUrls.SCHOOL_ADD_URL, homePageInfo.schoolId, getString(R.string.share_school_home_page_download_flag));
                Logger.log("PreviewPublicClassActivity--saveShareImg--stu--targetUrl=" + params.targetUrl);
                // The preview image is the cover download URL when a cover id exists, otherwise
                // the fetched video cover URL if there is one. If neither exists it is left unset.
                if (homePageInfo.cover > 0) {
                    params.imageUrl = String.format(ApiUrls.FILE_DOWNLOAD_TEMPLATE_URL, homePageInfo.cover);
                } else {
                    if (!TextUtils.isEmpty(coverVideoUrl)) {
                        params.imageUrl = coverVideoUrl;
                    }
                }
                params.imageOnly = false;
                shareDialog.setShareParams(params);
            }
            shareDialog.show();
        }
    }

    /**
     * Confirming sends the unbind request, answered by event 4481 or 4497; cancelling only closes
     * the dialog.
     */
    private void showQuitDialog() {
        new AlertDialogBuilder.Builder(this).setTitle("警告").setMessage("是否退出该学校？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                UnbindSchoolRequest unbindRequest = new UnbindSchoolRequest(userInfo.pupilId, schoolId);
                sendRequest(unbindRequest, PreviewSchoolHomePageActivity.this);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The isLocalPlay flag tells the player that videoPath is a file path, not an id. An empty
     * path shows a toast instead.
     */
    private void playLocalVideo(String videoPath) {
        Intent intent = new Intent(PreviewSchoolHomePageActivity.this, MediaPlayActivity.class);
        if (!TextUtils.isEmpty(videoPath)) {
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("isLocalPlay", true);
            startActivity(intent);
        } else {
            Toast.makeText(PreviewSchoolHomePageActivity.this, "未推荐视频资源", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the id under videoId for the player to resolve. An empty id shows a toast.
     */
    private void playOnlineVideo(String videoId) {
        Intent intent = new Intent(PreviewSchoolHomePageActivity.this, MediaPlayActivity.class);
        if (!TextUtils.isEmpty(videoId)) {
            intent.putExtra("videoId", videoId);
            startActivity(intent);
        } else {
            Toast.makeText(PreviewSchoolHomePageActivity.this, "未推荐视频资源", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and every
     * view change below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 247:
                    showProgress(false);
                    // A page without an introduction is shown as empty even if its other fields
                    // are filled.
                    if (homePageInfo == null || TextUtils.isEmpty(homePageInfo.introductions)) {
                        showEmptyView();
                    } else {
                        bindHomePage(homePageInfo);

                    }
                    break;
                case 248:
                    showEmptyView();
                    showProgress(false);
                    showMessage(getString(R.string.text_get_school_info_fail));
                    break;
                case 358:
                    showProgress(false);
                    showMessage(getString(R.string.text_bind_school_success));
                    // Joining closes the screen without setting a result; only the unbind path
                    // returns RESULT_OK.
                    bottomLayout.setVisibility(View.GONE);
                    finish();
                    break;
                case 359:
                    showProgress(false);
                    if (!TextUtils.isEmpty(bindFailMessage)) {
                        showMessage(bindFailMessage);
                    } else {
                        showMessage(getString(R.string.text_bind_school_fail));
                    }
                    break;
                case 4481:
                    showProgress(false);
                    showMessage(getString(R.string.text_un_bind_school_success));
                    Intent intent = new Intent();
                    // The caller gets back the id of the school that was left.
                    intent.putExtra(RESULT_SCHOOL_ID, schoolId);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 4497:
                    showProgress(false);
                    if (!TextUtils.isEmpty(unbindFailMessage)) {
                        showMessage(unbindFailMessage);
                    } else {
                        showMessage(getString(R.string.text_un_bind_school_fail));
                    }
                    break;
                case 321:
                    // A null list leaves the join bar as it is, and event 322 changes nothing
                    // either.
                    if (joinedSchools != null) {
                        boolean isJoin = false;
                        // This is a linear scan on schoolId; the first match stops it. The join
                        // bar is made visible only when there is no match.
                        for (SchoolInfo info : joinedSchools) {
                            if (info.schoolId == schoolId) {
                                Logger.log("PreviewSchoolHomePageActivity--onClick--info=" + info);
                                isJoin = true;
                                break;
                            }
                        }
                        Logger.log("PreviewSchoolHomePageActivity--onClick--isJoin=" + isJoin);
                        if (!isJoin) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 292:
                    // The video cover uses its own options with the video failure drawable. Its
                    // listener also stores shareBitmap, so a page without a cover image can still
                    // be shared.
                    if (!TextUtils.isEmpty(coverVideoUrl)) {
                        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnFail(R.drawable.video_loading_fail)
                                .build();
                        ImageLoader.getInstance().displayImage(coverVideoUrl, headerImage, displayOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                shareBitmap = loadedImage;
                            }
                        });
                    } else {
                        headerImage.setImageResource(R.drawable.video_loading_fail);
                    }
                    break;
                case 293:
                    // Both a failed lookup and an empty URL from event 292 leave the video failure
                    // image in the header.
                    headerImage.setImageResource(R.drawable.video_loading_fail);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the header texts, rebuilds the image list and picks the header media in this order: a
     * positive cover id, then an online video id, then an existing local video file.
     */
    private void bindHomePage(SchoolHomePageInfo homePageInfo) {
        nameView.setText(homePageInfo.name);
        phoneDetailView.setText(homePageInfo.phoneNumber);
        addressDetailView.setText(homePageInfo.address);
        instructionsView.setText(homePageInfo.introductions);

        String imageIdsOrUrls = homePageInfo.imageIdsOrUrls;
        if (!TextUtils.isEmpty(imageIdsOrUrls)) {
            // The list is replaced only when the string is non-empty. Java's split drops trailing
            // empty pieces, so "12,34," gives two rows and "12,,34" gives three, one of them
            // empty.
            imagePaths.clear();
            String[] ids = imageIdsOrUrls.split(",");
            for (int i = 0; i < ids.length; i++) {
                imagePaths.add(ids[i]);
            }
            imageAdapter.notifyDataSetChanged();
        }

        int cover = homePageInfo.cover;
        String video = homePageInfo.video;
        Logger.log("PreviewSchoolHomePageActivity--homePageInfo.cover=" + homePageInfo.cover);
        if (cover > 0) {
            playIcon.setVisibility(View.GONE);
            // The header cover uses the download endpoint with a file_id query, while shareSchool
            // builds its URL from FILE_DOWNLOAD_TEMPLATE_URL.
            String coverUrl = ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + cover;
            ImageLoader.getInstance().displayImage(coverUrl, headerImage, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    shareBitmap = loadedImage;
                }
            });
        } else {
            if (!TextUtils.isEmpty(video)) {
                Logger.log("PreviewSchoolHomePageActivity--video=" + video);
                if (video.matches("[A-Za-z0-9]*")) {
                    playIcon.setVisibility(View.VISIBLE);
                    // The play icon shows at once; the header picture is loaded later, after the
                    // video URL comes back as event 292 or 293.
                    sendRequest(new VideoUrlRequest(video), this);
                } else {
                    // A local path is used only if the file exists. Its thumbnail is the share image;
                    // the thumbnail call can return null, which falls back to the failure image.
                    if (!TextUtils.isEmpty(video) && new File(video).exists()) {
                        playIcon.setVisibility(View.VISIBLE);
                        Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        if (videoThumbnail != null) {
                            headerImage.setImageBitmap(videoThumbnail);
                            shareBitmap = videoThumbnail;
                        } else {
                            headerImage.setImageResource(R.drawable.video_loading_fail);
                        }
                    } else {
                        headerImage.setImageResource(R.drawable.video_loading_fail);
                    }
                }
            }
        }
    }

    /**
     * Built lazily by toggleMenu and kept for the life of the activity.
     */
    private OptionsPopup menuDialog;
    /**
     * Built lazily by shareSchool the first time a bitmap is available.
     */
    private ShareDialog2 shareDialog;
    /**
     * Written in onResponse for event 321 and read by the handler. It stays null when the
     * joined-schools request fails.
     */
    private List<SchoolInfo> joinedSchools;
    /**
     * Set by event 292. It is used for the header image and as the share image URL when there is
     * no cover id.
     */
    private String coverVideoUrl;
    /**
     * Stored by the three image-loading listeners or the local thumbnail; the last one to complete
     * wins. shareSchool refuses to share while it is null.
     */
    private Bitmap shareBitmap;
}
