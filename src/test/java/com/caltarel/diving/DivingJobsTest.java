package com.caltarel.diving;

import static com.caltarel.diving.AppDriver.click;
import static com.caltarel.diving.AppDriver.follow;
import static com.caltarel.diving.AppDriver.settle;
import static com.caltarel.diving.AppDriver.text;
import static com.caltarel.diving.AppDriver.toast;
import static com.caltarel.diving.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 潜水页: 热门船宿和活动, 船宿, 报名购买, 活动, 度假村 (J41–J49) */
@RunWith(RobolectricTestRunner.class)
public class DivingJobsTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	static Activity home() throws Exception {
		return home("18700000000");
	}

	static Activity home(String user) throws Exception {
		TabActivity main = AppDriver.login(user, "123456");
		main.getTabHost().setCurrentTab(2);
		return AppDriver.tab(main);
	}

	/** 点列表的第 pos 行 (下拉刷新列表的表头占第 0 行) */
	static void row(Activity a, int listId, int pos) {
		list(a, listId).performItemClick(null, pos, pos);
		settle();
	}

	/** 列表里的数据行数 (不算表头表尾) */
	static int count(Activity a, int listId) {
		Adapter ad = list(a, listId).getAdapter();
		return (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad).getCount();
	}

	private static AdapterView<?> list(Activity a, int id) {
		View v = a.findViewById(id);
		return (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	/** 点界面上写着 text 的控件 */
	static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		v.performClick();
		settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** 把 from 关闭时的结果交给打开它的 to */
	static void back(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	/** 以当前用户的身份直接问后台替身 */
	static String api(BackendServerRule backend, String path) throws Exception {
		return backend.get("http://www.app-server.example/api/" + path + (path.contains("?") ? "&" : "?") + "tokenId="
				+ BaseApplication.getInstance().getmTokenId());
	}

	static String url(Activity a, int webId) {
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	@Test
	public void j41HomeShowsHotToursAndEvents() throws Exception {
		Activity home = home();
		Gallery gallery = (Gallery) home.findViewById(R.id.ship_gallery);
		assertEquals(2, gallery.getCount());
		assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.hot_event_list)).getCount());
		assertTrue(text(home), text(home).contains("三亚周末潜水聚会"));
		AppDriver.idleFor(4000);
		assertEquals(1, gallery.getSelectedItemPosition());
		ImageView dot = (ImageView) home.findViewById(R.id.diving_ship_guide_two);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dot.getDrawable()).getCreatedFromResId());
		gallery.performItemClick(null, 0, 0);
		Activity tour = follow(home);
		assertTrue(text(tour), text(tour).contains("马尔代夫船宿七日游"));
		row(home, R.id.hot_event_list, 1);
		Activity event = follow(home);
		assertEquals("http://www.app-host.example/pages/act402.html", url(event, R.id.webView));
	}

	@Test
	public void j42ToursListOpensOne() throws Exception {
		Activity home = home();
		click(home, R.id.ship_sleep);
		Activity tours = follow(home);
		assertEquals(3, count(tours, R.id.pull_refresh_listview));
		row(tours, R.id.pull_refresh_listview, 3);
		Activity tour = follow(tours);
		assertTrue(text(tour), text(tour).contains("蜈支洲岛自由潜体验"));
	}

	@Test
	public void j44ApplyForATourPutsItInTheCart() throws Exception {
		Activity tour = tour();
		click(tour, R.id.buy);
		Activity form = follow(tour);
		fill(form);
		back(form, tour);
		assertEquals(tour.getString(R.string.please_ship_wait_ensure), toast());
		assertEquals("报名(1)", ((TextView) tour.findViewById(R.id.buy_tv)).getText().toString());
		assertTrue(api(backend, "apiOrderController/shopCartList").contains("菲律宾薄荷岛五日游"));
		click(tour, R.id.buy);
		assertNull(shadowOf(tour).getNextStartedActivity());
		assertTrue(api(backend, "apiOrderController/shopCartList").contains("\"number\":2"));
	}

	@Test
	public void j45EventsListOpensOneAndReloadsOnReturn() throws Exception {
		Activity home = home();
		click(home, R.id.event);
		Activity events = follow(home);
		assertEquals(3, count(events, R.id.pull_refresh_listview));
		row(events, R.id.pull_refresh_listview, 3);
		Activity event = follow(events);
		assertEquals("http://www.app-host.example/pages/act403.html", url(event, R.id.webView));
		event.finish();
		back(event, events);
		assertEquals(3, count(events, R.id.pull_refresh_listview));
	}

	@Test
	public void j46ApplyForAnEvent() throws Exception {
		Activity event = event();
		click(event, R.id.apply);
		Activity form = follow(event);
		fill(form);
		back(form, event);
		assertEquals(event.getString(R.string.please_event_wait_ensure), toast());
		assertEquals(R.drawable.apply_on, shadowOf(((TextView) event.findViewById(R.id.apply_tv)).getCompoundDrawables()[0]).getCreatedFromResId());
		assertTrue(api(backend, "apiActivityController/getActivityDetail?id=401").contains("\"apply\":true"));
	}

	@Test
	public void j47PraiseCommentAndDiveSiteOfAnEvent() throws Exception {
		Activity event = event();
		click(event, R.id.praise);
		assertEquals("赞 (1)", ((TextView) event.findViewById(R.id.praise)).getText().toString());
		assertTrue(api(backend, "apiActivityController/getActivityDetail?id=401").contains("\"praise\":true"));
		click(event, R.id.comment);
		Activity input = follow(event);
		type(input, R.id.content, "我也报名了");
		click(input, R.id.btn_ok);
		back(input, event);
		assertTrue(api(backend, "apiActivityController/getActivityDetail?id=401").contains("我也报名了"));
		click(event, R.id.diving_address);
		Activity site = follow(event);
		assertTrue(text(site), text(site).contains("三亚沉船遗址"));
	}

	@Test
	public void j48ResortsHotAndByContinent() throws Exception {
		Activity resorts = resorts();
		assertEquals(2, count(resorts, R.id.pull_refresh_listview));
		row(resorts, R.id.pull_refresh_listview, 2);
		Activity detail = follow(resorts);
		assertTrue(text(detail), text(detail).contains("大堡礁珊瑚潜店") && text(detail).contains("赞 (0)"));
		click(resorts, R.id.resort_area_tab);
		click(resorts, R.id.oceania_layout);
		Activity list = follow(resorts);
		assertTrue(text(list), text(list).contains("大洋洲") && text(list).contains("大堡礁珊瑚潜店"));
		assertEquals(1, count(list, R.id.pull_refresh_listview));
		row(list, R.id.pull_refresh_listview, 1);
		assertTrue(text(follow(list)).contains("大堡礁珊瑚潜店"));
	}

	@Test
	public void j49SearchResorts() throws Exception {
		Activity resorts = resorts();
		click(resorts, R.id.search_btn);
		Activity search = follow(resorts);
		type(search, R.id.resort_search_et, "红海");
		click(search, R.id.search_btn);
		assertEquals(1, count(search, R.id.pull_refresh_listview));
		row(search, R.id.pull_refresh_listview, 1);
		Activity detail = follow(search);
		assertTrue(text(detail), text(detail).contains("红海潜水中心"));
	}

	@Test
	public void applyRefusesEmptyFieldsAnEndedEventAndASecondApply() throws Exception {
		Activity home = home("18700000001");
		row(home, R.id.hot_event_list, 0);
		Activity applied = follow(home);
		click(applied, R.id.apply);
		assertEquals(applied.getString(R.string.please_event_wait_ensure), toast());
		assertNull(shadowOf(applied).getNextStartedActivity());
		click(home, R.id.event);
		Activity events = follow(home);
		row(events, R.id.pull_refresh_listview, 3);
		Activity ended = follow(events);
		click(ended, R.id.apply);
		assertEquals(ended.getString(R.string.event_apply_end), toast());
		assertNull(shadowOf(ended).getNextStartedActivity());
		row(events, R.id.pull_refresh_listview, 2);
		Activity open = follow(events);
		click(open, R.id.apply);
		Activity form = follow(open);
		type(form, R.id.user_name_et, "海龟");
		clickText(form, form.getString(R.string.ok));
		assertEquals(form.getString(R.string.ensure_not_null), toast());
		assertFalse(form.isFinishing());
	}

	private Activity tour() throws Exception {
		Activity home = home();
		((Gallery) home.findViewById(R.id.ship_gallery)).performItemClick(null, 1, 1);
		return follow(home);
	}

	private Activity event() throws Exception {
		Activity home = home();
		row(home, R.id.hot_event_list, 0);
		return follow(home);
	}

	private Activity resorts() throws Exception {
		Activity home = home();
		click(home, R.id.resort);
		return follow(home);
	}

	static void fill(Activity form) {
		type(form, R.id.user_name_et, "张三");
		type(form, R.id.user_phone_et, "13800000000");
		type(form, R.id.user_address_et, "三亚市吉阳区");
		clickText(form, form.getString(R.string.ok));
	}

}
