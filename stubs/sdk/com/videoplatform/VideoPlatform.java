// Stand-in for the video platform's play-url lookup behind videos.VideoUtil (asks openapi.video-platform.example).
package com.videoplatform;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VideoPlatform {

	/** 按视频文件id取播放地址，阻塞调用，失败返回 null */
	public static String getPlayUrl(String fileId) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://openapi.video-platform.example/video/play?fileId="
					+ URLEncoder.encode(fileId, "UTF-8")).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			return json.optBoolean("success") ? json.getString("url") : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
