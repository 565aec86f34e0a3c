// Stand-in for the download module's com.multithreaddownload.service.DownloadService: HTTP downloads with progress broadcasts.
package com.multithreaddownload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
	public static final String ACTION = "com.caltarel.multithreaddownload.DownloadManageActivity";

	/** 下载文件保存的目录 */
	public static File getDownloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "qiancheng/video");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && "startDownload".equals(intent.getStringExtra("flag"))) {
			final String url = intent.getStringExtra("downloadUrl");
			final String name = intent.getStringExtra("name");
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url, name);
					stopSelf(startId);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(String url, String name) {
		File dir = getDownloadDir();
		dir.mkdirs();
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			int fileSize = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int completeSize = 0;
			int sent = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				completeSize += n;
				// 每下载64K通知一次进度
				if (completeSize - sent >= 65536) {
					sent = completeSize;
					progress(url, completeSize, fileSize);
				}
			}
			out.close();
			in.close();
			progress(url, completeSize, completeSize);
		} catch (Exception e) {
			Log.e("DownloadService", "download failed: " + url, e);
			file.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void progress(String url, int completeSize, int fileSize) {
		sendBroadcast(new Intent(ACTION).setPackage(getPackageName()).putExtra("url", url)
				.putExtra("completeSize", completeSize).putExtra("FileSize", fileSize));
	}
}
