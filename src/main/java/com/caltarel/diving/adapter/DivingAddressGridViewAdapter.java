/*
 * Feeds a grid of dive site categories. Each cell of the shared grid layout shows the item's name
 * and its icon. A null list counts as empty. Cells are recycled, and each one keeps its view
 * lookups in a holder stored as the view's tag.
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
import com.caltarel.diving.bean.DivingAddressBeanType;

import java.util.List;

/**
 * 潜点分类（目的地、特色）宫格：图片加名称
 */
public class DivingAddressGridViewAdapter extends BaseAdapter {

	private List<DivingAddressBeanType> mList;
	private Context mContext;

	public DivingAddressGridViewAdapter(Context context, List<DivingAddressBeanType> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only new cells are inflated and have their child views looked up. A recycled cell
		// already carries its holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.type_grid_item, parent, false);
			viewHolder.mPhotoList = (ImageView) convertView.findViewById(R.id.ivPhoto_list);
			viewHolder.mListviewItemBottom = (TextView) convertView.findViewById(R.id.listview_item_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This line assumes the list is not null. That holds because getView is only called when
		// getCount was above zero.
		DivingAddressBeanType bean = mList.get(position);
		viewHolder.mListviewItemBottom.setText(bean.getName());
		// 没有图片时显示默认图
		String icon = bean.getIcon();
		// A relative icon path gets the fixed server prefix. A null icon is passed through as
		// null, so the loader shows the default image.
		ImageManager.loadImage(icon == null ? null : "http://www.app-server.example/" + icon,
				viewHolder.mPhotoList, R.drawable.default_avater);
		return convertView;
	}

	private class ViewHolder {
		private TextView mListviewItemBottom;
		private ImageView mPhotoList;
	}
}
