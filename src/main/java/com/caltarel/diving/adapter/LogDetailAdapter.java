/*
 * Shows a list of full image URLs, one per cell, where the cell's root view is itself the image
 * view. The list starts empty. Callers fill it through getImageUrls and then notify the adapter.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;

import java.util.ArrayList;

/**
 * 日志详情的图片：每项一张图（完整地址）
 */
public class LogDetailAdapter extends BaseAdapter {

	/**
	 * Created once and never replaced, so the reference returned by getImageUrls stays valid for
	 * the adapter's whole life.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Context mContext;

	public LogDetailAdapter(Context ctx) {
		this.mContext = ctx;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below requires the root view of log_detail_item to be an ImageView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.log_detail_item, parent, false);
		}
		ImageManager.loadImage(imageUrls.get(position), (ImageView) convertView, R.drawable.pictures_no);
		return convertView;
	}

	/**
	 * 返回本适配器正在显示的列表，调用方直接修改后 notifyDataSetChanged
	 */
	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
}
