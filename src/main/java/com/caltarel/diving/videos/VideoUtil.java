package com.caltarel.diving.videos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.caltarel.diving.R;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.utils.ToastUtil;
import com.videoplatform.VideoPlatform;

/**
 * 视频平台：按 fileId 取播放地址，用系统播放器播放
 */
public class VideoUtil {

	private static VideoUtil instance;

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized VideoUtil getInstance() {
		if (instance == null) {
			instance = new VideoUtil();
		}
		return instance;
	}

	/**
	 * 结果以 what 134 发回，obj 为播放地址（失败为 null）
	 */
	public void getVideoInfo(final String fid, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// Runs off the calling thread, and the result is carried as obj and delivered on
				// the handler's thread, so UI updates belong in that handler.
				handler.obtainMessage(MessageContants.MSG_IQYI_VIDEO, VideoPlatform.getPlayUrl(fid)).sendToTarget();
			}
		}.start();
	}

	public void playurl(Context context, String url) {
		// A null or empty url, such as a failed lookup, shows the cannot-play toast instead of
		// starting an intent.
		if (url == null || url.length() == 0) {
			ToastUtil.showShort(context, R.string.video_cannot_play);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShort(context, R.string.video_cannot_play);
		}
	}
}
