/*
 * Downloads the APK to one fixed file on external storage on a worker thread, shows a progress
 * notification and then opens the package installer. The worker thread writes curProgress and
 * posts tokens to handler, which runs on the main thread: UPDARE_TOKEN refreshes the notification
 * once a second, INSTALL_TOKEN installs, FAIL_TOKEN cleans up. downloadNM and downloadNotification
 * are only created once the first bytes arrive, and the refresh loop starts at that same point.
 */
package com.caltarel.diving.updateapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.caltarel.diving.R;
import com.caltarel.diving.SplashActivity;
import com.caltarel.diving.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAPPService extends Service {

	/**
	 * Together with FILE_NAME this names the single file every download overwrites and installApp
	 * later opens.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/qiancheng/apk/";
	private static final String FILE_NAME = "Diving.apk";
	private static final int UPDARE_TOKEN = 0x29;
	private static final int INSTALL_TOKEN = 0x31;
	private static final int FAIL_TOKEN = 0x33;
	/**
	 * Written by the download thread and read by handler on the main thread, always within 0 to
	 * 100.
	 */
	private int curProgress = 0;
	private Notification downloadNotification;
	private NotificationManager downloadNM;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String downlodaUrl = intent.getStringExtra("app_download_url");
		// The extra is appended to a fixed base URL, so it carries a path relative to that host.
		downloadApp("http://www.download-host.example/"+downlodaUrl);
		// 没有 intent 就无从下载: 进程被杀后不要让系统带着空 intent 重启本服务
		return START_NOT_STICKY;
	};

	private void downloadApp(final String downlodaUrl) {

		new Thread(new Runnable() {
			public  void run() {
				URL url = null;
				HttpURLConnection conn = null;
				FileOutputStream out = null;
				InputStream in = null;
				try {
					url = new URL(downlodaUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					long fileLength = conn.getContentLength(); 
					in = conn.getInputStream();
					File filePath = new File(FILE_PATH);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					out = new FileOutputStream(new File(FILE_PATH + FILE_NAME));

					byte[] buffer = new byte[1024];
					int len = 0;
					long readedLength = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						// The notification and the first one-second tick start on the first chunk,
						// so a connection that fails before any data shows no notification.
						if (readedLength == 0) {
							createNotification();
							handler.sendEmptyMessageDelayed(UPDARE_TOKEN, 1000);
						}
						readedLength += len;
						// 服务器没给长度 (-1, 如分块传输) 时读到流结束为止
						if (fileLength > 0) {
							// Example: 51200 of 204800 bytes gives 0.25 * 100 = 25.
							curProgress = (int) (((float) readedLength / fileLength) * 100);
						}
						// Stopping at the declared length ends the loop without waiting for
						// further bytes.
						if (fileLength > 0 && readedLength >= fileLength) {
							break;
						}
					}
					out.flush();
					// Rejects an empty body or a stream that ended short of a known length; with
					// length -1 any non-empty body passes.
					if (readedLength == 0 || readedLength < fileLength) {
						throw new IOException("download ended early: " + readedLength + "/" + fileLength);
					}
					// Forcing 100 makes the next UPDARE_TOKEN tick switch the notification to its
					// finished state instead of rescheduling.
					curProgress = 100;
					handler.sendEmptyMessage(INSTALL_TOKEN);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL_TOKEN);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDARE_TOKEN:
				// The tick reschedules itself while below 100; the tick that sees 100 ends the
				// loop and turns the entry into a tap-to-install notification.
				if (curProgress < 100) {
					downloadNotification.contentView.setProgressBar(R.id.pb, 100, curProgress,false);
					downloadNotification.contentView.setTextViewText(R.id.down_rate, curProgress + "%");
					handler.sendEmptyMessageDelayed(UPDARE_TOKEN, 1000);
				} else {
					downloadNotification.contentView.removeAllViews(R.id.progress_lay);
					Uri uri = Uri.fromFile(new File(FILE_PATH +FILE_NAME));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType( uri, "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(UpdateAPPService.this, 0, intent, 0);
					downloadNotification.setLatestEventInfo(UpdateAPPService.this, FILE_NAME, getResources().getString(R.string.download_done), contentIntent);
				}
				// Id 1314 is shared with createNotification and the cancel call, so every update
				// replaces the same notification.
				downloadNM.notify(1314, downloadNotification);;
				break;
			case INSTALL_TOKEN:
				installApp();
				break;
			case FAIL_TOKEN:
				// 下载失败: 停掉进度刷新和通知, 告诉用户, 结束服务
				handler.removeMessages(UPDARE_TOKEN);
				// Null when the failure came before the first chunk, because createNotification
				// had not run yet.
				if (downloadNM != null) {
					downloadNM.cancel(1314);
				}
				ToastUtil.showLong(UpdateAPPService.this, R.string.network_error);
				stopSelf();
				break;
			}

		};
	};


	private void installApp(){
		File app = new File(FILE_PATH + FILE_NAME);
		// The installer is opened, and stopSelf called, only when the file exists.
		if(app.exists()){
			Uri uri = Uri.fromFile(app); 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			stopSelf();
		}
	}


	private void createNotification() {
		downloadNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification = new Notification(R.drawable.ic_launcher, FILE_NAME, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the entry when tapped; until the finished tick swaps in the
		// installer intent, a tap opens SplashActivity.
		downloadNotification.flags =  Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
		downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		downloadNotification.contentView.setTextViewText(R.id.down_tv, FILE_NAME);
		downloadNotification.contentView.setTextViewText(R.id.down_rate, 0 + "%");
		Intent notificationIntent = new Intent();
		final ComponentName componet = new ComponentName(getPackageName(), SplashActivity.class.getName());
		notificationIntent.setComponent(componet);
		notificationIntent.setAction(Intent.ACTION_MAIN); 
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity( this, 0, notificationIntent, 0);
		downloadNotification.contentIntent = contentIntent;
		downloadNM.notify(1314,downloadNotification);
	}
}
