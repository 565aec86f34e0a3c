/*
 * Binds video entries to recycled rows that show a title, the content, a price behind a
 * market-price label, and a picture loaded from the entry's icon path. A ViewHolder stored as the
 * row's tag keeps the four child views, so rebinding skips findViewById.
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
import com.caltarel.diving.bean.VideoBean;

import java.util.List;

public class VideoAdapter extends BaseAdapter{
	private Context mContext;
	private List<VideoBean> mVideoBeanList;
	
	public VideoAdapter(Context context, List<VideoBean> videoBeanList) {
		mContext = context;
		mVideoBeanList = videoBeanList;
	}

	@Override
	public int getCount() {
		return mVideoBeanList == null ? 0 : mVideoBeanList .size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoBeanList == null ? null : mVideoBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null contentView means there is no row to recycle, so one is inflated and its views
		// are cached in a holder set as its tag. Otherwise the holder is taken back from the tag.
		if(contentView == null){
			viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.video_item, null);
			viewHolder.mListviewItemTop = (TextView) contentView.findViewById(R.id.listview_item_top);
			viewHolder.mPhotoList = (ImageView) contentView.findViewById(R.id.ivPhoto_list);
			viewHolder.mListviewItemMiddle = (TextView) contentView.findViewById(R.id.listview_item_middle);
			viewHolder.mListviewItemBottom = (TextView) contentView.findViewById(R.id.listview_item_bottom);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		VideoBean studyBean = mVideoBeanList.get(position % mVideoBeanList.size());
		viewHolder.mListviewItemTop.setText(studyBean.getTitle());
		viewHolder.mListviewItemMiddle.setText(studyBean.getContent());
		// The label string is joined directly to the price text with no separator.
		viewHolder.mListviewItemBottom.setText(mContext.getResources().getString(R.string.market_price)+studyBean.getPrice());
		// This runs on every bind, so a recycled row gets the image for its new position. The icon
		// path goes after a fixed site prefix.
		ImageManager.loadImage("http://www.shop.example/" + studyBean.getIcon(), viewHolder.mPhotoList, R.drawable.default_avater);
		return contentView;
	}
	
	/**
	 * Holds the four views, which are found once per inflated row.
	 */
	private class ViewHolder{
		private TextView mListviewItemTop;
		private ImageView mPhotoList;
		private TextView mListviewItemMiddle;
		private TextView mListviewItemBottom;
	}

}
