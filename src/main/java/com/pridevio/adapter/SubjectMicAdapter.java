/*
 * Lists subjects with their micro-course counts. In selection mode, rows show the knowledge point
 * instead of the subject name, and selected rows are highlighted. Selection is kept as row
 * positions, not items. After setItems, those positions point at rows of the new list.
 * setSelectionMode and clearSelection do not redraw, while toggleSelection and setItems call
 * notifyDataSetChanged.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

public class SubjectMicAdapter extends BaseAdapter {

	private Context context;

	private List<SubjectAndMicNumber> items;
	
	/**
	 * Positions in the order they were selected; toggleSelection removes an existing entry, so no
	 * position appears twice.
	 */
	private List<Integer> selectedPositions;

	private LayoutInflater inflater;
	
	private boolean selectionMode;
	
	public void setSelectionMode(boolean selectionMode)
	{
		this.selectionMode = selectionMode;
	}

	public SubjectMicAdapter(Context context, List<SubjectAndMicNumber> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.selectedPositions = new ArrayList<Integer>();
	}
	
	public void setItems(List<SubjectAndMicNumber> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		
		SubjectAndMicNumber item = (SubjectAndMicNumber) getItem(position);
		
		ViewHolder holder = null;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_subject_and_mic_number, parent, false);
			
			holder.subject = (TextView) convertView.findViewById(R.id.item_subject);
			holder.micNumber = (TextView) convertView.findViewById(R.id.item_mic_number);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_mic_number_container);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Outside selection mode the background is cleared, as the layout has none, so a recycled
		// row loses its highlight.
		if(selectionMode)
		{
			// The int is boxed, so contains compares by value.
			if(selectedPositions.contains(position))
			{
				holder.container.setBackgroundColor(context.getResources().getColor(R.color.app_color));
			}
			else
			{
				holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		else
		{
			holder.container.setBackgroundResource(0);
		}
		
		if(item != null)
		{
			if(this.selectionMode)
			{
				holder.subject.setText(item.knowledgePoint);
			}
			else
			{
				holder.subject.setText(item.subjectName);
			}
			holder.micNumber.setText(String.valueOf(item.micNumber));
		}
		
		return convertView;
	}
	
	public void toggleSelection(int position)
	{
		if(this.selectedPositions.contains(position))
		{
			// Boxed so List.remove matches by value; remove(int) would remove by index instead.
			this.selectedPositions.remove(Integer.valueOf(position));
		}
		else
		{
			this.selectedPositions.add(position);
		}
		
		notifyDataSetChanged();
	}
	
	
	/**
	 * Returns the items in selection order, or null rather than an empty list when nothing is
	 * selected. Example: toggling 3 and then 1 gives [item 3, item 1].
	 */
	public List<SubjectAndMicNumber> getSelectedItems()
	{
		if(this.selectedPositions.size() > 0)
		{
			List<SubjectAndMicNumber> result = new ArrayList<SubjectAndMicNumber>();
			for(int i = 0; i < this.selectedPositions.size(); i++)
			{
				result.add(this.items.get(selectedPositions.get(i)));
			}
			
			return result;
		}
		
		return null;
	}

	class ViewHolder {
		TextView subject;
		TextView micNumber;
		RelativeLayout container;
	}

	/**
	 * Does not notify, so highlighted rows keep their colour until the list is next redrawn.
	 */
	public void clearSelection() {
		this.selectedPositions.clear();
	}

}
