// Stand-in for the sign-in SDK's cn.sharesdk.framework.Platform ("QQ", "Wechat", "SinaWeibo"): signs in on this device.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context.getApplicationContext(), name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** 登录并取用户资料，account 为 null 时取当前用户，结果在主线程回调 */
	public void showUser(String account) {
		// Unlike the real SDK, no authorization page or network: signs in locally and only ever
		// calls onComplete.
		db.signIn();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("userId", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
