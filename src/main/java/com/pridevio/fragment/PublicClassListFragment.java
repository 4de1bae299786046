/*
 * Shows a paged, pull-to-refresh list of public classes for one pupil, filled by
 * PublicClassRequest calls. initData reads pupilId and pupilin from the arguments and asks for the
 * first page. onResponse only stores the result in loadedClasses and posts a message;
 * handleMessage then appends to classes, updates reachedEnd and stops the swipe spinners.
 * Pull-down (onRefresh) and every join or quit event from PublicClassManager go through reload,
 * which resets paging to page 1. Pull-up (onLoad) asks for the following page until reachedEnd is
 * set.
 */
package com.pridevio.fragment;

import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.activity.MainActivity;
import com.pridevio.activity.PreviewPublicClassActivity;
import com.pridevio.adapter.ClassListAdapter2;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PublicClassRequest;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.database.PublicClassManager;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.LoadingDialogs;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开课列表页面
 *
 */
public class PublicClassListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    public static final String pupilinFlagKey = "isPupilin";
    public static final String pupilIdKey = "pupilId";
    /**
     * Page length used to detect the end: a page of 10 keeps paging open, while a page of 7 sets
     * reachedEnd.
     */
    private static final int pageSize = 10;
    private View rootView;
    private ListView listView;
    private FragmentActivity activity;
    private ClassListAdapter2 adapter;
    private int pupilId;
    private boolean pupilin;
    /**
     * Backing list handed to ClassListAdapter2 when the adapter is created; the code changes it in
     * place and then calls notifyDataSetChanged.
     */
    private List<PublicClassInfo> classes = new ArrayList<PublicClassInfo>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1. initData, reload and onLoad post-increment it, so after
     * a request it already names the following page.
     */
    private int curPage = 1;
    /**
     * Set when a page is short, empty, null or failed, and then onLoad sends nothing. Only reload
     * clears it.
     */
    private boolean reachedEnd;
    /**
     * Hand-off slot between onResponse and handleMessage, overwritten by each successful response.
     */
    private List<PublicClassInfo> loadedClasses;

    private View emptyView;
    private Dialog loadingDialog;
    /**
     * 监听加入和退出公开课操作
     */
    private PublicClassManager.PublicClassListener classListener = new PublicClassManager.PublicClassListener() {
        @Override
        public void onJoinPublicClass(int publicClassId) {
            Logger.debug("--PublicClassManage--onJoinPublicClass-------publicClassId=" + publicClassId + ",isPupilin=" + pupilin);
            reload();
        }

        @Override
        public void onQuitPublicClass(int publicClassId) {
            Logger.debug("--PublicClassManage--onQuitPublicClass-------publicClassId=" + publicClassId + ",isPupilin=" + pupilin);
            reload();
        }
    };


    /**
     * Works only when the network is up and pupilId is positive; offline it just stops both
     * spinners. classes is cleared before page 1 is requested, so the response is appended to an
     * empty list instead of after stale rows, and curPage is left at 2.
     */
    private void reload() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (pupilId > 0) {
                curPage = 1;
                reachedEnd = false;
                classes.clear();
                adapter.notifyDataSetChanged();
                sendRequest(new PublicClassRequest(activity, pupilId, pupilin,curPage++), this);
            }
        } else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the fragment container,
        // not the XML root.
        rootView = inflater.inflate(R.layout.fragment_public_class_list, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Paired with unregisterListener in onDestroy, so join and quit events stop reaching this
        // fragment once it is destroyed.
        PublicClassManager.getInstance().registerListener(classListener);
        initViews();
        initData();
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        listView = (ListView) rootView.findViewById(R.id.find_class_listview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoad.
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setLoadNoFull(false);
        adapter = new ClassListAdapter2(classes, activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The empty view is attached only after a one-second delay, so an empty list shows no
        // placeholder during that first second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setEmptyView(emptyView);
            }
        }, 1000);
    }

    private void addSpacerHeader() {
        // The header-count check keeps repeated calls from stacking more than one 10dp spacer.
        if (listView.getHeaderViewsCount() == 0) {
            View headerView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(10));
            Logger.debug("listviewAddHeadView--layoutParams=" + layoutParams);
            headerView.setLayoutParams(layoutParams);
            listView.addHeaderView(headerView);
        }
    }

    private void initData() {
        IntentFilter inf = new IntentFilter("add_public_class");
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Bundle bundle = getArguments();
        Logger.debug("--FindClassFragment--initData-bundle=" + bundle);
        if (bundle != null) {
            // Without arguments, pupilId stays 0 and pupilin stays false.
            pupilId = bundle.getInt(pupilIdKey, 0);
            pupilin = bundle.getBoolean(pupilinFlagKey,false);
            Logger.debug("--FindClassFragment--initData-pupilId=" + pupilId+",isPupilin="+pupilin);
        }
        // The adapter's showJoined flag is always the inverse of pupilin.
        if (pupilin) {
            adapter.setShowJoined(false);
        } else {
            adapter.setShowJoined(true);
        }
        // Only this first request shows the loading dialog; later refresh and load rely on the
        // swipe spinners. Offline, only a toast appears and curPage stays 1.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            showLoading();
            // Unlike reload, this request is sent even when pupilId is 0.
            sendRequest(new PublicClassRequest(activity, pupilId,pupilin, curPage++), this);
        } else {
            showToast(activity.getString(R.string.no_network));
        }

    }

    private void showLoading(){
        // The dialog is created once and reused for every later show and hide.
        if(loadingDialog == null){
            loadingDialog = LoadingDialogs.create(activity);
        }
        loadingDialog.show();
    }

    private void hideLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * onResponse switches on the literals 216 and 217, so these constants must keep those values.
     */
    private static final int msgLoadClassList = 216;
    private static final int msgLoadClassListFail = 217;

    @Override
    public void onResponse(int requestCode, BaseRequest request) {
        super.onResponse(requestCode, request);
        switch (requestCode) {
            case 216:
                loadedClasses = ((PublicClassRequest) request).getPublicClasses();
                handler.sendEmptyMessage(msgLoadClassList);
                break;
            case 217:
                handler.sendEmptyMessage(msgLoadClassListFail);
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgLoadClassList://课程加载成功
                    hideLoading();
                    // Example: a page of 10 is appended and reachedEnd stays false; a page of 4 is
                    // appended and sets reachedEnd; a null or empty page adds nothing and sets
                    // reachedEnd.
                    if(loadedClasses!=null&&loadedClasses.size()>0){
                        classes.addAll(loadedClasses);
                        if(loadedClasses.size()<pageSize){
                            reachedEnd = true;
                        }
                    }else{
                        reachedEnd = true;
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case msgLoadClassListFail:
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    // A failed page also ends paging, so further pull-ups only stop the spinner
                    // until a refresh resets it.
                    reachedEnd = true;
                    showToast("获取公开课信息失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoad() {
        Logger.debug("--PublicClassListFragment--onLoad-curPage="+curPage);
        if(!reachedEnd){
            // Example: after the first request curPage is 2, so this asks for page 2 and leaves 3
            // for the next pull-up.
            sendRequest(new PublicClassRequest(activity, pupilId,pupilin, curPage++), this);
        }else{
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        Logger.debug("--FindClassFragment--onRefresh-");
        // Without a pupil id only the refresh spinner is stopped. Otherwise the list is emptied
        // here and reload empties it again before requesting page 1.
        if (pupilId > 0) {
            classes.clear();
            adapter.notifyDataSetChanged();
            reload();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The class comes from the row's tag_second tag; a row without that tag is ignored.
        PublicClassInfo info = (PublicClassInfo) view.getTag(R.id.tag_second);
        Logger.debug("--PublicClassListFragment-onItemClick-info="+info);
        if(info!=null){
            // titleType becomes the current ViewPager page of MainActivity's examination fragment
            // when that is an ActiveListFragment, and stays 0 otherwise.
            int titleType = 0;
            if(activity instanceof MainActivity){
                Fragment fragment = ((MainActivity)activity).findFragment(R.id.examination);
                if(fragment instanceof ActiveListFragment){
                    ActiveListFragment activeListFragment = (ActiveListFragment) fragment;
                    if(activeListFragment!=null&&activeListFragment.viewPager!=null){
                        titleType = activeListFragment.viewPager.getCurrentItem();
                    }
                }
            }

            if(titleType==0){
                PreviewPublicClassActivity.start(getActivity(),info);
            }else{
                PreviewPublicClassActivity.start(getActivity(),info);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops PublicClassManager from calling reload on this destroyed fragment.
        PublicClassManager.getInstance().unregisterListener(classListener);
    }
}
