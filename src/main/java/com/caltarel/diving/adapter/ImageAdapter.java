/*
 * Feeds a Gallery with banner images from the home page entries' URIs on the media host. Each
 * position gets its own ImageView, 220 dp high and as wide as the screen. The entry list starts
 * empty, and getmHomePageList hands callers that same list to fill in place.
 */
package com.caltarel.diving.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.HomePageBean;
import com.caltarel.diving.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<HomePageBean> mHomePageList;

	private int mGalleryItemBackground;

	private DisplayUtil mDisplayUtil;
	public ImageAdapter(Context context) {
		this.mContext = context;
		mHomePageList = new ArrayList<HomePageBean>();

		mDisplayUtil = new DisplayUtil(mContext);

		// Reads the gallery item background resource from the theme; the TypedArray is recycled
		// right after reading.
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = typedArray.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
		typedArray.recycle();

	}

	@Override
	public int getCount() {
		return mHomePageList == null ? 0 : mHomePageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHomePageList == null ? null : mHomePageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<HomePageBean> getmHomePageList() {
		return mHomePageList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new ImageView is built on every call, and convertView is not reused.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		int height = mDisplayUtil.dipToPx(220);
		int width = mDisplayUtil.getScreenWidth();
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));

		// The modulo maps every valid index to itself. With an empty list getCount returns 0, so
		// no call reaches this line.
		ImageManager.loadImage("http://www.media-host.example/" +mHomePageList.get(position % mHomePageList.size()).getUri(), imageView, R.drawable.pictures_no);

		return imageView;
	}
}
