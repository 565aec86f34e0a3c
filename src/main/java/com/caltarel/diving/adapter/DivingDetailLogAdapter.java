/*
 * Builds the rows of a dive log detail list. Position 0 is a header row with image, time and
 * summary. Every other position is an entry row with image, the city given at construction, and
 * summary. Each getView call inflates a fresh row from one of the two layouts, so convertView is
 * not reused and header and entry rows never mix.
 */
package com.caltarel.diving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.DivingDetailLogBean;
import com.caltarel.diving.utils.DateUtil;

import java.util.ArrayList;

@SuppressLint("CutPasteId")
public class DivingDetailLogAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<DivingDetailLogBean> mlist;
	/**
	 * The same city text is shown on every non-header row.
	 */
	private String mCity;
	private LayoutInflater inflater;

	public DivingDetailLogAdapter (Context mContext, ArrayList<DivingDetailLogBean> mlist, String city) {
		this.mContext = mContext;
		this.mlist = mlist;
		this.mCity = city;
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

		// For positions inside the list the modulo keeps the index, e.g. 2 % 4 = 2.
		DivingDetailLogBean obj = mlist.get(position%mlist.size());

		if (position == 0) {
			convertView = inflater.inflate(R.layout.diving_detail_log_first_item, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.log_img);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView comment = (TextView) convertView.findViewById(R.id.comment);


			// A null file path shows the no-picture drawable directly instead of going through the
			// loader.
			if (obj.getFileSrc() != null) {
				ImageManager.loadImage("http://www.app-server.example/" + obj.getFileSrc(), iv, R.drawable.pictures_no);
			} else {
				iv.setImageResource(R.drawable.pictures_no);
			}
			
			// A null or empty summary hides the summary view so the row collapses.
			if (obj.getSummary() != null && obj.getSummary().length() > 0) {
				comment.setVisibility(View.VISIBLE);
				comment.setText(obj.getSummary());
			} else {
				comment.setVisibility(View.GONE);
			}

			// With no add time, the time view keeps the layout's default text.
			if (obj.getAddtime() != null) {
				time.setText(DateUtil.stringToStr(obj.getAddtime()));
			}

		} else {
			convertView = inflater.inflate(R.layout.diving_detail_log_item, null);
			// The holder only groups the lookups for this call and is not stored on the row.
			ViewHolder holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.log_img);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.place.setText(mCity);
			
			if(obj.getSummary() == null || obj.getSummary().length() <= 0 ){
				holder.comment.setVisibility(View.GONE);
			} else {
				holder.comment.setVisibility(View.VISIBLE);
				holder.comment.setText(obj.getSummary());
			}
			if (obj.getFileSrc() != null) {
				ImageManager.loadImage("http://www.app-server.example/" + obj.getFileSrc(), holder.iv, R.drawable.pictures_no);
			} else {
				holder.iv.setImageResource(R.drawable.pictures_no);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView iv;
		public TextView place;
		public TextView comment;
	}

}
