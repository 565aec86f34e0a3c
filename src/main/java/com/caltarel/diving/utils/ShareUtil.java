/*
 * Shares text through a plain-text ACTION_SEND intent wrapped in the system chooser. getShareUri
 * builds a share-page link from an id and a business type.
 */
package com.caltarel.diving.utils;

import android.content.Context;
import android.content.Intent;

import com.caltarel.diving.R;

/**
 * 用系统分享面板分享标题、图片和链接
 */
public class ShareUtil {

	public void showShare(Context context, String url, String title, String imageUrl) {
		// The text is the title, url and imageUrl on separate lines, with a null title or imageUrl
		// left out. A null url is appended as the text "null".
		StringBuilder text = new StringBuilder();
		if (title != null) {
			text.append(title).append('\n');
		}
		text.append(url);
		if (imageUrl != null) {
			text.append('\n').append(imageUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
	}

	/**
	 * 分享页地址；businessType 为 BT01..BT07
	 */
	public static String getShareUri(String id, String businessType) {
		return "http://www.app-server.example/share?id=" + id + "&businessType=" + businessType;
	}
}
