package com.caltarel.diving;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

/**
 * 启动后台替身服务 (空闲端口), 并把 JVM 的 http 代理指向它, 应用里的各个 …example 地址都会落到它上面。
 */
public class BackendServerRule extends ExternalResource {

	private BackendServer server;

	@Override
	protected void before() throws Throwable {
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	/** 断网: 应用的请求都连不上 (up 之前), 应用收到 "Error 2" */
	public void down() {
		System.setProperty("http.proxyPort", "1");
	}

	public void up() {
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	public BackendServer server() {
		return server;
	}

	/** 像应用一样经代理 GET 一个地址, 返回正文 */
	public String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** 以当前登录用户的身份 (tokenId) GET 替身的 api/path, 返回正文 */
	public String api(String path) throws IOException {
		return get("http://www.app-server.example/api/" + path + (path.contains("?") ? "&" : "?") + "tokenId="
				+ BaseApplication.getInstance().getmTokenId());
	}
}
