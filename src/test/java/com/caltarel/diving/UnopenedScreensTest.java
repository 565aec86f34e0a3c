/*
 * Robolectric tests for screens that have no in-app entry point, so each test starts them directly
 * against a BackendServerRule backend after logging in. Each test walks from the started screen
 * through clicks, popups and list rows with the AppDriver helpers. It then checks screen text, row
 * counts, toasts, the next started intent or the backend's reply. The failure tests switch the
 * backend down and up between steps, so the order of down, click and up decides what each
 * assertion sees.
 */
package com.caltarel.diving;

import static com.caltarel.diving.AppDriver.click;
import static com.caltarel.diving.AppDriver.follow;
import static com.caltarel.diving.AppDriver.list;
import static com.caltarel.diving.AppDriver.open;
import static com.caltarel.diving.AppDriver.popup;
import static com.caltarel.diving.AppDriver.popupClick;
import static com.caltarel.diving.AppDriver.row;
import static com.caltarel.diving.AppDriver.rows;
import static com.caltarel.diving.AppDriver.settle;
import static com.caltarel.diving.AppDriver.start;
import static com.caltarel.diving.AppDriver.text;
import static com.caltarel.diving.AppDriver.toast;
import static com.caltarel.diving.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caltarel.diving.fragment.DivingFragmentCopy;
import com.caltarel.diving.fragment.VideoFragmentCopy;
import com.caltarel.diving.ui.DivingActivityDetailsActivityCopy;
import com.caltarel.diving.ui.DivingAddressSearch;
import com.caltarel.diving.ui.DivingAddressType;
import com.caltarel.diving.ui.DivingTourismSearch;
import com.caltarel.diving.ui.DivingTourismType;
import com.caltarel.diving.ui.test.TestApiActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 应用里没有入口、由系统按清单启动的界面: 旧首页及其船宿和潜点列表, 旧视频页, 旧活动详情, 接口测试页 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

	/**
	 * JUnit builds a new test object for each method, so every test gets its own BackendServerRule
	 * instance.
	 */
	@Rule
	public BackendServerRule backend = new BackendServerRule();

	@Before
	public void login() throws Exception {
		// Runs before every test, so each screen opens as this logged-in account.
		AppDriver.login("18700000000", "123456");
	}

	@Test
	public void oldHomeOpensToursByAreaOrFeatureAndTheirSearch() throws Exception {
		Activity home = start(DivingFragmentCopy.class);
		// The screen text is passed as the message, so a failure prints everything the screen
		// shows.
		assertTrue(text(home), text(home).contains("马尔代夫船宿七日游") && text(home).contains("马尔代夫鲨鱼角"));
		click(home, R.id.diving_tourism_tv);
		Activity areas = follow(home);
		// The area grid starts with three entries, and row 1 opens a tour list holding a single
		// Philippines tour.
		assertEquals(3, rows(list(areas, R.id.pull_refresh_grid)));
		Activity tours = open(areas, R.id.pull_refresh_grid, 1);
		assertEquals(1, rows(list(tours, R.id.pull_refresh_listview)));
		assertTrue(text(tours), text(tours).contains("菲律宾") && text(tours).contains("菲律宾薄荷岛五日游"));
		// Switching the grid to feature through the popup changes what row 2 opens: a list for the
		// freediving feature instead of an area.
		click(areas, R.id.diving_tourism_type);
		popupClick(R.id.characteristic);
		tours = open(areas, R.id.pull_refresh_grid, 2);
		assertTrue(text(tours), text(tours).contains("自由潜") && text(tours).contains("蜈支洲岛自由潜体验"));
		assertTrue(text(open(tours, R.id.pull_refresh_listview, 1)).contains("蜈支洲岛自由潜体验"));
		click(areas, R.id.diving_tourism_search);
		Activity search = follow(areas);
		// The query 岛 matches two tours, and row 1 of the results opens the Bohol tour.
		type(search, R.id.diving_search_et, "岛");
		click(search, R.id.search_btn);
		assertEquals(2, rows(list(search, R.id.pull_refresh_listview)));
		assertTrue(text(open(search, R.id.pull_refresh_listview, 1)).contains("菲律宾薄荷岛五日游"));
		// A query with no hits gives no rows; the only result is a toast with the search_not_data
		// string.
		type(search, R.id.diving_search_et, "南极");
		click(search, R.id.search_btn);
		assertEquals(search.getString(R.string.search_not_data), toast());
	}

	@Test
	public void diveSitesByDestinationOrFeatureSearchAndDetail() throws Exception {
		Activity home = start(DivingFragmentCopy.class);
		click(home, R.id.diving_address_tv);
		Activity sites = follow(home);
		assertEquals(3, rows(list(sites, R.id.pull_refresh_grid)));
		Activity siteList = open(sites, R.id.pull_refresh_grid, 2);
		assertTrue(text(siteList), text(siteList).contains("海南") && text(siteList).contains("三亚沉船遗址"));
		// After the switch to feature, row 1 is the coral reef feature, whose list shows the Bohol
		// coral garden and opens its site page.
		click(sites, R.id.diving_address_type);
		popupClick(R.id.characteristic);
		siteList = open(sites, R.id.pull_refresh_grid, 1);
		assertTrue(text(siteList), text(siteList).contains("珊瑚礁") && text(siteList).contains("薄荷岛珊瑚花园"));
		Activity site = open(siteList, R.id.pull_refresh_listview, 1);
		assertTrue(text(site), text(site).contains("薄荷岛珊瑚花园"));
		click(sites, R.id.diving_address_search);
		Activity search = follow(sites);
		type(search, R.id.diving_search_et, "沉船");
		click(search, R.id.search_btn);
		assertEquals(1, rows(list(search, R.id.pull_refresh_listview)));
		assertTrue(text(open(search, R.id.pull_refresh_listview, 1)).contains("三亚沉船遗址"));
	}

	@Test
	public void oldSiteAndTourListsAfterFailedRequests() throws Exception {
		// The two copies calls lengthen the site and tour data, so every list below shows a full
		// first page of 10 rows.
		backend.copies("BT02", "203", 10);
		backend.copies("BT01", "102", 10);
		// The extras give the feature id, kind and name that the feature grid would otherwise
		// pass.
		Activity sites = start(DivingAddressType.class, new Intent().putExtra("id", "FT01").putExtra("type", "FT").putExtra("name", "沉船"));
		Activity tours = start(DivingTourismType.class);
		Activity[] searches = { start(DivingAddressSearch.class), start(DivingTourismSearch.class) };
		type(searches[0], R.id.diving_search_et, "沉船");
		type(searches[1], R.id.diving_search_et, "薄荷岛");
		for (Activity a : searches) click(a, R.id.search_btn);
		// The backend goes down only after all four first pages have loaded, so the pull-ups are
		// the only failing requests. Each must return false while the 10 rows stay.
		backend.down();
		for (Activity a : new Activity[] { sites, tours, searches[0], searches[1] }) {
			assertEquals(10, rows(list(a, R.id.pull_refresh_listview)));
			assertFalse(a.getLocalClassName(), AppDriver.pullUp(a));
		}
		for (Activity a : searches) {
			// Down before the new query, so the first search fails.
			backend.down();
			type(a, R.id.diving_search_et, "马尔代夫");
			click(a, R.id.search_btn);
			// A failed search must drop the old 沉船 or 薄荷岛 results instead of keeping them on
			// screen.
			assertFalse(text(a), text(a).contains("沉船遗址") || text(a).contains("五日游"));
			backend.up();
			click(a, R.id.search_btn);
			// The retry after up() shows Maldives hits of whichever kind this screen searches.
			assertTrue(text(a), text(a).contains("马尔代夫鲨鱼角") || text(a).contains("马尔代夫船宿七日游"));
		}
	}

	@Test
	public void oldVideoPageFiltersByType() throws Exception {
		Activity videos = start(VideoFragmentCopy.class);
		assertEquals(5, rows(list(videos, R.id.pull_refresh_grid)));
		click(videos, R.id.study_type);
		((AdapterView<?>) popup()).performItemClick(null, 3, 3);
		settle();
		assertEquals(1, rows(list(videos, R.id.pull_refresh_grid)));
		assertTrue(text(videos), text(videos).contains("旅游") && text(videos).contains("马尔代夫船宿记"));
		// Clicking row 0 starts the video page, and its intent carries that video's id, 603.
		row(list(videos, R.id.pull_refresh_grid), 0);
		assertEquals("603", shadowOf(videos).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void oldVideoPageTypeAndPullUpWithTheNetworkDown() throws Exception {
		Activity videos = start(VideoFragmentCopy.class);
		backend.down();
		click(videos, R.id.study_type);
		((AdapterView<?>) popup()).performItemClick(null, 3, 3);
		settle();
		// Even when the request fails, the type change empties the grid instead of keeping the
		// five earlier entries.
		assertEquals(0, list(videos, R.id.pull_refresh_grid).getChildCount());
		assertFalse(AppDriver.pullUp(videos));
	}

	@Test
	public void oldEventDetailAppliesCancelsAndShowsItsSite() throws Exception {
		Activity event = start(DivingActivityDetailsActivityCopy.class, new Intent().putExtra("id", "401"));
		// 报名(1) lists one applicant by phone number, followed by a comma and a space.
		assertTrue(text(event), text(event).contains("三亚周末潜水聚会") && text(event).contains("报名(1):18700000001, ")
				&& text(event).contains("评论(2):") && text(event).contains("三亚沉船遗址"));
		// backend.api returns the server's reply for this request, so the apply flag is read from
		// the backend and not from the screen.
		String detail = "apiActivityController/getActivityDetail?id=401";
		click(event, R.id.apply);
		// Each click toggles the application: first true with two applicants, then false and back
		// to one.
		assertTrue(backend.api(detail).contains("\"apply\":true"));
		assertTrue(text(event), text(event).contains("报名(2):"));
		click(event, R.id.apply);
		assertTrue(backend.api(detail).contains("\"apply\":false"));
		assertTrue(text(event), text(event).contains("报名(1):"));
		click(event, R.id.diving_address);
		// The site button opens the page for site 203, the 三亚沉船遗址 shown in the detail.
		assertEquals("203", shadowOf(event).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void testApiButtonsSendTheirRequestsAndShowReplies() throws Exception {
		Activity test = start(TestApiActivity.class);
		int[] buttons = { R.id.btn_login, R.id.btn_update_pass, R.id.btn_personal_home, R.id.btn_personal_info,
				R.id.btn_update_personal_info, R.id.btn_get_certificate_info, R.id.btn_collect_home_info,
				R.id.btn_collect_travll_info, R.id.btn_collect_address_info, R.id.btn_collect_equip_info, R.id.btn_log_info,
				R.id.btn_homepage, R.id.btn_logout };
		for (int b : buttons) {
			// Logs and toasts are cleared for each button, so a reply left by an earlier button
			// cannot pass this one.
			ShadowLog.clear();
			ShadowToast.reset();
			click(test, b);
			// A reply may show as a toast or be logged under buddytest, and joining both lets
			// either one satisfy the check.
			String shown = toast() + ShadowLog.getLogsForTag("buddytest");
			// The failure message names the button by its label.
			assertTrue(((TextView) test.findViewById(b)).getText() + ": " + shown, shown.contains("\"success\":true"));
		}
	}
}
