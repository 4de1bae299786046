/*
 * Adapts a list of public class records to list rows that show the class name, pupil count,
 * school, creator name, a cover image and, optionally, a joined label. getView reuses each row
 * through a holder kept under one tag key. It stores the bound record under a second tag key, so
 * code holding only the row view can read the record back. setShowJoined only sets a field that
 * getView reads, so rows change on their next bind, not at once.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;

import java.util.List;

public class ClassListAdapter2 extends BaseAdapter {

	private List<PublicClassInfo> classList;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	
	/**
	 * When true, a row whose record has a non-empty studentId shows the joined label. When false,
	 * the status label is hidden on every row.
	 */
	private boolean showJoined;
	
	public void setShowJoined(boolean showJoined) {
		this.showJoined = showJoined;
	}

	public ClassListAdapter2(List<PublicClassInfo> classList, Context context) {
		this.classList = classList;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Covers are cached in memory and on disk, EXIF orientation is applied, and the failure
		// drawable shows when a load fails.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).showImageOnFail(R.drawable.image_load_fail)
		.considerExifParams(true)
		.build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never calls getItem or getView, which do
		// not check for null.
		return null == classList ? 0 : classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderFirst = null;
		PublicClassInfo item = classList.get(position);
		if(convertView == null){
			holderFirst = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_find_class, parent,false);
			holderFirst.cover = (ImageView) convertView.findViewById(R.id.item_find_class_cover);
			holderFirst.className = (TextView) convertView.findViewById(R.id.item_find_class_class_name);
			holderFirst.pupilNum = (TextView) convertView.findViewById(R.id.item_find_class_pupil_num);
			holderFirst.schoolName = (TextView) convertView.findViewById(R.id.item_find_class_school_name);
			holderFirst.teacherName = (TextView) convertView.findViewById(R.id.item_find_class_teacher_name);
			holderFirst.status = (TextView) convertView.findViewById(R.id.item_find_class_status);
			// Keyed tags are used instead of setTag(Object) because the same row also carries its
			// record under tag_second.
			convertView.setTag(R.id.tag_first, holderFirst);
		}else{
			holderFirst = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		
		holderFirst.className.setText(item.name);
		holderFirst.pupilNum.setText(context.getString(R.string.text_pupil_num,item.studentNum));
		holderFirst.schoolName.setText(item.schoolName);
		holderFirst.teacherName.setText(item.createUsername);
		// Only a positive cover id is fetched. Zero or negative cancels the row's pending load and
		// shows the failure drawable, so a recycled row never keeps an earlier cover.
		if(item.cover>0){
			// Example: a cover id of 42 requests DOWNLOAD_FILE_JSON_URL + "?file_id=42".
			String coverUrl = ApiUrls.DOWNLOAD_FILE_JSON_URL+"?file_id="+item.cover;
			ImageLoader.getInstance().displayImage(coverUrl, holderFirst.cover,imageOptions);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(holderFirst.cover);
			holderFirst.cover.setImageResource(R.drawable.image_load_fail);
		}
		Logger.debug("PublicClassListAdapter---getView---status="+item.status+",equals="+"UNAUDITED ".equals(item.status));
		// Each branch sets the status label's visibility, so a recycled row never keeps the label
		// from an earlier record.
		if(showJoined){
			if(!TextUtils.isEmpty(item.studentId)){
				holderFirst.status.setVisibility(View.VISIBLE);
				holderFirst.status.setText("已参加");
			}else{
				holderFirst.status.setVisibility(View.GONE);
			}
		}else{
			holderFirst.status.setVisibility(View.GONE);
		}

		// Stored after binding, so the tag always matches the record the row currently shows.
		convertView.setTag(R.id.tag_second, item);
		return convertView;
	}
	
	static class ViewHolder{
		ImageView cover;
		TextView className;
		TextView pupilNum;//人数
		TextView schoolName;
		TextView teacherName;
		TextView status;

	}
}
