/*
 * Declares an event list adapter whose count is fixed at zero, so a list bound to it shows no
 * rows. getView only inflates the resort row layout and attaches a holder of its four child views.
 * It does not fill those views with data.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.R;

public class EventAdapter extends BaseAdapter{

	private Context mContext;
	
	public EventAdapter(Context mContext){
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only for a fresh row; a recycled row is returned as it is, with its
		// existing tag.
		if(convertView == null){
			ViewHolder mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.resort_item, null);
			mViewHolder.listview_item_name = (TextView) convertView.findViewById(R.id.listview_item_name);
			mViewHolder.mPhotoList = (ImageView) convertView.findViewById(R.id.ivPhoto_list);
			mViewHolder.listview_item_description = (TextView) convertView.findViewById(R.id.listview_item_description);
			mViewHolder.listview_item_praise_num = (TextView) convertView.findViewById(R.id.listview_item_praise_num);
			
			convertView.setTag(mViewHolder);
		}else{
			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	
	/**
	 * Holds the name, photo, description and praise-count views of the resort row layout.
	 */
	private class ViewHolder{
		private TextView listview_item_name;
		private ImageView mPhotoList;
		private TextView listview_item_description;
		private TextView listview_item_praise_num;
	}
}
