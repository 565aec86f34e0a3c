/*
 * Displays diving events as recyclable rows showing image, name, date range, start and end
 * addresses, praise and apply counts, and a status badge. Rows are reused through a holder kept in
 * the view tag, so every field, including the badge visibility and the image, is rewritten on each
 * bind. The list is read without null checks, so it has to be non-null.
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

public class DivingEventAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private ArrayList<DivingEventObj> mlist;
	
	private LayoutInflater inflater;

	public DivingEventAdapter(Context mContext, ArrayList<DivingEventObj> mlist) {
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
		// Child views are inflated and looked up only for a new row. Recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.diving_event_item, null);
			holder = new ViewHolder();
			holder.event_img = (ImageView) convertView.findViewById(R.id.event_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.start_addr = (TextView) convertView.findViewById(R.id.start_addr);
			holder.end_addr = (TextView) convertView.findViewById(R.id.end_addr);
			holder.praiseNum = (TextView) convertView.findViewById(R.id.praiseNum);
			holder.applyNum = (TextView) convertView.findViewById(R.id.applyNum);
			holder.event_status = (ImageView) convertView.findViewById(R.id.event_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Here the position indexes the list directly, with no modulo.
		DivingEventObj obj = mlist.get(position);
		holder.name.setText(obj.getName());
		// Both dates go through DateUtil.stringToStr and are joined as "start to end". For
		// example, formatted dates A and B give "A to B".
		String duration = String.format("%s to %s", DateUtil.stringToStr(obj.getStart_date()), DateUtil.stringToStr(obj.getEnd_date()));
		holder.duration.setText(duration);
		holder.start_addr.setText(obj.getStart_addr());
		holder.end_addr.setText(obj.getEnd_addr());
		// The label string resource is placed directly before the raw count, e.g. the praise label
		// followed by 12.
		holder.praiseNum.setText(mContext.getString(R.string.activity_praise) + obj.getPraiseNum());
		holder.applyNum.setText(mContext.getString(R.string.activity_apply) + obj.getApplyNum());
		
		String status = obj.getStatus();
        // Only the exact status code "AT03" shows the badge. Null or any other code hides it,
        // which also clears a badge left on a recycled row.
        if (status != null && status.equals("AT03")) {
        	holder.event_status.setVisibility(View.VISIBLE);
        } else {
        	holder.event_status.setVisibility(View.GONE);
        }
        
        // A null icon shows the placeholder, so a recycled row keeps no earlier event's image.
        if (obj.getIcon() != null) {
			ImageManager.loadImage(
					"http://www.app-server.example/" + obj.getIcon(),
					holder.event_img, R.drawable.pictures_no);
		} else {
			ImageManager.loadImage(null, holder.event_img, R.drawable.pictures_no);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView event_img;
		public TextView name;
		public TextView duration;
		public TextView start_addr;
		public TextView end_addr;
		public TextView praiseNum;
		public TextView applyNum;
		public ImageView event_status;
		public TextView commentNum;
	}

}
