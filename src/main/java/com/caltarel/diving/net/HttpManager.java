/*
 * Sends GET requests and returns the body as a UTF-8 string, turning failures into error strings
 * instead of exceptions. A non-200 status yields Errors.ERROR_SERVER, and any thrown exception,
 * including a malformed URL, yields Errors.ERROR_NET. HttpSession reuses its timeout, reader and
 * URL encoder.
 */
package com.caltarel.diving.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求：200 返回响应体，其它状态返回 Errors.ERROR_SERVER，网络异常返回 Errors.ERROR_NET
 */
public class HttpManager {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	static final int TIMEOUT = 15000;
	// 查询串中可原样发送的字符，其余（空格、中文、引号等）按 UTF-8 转义
	private static final String LEGAL = "-._~!$&()*+,;=:@/?";
	private static final String HEX = "0123456789ABCDEF";

	public static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Errors.ERROR_SERVER;
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			return Errors.ERROR_NET;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * 转义非法字符；& = ? 和已有的 %XX 保持不变
	 */
	static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// A '%' followed by two hex digits is an existing escape and is copied as is; a lone
			// '%' is escaped to %25.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| LEGAL.indexOf(c) >= 0
					|| (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)))) {
				sb.append(c);
				continue;
			}
			// A surrogate pair is encoded as one code point. For example, a space becomes %20, and
			// byte 0xE4 (-28 as a Java byte) gives (-28 >> 4) & 0xF = 14, hence the digit E.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes("UTF-8")) {
				sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return HEX.indexOf(Character.toUpperCase(c)) >= 0;
	}
}
