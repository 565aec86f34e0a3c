/*
 * Loads images by URL into views through the shared image loader. Images are cached in memory and
 * on disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
 */
package com.caltarel.diving.Manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 按 URL 异步加载图片
 */
public class ImageManager {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public static void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
	}

	/**
	 * 加载中、地址为空或加载失败时显示 defaultResId
	 */
	public static void loadImage(String url, ImageView imageView, int defaultResId) {
		// Builds new options on each call by copying the shared ones, so the shared OPTIONS never
		// pick up a placeholder image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(OPTIONS)
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
