/*
 * Binds photo log entries to rows that show an image and a summary. The image URL is passed to the
 * loader unchanged, with a placeholder for loading or failure. The summary view is hidden when it
 * is empty. Rows are recycled through a holder kept in the view tag.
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
import com.caltarel.diving.bean.DiveLogBean;

import java.util.ArrayList;

/**
 * 图文日志列表：图片加描述，描述为空时隐藏
 */
public class DivingLogPagerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference and must not be null, because getCount calls size on it directly.
	 */
	private ArrayList<DiveLogBean> mlist;
	private LayoutInflater inflater;

	public DivingLogPagerAdapter(Context mContext, ArrayList<DiveLogBean> mlist) {
		this.mContext = mContext;
		this.mlist = mlist;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.log_pager_item, parent, false);
			holder = new ViewHolder();
			// The id is the same as in the electronic log row, but here it is looked up in the
			// pager item layout.
			holder.iv = (ImageView) convertView.findViewById(R.id.log_img);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiveLogBean obj = mlist.get(position);
		// Visibility is set on every bind so that a recycled row never keeps the state of an
		// earlier item.
		if (obj.getSummary() == null || obj.getSummary().length() <= 0) {
			holder.comment.setVisibility(View.GONE);
		} else {
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setText(obj.getSummary());
		}
		// fileSrc 已是完整地址
		ImageManager.loadImage(obj.getFileSrc(), holder.iv, R.drawable.pictures_no);
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv;
		public TextView comment;
	}

}
