/*
 * Binds diving events to rows of the hot-event layout. Each row shows the name, a date range, the
 * start and end addresses, praise and apply counts, an in-progress badge and an icon. A holder
 * stored as the row tag caches the child views, so a recycled row only rebinds data. Every
 * displayed view is set on each call, which keeps recycled rows from showing an earlier event's
 * values.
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
import com.caltarel.diving.bean.DivingEventObj;
import com.caltarel.diving.utils.DateUtil;

import java.util.ArrayList;

public class HotDivingEventAdapter extends BaseAdapter {

	private ArrayList<DivingEventObj> mlist;
	private Context mContext;
	private LayoutInflater inflater;

	public HotDivingEventAdapter(Context context ,ArrayList<DivingEventObj> list) {
		this.mContext = context;
		this.mlist = list;
		// The inflater is created once here and reused for every new row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; no null check is made here or in getItem.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hot_diving_event_item, null);
			holder = new ViewHolder();
			holder.event_img = (ImageView) convertView.findViewById(R.id.event_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.start_addr = (TextView) convertView.findViewById(R.id.start_addr);
			holder.end_addr = (TextView) convertView.findViewById(R.id.end_addr);
			holder.praiseNum = (TextView) convertView.findViewById(R.id.praiseNum);
			holder.applyNum = (TextView) convertView.findViewById(R.id.applyNum);
			holder.event_status=(ImageView) convertView.findViewById(R.id.event_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DivingEventObj obj=mlist.get(position);
		holder.name.setText(obj.getName());
		// Both dates go through DateUtil.stringToStr and are joined as "start to end".
		String time=String.format("%s to %s", DateUtil.stringToStr(obj.getStart_date()),DateUtil.stringToStr(obj.getEnd_date()));
		holder.duration.setText(time);
		holder.start_addr.setText(obj.getStart_addr());
		holder.end_addr.setText(obj.getEnd_addr());
		// The count is appended directly to the localized label, with no separator added by this
		// code.
		holder.praiseNum.setText(mContext.getString(R.string.activity_praise)+obj.getPraiseNum());
		holder.applyNum.setText(mContext.getString(R.string.activity_apply)+obj.getApplyNum());
		// A null status, or any value other than the in-progress code, hides the badge. The null
		// check comes first, so equals is never called on null.
		String status=obj.getStatus();
		// "AT03": event in progress
		if(status!=null&&status.equals("AT03")){
			holder.event_status.setVisibility(View.VISIBLE);
		}else{
			holder.event_status.setVisibility(View.GONE);
		}
		// With no icon the placeholder is shown, so a recycled row keeps no earlier event's image.
		if(obj.getIcon()!=null){
			ImageManager.loadImage("http://www.media-host.example/" + obj.getIcon(), holder.event_img, R.drawable.pictures_no);
		}else{
			ImageManager.loadImage(null, holder.event_img, R.drawable.pictures_no);
		}
	
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row.
	 */
	private class ViewHolder {
		public TextView duration;
		public TextView praiseNum;
		public TextView commentNum;
		public TextView applyNum;
		public TextView name;
		public TextView start_addr;
		public TextView end_addr;
		public ImageView event_img;
		public ImageView event_status;
	}
}
