/*
 * Robolectric tests of the account error paths. Each test drives real activities through AppDriver
 * against the backend rule, then checks the toast text. It also checks that no next activity
 * starts and that the saved preferences and server state are unchanged after a failed step. prefs,
 * settings and runService are borrowed from AccountJobsTest, so both suites read the same
 * preference file and reach settings the same way.
 */
package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.caltarel.diving.ui.LoginActivity;
import com.caltarel.diving.updateapp.CheckAPPVersionService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 账号的检查和出错: 启动页自动登录失败和没有网络, 登录和注册的空项与错密码, 改密码的空项、不一致和原密码错,
 * 已是最新版本时的检查更新。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	/** 启动页: 保存的密码不对 → 服务器的提示; 没有网络 → 网络错误; 都回登录界面 */
	@Test
	public void splashFailuresLeadToLogin() throws Exception {
		// Seeds saved credentials whose password the server rejects, so the splash screen's
		// automatic login fails and shows the server's message.
		AccountJobsTest.prefs().edit().putString("current_user_name", "18700000000").putString("user_password", "000000").commit();
		Activity splash = AppDriver.start(SplashActivity.class);
		assertEquals("用户名或密码错误", AppDriver.toast());
		assertTrue(AppDriver.follow(splash) instanceof LoginActivity);
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network makes the second splash start report a network error
		// instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		splash = AppDriver.start(SplashActivity.class);
		assertEquals(app.getString(R.string.network_error), AppDriver.toast());
		assertTrue(AppDriver.follow(splash) instanceof LoginActivity);
	}

	/** 登录: 空用户名, 空密码, 错密码都留在登录界面; 注册缺项不发送 */
	@Test
	public void loginChecks() throws Exception {
		Activity login = AppDriver.start(LoginActivity.class);
		AppDriver.click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.user_name_null), AppDriver.toast());
		AppDriver.type(login, R.id.user_name, "18700000000");
		AppDriver.click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.password_null), AppDriver.toast());
		AppDriver.type(login, R.id.password, "000000");
		AppDriver.click(login, R.id.login_btn);
		assertEquals("用户名或密码错误", AppDriver.toast());
		// The most recently shown dialog must be closed once the login has failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login must not store a password.
		assertFalse(AccountJobsTest.prefs().contains("user_password"));
		AppDriver.click(login, R.id.register);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Submits the register dialog with every field empty, and the dialog must stay open with
		// the missing-info toast.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals(login.getString(R.string.register_info_null), AppDriver.toast());
		assertTrue(d.isShowing());
	}

	/** 改密码: 空项和两次不一致不发送; 原密码错 → 服务器的提示, 保存的密码不变 */
	@Test
	public void changePasswordChecks() throws Exception {
		Activity settings = AccountJobsTest.settings();
		AppDriver.click(settings, R.id.modify_password_item);
		Activity change = AppDriver.follow(settings);
		// Each row holds the old, new and confirm values. The first four rows map to toasts by
		// index: empty old, empty new, empty confirm, and a mismatched confirm. The fifth row is
		// complete and matched but has a wrong old password, so its expected text is the server
		// reply in the assertion's fallback.
		String[][] cases = { { "", "1", "1" }, { "1", "", "1" }, { "1", "1", "" }, { "123456", "654321", "654320" },
				{ "000000", "654321", "654321" } };
		int[] toasts = { R.string.old_password_null, R.string.new_password_null, R.string.Confirm_password_cannot_be_empty,
				R.string.Two_input_password };
		for (int i = 0; i < cases.length; i++) {
			AppDriver.type(change, R.id.old_password, cases[i][0]);
			AppDriver.type(change, R.id.new_password, cases[i][1]);
			AppDriver.type(change, R.id.ensure_password, cases[i][2]);
			AppDriver.click(change, R.id.change_password_btn);
			assertEquals(i < toasts.length ? change.getString(toasts[i]) : "原密码错误", AppDriver.toast());
		}
		// After all five attempts the screen is still open, the stored password is unchanged, and
		// the server still accepts that password.
		assertFalse(change.isFinishing());
		assertEquals("123456", AccountJobsTest.prefs().getString("user_password", null));
		assertTrue(backend.get(AccountJobsTest.API + "login?userName=18700000000&password=123456").contains("\"success\":true"));
	}

	/** 已是最新版本: 主界面启动时的检查不出声, 设置里手动检查提示已是最新 */
	@Test
	public void updateCheckWhenUpToDate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed version name to "1.1"; the test relies on the backend reporting that
		// as the latest, so neither check finds an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		Activity settings = AccountJobsTest.settings();
		// The first run is the automatic check queued when the main screen opened, and it must
		// show no toast.
		AccountJobsTest.runService(CheckAPPVersionService.class);
		assertNull(AppDriver.toast());
		AppDriver.click(settings, R.id.app_version);
		// The second run is the manual check started by tapping the version item. It must toast
		// that there is no new version and launch no update prompt.
		AccountJobsTest.runService(CheckAPPVersionService.class);
		assertEquals(app.getString(R.string.no_new_version), AppDriver.toast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
