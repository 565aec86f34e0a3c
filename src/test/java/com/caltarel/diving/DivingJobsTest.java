/*
 * Drives the diving tab under Robolectric against a backend rule and checks its screens: the hot
 * tour gallery and hot event list, the tour, event and resort lists, applying for tours and
 * events, praise and comments, and resort search. Each test logs in and switches to tab 2 through
 * home(). It then walks from screen to screen, taking each newly started activity with follow or
 * open and handing finished ones back with result. The backend serves the data, is switched up and
 * down between steps, and is queried directly through api(...) to confirm what the screens sent.
 */
package com.caltarel.diving;

import static com.caltarel.diving.AppDriver.click;
import static com.caltarel.diving.AppDriver.clickText;
import static com.caltarel.diving.AppDriver.follow;
import static com.caltarel.diving.AppDriver.list;
import static com.caltarel.diving.AppDriver.open;
import static com.caltarel.diving.AppDriver.result;
import static com.caltarel.diving.AppDriver.rows;
import static com.caltarel.diving.AppDriver.text;
import static com.caltarel.diving.AppDriver.toast;
import static com.caltarel.diving.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.ui.DivingActivityDetailsActivity;
import com.caltarel.diving.ui.DivingActivityDetailsActivityCopy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 潜水页: 热门船宿和活动, 船宿, 报名购买, 活动, 度假村 (J41–J49) */
@RunWith(RobolectricTestRunner.class)
public class DivingJobsTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own rule; tests read its
	 * state with api(...) and toggle it with up() and down().
	 */
	@Rule
	public BackendServerRule backend = new BackendServerRule();

	/**
	 * Default account for tests that don't care which diver is logged in;
	 * applyRefusesEmptyFieldsAnEndedEventAndASecondApply uses a second account instead.
	 */
	static Activity home() throws Exception {
		return home("18700000000");
	}

	/**
	 * Logs in with the shared test password and returns the activity for tab index 2, where every
	 * diving screen in this class starts.
	 */
	static Activity home(String user) throws Exception {
		return AppDriver.tab(AppDriver.login(user, "123456"), 2);
	}

	/**
	 * Reads the URL last loaded into the WebView with the given id, so event pages can be checked
	 * without rendering them.
	 */
	static String url(Activity a, int webId) {
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	@Test
	public void j41HomeShowsHotToursAndEvents() throws Exception {
		Activity home = home();
		Gallery gallery = (Gallery) home.findViewById(R.id.ship_gallery);
		// Two hot tours feed the gallery and two hot events feed the list, and an event title must
		// appear in the screen's text.
		assertEquals(2, gallery.getCount());
		assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.hot_event_list)).getCount());
		assertTrue(text(home), text(home).contains("三亚周末潜水聚会"));
		// After four seconds of idle time the gallery has moved on its own from item 0 to item 1,
		// and the second indicator dot then shows the focused drawable.
		AppDriver.idleFor(4000);
		assertEquals(1, gallery.getSelectedItemPosition());
		ImageView dot = (ImageView) home.findViewById(R.id.diving_ship_guide_two);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dot.getDrawable()).getCreatedFromResId());
		gallery.performItemClick(null, 0, 0);
		Activity tour = follow(home);
		assertTrue(text(tour), text(tour).contains("马尔代夫船宿七日游"));
		// The hot event list is indexed from 0 (event() opens position 0), so position 1 is the
		// second event, whose page is loaded in a WebView.
		Activity event = open(home, R.id.hot_event_list, 1);
		assertEquals("http://www.app-host.example/pages/act402.html", url(event, R.id.webView));
	}

	@Test
	public void j42ToursListOpensOne() throws Exception {
		Activity home = home();
		click(home, R.id.ship_sleep);
		Activity tours = follow(home);
		// The pull-refresh lists keep a header at position 0 (an emptied list still has two
		// children, header and footer), so with three rows position 3 is the last one.
		assertEquals(3, rows(list(tours, R.id.pull_refresh_listview)));
		Activity tour = open(tours, R.id.pull_refresh_listview, 3);
		assertTrue(text(tour), text(tour).contains("蜈支洲岛自由潜体验"));
	}

	@Test
	public void j44ApplyForATourPutsItInTheCart() throws Exception {
		Activity tour = tour();
		// Buy opens the sign-up form; after fill submits it, result hands the form's outcome back
		// to the tour screen.
		click(tour, R.id.buy);
		Activity form = follow(tour);
		fill(form);
		result(tour, form);
		// A successful sign-up shows the waiting-for-confirmation toast, puts a count of 1 on the
		// buy label and adds the tour to the server-side cart.
		assertEquals(tour.getString(R.string.please_ship_wait_ensure), toast());
		assertEquals("报名(1)", ((TextView) tour.findViewById(R.id.buy_tv)).getText().toString());
		assertTrue(backend.api("apiOrderController/shopCartList").contains("菲律宾薄荷岛五日游"));
		// A second buy on the same tour starts no form; the existing cart entry's number goes from
		// 1 to 2 instead.
		click(tour, R.id.buy);
		assertNull(shadowOf(tour).getNextStartedActivity());
		assertTrue(backend.api("apiOrderController/shopCartList").contains("\"number\":2"));
	}

	@Test
	public void j45EventsListOpensOneAndReloadsOnReturn() throws Exception {
		Activity home = home();
		click(home, R.id.event);
		Activity events = follow(home);
		assertEquals(3, rows(list(events, R.id.pull_refresh_listview)));
		Activity event = open(events, R.id.pull_refresh_listview, 3);
		assertEquals("http://www.app-host.example/pages/act403.html", url(event, R.id.webView));
		// Finishing the event and delivering its result makes the list reload; the count stays 3
		// rather than becoming 6, so the reload replaces the rows.
		event.finish();
		result(events, event);
		assertEquals(3, rows(list(events, R.id.pull_refresh_listview)));
	}

	@Test
	public void j46ApplyForAnEvent() throws Exception {
		Activity event = event();
		click(event, R.id.apply);
		Activity form = follow(event);
		fill(form);
		result(event, form);
		assertEquals(event.getString(R.string.please_event_wait_ensure), toast());
		// After applying, the apply label's left compound drawable is the applied icon, and the
		// server records apply for event 401, the event that event() opens.
		assertEquals(R.drawable.apply_on, shadowOf(((TextView) event.findViewById(R.id.apply_tv)).getCompoundDrawables()[0]).getCreatedFromResId());
		assertTrue(backend.api("apiActivityController/getActivityDetail?id=401").contains("\"apply\":true"));
	}

	@Test
	public void j47PraiseCommentAndDiveSiteOfAnEvent() throws Exception {
		Activity event = event();
		// One praise shows a count of 1 on the label and is stored on event 401.
		click(event, R.id.praise);
		assertEquals("赞 (1)", ((TextView) event.findViewById(R.id.praise)).getText().toString());
		assertTrue(backend.api("apiActivityController/getActivityDetail?id=401").contains("\"praise\":true"));
		click(event, R.id.comment);
		Activity input = follow(event);
		// The comment mixes '&', spaces and '+', which carry meaning in URL query strings; finding
		// the exact text on the server shows it survived the request unchanged.
		type(input, R.id.content, "我也报名了 a&b c+d");
		click(input, R.id.btn_ok);
		result(event, input);
		assertTrue(backend.api("apiActivityController/getActivityDetail?id=401").contains("我也报名了 a&b c+d"));
		click(event, R.id.diving_address);
		Activity site = follow(event);
		assertTrue(text(site), text(site).contains("三亚沉船遗址"));
	}

	/** 新旧活动详情: 断网时发评论失败, 或没有登录令牌时打开, 都不留着等待框 */
	@Test
	public void eventDetailsCloseTheWaitDialogOnAFailedCommentOrNoToken() throws Exception {
		// Both the details screen reached from the hot list and the Copy variant started directly
		// with id 401 must close their wait dialog when a comment fails with the backend down.
		Intent open = new Intent().putExtra("id", "401");
		for (Activity event : new Activity[] { event(), AppDriver.start(DivingActivityDetailsActivityCopy.class, open) }) {
			AppDriver.commentWhileDown(backend, event);
		}
		// With the token cleared, each details screen starts without a login token, and the most
		// recent dialog must then not be left showing.
		BaseApplication.getInstance().setmTokenId(null);
		AppDriver.start(DivingActivityDetailsActivity.class, open);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppDriver.start(DivingActivityDetailsActivityCopy.class, open);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j48ResortsHotAndByContinent() throws Exception {
		Activity resorts = resorts();
		// Hot resorts: two rows, so position 2 is the last given the header at 0; a resort with no
		// praises shows a count of 0.
		assertEquals(2, rows(list(resorts, R.id.pull_refresh_listview)));
		Activity detail = open(resorts, R.id.pull_refresh_listview, 2);
		assertTrue(text(detail), text(detail).contains("大堡礁珊瑚潜店") && text(detail).contains("赞 (0)"));
		// Switching to the area tab and choosing Oceania opens a continent list that holds a
		// single resort.
		click(resorts, R.id.resort_area_tab);
		click(resorts, R.id.oceania_layout);
		Activity oceania = follow(resorts);
		assertTrue(text(oceania), text(oceania).contains("大洋洲") && text(oceania).contains("大堡礁珊瑚潜店"));
		assertEquals(1, rows(list(oceania, R.id.pull_refresh_listview)));
		assertTrue(text(open(oceania, R.id.pull_refresh_listview, 1)).contains("大堡礁珊瑚潜店"));
	}

	@Test
	public void eventsAndHotResortsAfterAReturnAndAPullUpWithTheNetworkDown() throws Exception {
		Activity home = home();
		click(home, R.id.event);
		Activity events = follow(home);
		click(home, R.id.resort);
		Activity resorts = follow(home);
		// Each pair is the screen a detail is opened from and the object pulled up on; the resort
		// list lives in the activity's first fragment, so that fragment is what gets pulled up.
		Object[][] screens = { { events, events }, { resorts, AppDriver.fragment(resorts, 0) } };
		for (Object[] s : screens) {
			// The backend is up while the detail opens and down when it comes back, so the reload
			// that result triggers fails.
			backend.up();
			Activity detail = open((Activity) s[0], R.id.pull_refresh_listview, 1);
			backend.down();
			detail.finish();
			result((Activity) s[0], detail);
			// 列表只剩表头和表尾, 不再显示已清掉的行
			assertEquals(2, list((Activity) s[0], R.id.pull_refresh_listview).getChildCount());
			// With the backend down a pull-up must report false.
			assertFalse(AppDriver.pullUp(s[1]));
		}
	}

	@Test
	public void j49SearchResorts() throws Exception {
		Activity resorts = resorts();
		click(resorts, R.id.search_btn);
		Activity search = follow(resorts);
		// The query is submitted with the search screen's own search button, not the one on the
		// resort list.
		type(search, R.id.resort_search_et, "红海");
		click(search, R.id.search_btn);
		assertEquals(1, rows(list(search, R.id.pull_refresh_listview)));
		Activity detail = open(search, R.id.pull_refresh_listview, 1);
		assertTrue(text(detail), text(detail).contains("红海潜水中心"));
	}

	@Test
	public void resortListsAfterFailedRequests() throws Exception {
		// Has the backend make copies("BT05", "502", 10); afterwards the Oceania list and the 珊瑚
		// search each show 10 rows.
		backend.copies("BT05", "502", 10);
		Activity resorts = resorts();
		click(resorts, R.id.resort_area_tab);
		click(resorts, R.id.oceania_layout);
		Activity oceania = follow(resorts);
		click(resorts, R.id.search_btn);
		Activity search = follow(resorts);
		type(search, R.id.resort_search_et, "珊瑚");
		click(search, R.id.search_btn);
		// The detail is opened while the backend is still up, so its result reaches Oceania only
		// after the network has dropped.
		Activity detail = open(oceania, R.id.pull_refresh_listview, 1);
		backend.down();
		for (Activity a : new Activity[] { oceania, search }) {
			assertEquals(10, rows(list(a, R.id.pull_refresh_listview)));
			assertFalse(a.getLocalClassName(), AppDriver.pullUp(a));
		}
		// Returning the detail with the backend down makes Oceania reload and fail; a new 红海
		// search fails too, and neither screen may keep showing the earlier rows.
		result(oceania, detail);
		type(search, R.id.resort_search_et, "红海");
		click(search, R.id.search_btn);
		for (Activity a : new Activity[] { oceania, search }) assertFalse(text(a), text(a).contains("大堡礁珊瑚潜店"));
		// Once the backend is back, pressing search again repeats the same query without retyping
		// it.
		backend.up();
		click(search, R.id.search_btn);
		assertTrue(text(search), text(search).contains("红海潜水中心"));
	}

	@Test
	public void applyRefusesEmptyFieldsAnEndedEventAndASecondApply() throws Exception {
		// This second account has already applied for hot event 0, so apply only repeats the
		// waiting toast and opens no form.
		Activity home = home("18700000001");
		Activity applied = open(home, R.id.hot_event_list, 0);
		click(applied, R.id.apply);
		assertEquals(applied.getString(R.string.please_event_wait_ensure), toast());
		assertNull(shadowOf(applied).getNextStartedActivity());
		click(home, R.id.event);
		Activity events = follow(home);
		// Event row 3 has ended: apply shows the ended toast and starts nothing.
		Activity ended = open(events, R.id.pull_refresh_listview, 3);
		click(ended, R.id.apply);
		assertEquals(ended.getString(R.string.event_apply_end), toast());
		assertNull(shadowOf(ended).getNextStartedActivity());
		Activity open = open(events, R.id.pull_refresh_listview, 2);
		click(open, R.id.apply);
		Activity form = follow(open);
		// Only the name is filled, so OK shows the not-null toast and the form stays open instead
		// of submitting.
		type(form, R.id.user_name_et, "海龟");
		clickText(form, form.getString(R.string.ok));
		assertEquals(form.getString(R.string.ensure_not_null), toast());
		assertFalse(form.isFinishing());
	}

	/**
	 * Opens the tour at gallery position 1, the tour whose name j44 then expects in the cart.
	 */
	private Activity tour() throws Exception {
		Activity home = home();
		((Gallery) home.findViewById(R.id.ship_gallery)).performItemClick(null, 1, 1);
		return follow(home);
	}

	/**
	 * Opens hot event 0, which the backend checks address as id 401.
	 */
	private Activity event() throws Exception {
		Activity home = home();
		return open(home, R.id.hot_event_list, 0);
	}

	private Activity resorts() throws Exception {
		Activity home = home();
		click(home, R.id.resort);
		return follow(home);
	}

	/**
	 * Fills name, phone and address and confirms with the button labelled R.string.ok; the caller
	 * still has to call result to hand the finished form back to the screen that opened it.
	 */
	static void fill(Activity form) {
		type(form, R.id.user_name_et, "张三");
		type(form, R.id.user_phone_et, "13800000000");
		type(form, R.id.user_address_et, "三亚市吉阳区");
		clickText(form, form.getString(R.string.ok));
	}

}
