/*
 * Renders bill detail lines in one of two layouts, chosen by each record's type code. Types 1 and
 * 2 use a layout with name, quantity and price, and type 2 also shows a product icon and an
 * optional colour and size. Every other type uses a second layout that shows only the name. Each
 * getView call inflates a new row and ignores convertView, so a row built with one layout is never
 * rebound with the other.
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

public class BillDetailAdapter extends BaseAdapter {

    private List<BillDetailBean> mBillDetailBeans;
    private Context mContext;

    public BillDetailAdapter(Context context,List<BillDetailBean> BillDetailBeans){
        mContext = context;
        mBillDetailBeans = BillDetailBeans;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions inside the list map to themselves, e.g. 4 % 6 = 4.
        BillDetailBean billDetailBean = mBillDetailBeans.get(position % mBillDetailBeans.size());
        int type = billDetailBean.getType();
        View mView = null;
        if(type == 1 || type == 2){
            mView = LayoutInflater.from(mContext).inflate(R.layout.bill_detail_item_one, null);
            ImageView icon = (ImageView) mView.findViewById(R.id.icon);
            // Type 1 is a plain line, with both the icon and the colour/size block hidden.
            if(type == 1){
                icon.setVisibility(View.GONE);
                mView.findViewById(R.id.color_size_layout).setVisibility(View.GONE);
            }else{
                // The colour/size block is hidden only when both values are null. If either is
                // set, the block shows and only the non-null values fill their text views.
                if(billDetailBean.getSelect_color() == null && billDetailBean.getSelect_size() == null){
                    mView.findViewById(R.id.color_size_layout).setVisibility(View.GONE);
                }else{
                    mView.findViewById(R.id.color_size_layout).setVisibility(View.VISIBLE);
                    if(billDetailBean.getSelect_color() != null){
                        TextView select_color = (TextView) mView.findViewById(R.id.select_color);
                        select_color.setText(billDetailBean.getSelect_color());
                    }
                    if(billDetailBean.getSelect_size() != null){
                        TextView select_size = (TextView) mView.findViewById(R.id.select_size);
                        select_size.setText(billDetailBean.getSelect_size());
                    }
                }
                icon.setVisibility(View.VISIBLE);
                // The icon path is appended to the server base address. With a null path the image
                // view keeps whatever the layout defines.
                if(billDetailBean.getIcon() != null){
                    ImageManager.loadImage(
                            "http://www.app-server.example/" + billDetailBean.getIcon(),
                            icon, R.drawable.default_image_no_side);
                }
            }
            TextView bill_name = (TextView) mView.findViewById(R.id.bill_name);
            bill_name.setText(billDetailBean.getName());
            TextView commodity_num = (TextView) mView.findViewById(R.id.commodity_num);
            String num = billDetailBean.getNum();
            // Quantity and price are set only when non-null. Because the row is freshly inflated,
            // a null leaves the layout's default text rather than an earlier record's value.
            if(num != null){
                commodity_num.setText(num);
            }
            TextView commodity_price = (TextView) mView.findViewById(R.id.commodity_price);
            String price = billDetailBean.getPrice();
            if(price != null){
                commodity_price.setText(price);
            }
        }else{
            // Any type other than 1 or 2, e.g. 0 or 3, takes this name-only layout.
            mView = LayoutInflater.from(mContext).inflate(R.layout.bill_detail_item_two, null);
            TextView bill_name = (TextView) mView.findViewById(R.id.bill_name);
            bill_name.setText(billDetailBean.getName());
        }

        return mView;
    }
}
