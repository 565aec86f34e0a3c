// Stand-in for the sign-in SDK's account record cn.sharesdk.framework.PlatformDb: a stable id per platform and installation.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
	private final SharedPreferences prefs;
	private final String platform;

	PlatformDb(Context context, String platform) {
		prefs = context.getSharedPreferences("third_party_signin", Context.MODE_PRIVATE);
		this.platform = platform;
	}

	/** 第一次登录时生成本机在该平台的用户id */
	void signIn() {
		if (getUserId() == null) {
			// Unlike the real SDK, where the platform supplies the id, this id is made locally
			// from a random UUID.
			String id = platform.toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			prefs.edit().putString(platform, id).commit();
		}
	}

	public String getUserId() {
		return prefs.getString(platform, null);
	}

	public String getUserName() {
		String id = getUserId();
		if (id == null) {
			return null;
		}
		String label = "Wechat".equals(platform) ? "微信" : "SinaWeibo".equals(platform) ? "微博" : platform;
		return label + "用户" + id.substring(id.length() - 4);
	}

	public String getUserIcon() {
		return "http://www.app-server.example/images/third_icon.png";
	}
}
