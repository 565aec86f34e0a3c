/*
 * Shows diving locations as rows with a name and a photo, reusing inflated rows through a holder
 * kept in the view tag. getCount and getItem treat a null list as empty. The layout's top text
 * view is hidden on every bind, so only the bottom text and the photo carry data.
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
import com.caltarel.diving.bean.DivingAddressBean;

import java.util.List;

public class DivingAddressTypeAdapter extends BaseAdapter {

    private List<DivingAddressBean> mDivingAddressBeans;
    private Context mContext;

    public DivingAddressTypeAdapter(Context context,List<DivingAddressBean> divingAddressBean) {
        mContext = context;
        mDivingAddressBeans = divingAddressBean;
    }


    @Override
    public int getCount() {
        return mDivingAddressBeans == null ? 0 : mDivingAddressBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mDivingAddressBeans == null ? null : mDivingAddressBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when the widget offers none to recycle. The holder saves the
        // three lookups for later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.diving_address_type_item, null);
            viewHolder.mListviewItemTop = (TextView) convertView.findViewById(R.id.listview_item_top);
            viewHolder.mPhotoList = (ImageView) convertView.findViewById(R.id.ivPhoto_list);
            viewHolder.mListviewItemBottom = (TextView) convertView.findViewById(R.id.listview_item_bottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For positions within the list the modulo returns the same index, e.g. 1 % 3 = 1.
        DivingAddressBean divingAddressBean = mDivingAddressBeans.get(position % mDivingAddressBeans.size());

        // This runs on every bind, not only at inflation, so a recycled row stays consistent.
        viewHolder.mListviewItemTop.setVisibility(View.GONE);
        viewHolder.mListviewItemBottom.setText(divingAddressBean.getName());
        // The stored path is joined to the server base address, and the default avatar is the
        // placeholder image.
        ImageManager.loadImage(
                "http://www.app-server.example/" + divingAddressBean.getUri(),
                viewHolder.mPhotoList, R.drawable.default_avater);

        return convertView;
    }

    private class ViewHolder {
        private TextView mListviewItemTop;
        private TextView mListviewItemBottom;
        private ImageView mPhotoList;
    }
}
