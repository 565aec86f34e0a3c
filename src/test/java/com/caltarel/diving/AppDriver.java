/*
 * Drives the app under Robolectric the way a user would: it starts or follows activities, types,
 * clicks, and then reads on-screen text, toasts and popups. Nearly every action ends in settle,
 * which idles the main looper and polls busy until three polls in a row find no app thread running
 * or 20 seconds pass. That way requests the app sent to its own threads, and the main-looper
 * messages they post back, are done before anything is read. Following screens relies on
 * Robolectric recording each started activity, so follow must come after the action that started
 * it.
 */
package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 像用户一样驱动应用: 启动界面, 输入, 点击, 等请求线程和主线程消息都处理完, 读出界面上的文字。
 */
public class AppDriver {

	/**
	 * Class-name prefixes of the app and its bundled libraries; a thread with any stack frame
	 * under one of these counts as busy in settle.
	 */
	private static final String[] APP_PACKAGES = { "com.caltarel.", "com.easemob.", "com.baidu.", "cn.sharesdk.",
			"com.payment.", "com.videoplatform.", "com.multithreaddownload.", "com.nostra13." };

	/** 等应用自己的后台线程结束, 主线程消息处理完 */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// A busy poll resets the count to 0. For example, the polls busy, quiet, quiet, busy,
		// quiet, quiet, quiet end the loop after the seventh poll. The deadline ends the wait
		// quietly, without failing, if some thread never goes quiet.
		while (System.currentTimeMillis() < end && quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			sleep(20);
		}
		// One last idle runs messages that worker threads posted during the final poll's sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到 done 成立, 如图片加载库在线程间转交的图片显示出来 (最多 20 秒) */
	public static void until(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Each false check sleeps and settles so that work posted from other threads can make done
		// true; the deadline is tested only after a false result.
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("never: " + what);
			sleep(20);
			settle();
		}
	}

	/** 让主线程的时钟前进 ms 毫秒 (postDelayed 的任务) */
	public static void idleFor(long ms) {
		// Moves the paused looper clock forward and runs every delayed runnable that falls due in
		// that span, then settles whatever those runnables started.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		settle();
	}

	private static boolean busy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Skips the calling test thread: its stack always holds com.caltarel frames from the
			// driver itself, so it would always count as busy.
			if (e.getKey() == Thread.currentThread() || !e.getKey().isAlive()) continue;
			// 刚启动还没跑起来的线程没有栈
			if (e.getValue().length == 0 && e.getKey().getThreadGroup() != null && !"system".equals(e.getKey().getThreadGroup().getName())) return true;
			// A frame at any depth whose class name starts with one of the prefixes marks the
			// whole thread busy.
			for (StackTraceElement f : e.getValue()) {
				for (String p : APP_PACKAGES) {
					if (f.getClassName().startsWith(p)) return true;
				}
			}
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; settle then lets requests
		// fired in those callbacks finish before the activity is returned.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** 像系统一样打开 intent 指向的界面 */
	public static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's explicit component, so an intent without a component
		// cannot be started this way.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** 打开 from 刚启动的界面 */
	public static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// can be followed only once. null means nothing has started since the last read, and the
		// latest toast is added to the failure to show why.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " opened nothing; toast: " + toast());
		return start(next);
	}

	/** 从登录界面用账号登录, 返回打开的 MainTab */
	public static TabActivity login(String userName, String password) throws Exception {
		Activity login = start(com.caltarel.diving.ui.LoginActivity.class);
		type(login, R.id.user_name, userName);
		type(login, R.id.password, password);
		click(login, R.id.login_btn);
		// The cast holds only when a successful login starts a TabActivity; a refused login starts
		// nothing, so follow throws with the toast.
		return (TabActivity) follow(login);
	}

	/** Robolectric 的 TabHost 不显示标签页内容: 像标签页一样启动 main 当前标签的界面 */
	public static Activity tab(TabActivity main) throws Exception {
		// Each call builds a fresh activity from the current tab spec's content intent, so
		// repeated calls give new instances, each freshly loaded.
		return start(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** 切到 main 的第 i 个标签, 启动它的界面 */
	public static Activity tab(TabActivity main, int i) throws Exception {
		// Must come first: tab(main) reads whichever spec is current.
		main.getTabHost().setCurrentTab(i);
		return tab(main);
	}

	/** 种子账号登录, 打开 "我" 标签 */
	public static Activity me() throws Exception {
		return tab(login("18700000000", "123456"), 4);
	}

	/** a 被别的界面盖住后又回到前台 (onPause, onResume) */
	public static void resume(Activity a) {
		// Drives pause and then resume on an already-running activity through the instrumentation;
		// settle then waits for any reload that onResume starts.
		android.app.Instrumentation in = ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		settle();
	}

	/** child 结束后把它的结果交回用 startActivityForResult 打开它的 parent */
	public static void result(Activity parent, Activity child) {
		// receiveResult matches child.getIntent() against the parent's startActivityForResult
		// calls to recover the request code. The child does not have to be finished first.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/**
	 * Sets the text without settling; callers follow with click, which settles.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** 点击界面上写着 text 的控件 (替身界面的按钮没有 id) */
	public static void clickText(Activity a, String text) {
		// Searches the decor view depth-first and takes the first TextView whose whole text equals
		// text; buttons match too, since they are TextViews.
		View v = withText(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName());
		v.performClick();
		settle();
	}

	private static View withText(View v, String text) {
		// Matches the full text exactly and does not skip hidden views, so a hidden view with the
		// same text earlier in the tree is found first.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** root 里 id 的列表或宫格 (下拉刷新控件取它里面的那个) */
	public static AdapterView<?> list(View root, int id) {
		View v = root.findViewById(id);
		// PullToRefresh wrappers are unwrapped to the AdapterView inside them; any other view must
		// already be an AdapterView, or the cast fails.
		return (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	public static AdapterView<?> list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	/** 列表里的数据行数 (不算表头表尾) */
	public static int rows(AdapterView<?> list) {
		Adapter ad = list.getAdapter();
		// A list with headers or footers wraps its adapter, and the wrapper's count includes them.
		// Counting the wrapped adapter gives data rows only: 1 header + 3 items + 1 footer reads
		// as 3.
		return (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad).getCount();
	}

	/** 点列表的第 pos 行 (下拉刷新列表的表头占第 0 行) */
	public static void row(AdapterView<?> list, int pos) {
		// Passes no row view and uses the position as the id too; on pull-to-refresh lists the
		// first data row is position 1.
		list.performItemClick(null, pos, pos);
		settle();
	}

	/** 点 a 上列表的第 pos 行, 打开它启动的界面 */
	public static Activity open(Activity a, AdapterView<?> list, int pos) throws Exception {
		row(list, pos);
		return follow(a);
	}

	public static Activity open(Activity a, int listId, int pos) throws Exception {
		return open(a, list(a, listId), pos);
	}

	/** a 的 ViewPager (R.id.viewpager) 第 i 页的界面 */
	public static View page(Activity a, int i) {
		return fragment(a, i).getView();
	}

	/** a 的 ViewPager (R.id.viewpager) 第 i 页的 Fragment */
	public static Fragment fragment(Activity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Takes the fragment from the adapter's getItem, not from the fragment manager; page()
		// then returns that fragment's view, which is null until the fragment is created.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
	}

	/** 在 screen (界面或页面) 的下拉刷新控件上像用户一样上拉, 等回复处理完; 返回控件是否还在刷新 */
	public static boolean pullUp(Object screen) {
		// screen must be an Activity or a Fragment, and it must itself implement
		// OnRefreshListener2, or the cast below fails.
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : ((Fragment) screen).getView();
		View grid = root.findViewById(R.id.pull_refresh_grid);
		// When both ids are present, the grid id is used before the list id.
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) (grid != null ? grid : root.findViewById(R.id.pull_refresh_listview));
		// In this library setRefreshing(doScroll) enters the refreshing state; false skips the
		// scroll animation, leaving the widget refreshing as after a real pull.
		pull.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener2<?>) screen).onPullUpToRefresh(null);
		settle();
		// true means the screen's reply handling never called onRefreshComplete, so the spinner is
		// left showing.
		return pull.isRefreshing();
	}

	/** 在 detail 上写一条评论, 断网时发出: 提示网络错误, 等待框不留着; 之后网络恢复 */
	public static void commentWhileDown(BackendServerRule backend, Activity detail) throws Exception {
		click(detail, R.id.comment);
		Activity input = follow(detail);
		type(input, R.id.content, "我也想去");
		click(input, R.id.btn_ok);
		// The network drops after OK but before the result reaches the detail screen, so the
		// request that screen sends on receiving the result is the one that fails.
		backend.down();
		result(detail, input);
		assertEquals(detail.getString(R.string.network_error), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Brings the network back so later steps in the same test can reach the backend.
		backend.up();
	}

	/** 最近弹出的 PopupWindow 的内容 */
	public static View popup() {
		// Reads the most recently shown PopupWindow from the application shadow; this fails if no
		// popup has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 点最近弹出的 PopupWindow 里的 id */
	public static void popupClick(int id) {
		popup().findViewById(id).performClick();
		settle();
	}

	/** c 的定位服务: 打开 GPS, 报告一次位置 */
	public static void location(Context c, double lat, double lng) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// Enables the GPS provider so the app's provider checks pass, then delivers one location
		// to listeners registered with the shadow manager; nothing settles here.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(lm).simulateLocation(fix);
	}

	public static String toast() {
		// Text of the most recent toast, or null if none has been shown in this test.
		return ShadowToast.getTextOfLatestToast();
	}

	/** 控件 id 上的文字 */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 界面上看得见的文字 */
	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// Skipping a non-visible view skips its whole subtree, so text inside hidden containers is
		// never read; text scrolled out of view still is.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Each non-blank text is trimmed and followed by " | ", and text(a) trims the end, so
			// two labels A and B read as "A | B |".
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it; the wait just ends early.
			Thread.currentThread().interrupt();
		}
	}
}
