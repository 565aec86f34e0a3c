/*
 * Walks the account and settings journeys end to end. Each test starts activities through
 * AppDriver, follows the intents they fire, and checks both the UI and what the backend reports
 * afterwards through the rule's get and api calls. The static helpers are shared with
 * AccountChecksTest: prefs reads the app's preference file, settings opens settings from the me
 * screen, and runService plays the system's part by running the next queued service. Tests log in
 * with the account whose password is 123456.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.ui.Blackactivity;
import com.caltarel.diving.ui.ConnectionUs;
import com.caltarel.diving.ui.LoginActivity;
import com.caltarel.diving.updateapp.CheckAPPVersionService;
import com.caltarel.diving.updateapp.UpdateAPPService;
import com.caltarel.diving.updateapp.UpdateAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 账号和设置: 引导, 登录, 自动登录, 注册, 找回密码, 第三方登录, 退出, 改密码, 版本更新, 消息通知, 再看引导, 联系我们。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Base path of the account API. Tests append an action and a query string and call backend.get
	 * on it, which checks server state independently of the app.
	 */
	static final String API = "http://www.app-server.example/api/apiAccountController/";

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	static SharedPreferences prefs() {
		// The file name and mode must match the app's, or the tests would read a separate, empty
		// file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("caltarel_qianshui", Context.MODE_PRIVATE);
	}

	/** 服务器上当前登录用户的个人主页 */
	String home() throws Exception {
		// Asking the server directly lets tests confirm that a login or registration reached it,
		// not just that the UI moved on.
		return backend.api("apiAccountController/personHome");
	}

	static Activity settings() throws Exception {
		// Clicks the setting entry on the screen from AppDriver.me and returns the activity that
		// click started.
		Activity me = AppDriver.me();
		AppDriver.click(me, R.id.setting);
		return AppDriver.follow(me);
	}

	/** 像系统一样运行应用刚启动的服务 */
	static Intent runService(Class<? extends Service> cls) {
		// Pops the next started-but-unrun service intent and checks that it targets cls. It then
		// starts the service with that exact intent, so extras such as is_auto_checke reach it.
		// The intent is returned so callers can inspect those extras.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		Robolectric.buildService(cls, i).create().startCommand(0, 1);
		AppDriver.settle();
		return i;
	}

	/** J01 第一次启动: 引导四页, 进入潜水 → 登录界面, 以后不再引导 */
	@Test
	public void firstRunShowsGuideThenLogin() throws Exception {
		Activity splash = AppDriver.start(SplashActivity.class);
		// The splash screen moves on after a two-second wait, so the clock is advanced by that
		// much before following it.
		AppDriver.idleFor(2000);
		Activity guide = AppDriver.follow(splash);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcomePager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the fourth and last page, where the enter button is used.
		pager.setCurrentItem(3, false);
		AppDriver.click(guide, R.id.enter_qianshui);
		assertTrue(AppDriver.follow(guide) instanceof LoginActivity);
		// isFirst stored as false is what makes later launches skip the guide.
		assertFalse(prefs().getBoolean("isFirst", true));
	}

	/** J01 启动页等待的两秒里离开又回来: 仍然进入引导 */
	@Test
	public void splashLeftAndResumedStillMovesOn() throws Exception {
		Activity splash = AppDriver.start(SplashActivity.class);
		// Leaving and returning during the wait must neither cancel nor restart the delayed move.
		AppDriver.resume(splash);
		AppDriver.idleFor(2000);
		assertTrue(AppDriver.follow(splash) instanceof WelcomeOrGuide);
	}

	/** J02 用户名密码登录 → 主界面的潜水页, 记住用户名和密码 */
	@Test
	public void loginOpensMainTab() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		// The main screen must open on tab index 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("18700000000", prefs().getString("current_user_name", null));
		assertEquals("123456", prefs().getString("user_password", null));
	}

	/** J03 记住了密码: 启动页自动登录, 两秒后进主界面 */
	@Test
	public void savedPasswordLogsInAutomatically() throws Exception {
		prefs().edit().putString("current_user_name", "18700000000").putString("user_password", "123456").commit();
		Activity splash = AppDriver.start(SplashActivity.class);
		AppDriver.idleFor(2000);
		assertTrue(AppDriver.follow(splash) instanceof MainTab);
		// home proves that the automatic login reached the server as the saved user.
		assertTrue(home().contains("蓝鲸"));
	}

	/** J04 注册新账号, 然后用它登录 */
	@Test
	public void registerThenLogIn() throws Exception {
		Activity login = AppDriver.start(LoginActivity.class);
		AppDriver.click(login, R.id.register);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		String[] values = { "18711112222", "小丑鱼", "abc123", "clown@app-server.example" };
		int[] ids = { R.id.reg_user_name, R.id.reg_nickname, R.id.reg_password, R.id.reg_email };
		// values and ids are paired by index, so both arrays must stay in the same order.
		for (int i = 0; i < ids.length; i++) ((EditText) d.findViewById(ids[i])).setText(values[i]);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals(login.getString(R.string.register_success), AppDriver.toast());
		// Login is clicked without typing anything, so the test relies on registration leaving the
		// new credentials in the login fields.
		AppDriver.click(login, R.id.login_btn);
		assertTrue(AppDriver.follow(login) instanceof MainTab);
		assertTrue(home().contains("\"nickname\":\"小丑鱼\""));
	}

	/** J05 忘记密码: 服务器把密码发到注册邮箱 (邮箱里有 "+" 也照原样查到) */
	@Test
	public void forgotPasswordSendsMail() throws Exception {
		// The account is created directly on the server, with + and @ percent-encoded in the
		// query, so only the app's lookup by email is under test.
		backend.get(API + "register?userName=18711113333&password=abc123&nickname=grouper&email=grouper%2B1%40app-server.example");
		Activity login = AppDriver.start(LoginActivity.class);
		AppDriver.click(login, R.id.forget_password);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("grouper+1@app-server.example");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals(login.getString(R.string.password_sent), AppDriver.toast());
	}

	/** J06 第三方登录是游客: 不存密码, 聊天页是空白页, 要账号的地方都提示先注册 */
	@Test
	public void thirdPartySignInIsGuest() throws Exception {
		Activity login = AppDriver.start(LoginActivity.class);
		AppDriver.click(login, R.id.login_wechat);
		TabActivity main = (TabActivity) AppDriver.follow(login);
		assertTrue(BaseApplication.getInstance().isThirdPart);
		assertFalse(prefs().contains("user_password"));
		assertTrue(home().contains("\"nickname\":\"微信用户"));
		// The avatar on the main screen must warn instead of opening the profile.
		assertWarns(main, R.id.user_avater);
		Activity diving = AppDriver.tab(main);
		((AdapterView<?>) diving.findViewById(R.id.ship_gallery)).performItemClick(null, 0, 0);
		assertWarns(AppDriver.follow(diving), R.id.buy);
		((AdapterView<?>) diving.findViewById(R.id.hot_event_list)).performItemClick(null, 0, 0);
		assertWarns(AppDriver.follow(diving), R.id.apply);
		main.getTabHost().setCurrentTab(0);
		Activity equipment = AppDriver.tab(main);
		((PullToRefreshGridView) equipment.findViewById(R.id.pull_refresh_grid)).getRefreshableView().performItemClick(null, 0, 0);
		Activity list = AppDriver.follow(equipment);
		((PullToRefreshListView) list.findViewById(R.id.pull_refresh_listview)).getRefreshableView().performItemClick(null, 1, 0);
		assertWarns(AppDriver.follow(list), R.id.buy);
		main.getTabHost().setCurrentTab(3);
		// Dialogs are reset before switching to tab 3, so the warning checked next can only come
		// from opening that tab, which must be Blackactivity.
		ShadowDialog.reset();
		assertTrue(AppDriver.tab(main) instanceof Blackactivity);
		assertWarned(main);
		main.getTabHost().setCurrentTab(4);
		Activity me = AppDriver.tab(main);
		// The user id field shows the guest label instead of an account id.
		assertEquals(main.getString(R.string.youke), ((TextView) me.findViewById(R.id.user_id)).getText().toString());
		// Every listed entry on the me screen must warn and open nothing.
		for (int id : new int[] { R.id.person_layout, R.id.dive_authentication, R.id.dive_log, R.id.collection,
				R.id.order_form, R.id.qrcode_layout })
			assertWarns(me, id);
	}

	/** 点 id: 弹出先注册的提示, 不打开别的界面 */
	static void assertWarns(Activity a, int id) {
		// The reset means the latest alert dialog can only be one opened by this click, not one
		// left over from an earlier step.
		ShadowDialog.reset();
		AppDriver.click(a, id);
		assertWarned(a);
		// The warning must replace navigation, so no activity may start.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static void assertWarned(Context c) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Matches on the message text, so any AlertDialog carrying register_warning passes, which
		// includes the one built by WaringRegisterDialog.
		assertEquals(c.getString(R.string.register_warning), shadowOf(d).getMessage());
	}

	/** J07 退出登录: 聊天退出, 服务器注销, 删掉保存的密码, 回登录界面, 主界面关闭 */
	@Test
	public void logOut() throws Exception {
		Activity me = AppDriver.me();
		// The token is captured before logging out so the server can be asked afterwards whether
		// it is still valid.
		String token = BaseApplication.getInstance().getmTokenId();
		AppDriver.click(me, R.id.exit_longin);
		assertTrue(AppDriver.follow(me) instanceof LoginActivity);
		assertTrue(BaseApplication.getInstance().getmMainTab().isFinishing());
		assertFalse(prefs().contains("user_password"));
		assertNull(BaseApplication.getInstance().getUserName());
		// The old token must now get the please-log-in reply, which proves the server session
		// ended.
		assertTrue(backend.get(API + "personHome?tokenId=" + token).contains("请先登录"));
	}

	/** J08 修改密码: 之后旧密码不能登录, 自动登录用新密码 */
	@Test
	public void changePassword() throws Exception {
		Activity settings = settings();
		AppDriver.click(settings, R.id.modify_password_item);
		Activity change = AppDriver.follow(settings);
		AppDriver.type(change, R.id.old_password, "123456");
		// The new password contains +, & and =, which change a query string's meaning unless
		// encoded; the server must then accept only the encoded form checked below.
		AppDriver.type(change, R.id.new_password, "a+b&c=1");
		AppDriver.type(change, R.id.ensure_password, "a+b&c=1");
		AppDriver.click(change, R.id.change_password_btn);
		assertEquals(change.getString(R.string.change_password_sccsee), AppDriver.toast());
		assertTrue(change.isFinishing());
		assertTrue(backend.get(API + "login?userName=18700000000&password=123456").contains("\"success\":false"));
		assertTrue(backend.get(API + "login?userName=18700000000&password=a%2Bb%26c%3D1").contains("\"success\":true"));
		// A fresh splash launch logs in automatically, which passes only if the new password was
		// saved.
		Activity splash = AppDriver.start(SplashActivity.class);
		AppDriver.idleFor(2000);
		assertTrue(AppDriver.follow(splash) instanceof MainTab);
	}

	/** J09/J10 主界面启动时检查到新版本 → 立即更新 → 下载安装包, 通知栏显示进度, 然后打开安装 */
	@Test
	public void updateFoundAtStartIsDownloaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDriver.login("18700000000", "123456");
		// The first queued service is the automatic check, marked by is_auto_checke being true.
		assertTrue(runService(CheckAPPVersionService.class).getBooleanExtra("is_auto_checke", false));
		// The check starts UpdateAlertDialog as an activity, so the test launches it from the
		// recorded intent.
		Activity prompt = AppDriver.start(shadowOf(app).getNextStartedActivity());
		assertTrue(prompt instanceof UpdateAlertDialog);
		AppDriver.clickText(prompt, prompt.getString(R.string.update_now));
		assertTrue(prompt.isFinishing());
		runService(UpdateAPPService.class);
		// The downloaded package must be exactly 128 KiB at this path under external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "qiancheng/apk/Diving.apk");
		assertEquals(128 * 1024, apk.length());
		// After downloading, the service starts an install intent with the package-archive MIME
		// type, pointing at the same file.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification uses the app's custom layout while downloading, and one second later
		// its text must read download done.
		assertEquals(R.layout.notification, shadowOf(nm).getNotification(1314).contentView.getLayoutId());
		AppDriver.idleFor(1000);
		assertEquals(app.getString(R.string.download_done),
				shadowOf(nm).getNotification(1314).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** J10 下载时断网: 提示网络错误, 服务结束; 再下载时服务器不给长度 (分块传输): 仍下完整个安装包再安装 */
	@Test
	public void updateDownloadFailureAndNoLength() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity settings = settings();
		// Clears services queued at startup so that runService sees only the check started by the
		// version click.
		shadowOf(app).clearStartedServices();
		AppDriver.click(settings, R.id.app_version);
		runService(CheckAPPVersionService.class);
		AppDriver.clickText(AppDriver.start(shadowOf(app).getNextStartedActivity()), app.getString(R.string.update_now));
		Intent start = shadowOf(app).getNextStartedService();
		// With the backend down, the first download must toast a network error and the service
		// must stop itself.
		backend.down();
		UpdateAPPService service = Robolectric.buildService(UpdateAPPService.class, start).create().startCommand(0, 1).get();
		AppDriver.settle();
		assertEquals(app.getString(R.string.network_error), AppDriver.toast());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// A response length of 0 makes HttpServer use chunked transfer, so no Content-Length is
		// sent, yet the service must still write all 128 KiB.
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[128 * 1024]);
			ex.close();
		});
		host.start();
		// Points the HTTP proxy port at this server so that the download request reaches it.
		System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
		Robolectric.buildService(UpdateAPPService.class, start).create().startCommand(0, 1);
		AppDriver.settle();
		host.stop(0);
		// 安装包路径取自应用第一次载入服务类时的外部存储目录, 从安装请求里读
		assertEquals(128 * 1024, new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length());
	}

	/** J09 设置里手动检查更新 → 更新提示, 以后再说关闭 */
	@Test
	public void updateCheckedFromSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity settings = settings();
		shadowOf(app).clearStartedServices();
		AppDriver.click(settings, R.id.app_version);
		// The getter's default of true makes a missing extra fail, so the manual check must carry
		// false explicitly.
		assertFalse(runService(CheckAPPVersionService.class).getBooleanExtra("is_auto_checke", true));
		Activity prompt = AppDriver.start(shadowOf(app).getNextStartedActivity());
		assertTrue(prompt instanceof UpdateAlertDialog);
		AppDriver.clickText(prompt, prompt.getString(R.string.update_later));
		assertTrue(prompt.isFinishing());
		// Choosing later closes the prompt without starting UpdateAPPService.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** J11 新消息通知开关: 关掉后再进设置仍是关 */
	@Test
	public void notificationSwitchKept() throws Exception {
		Activity settings = settings();
		ImageView sw = (ImageView) settings.findViewById(R.id.notify_btn);
		// getCreatedFromResId shows which drawable resource the switch currently displays.
		assertEquals(R.drawable.on_btn, shadowOf(sw.getDrawable()).getCreatedFromResId());
		AppDriver.click(settings, R.id.notify_btn);
		assertEquals(R.drawable.off_btn, shadowOf(sw.getDrawable()).getCreatedFromResId());
		AppDriver.click(settings, R.id.back_btn);
		// Opening settings afresh proves the off state was persisted rather than held only in the
		// old activity.
		Activity again = AppDriver.start(com.caltarel.diving.ui.Settings.class);
		sw = (ImageView) again.findViewById(R.id.notify_btn);
		assertEquals(R.drawable.off_btn, shadowOf(sw.getDrawable()).getCreatedFromResId());
		AppDriver.click(again, R.id.notify_btn);
		assertEquals(R.drawable.on_btn, shadowOf(sw.getDrawable()).getCreatedFromResId());
	}

	/** J12 设置 → 关于: 再看引导, 最后一页 "退出" 关闭, 不改启动设置 */
	@Test
	public void guideFromSettings() throws Exception {
		Activity settings = settings();
		AppDriver.click(settings, R.id.about_diving_item);
		Activity guide = AppDriver.follow(settings);
		((ViewPager) guide.findViewById(R.id.welcomePager)).setCurrentItem(3, false);
		TextView enter = (TextView) guide.findViewById(R.id.enter_qianshui);
		// Opened from settings, the button on the last page reads exit instead of enter.
		assertEquals(guide.getString(R.string.exit), enter.getText().toString());
		AppDriver.click(guide, R.id.enter_qianshui);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
		// Viewing the guide from settings must not write isFirst at all.
		assertFalse(prefs().contains("isFirst"));
	}

	/** J13 联系我们 */
	@Test
	public void contactUs() throws Exception {
		Activity me = AppDriver.me();
		AppDriver.click(me, R.id.connect_us);
		Activity contact = AppDriver.follow(me);
		assertTrue(contact instanceof ConnectionUs);
		// The contact screen's text must include the expected contact address.
		assertTrue(AppDriver.text(contact).contains("service@app-server.example"));
	}
}
