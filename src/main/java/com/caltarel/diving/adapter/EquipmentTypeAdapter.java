/*
 * Supplies list rows for equipment entries. Each row shows the entry's name, its summary (blank
 * when absent) and an image loaded from the media host. A holder is stored as the row's tag, so
 * child views are looked up only once for each inflated row, and recycled rows only rebind data.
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
import com.caltarel.diving.bean.EquipmentBean;

import java.util.List;

public class EquipmentTypeAdapter extends BaseAdapter{

	private Context mContext;
	private List<EquipmentBean> mEquipmentList;
	
	public EquipmentTypeAdapter(Context mContext, List<EquipmentBean> mEquipmentList) {
		this.mContext = mContext;
		this.mEquipmentList = mEquipmentList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks getView for an item in that case.
		return mEquipmentList == null ? 0 : mEquipmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEquipmentList == null ? null : mEquipmentList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.equipment_type_item, null);
			mViewHolder.mListviewItemTop = (TextView) convertView.findViewById(R.id.listview_item_top);
			mViewHolder.mPhotoList = (ImageView)convertView.findViewById(R.id.ivPhoto_list);
			mViewHolder.mListviewItemBottom = (TextView) convertView.findViewById(R.id.listview_item_bottom);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo leaves every valid index unchanged; with three items, position 2 stays 2.
		EquipmentBean equipmentBean = mEquipmentList.get(position % mEquipmentList.size());
		mViewHolder.mListviewItemTop.setText(equipmentBean.getName());
		// Blanking a missing summary keeps a recycled row from still showing the previous entry's
		// text.
		if(equipmentBean.getSumary() != null){
			mViewHolder.mListviewItemBottom.setText(equipmentBean.getSumary());
		}else{
			mViewHolder.mListviewItemBottom.setText("");
		}
		// The image URL is the media host prefix followed by the entry's relative URI, with the
		// default avatar as the placeholder.
		ImageManager.loadImage("http://www.media-host.example/" + equipmentBean.getUri(), mViewHolder.mPhotoList, R.drawable.default_avater);
		return convertView;
	}

	/**
	 * Caches the three child views found at inflation and travels with the row as its tag.
	 */
	private class ViewHolder{
		private TextView mListviewItemTop;
		private TextView mListviewItemBottom;
		private ImageView mPhotoList;
	}
}
