/*
 * Lists diving tour offers as rows with a photo, name, summary and market price, reusing inflated
 * rows through a holder stored in the view tag. getCount and getItem treat a null list as empty.
 * getView rewrites all four views on each bind, so nothing from a recycled row remains.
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
import com.caltarel.diving.bean.DivingTourismBean;

import java.util.List;

public class DivingTourismTypeAdapter extends BaseAdapter {

    private List<DivingTourismBean> mDivingTourismBeans;
    private Context mContext;

    public DivingTourismTypeAdapter(Context context,List<DivingTourismBean> divingTourismBeans) {
        mContext = context;
        mDivingTourismBeans = divingTourismBeans;
    }


    @Override
    public int getCount() {
        return mDivingTourismBeans == null ? 0 : mDivingTourismBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mDivingTourismBeans == null ? null : mDivingTourismBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a freshly inflated row needs the four findViewById lookups, and the holder keeps
        // them for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.diving_tourism_type_item, null);
            viewHolder.mListviewItemTop = (TextView) convertView.findViewById(R.id.listview_item_top);
            viewHolder.mPhotoList = (ImageView) convertView.findViewById(R.id.ivPhoto_list);
            viewHolder.mListviewItemMiddle = (TextView) convertView.findViewById(R.id.listview_item_middle);
            viewHolder.mListviewItemBottom = (TextView) convertView.findViewById(R.id.listview_item_bottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions inside the list are unchanged by the modulo, e.g. 3 % 7 = 3.
        DivingTourismBean divingTourismBean = mDivingTourismBeans.get(position % mDivingTourismBeans.size());

        viewHolder.mListviewItemTop.setText(divingTourismBean.getName());
        viewHolder.mListviewItemMiddle.setText(divingTourismBean.getSumary());
        // The market price label from string resources is joined directly to the price value. A
        // price of 99 renders as the label followed by 99, with nothing inserted between them.
        viewHolder.mListviewItemBottom.setText(mContext.getResources().getString(R.string.market_price) + divingTourismBean.getPrice());
        // The photo path is appended to the server base address, and the default avatar is the
        // placeholder image.
        ImageManager.loadImage(
                "http://www.app-server.example/" + divingTourismBean.getUri(),
                viewHolder.mPhotoList, R.drawable.default_avater);

        return convertView;
    }

    private class ViewHolder {
        private TextView mListviewItemTop;
        private TextView mListviewItemMiddle;
        private TextView mListviewItemBottom;
        private ImageView mPhotoList;
    }
}
