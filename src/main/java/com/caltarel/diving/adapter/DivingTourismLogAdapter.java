/*
 * Extends the electronic log list by adding each entry's read count. The parent builds and binds
 * the row first, then this class fills in the read_num view.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltarel.diving.R;
import com.caltarel.diving.bean.DiveLogBean;

import java.util.ArrayList;

/**
 * 旅游地的电子日志列表：同电子日志列表，另显示阅读量
 */
public class DivingTourismLogAdapter extends DivingLogEletronicAdapter {

	public DivingTourismLogAdapter(Context mContext, ArrayList<DiveLogBean> mlist) {
		super(mContext, mlist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The row layout inherited from the parent must contain read_num. The view is made visible
		// on every bind, so recycled rows behave the same way.
		TextView readNum = (TextView) view.findViewById(R.id.read_num);
		readNum.setVisibility(View.VISIBLE);
		readNum.setText(view.getContext().getString(R.string.log_read_num, ((DiveLogBean) getItem(position)).getReadNum()));
		return view;
	}

}
