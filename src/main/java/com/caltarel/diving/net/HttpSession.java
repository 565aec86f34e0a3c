/*
 * Posts form fields and files as multipart/form-data and returns the response body, with the same
 * status and error mapping as HttpManager. getPostResult wraps each single file in a one-element
 * list and delegates to getPostResults. getPostResults writes every non-null field, then every
 * non-null file under its field name, then the closing boundary, before reading the reply.
 */
package com.caltarel.diving.net;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POST；值为 null 的参数不发送，文件表可为 null 或空
 */
public class HttpSession {

	public static String getPostResult(String url, Map<String, String> params, Map<String, File> files) {
		Map<String, List<File>> lists = new HashMap<String, List<File>>();
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				List<File> list = new ArrayList<File>();
				list.add(entry.getValue());
				lists.put(entry.getKey(), list);
			}
		}
		return getPostResults(url, params, lists);
	}

	/**
	 * 同一字段名可带多个文件
	 */
	public static String getPostResults(String url, Map<String, String> params, Map<String, List<File>> files) {
		// Each request gets a fresh random UUID as the boundary that separates its parts.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpManager.encodeUrl(url)).openConnection();
			conn.setConnectTimeout(HttpManager.TIMEOUT);
			conn.setReadTimeout(HttpManager.TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() != null) {
						// Headers and values go through writeUtf8, so non-ASCII names and values
						// are sent as UTF-8 bytes; part order follows the map's iteration order.
						writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
					}
				}
			}
			if (files != null) {
				for (Map.Entry<String, List<File>> entry : files.entrySet()) {
					for (File file : entry.getValue()) {
						if (file == null) {
							continue;
						}
						writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
						// A missing or unreadable file throws here, and the whole request then
						// returns Errors.ERROR_NET.
						InputStream in = new FileInputStream(file);
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						in.close();
						out.writeBytes("\r\n");
					}
				}
			}
			// Written even when no fields or files were sent, so an empty form is still a valid
			// multipart body.
			out.writeBytes("--" + boundary + "--\r\n");
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Errors.ERROR_SERVER;
			}
			return HttpManager.read(conn.getInputStream());
		} catch (Exception e) {
			return Errors.ERROR_NET;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeUtf8(DataOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
