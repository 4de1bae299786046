/*
 * Shows class members as avatar cells and can end with a cell that shows the member count. getView
 * draws the count cell for a null entry and an avatar for any other entry; a recycled cell is
 * reset to an avatar first. addContact drops a trailing null before appending, so after it the
 * list no longer ends in a count cell. getContacts hands out the members without that marker.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.uikit.contact.core.model.Contact;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.ContactInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.view.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StudentHeadAdapter extends BaseAdapter{
	// A null entry at the end stands for the member count cell.
	private List<ContactInfo> contacts;

	private Context context;
	/**
	 * The number shown in the count cell, set separately from the size of contacts.
	 */
	private int personCount;
	private DisplayImageOptions imageOptions;
	
	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	public StudentHeadAdapter(Context context) {
		this.context = context;
		contacts = new ArrayList<>();
		// Avatars are cached in memory only, and the default avatar shows when a load fails.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheInMemory(true)
		.showImageOnFail(R.drawable.avatar_def)
		.build();
	}

	@Override
	public int getCount() {
		Logger.debug("PublicClassStudendsHeadAdapter-getCount-size="+contacts.size());
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.debug("PublicClassStudendsHeadAdapter-getView-position="+position);
		View rootView;
		final CircleImageView avatar;
		final TextView countView;
		
		if(convertView == null){
			rootView = LayoutInflater.from(this.context).inflate(R.layout.item_public_class_stu_head, null);
			avatar = (CircleImageView)rootView.findViewById(R.id.public_class_circle_imageview);
			countView = (TextView) rootView.findViewById(R.id.public_class_stu_count);
			avatar.setCircleEnabled(true);
			
			ViewHolder holder = new ViewHolder();
			holder.avatar = avatar;
			holder.countView = countView;
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			ViewHolder holder = (ViewHolder) convertView.getTag();
			avatar = holder.avatar;
			countView = holder.countView;
		}
		
    	// Reset on every bind, so a recycled count cell becomes an avatar cell again.
    	avatar.setVisibility(View.VISIBLE);
    	countView.setVisibility(View.GONE);
		ContactInfo item = contacts.get(position);
		Logger.debug("PublicClassStudendsHeadAdapter--item="+item);	
		if(item == null){
			countView.setVisibility(View.VISIBLE);
			// The count cell draws its look as a background and clears the image, so an avatar
			// from a recycled cell does not show through.
			avatar.setBackgroundResource(R.drawable.nim_contact_select_dot_stu_count);
			countView.setText(personCount+"人");
			avatar.setImageDrawable(null);
		}else{
			Logger.debug("PublicClassStudendsHeadAdapter--getHeadUrl="+item.getHeadUrl());
	    	if(!TextUtils.isEmpty(item.getHeadUrl())){
	    		// The head URL is passed through ImageCacheUtil.encodeKey and appended to
	    		// DOWNLOAD_URL_PREFIX.
	    		String headUrl = ApiUrls.DOWNLOAD_URL_PREFIX+ImageCacheUtil.encodeKey(item.getHeadUrl());
	    		ImageLoader.getInstance().displayImage(headUrl,avatar,imageOptions);
	    	}else{
	    		// A load still running for the row's earlier contact would replace the default.
	    		ImageLoader.getInstance().cancelDisplayTask(avatar);
	    		avatar.setImageResource(R.drawable.avatar_def);
	    	}
		}
		
		return rootView;
	}

	public void addContact(ContactInfo contact) {
		Logger.debug("PublicClassStudendsHeadAdapter-addContact-getHeadUrl="+contact.getHeadUrl());
		if(contacts.size()>0){
			ContactInfo last  = contacts.get(contacts.size()-1);
			if(null==last){
				contacts.remove(contacts.size()-1);
			}
		}
		contacts.add(contact);
		
		Logger.debug("PublicClassStudendsHeadAdapter-addContact-size="+contacts.size());
	}
	
	/**
	 * Removes every entry whose id equals the given contact's id and skips the null marker; a null
	 * argument does nothing.
	 */
	public void removeContact(ContactInfo contact){
		if(contact!=null){
			Iterator<ContactInfo> iterator = contacts.iterator();  
			while (iterator.hasNext()) {  
				ContactInfo s = iterator.next();  
				if(s!=null){
					if (s.getId().equals(contact.getId())) {  
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Removing the last position when it holds the marker returns null.
	 */
	public Contact removeContactAt(int position){
		return contacts.remove(position);
	}
	
	public List<ContactInfo> getContacts(){
		// Drops the count marker, when the list ends with one.
		if(contacts.size()>0 && contacts.get(contacts.size()-1)==null){
			// subList is a view backed by contacts, so changes made through it reach the adapter's
			// list.
			return contacts.subList(0, contacts.size()-1);
		}
		// Returns the adapter's own list, not a copy.
		return contacts;
	}
	
	class ViewHolder {
		CircleImageView avatar;
		TextView countView;
	}

}
