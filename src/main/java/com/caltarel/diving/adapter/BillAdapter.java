/*
 * Binds a list of bill records to list rows that show the bill id, the date and an icon. getCount
 * and getItem treat a null list as empty. getView reads the list directly and reuses inflated rows
 * through a holder kept in the view tag.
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
import com.caltarel.diving.bean.BillBean;

import java.util.List;

public class BillAdapter extends BaseAdapter {

    private List<BillBean> mBillBeanList;
    private Context mContext;

    public BillAdapter(Context context, List<BillBean> BillBeanList) {
        mContext = context;
        mBillBeanList = BillBeanList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list widget asks for no rows to be built.
        return mBillBeanList == null ? 0 : mBillBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBillBeanList == null ? null : mBillBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when the widget offers none to recycle. The holder caches the
        // three child views so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.bill_list_item, null);
            viewHolder.bill_id = (TextView) convertView.findViewById(R.id.bill_id);
            viewHolder.bill_date = (TextView) convertView.findViewById(R.id.bill_date);
            viewHolder.bill_icon = (ImageView) convertView.findViewById(R.id.bill_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For any position below the list size the modulo leaves the index unchanged, e.g. 2 % 5 =
        // 2.
        BillBean billBean = mBillBeanList.get(position % mBillBeanList.size());
        String bill_id = billBean.getBillId();
        String bill_date = billBean.getDate();

        viewHolder.bill_id.setText(bill_id);
        viewHolder.bill_date.setText(bill_date);
        String icon_url = billBean.getIcon();
        // The icon address goes to the loader as stored, with no server prefix added, and the
        // default avatar drawable is the placeholder.
        ImageManager.loadImage(icon_url ,viewHolder.bill_icon , R.drawable.default_avater);
        return convertView;
    }

    private class ViewHolder {
        private TextView bill_id;
        private TextView bill_date;
        private ImageView bill_icon;
    }

}
