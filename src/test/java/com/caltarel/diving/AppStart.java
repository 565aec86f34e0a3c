/*
 * Walks the launch path once and prints each screen's class and visible text: the splash, every
 * guide page, the login screen, and the main tab host with its current tab. It asserts nothing; it
 * fails only when follow finds that a screen opened nothing.
 */
package com.caltarel.diving;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 应用的启动 (README 的启动命令): 后台替身服务起来, 以 Robolectric 为宿主启动清单里的 SplashActivity,
 * 打印打开的每个界面 (类名和看得见的文字): 引导 → 登录 (种子账号) → 主界面的潜水页。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * A class rule, so a single backend and proxy setting serve the whole class.
	 */
	@ClassRule
	public static BackendServerRule backend = new BackendServerRule();

	@Test
	public void start() throws Exception {
		Activity splash = AppDriver.start(SplashActivity.class);
		show(splash);
		// Advances the main looper 3000 ms so the splash screen's delayed start of the next screen
		// runs.
		AppDriver.idleFor(3000);
		Activity guide = AppDriver.follow(splash);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcomePager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// false skips smooth scrolling, so each page is current at once when it is printed.
			pager.setCurrentItem(i, false);
			AppDriver.settle();
			show(guide);
		}
		guide.findViewById(R.id.enter_qianshui).performClick();
		Activity login = AppDriver.follow(guide);
		show(login);
		AppDriver.type(login, R.id.user_name, "18700000000");
		AppDriver.type(login, R.id.password, "123456");
		AppDriver.click(login, R.id.login_btn);
		Activity main = AppDriver.follow(login);
		show(main);
		show(AppDriver.tab((TabActivity) main));
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getName() + "\n   " + AppDriver.text(a));
	}
}
