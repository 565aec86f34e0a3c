/*
 * Shows the URLs from the "image_urls" extra as full-screen pages, starting at "image_index". Each
 * page is a new ImageView, added when the pager asks for it and removed when it is destroyed. The
 * view itself is the page key, so isViewFromObject compares by identity.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;

import java.util.ArrayList;

/**
 * 全屏浏览图片，从"image_index"张开始
 */
public class ImagePagerActivity extends Activity {

	private ArrayList<String> mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		mUrls = getIntent().getStringArrayListExtra("image_urls");
		// A missing list becomes empty, giving a pager with no pages rather than a crash.
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("image_index", 0);
		ViewPager viewPager = (ViewPager) findViewById(R.id.image_pager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The image is scaled to fit inside the page, and R.drawable.pictures_no is passed
				// to ImageManager along with the URL.
				ImageManager.loadImage(mUrls.get(position), imageView, R.drawable.pictures_no);
				container.addView(imageView);
				return imageView;
			}
		});
		viewPager.setCurrentItem(index, false);
	}
}
