/*
 * Lists the colour or size options for an equipment purchase, showing each option's value in a
 * text cell. The hosting list is switched to single choice, so the list view itself tracks which
 * cell is selected.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.diving.R;
import com.caltarel.diving.bean.KeyValueBean;

import java.util.List;

/**
 * 购买装备时可选的颜色或尺码，点中的一项高亮
 */
public class SelectColorSizeAdapter extends BaseAdapter {

	private Context mContext;
	private List<KeyValueBean> mList;

	public SelectColorSizeAdapter(Context context, List<KeyValueBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 单选：列表记住点中的一项并把它设为 activated，背景随之变化
		AbsListView grid = (AbsListView) parent;
		// Requires an AbsListView parent, since the cast would fail otherwise. The check avoids
		// setting the mode again when it is already single choice.
		if (grid.getChoiceMode() != AbsListView.CHOICE_MODE_SINGLE) {
			grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_color_size_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.select_text)).setText(mList.get(position).getmVaule());
		return convertView;
	}
}
