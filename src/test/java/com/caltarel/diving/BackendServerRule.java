/*
 * A JUnit rule that starts BackendServer on a free port and points the JVM's http proxy at it, so
 * every http host the app contacts reaches the server. down and up move the proxy port away and
 * back to simulate losing the network. copies edits the server's item store through reflection,
 * and get and api read the server over the same proxied path the app uses.
 */
package com.caltarel.diving;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import backend.BackendServer;

/**
 * 启动后台替身服务 (空闲端口), 并把 JVM 的 http 代理指向它, 应用里的各个 …example 地址都会落到它上面。
 */
public class BackendServerRule extends ExternalResource {

	private BackendServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 asks for any free port; getPort reports the one chosen.
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// An empty nonProxyHosts removes the default exemption for local hosts, so every http host
		// goes through the proxy.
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

	/** 替身里业务类型 bt 的条目 id 再放 n 份 (新 id), 让列表有下一页; 替身没有添加这类条目的接口 */
	@SuppressWarnings("unchecked")
	public void copies(String bt, String id, int n) throws Exception {
		Field f = BackendServer.class.getDeclaredField("items");
		f.setAccessible(true);
		// The private items field maps a business type to its live list, which is changed in
		// place; a business type the server doesn't have gives a null list here.
		List<JSONObject> items = ((Map<String, List<JSONObject>>) f.get(server)).get(bt);
		// Iterates over a copy because items grows inside the loop. Each original whose id equals
		// id gets n clones with ids id-1 to id-n, so 602 with n 10 adds 602-1 through 602-10.
		for (JSONObject o : new ArrayList<JSONObject>(items))
			for (int i = 1; i <= n && o.getString("id").equals(id); i++) items.add(new JSONObject(o.toString()).put("id", id + "-" + i));
	}

	/** 像应用一样经代理 GET 一个地址, 返回正文 */
	public String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Statuses of 400 and up are read from the error stream, so the body is returned instead
		// of an IOException being thrown.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** 以当前登录用户的身份 (tokenId) GET 替身的 api/path, 返回正文 */
	public String api(String path) throws IOException {
		// Adds tokenId with & or ? depending on whether path already has a query string.
		return get("http://www.app-server.example/api/" + path + (path.contains("?") ? "&" : "?") + "tokenId="
				+ BaseApplication.getInstance().getmTokenId());
	}
}
