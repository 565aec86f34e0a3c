/*
 * Binds electronic dive log entries to list rows. For each row it shows the date, place and type,
 * adds the metre suffix to the depth, formats the entry and exit timestamps through DateUtil,
 * hides an empty summary and loads the image with a default. DivingTourismLogAdapter extends this
 * class and reads a read_num view from the row that getView returns.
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
import com.caltarel.diving.utils.DateUtil;

import java.util.ArrayList;

/**
 * 电子日志列表：首张图片、潜水日期、地点、类型、深度、入水出水时间和描述
 */
public class DivingLogEletronicAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Kept by reference and never copied, so callers who change the list must call
	 * notifyDataSetChanged. It must not be null, because getCount calls size on it without a
	 * check.
	 */
	private ArrayList<DiveLogBean> mlist;

	private LayoutInflater inflater;

	public DivingLogEletronicAdapter(Context mContext, ArrayList<DiveLogBean> mlist) {
		this.mContext = mContext;
		this.mlist = mlist;
		inflater = LayoutInflater.from(mContext);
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
			convertView = inflater.inflate(R.layout.log_electronic_item, parent, false);
			holder = new ViewHolder();
			holder.log_img = (ImageView) convertView.findViewById(R.id.log_img);
			holder.dive_date = (TextView) convertView.findViewById(R.id.dive_date);
			holder.dive_place = (TextView) convertView.findViewById(R.id.dive_place);
			holder.dive_type = (TextView) convertView.findViewById(R.id.dive_type);
			holder.dive_deep = (TextView) convertView.findViewById(R.id.dive_deep);
			holder.dive_time = (TextView) convertView.findViewById(R.id.dive_time);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiveLogBean obj = mlist.get(position);
		holder.dive_date.setText(obj.getDiveDate());
		holder.dive_place.setText(obj.getDiveaddress());
		holder.dive_type.setText(obj.getDiveType());
		String height = obj.getDiveHeight();
		// A null or empty depth gives a blank field rather than a bare unit. For example, "18"
		// becomes "18" followed by the metre string.
		holder.dive_deep.setText(height == null || height.length() == 0 ? "" : height + mContext.getString(R.string.metre));
		// 入水、出水时间为 unix 时间戳，显示为 时:分
		String inTime = obj.getInTime();
		// The field is blank only when the entry time is missing. Otherwise both times are
		// formatted and joined with a dash.
		if (inTime == null || inTime.length() == 0) {
			holder.dive_time.setText("");
		} else {
			holder.dive_time.setText(DateUtil.stringToStr2(inTime) + " - " + DateUtil.stringToStr2(obj.getOutTime()));
		}

		// Visibility is set in both branches because a recycled row may come from one whose
		// summary was hidden.
		if (obj.getSummary() == null || obj.getSummary().length() <= 0) {
			holder.comment.setVisibility(View.GONE);
		} else {
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setText(obj.getSummary());
		}
		// 图片路径为相对路径，没有图片时显示默认图
		ImageManager.loadImage(obj.getFileSrc() == null ? null : "http://www.app-server.example/" + obj.getFileSrc(),
				holder.log_img, R.drawable.pictures_no);
		return convertView;
	}

	private class ViewHolder {
		public ImageView log_img;
		public TextView dive_date;
		public TextView dive_place;
		public TextView dive_type;
		public TextView dive_deep;
		public TextView dive_time;
		public TextView comment;
	}

}
