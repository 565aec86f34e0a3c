/*
 * Lists areas as single text rows built in code, with no layout inflation. Each row is a
 * horizontal LinearLayout holding one TextView with the area name, 50 dp tall, in black 18 sp
 * text. Nothing is recycled: getView builds a new row for every position.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.diving.R;
import com.caltarel.diving.bean.AreaBean;
import com.caltarel.diving.utils.DisplayUtil;

import java.util.List;

public class ResortAreaAdapter extends BaseAdapter {

	private Context context;
	private List<AreaBean> myList;
	public ResortAreaAdapter(Context context, List<AreaBean> myList) {
		this.context = context;
		this.myList = myList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; neither getCount nor getItem checks for null.
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaBean areaBean= myList.get(position);
		CityAdapterView adapterView = new CityAdapterView(context, areaBean);
		return adapterView;
	}
	
	/**
	 * A row view for one area, with the name centered vertically.
	 */
	class CityAdapterView extends LinearLayout{

		public CityAdapterView(Context context, AreaBean areaBean) {
			
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			DisplayUtil du = new DisplayUtil(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, du.dipToPx(50));
			params.gravity = Gravity.CENTER_VERTICAL;
			TextView name = new TextView(context);
			name.setTextColor(context.getResources().getColor(R.color.black));
			name.setTextSize(18);
			name.setGravity(Gravity.CENTER_VERTICAL);
			// These padding values are raw pixels, while the row height goes through dipToPx.
			name.setPadding(20, 0, 20, 0);
			name.setText(areaBean.getName());
			addView(name,params);
		}
		
	}

}
