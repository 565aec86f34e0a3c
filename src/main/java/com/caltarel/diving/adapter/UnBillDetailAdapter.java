/*
 * Binds bill detail entries to rows and picks the layout from each entry's numeric type. Types 1
 * and 2 use a layout with name, quantity and price, and type 2 also shows a picture plus optional
 * color and size. Any other type uses a second layout that holds only the name.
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
import com.caltarel.diving.bean.BillDetailBean;

import java.util.List;

public class UnBillDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<BillDetailBean> mBillDetailBeans;

	public UnBillDetailAdapter(Context context,
			List<BillDetailBean> billDetailBeans) {
		mContext = context;
		mBillDetailBeans = billDetailBeans;
	}

	@Override
	public int getCount() {
		return mBillDetailBeans == null ? 0 : mBillDetailBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBillDetailBeans == null ? null : mBillDetailBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Creates a new row on each call, and contentView is not reused. The modulo leaves a valid
		// position unchanged.
		final BillDetailBean billDetailBean = mBillDetailBeans.get(position
				% mBillDetailBeans.size());
		View view = null;
		int type = billDetailBean.getType();
		if (type == 1 || type == 2) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.bill_detail_item_one, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// Type 1 rows hide both the picture and the color and size block.
			if (type == 1) {
				icon.setVisibility(View.GONE);
				view.findViewById(R.id.color_size_layout).setVisibility(
						View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
				// 颜色和尺寸
				if (billDetailBean.getSelect_color() == null
						&& billDetailBean.getSelect_size() == null) {
					// The color and size block is shown when either value is non-null; a null
					// value keeps the layout's own text.
					view.findViewById(R.id.color_size_layout).setVisibility(
							View.GONE);
				} else {
					view.findViewById(R.id.color_size_layout).setVisibility(
							View.VISIBLE);
					if (billDetailBean.getSelect_color() != null) {
						TextView select_color = (TextView) view
								.findViewById(R.id.select_color);
						select_color.setText(billDetailBean.getSelect_color());
					}
					if (billDetailBean.getSelect_size() != null) {
						TextView select_size = (TextView) view
								.findViewById(R.id.select_size);
						select_size.setText(billDetailBean.getSelect_size());
					}
				}
				if (billDetailBean.getIcon() != null) {
					// The picture path is appended to a fixed site prefix, and nothing is loaded
					// when the icon is null.
					ImageManager.loadImage("http://www.shop.example/"
							+ billDetailBean.getIcon(), icon,
							R.drawable.default_image_no_side);
				}
			}
			TextView bill_name = (TextView) view.findViewById(R.id.bill_name);
			bill_name.setText(billDetailBean.getName());
			// 数量
			TextView commodity_num = (TextView) view
					.findViewById(R.id.commodity_num);
			final String num = billDetailBean.getNum();
			// A null quantity or price leaves the layout's own text in place.
			if (num != null) {
				commodity_num.setText(num);
			}
			TextView commodity_price = (TextView) view
					.findViewById(R.id.commodity_price);
			final String price = billDetailBean.getPrice();
			if (price != null) {
				commodity_price.setText(price);
			}

		} else {
			// Every type other than 1 and 2 ends up here.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.bill_detail_item_two, null);
			TextView bill_name = (TextView) view.findViewById(R.id.bill_name);
			bill_name.setText(billDetailBean.getName());
		}
		return view;
	}
}
