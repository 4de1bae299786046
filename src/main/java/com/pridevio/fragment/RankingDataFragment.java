/*
 * Shows either a student leaderboard or a list of classes, chosen by the rankingTypeKey argument.
 * In class mode, tapping a class sends a RankingRequest for that class; on success the list
 * switches to a RankingAdapter, and restoreClassList switches back to the class adapter.
 * onResponse writes the results into fields (classes, rankings, errorMessage) and posts a message
 * with the same code. handleMessage then updates adapters, the empty view and the click flag.
 * RankingAdapter reads the shared rankings field and treats row 0 as the current user.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.ClassListAdapter;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ClassRankingRequest;
import com.pridevio.request.RankingRequest;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.ClassInfo;
import com.pridevio.common.RankingInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.view.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 排行榜
 * 
 */
public class RankingDataFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Expected values are typeStudentRanking (1) or typeClassRanking (2). Any other value,
	 * including the default 0, sends no request and sets no adapter.
	 */
	public static final String rankingTypeKey = "ranking_type";
	public static final int typeStudentRanking = 1;
	public static final int typeClassRanking = 2;

	private Activity activity;
	private View rootView;
	private ListView listView;
	private View emptyView;

	private ClassListAdapter classAdapter;
	private RankingAdapter rankingAdapter;
	/**
	 * Null until a class-list response arrives. ClassListAdapter is created with this field before
	 * then and receives data later through setData.
	 */
	private List<ClassInfo> classes;
	/**
	 * Replaced by each ranking response and read directly by RankingAdapter, so
	 * notifyDataSetChanged or a new adapter is enough to show the new data.
	 */
	private List<RankingInfo> rankings;
	private UserInfo userInfo;
	private String errorMessage;
	private int rankingType;

	/**
	 * True while class mode shows one class's ranking in place of the class list. restoreClassList
	 * relies on it.
	 */
	private boolean classRankingShown;
	/**
	 * Cleared when a ranking replaces the class list, so taps on ranking rows are not read as
	 * positions in classes. restoreClassList does not set it back; enableItemClick or a failed
	 * ranking request does.
	 */
	private boolean itemClickEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ranking_data, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		setupRanking();
	}

	private void setupRanking() {
		userInfo = ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity);
		// getArguments is read without a null check, so this fragment must be created with
		// arguments.
		rankingType = getArguments().getInt(rankingTypeKey, 0);
		switch (rankingType) {
		case typeStudentRanking:
			listView.setOnItemClickListener(this);
			requestStudentRanking();
			rankingAdapter = new RankingAdapter(activity);
			listView.setAdapter(rankingAdapter);
			break;
		case typeClassRanking:
			listView.setOnItemClickListener(itemClickListener);
			requestClassRanking();
			classAdapter = new ClassListAdapter(activity, classes);
			listView.setAdapter(classAdapter);
			break;
		default:
			break;
		}
	}

	private void requestClassRanking() {
		// With no stored user, no request is sent and the list stays without data or empty view.
		if (userInfo != null) {
			ClassRankingRequest request = new ClassRankingRequest("", "", 3);
			request.setPupilId(userInfo.pupilId);
			sendRequest(request, this);
		}
	}

	private void requestStudentRanking() {
		if (userInfo != null) {
			sendRequest(new RankingRequest(userInfo.pupilId), this);
		}
	}

	private void bindViews() {
		emptyView = rootView.findViewById(R.id.empty_view_layout);
		listView = (ListView) rootView.findViewById(R.id.lsv_ranking_data);
		// With Universal Image Loader, loading pauses while the user drags the list but continues
		// during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * These request codes are also reused as the handler's message codes.
	 */
	private static final int msgGetClassList = 195;
	private static final int msgGetClassListFail = 196;
	private static final int msgGetData = 307;
	private static final int msgGetDataFail = 308;

	@Override
	public void onResponse(int requestCode, BaseRequest request) {
		switch (requestCode) {
		// 获取班级列表请求成功
		case msgGetClassList:
			if (request instanceof ClassRankingRequest) {
				classes = ((ClassRankingRequest) request).getClasses();
			}
			handler.sendEmptyMessage(msgGetClassList);
			break;
		// 获取班级列表请求失败
		case msgGetClassListFail:
			errorMessage = "获取班级列表失败";
			handler.sendEmptyMessage(msgGetClassListFail);
			break;
		case msgGetData:
			if (request instanceof RankingRequest) {
				// The user's own entry is placed at index 0. Without it, row 0 is the server's
				// first entry, yet the adapter still labels that row "我".
				RankingInfo rankingInfo = ((RankingRequest) request).getMyRanking();
				rankings = ((RankingRequest) request).getRankings();
				if (rankingInfo != null) {
					rankings.add(0, rankingInfo);
				}
			}
			Logger.debug("----------size = " + rankings.size());
			handler.sendEmptyMessage(msgGetData);
			break;
		case msgGetDataFail:
			if (request instanceof RankingRequest) {
				errorMessage = ((RankingRequest) request).getErrorMessage();
			}
			handler.sendEmptyMessage(msgGetDataFail);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgGetClassList: {
				if (classes != null && classes.size() > 0) {
					classAdapter.setData(classes);
				} else {
					listView.setEmptyView(emptyView);
				}
				break;
			}
			case msgGetClassListFail:
				listView.setEmptyView(emptyView);
				showToast(errorMessage);
				break;

			case msgGetData:
				// In student mode the adapter already reads rankings, so a refresh is enough. In
				// class mode a new RankingAdapter replaces the class list, while classAdapter is
				// kept for restoreClassList.
				if (rankingType == typeStudentRanking) {
					rankingAdapter.notifyDataSetChanged();
				} else if (rankingType == typeClassRanking) {
					classRankingShown = true;
					itemClickEnabled = false;
					rankingAdapter = new RankingAdapter(activity);
					listView.setAdapter(rankingAdapter);
				}

				break;
			case msgGetDataFail:
				listView.setEmptyView(emptyView);
				// After a failure clicks are allowed again, so another class can be tried.
				itemClickEnabled = true;
				showToast(errorMessage);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reached from itemClickListener. The response comes back under msgGetData or msgGetDataFail.
	 */
	protected void openClass(ClassInfo classinfo) {
		sendRequest(new RankingRequest(userInfo.pupilId, classinfo.classId), this);
	}

	class RankingAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private DisplayImageOptions displayOptions;

		public RankingAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			displayOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.showImageOnFail(R.drawable.ic_launcher).build();
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return rankings == null || rankings.size() <= 0 ? 0 : rankings.size();
		}

		@Override
		public Object getItem(int position) {
			return rankings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankingViewHolder holder;
			RankingInfo bean = (RankingInfo) getItem(position);
			if (convertView == null) {
				holder = new RankingViewHolder();
				convertView = inflater.inflate(R.layout.item_ranking_data, parent, false);
				holder.rankText = (TextView) convertView.findViewById(R.id.tv_order);
				holder.headerIcon = (CircleImageView) convertView.findViewById(R.id.iv_header_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_study_time);
				holder.dividerLine = (View) convertView.findViewById(R.id.divider_line_view);
			} else {
				holder = (RankingViewHolder) convertView.getTag();
			}
			if (bean != null) {
				// The avatar URL is the download prefix plus the encoded key of stuHeaderUrl. If
				// loading fails, the launcher icon is shown.
				String url = ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(bean.stuHeaderUrl);
				ImageLoader.getInstance().displayImage(url, holder.headerIcon, displayOptions);
				holder.timeText.setText(formatHours(bean.sumTime) + "h");

				// Row 0 shows "第N名" from its rank field, in black with a divider; other rows show
				// the student name in light black.
				if (position == 0) {
					holder.nameText.setText("第" + bean.rank +"名");
					holder.nameText.setTextColor(Color.BLACK);
					holder.timeText.setTextColor(Color.BLACK);
					holder.dividerLine.setVisibility(View.VISIBLE);
				} else {
					holder.nameText.setText(bean.stuName);
					holder.nameText.setTextColor(getResources().getColor(R.color.light_black));
					holder.timeText.setTextColor(getResources().getColor(R.color.light_black));
					holder.dividerLine.setVisibility(View.GONE);
				}
				// 第一行显示“我”并去掉背景，第一到第三名显示奖杯背景，其余显示名次
				if (position == 0) {
					holder.rankText.setText("我");
					holder.rankText.setBackground(null);
				}
				else if (position == 1) {
					holder.rankText.setText("");
					holder.rankText.setBackgroundResource(R.drawable.list_first);
				} else if (position == 2) {
					holder.rankText.setText("");
					holder.rankText.setBackgroundResource(R.drawable.list_second);
				} else if (position == 3) {
					holder.rankText.setText("");
					holder.rankText.setBackgroundResource(R.drawable.list_third);
				} else {
					// Because row 0 is the user, list position equals place: position 4 shows "4",
					// while positions 1 to 3 get trophy backgrounds.
					holder.rankText.setText(String.valueOf(position));
					holder.rankText.setBackground(null);
				}
			}
			// The holder is tagged on every call, on new and on recycled views alike.
			convertView.setTag(holder);
			return convertView;
		}

		class RankingViewHolder {
			private TextView rankText;
			private TextView nameText;
			private TextView timeText;
			private CircleImageView headerIcon;
			private View dividerLine;
		}
	}

	/**
	 * Returns true only when class mode was showing a ranking and the class list was put back;
	 * otherwise it changes nothing and returns false.
	 */
	public boolean restoreClassList() {
		if (rankingType == typeClassRanking) {
			if (classRankingShown) {
				listView.setAdapter(classAdapter);
				classRankingShown = false;
				return true;
			}
		}
		return false;
	}
	public CharSequence formatHours(long timeSeconds) {
		// Converts seconds to hours, rounded half-up to two decimals. For example 5400 gives "1.5"
		// and 4000 gives "1.11". doubleValue drops trailing zeros, so 7200 gives "2.0".
		return  String.valueOf(new BigDecimal(timeSeconds).divide(new BigDecimal(3600), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (itemClickEnabled) {
				// position indexes classes directly, since no header views are added to this list.
				ClassInfo item = classes.get(position);
				if (item != null) {
					openClass(item);
				}
			}
		}
	};

	public void enableItemClick() {
		itemClickEnabled = true;
	}
}
