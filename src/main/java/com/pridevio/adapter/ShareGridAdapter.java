/*
 * Shows share targets as grid cells, each with an icon resource and a name taken from its
 * ShareItem. A holder is stored as the cell's tag, but its views are looked up again on every
 * bind. The item list must be non-null, since getCount calls size on it directly.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.common.ShareItem;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

	private Context context;
	
	private List<ShareItem> items;
	
	public ShareGridAdapter(Context context, List<ShareItem> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.grid_item_share, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Looked up on every bind, because the ViewHolder constructor leaves both fields unset,
		// even on a freshly made cell.
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
		holder.label = (TextView) convertView.findViewById(R.id.tv_share_text);
		
		ShareItem item = items.get(position);
		holder.icon.setImageResource(item.getIconRes());
		holder.label.setText(item.getName());
		
		return convertView;
	}

	static class ViewHolder
	{
		
		ImageView icon;
		
		TextView label;

		/**
		 * Takes the cell view but stores nothing from it.
		 */
		ViewHolder(View itemView) {
		}
	}

}
