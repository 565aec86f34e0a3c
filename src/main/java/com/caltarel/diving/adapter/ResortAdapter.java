/*
 * Binds resort entries to rows of the resort layout. Each row shows the name, the summary, the
 * praise count as text and an icon from the media host, with the default avatar as placeholder.
 * Child views are looked up once for each inflated row and kept in a holder set as the row's tag.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.ResortBean;

import java.util.List;

public class ResortAdapter extends BaseAdapter{

	private Context mContext;
	private List<ResortBean> mResortList;
	
	public ResortAdapter(Context mContext, List<ResortBean> mResortList) {
		this.mContext = mContext;
		this.mResortList = mResortList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for items then.
		return mResortList == null ? 0 : mResortList.size();
	}

	@Override
	public Object getItem(int position) {
		return mResortList == null ? null : mResortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.resort_item, null);
			mViewHolder.listview_item_name = (TextView) convertView.findViewById(R.id.listview_item_name);
			mViewHolder.mPhotoList = (ImageView) convertView.findViewById(R.id.ivPhoto_list);
			mViewHolder.listview_item_description = (TextView) convertView.findViewById(R.id.listview_item_description);
			mViewHolder.listview_item_praise_num = (TextView) convertView.findViewById(R.id.listview_item_praise_num);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo returns any valid position unchanged; with five resorts, position 4 stays 4.
		ResortBean resortBean = mResortList.get(position % mResortList.size());
		mViewHolder.listview_item_name.setText(resortBean.getName());
		mViewHolder.listview_item_description.setText(resortBean.getSumary());
		// Concatenating with an empty string turns the number into text; passing the int straight
		// to setText would be read as a string resource ID.
		mViewHolder.listview_item_praise_num.setText(""+resortBean.getPraiseNum());
		
		// The icon path is appended to the media host prefix.
		ImageManager.loadImage("http://www.media-host.example/" + resortBean.getIcon(), mViewHolder.mPhotoList, R.drawable.default_avater);
		return convertView;
	}
	
	/**
	 * Holds the four child views of one inflated resort row.
	 */
	private class ViewHolder{
		private TextView listview_item_name;
		private ImageView mPhotoList;
		private TextView listview_item_description;
		private TextView listview_item_praise_num;
	}
}
