/*
 * Receives upload status broadcasts sent inside the app through LocalBroadcastManager and routes
 * each one, by its STATUS extra, to onProgress, onCompleted or onError, which subclasses
 * implement. Senders must use ACTION and these extra keys. A subclass calls register with an
 * activity, then unregister with the same activity when done.
 */
package com.caltarel.diving.net.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 接收上传进度广播（应用内），按 status 分发到三个回调
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.caltarel.diving.upload.status";
	public static final String STATUS = "status";
	public static final String UPLOAD_ID = "id";
	public static final String PROGRESS = "progress";
	public static final String ERROR = "errorException";
	public static final String RESPONSE_CODE = "serverResponseCode";
	public static final String RESPONSE_MESSAGE = "serverResponseMessage";
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_ERROR = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		String uploadId = intent.getStringExtra(UPLOAD_ID);
		// A missing or unknown status reads as 0 and matches no case, so the broadcast is ignored;
		// a missing progress or response code arrives as 0.
		switch (intent.getIntExtra(STATUS, 0)) {
		case STATUS_IN_PROGRESS:
			onProgress(uploadId, intent.getIntExtra(PROGRESS, 0));
			break;
		case STATUS_COMPLETED:
			onCompleted(uploadId, intent.getIntExtra(RESPONSE_CODE, 0), intent.getStringExtra(RESPONSE_MESSAGE));
			break;
		case STATUS_ERROR:
			// The exception travels as a serializable extra; if none was attached, the callback
			// receives null.
			onError(uploadId, (Exception) intent.getSerializableExtra(ERROR));
			break;
		}
	}

	public void register(Activity activity) {
		LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION));
	}

	public void unregister(Activity activity) {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
	}

	public abstract void onProgress(String uploadId, int progress);

	public abstract void onError(String uploadId, Exception exception);

	public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
