/*
 * Tests collecting, praising, sharing, commenting, searching, playing and downloading. Each test
 * logs in, reaches the feature through the app's own screens, and checks icons, counts and text
 * against what backend.api reports. Many tests drop the network between opening a detail and
 * delivering its result back to the list, then check that the list shows no stale rows and that a
 * pull-up stops refreshing. main is logged in lazily by tab and reused within a test.
 */
package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caltarel.diving.personinfo.DivingPersonDetailListLogActivity;
import com.caltarel.diving.ui.DivingActivityDetailsActivity;
import com.caltarel.diving.ui.DivingAddressDetail;
import com.caltarel.diving.ui.DivingLogElectronicDetailActivity;
import com.caltarel.diving.ui.DivingLogPagerDetailActivity;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.ui.DivingTourismDetailListLogActivity;
import com.caltarel.diving.ui.EquipmentDetail;
import com.caltarel.diving.ui.ResortDescribeDetail;
import com.caltarel.diving.ui.VideoDetail;
import com.multithreaddownload.service.DownloadService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 收藏、点赞、分享和视频 (J32–J40): 从登录开始, 经应用自己的界面走到每件事。
 */
@RunWith(RobolectricTestRunner.class)
public class CollectVideoJobsTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	/**
	 * A new test instance per method, so each test logs in at most once; tests that start screens
	 * directly set it themselves.
	 */
	private TabActivity main;

	/** 登录后打开主界面第 i 个页签 */
	private Activity tab(int i) throws Exception {
		if (main == null) main = AppDriver.login("18700000000", "123456");
		return AppDriver.tab(main, i);
	}

	/** 视频页签: 点分类标签 label, 再点该页第 tile 个视频, 返回视频详情 */
	private Activity video(int label, int tile) throws Exception {
		Activity videos = tab(1);
		AppDriver.click(videos, label);
		// The label click switches the pager; its current item picks the fragment whose grid holds
		// the videos.
		int page = ((ViewPager) videos.findViewById(R.id.viewpager)).getCurrentItem();
		return AppDriver.open(videos, list(AppDriver.page(videos, page)), tile);
	}

	/** 下拉刷新控件里的列表 (宫格或列表) */
	private static AdapterView<?> list(View root) {
		// The grid is checked first; a root with neither id fails in AppDriver.list.
		return AppDriver.list(root, root.findViewById(R.id.pull_refresh_grid) != null ? R.id.pull_refresh_grid : R.id.pull_refresh_listview);
	}

	/** 用当前用户的 token 读后台的数据 */
	private JSONObject api(String path) throws Exception {
		// Each reply is a JSON object whose payload sits under obj.
		return new JSONObject(backend.api(path)).getJSONObject("obj");
	}

	private static int icon(Activity a, int id) {
		// Index 0 of getCompoundDrawables is the left drawable; the resource it was created from
		// shows the icon state.
		return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void collectAndUncollectAVideo() throws Exception {
		Activity detail = video(R.id.study_type_all, 0);
		// The seeded video starts collected (collection_on), so the first click uncollects it and
		// the collection count drops to 0.
		assertEquals(R.drawable.collection_on, icon(detail, R.id.collection_tv));
		AppDriver.click(detail, R.id.collection);
		assertEquals(R.drawable.collection_normal, icon(detail, R.id.collection_tv));
		assertEquals(0, api("apiAccountController/collectHome").getInt("course_number"));
		AppDriver.click(detail, R.id.collection);
		assertEquals(R.drawable.collection_on, icon(detail, R.id.collection_tv));
		assertEquals(1, api("apiAccountController/collectHome").getInt("course_number"));
	}

	@Test
	public void praiseAndUnpraiseAVideo() throws Exception {
		Activity detail = video(R.id.study_type_all, 0);
		AppDriver.click(detail, R.id.praise);
		// Course 601 starts with 0 praises; each click toggles both the label and the backend
		// count.
		assertEquals("赞 (1)", AppDriver.text(detail, R.id.praise_tv));
		assertEquals(R.drawable.praise_on, icon(detail, R.id.praise_tv));
		assertEquals(1, api("apiCourseController/getCourseDetail?id=601").getInt("praiseNum"));
		AppDriver.click(detail, R.id.praise);
		assertEquals("赞 (0)", AppDriver.text(detail, R.id.praise_tv));
		assertEquals(0, api("apiCourseController/getCourseDetail?id=601").getInt("praiseNum"));
	}

	@Test
	public void browseCollectionsAndUncollectALog() throws Exception {
		Activity collection = collection();
		// Each pair is a collection row and the count label beside it; opening the row must list
		// exactly as many data rows as that label shows.
		int[][] rowsAndCounts = { { R.id.diving_tourism_item, R.id.diving_tourism_num }, { R.id.diving_address_item, R.id.diving_address_num },
				{ R.id.equipment_item, R.id.equipment_num }, { R.id.event_item, R.id.event_num }, { R.id.video_item, R.id.video_num } };
		for (int[] r : rowsAndCounts) {
			AppDriver.click(collection, r[0]);
			Activity items = AppDriver.follow(collection);
			assertEquals(AppDriver.text(collection, r[1]), String.valueOf(AppDriver.rows(list(items.getWindow().getDecorView()))));
		}
		// The 2 collected logs are split over two pager pages, one row each.
		assertEquals("2", AppDriver.text(collection, R.id.log_num));
		AppDriver.click(collection, R.id.log_item);
		FragmentActivity logs = (FragmentActivity) AppDriver.follow(collection);
		for (int page = 0; page < 2; page++) {
			View logList = AppDriver.page(logs, page);
			assertEquals(1, AppDriver.rows(list(logList)));
			// Position 1 because the pull-to-refresh header takes position 0.
			Activity log = AppDriver.open(logs, list(logList), 1);
			AppDriver.click(log, R.id.collection);
			// Finishing before handing back the result makes the list reload as after a real
			// return; the uncollected log leaves its page with no rows.
			log.finish();
			AppDriver.result(logs, log);
			assertEquals(0, AppDriver.rows(list(logList)));
		}
		assertEquals(0, api("apiAccountController/collectHome").getInt("log_number"));
	}

	@Test
	public void collectedSitesAfterAFailedReloadAndPullUp() throws Exception {
		Activity collection = collection();
		AppDriver.click(collection, R.id.diving_address_item);
		Activity sites = AppDriver.follow(collection);
		Activity site = AppDriver.open(sites, list(sites.getWindow().getDecorView()), 1);
		// The network drops after the site is open but before the list receives the result, so the
		// list's reload fails.
		backend.down();
		AppDriver.result(sites, site);
		// Only the title remains: the failed reload leaves no rows, and a pull-up with the network
		// down must stop refreshing.
		assertEquals("潜点 |", AppDriver.text(sites));
		assertFalse(AppDriver.pullUp(sites));
	}

	@Test
	public void collectedLogsAfterAReturnAndAPullUpWithTheNetworkDown() throws Exception {
		Activity collection = collection();
		AppDriver.click(collection, R.id.log_item);
		Activity logs = AppDriver.follow(collection);
		for (int page = 0; page < 2; page++) {
			// The network is up while each log opens so the detail loads, and down before
			// returning so the list's reload fails.
			backend.up();
			Activity log = AppDriver.open(logs, list(AppDriver.page(logs, page)), 1);
			backend.down();
			log.finish();
			AppDriver.result(logs, log);
			// 列表只剩表头和表尾, 不再显示已清掉的行
			assertEquals(2, list(AppDriver.page(logs, page)).getChildCount());
			assertFalse(AppDriver.pullUp(AppDriver.fragment(logs, page)));
		}
	}

	@Test
	public void collectedEventsShowOnceBeforeAndAfterADetail() throws Exception {
		Activity person = tab(4);
		// A second event is collected through the api before any screen opens, so the events list
		// starts with 2 rows.
		backend.api("apiPointController/addCollect?businessType=BT04&id=402");
		AppDriver.click(person, R.id.collection);
		Activity collection = AppDriver.follow(person);
		AppDriver.click(collection, R.id.event_item);
		Activity events = AppDriver.follow(collection);
		AdapterView<?> list = list(events.getWindow().getDecorView());
		assertEquals(2, AppDriver.rows(list));
		Activity event = AppDriver.open(events, list, 1);
		AppDriver.click(event, R.id.collection);
		event.finish();
		AppDriver.result(events, event);
		// Both the result and the resume trigger reloads; the list must still hold 1 row, not show
		// it twice.
		AppDriver.resume(events);
		assertEquals(1, AppDriver.rows(list));
	}

	@Test
	public void collectionsEmptyOnFailedReloadAndEndFailedPullUp() throws Exception {
		Activity collection = collection();
		// Each entry is a collection row and a title that must disappear once the reload fails.
		Object[][] screens = { { R.id.diving_tourism_item, "马尔代夫船宿七日游" }, { R.id.equipment_item, "全景硅胶面镜" }, { R.id.event_item, "三亚周末潜水聚会" } };
		for (Object[] s : screens) {
			// Brought back up each round because the previous round ended with the network down.
			backend.up();
			AppDriver.click(collection, (Integer) s[0]);
			Activity items = AppDriver.follow(collection);
			Activity detail = AppDriver.open(items, list(items.getWindow().getDecorView()), 1);
			backend.down();
			detail.finish();
			AppDriver.result(items, detail);
			assertFalse(AppDriver.text(items).contains((String) s[1]));
			assertFalse(AppDriver.pullUp(items));
		}
	}

	@Test
	public void shareAVideo() throws Exception {
		Activity detail = video(R.id.study_type_all, 0);
		AppDriver.click(detail, R.id.share);
		// Sharing goes through a chooser; the real share intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The text starts with the video title, a newline, and then the share link with the item
		// id and business type.
		assertTrue(text, text.startsWith("开放水域入门\nhttp://www.app-server.example/share?id=601&businessType=BT06"));
	}

	@Test
	public void browseVideosByCategory() throws Exception {
		Activity detail = video(R.id.study_type_travel, 0);
		assertTrue(AppDriver.text(detail), AppDriver.text(detail).contains("马尔代夫船宿记 | 简介：一周船宿的见闻 | 评论(0):"));
	}

	@Test
	public void failedPullUpOnEveryVideoGridStopsRefreshing() throws Exception {
		Activity videos = tab(1);
		int[] labels = { R.id.study_type_all, R.id.study_type_train, R.id.study_type_equipment, R.id.study_type_travel,
				R.id.study_type_entertainment, R.id.study_type_other };
		// Visiting every label first creates all pages with data while the network is up.
		for (int label : labels) AppDriver.click(videos, label);
		// 断网后回到各页: 重建的页面重载失败, 上拉时再去取
		backend.down();
		for (int i = 0; i < labels.length; i++) {
			AppDriver.click(videos, labels[i]);
			// Fragment i is taken to be the page of label i; the index serves as the failure
			// message.
			assertFalse(String.valueOf(i), AppDriver.pullUp(AppDriver.fragment(videos, i)));
		}
	}

	@Test
	public void searchVideos() throws Exception {
		tab(1);
		AppDriver.click(main, R.id.search_video);
		Activity search = AppDriver.follow(main);
		AppDriver.type(search, R.id.study_search_search_et, "保养");
		AppDriver.click(search, R.id.search_btn);
		assertEquals(1, AppDriver.rows(list(search.getWindow().getDecorView())));
		// Position 1 is the first data row after the header.
		list(search.getWindow().getDecorView()).performItemClick(null, 1, 1);
		Activity detail = AppDriver.follow(search);
		assertTrue(AppDriver.text(detail).contains("调节器的保养"));
		AppDriver.click(detail, R.id.video_iv);
		// Playing opens a view intent on the video's file URL.
		assertEquals("http://www.sample-host.example/video/course602.mp4", shadowOf(detail).getNextStartedActivity().getDataString());
		AppDriver.type(search, R.id.study_search_search_et, "冰潜");
		AppDriver.click(search, R.id.search_btn);
		// A search with no match on the same screen only shows a toast.
		assertEquals("没有搜索到相关内容", AppDriver.toast());
	}

	@Test
	public void videoSearchAfterFailedRequests() throws Exception {
		// Ten extra copies of course 602 give the search for it a next page to pull up.
		backend.copies("BT06", "602", 10);
		tab(1);
		AppDriver.click(main, R.id.search_video);
		Activity search = AppDriver.follow(main);
		AppDriver.type(search, R.id.study_search_search_et, "保养");
		AppDriver.click(search, R.id.search_btn);
		backend.down();
		// A pull-up with the network down must stop refreshing.
		assertFalse(AppDriver.pullUp(search));
		AppDriver.type(search, R.id.study_search_search_et, "入门");
		AppDriver.click(search, R.id.search_btn);
		// A new search that fails must drop the previous results rather than keep showing them.
		assertFalse(AppDriver.text(search), AppDriver.text(search).contains("调节器的保养"));
		backend.up();
		// The same query, repeated once the network is back, now returns its match.
		AppDriver.click(search, R.id.search_btn);
		assertTrue(AppDriver.text(search), AppDriver.text(search).contains("开放水域入门"));
	}

	@Test
	public void playAVideo() throws Exception {
		Activity detail = video(R.id.study_type_equipment, 0);
		AppDriver.click(detail, R.id.video_iv);
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.sample-host.example/video/course602.mp4 video/*", play.getDataString() + " " + play.getType());
	}

	@Test
	public void commentOnAVideoAndReply() throws Exception {
		Activity detail = video(R.id.study_type_all, 0);
		AppDriver.click(detail, R.id.comment);
		Activity input = AppDriver.follow(detail);
		AppDriver.type(input, R.id.content, "很有用 a&b c+d");
		AppDriver.click(input, R.id.btn_ok);
		AppDriver.result(detail, input);
		// The seeded comment plus the new one makes 2.
		assertTrue(AppDriver.text(detail), AppDriver.text(detail).contains("评论(2):"));
		((AdapterView<?>) detail.findViewById(R.id.list_comments)).performItemClick(null, 0, 0);
		input = AppDriver.follow(detail);
		assertEquals("@海龟", ((TextView) input.findViewById(R.id.content)).getHint().toString());
		AppDriver.type(input, R.id.content, "谢谢");
		AppDriver.click(input, R.id.btn_ok);
		AppDriver.result(detail, input);
		String shown = AppDriver.text(detail);
		// The & and + typed earlier must come back unchanged, which shows the comment text
		// survived the request intact.
		assertTrue(shown, shown.contains("评论(3): | 海龟 | 2016-05-10 | 讲得很清楚 | 蓝鲸 | 回复 | 海龟 | ： | 刚刚 | 谢谢 | 蓝鲸 | 刚刚 | 很有用 a&b c+d"));
	}

	@Test
	public void failedVideoCommentClosesTheWaitDialog() throws Exception {
		AppDriver.commentWhileDown(backend, video(R.id.study_type_all, 0));
	}

	@Test
	public void downloadAVideoAndSeeItInDownloads() throws Exception {
		Activity detail = video(R.id.study_type_all, 0);
		AppDriver.click(detail, R.id.download);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Clears recorded services so getNextStartedService returns the one the confirm click
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		confirm.findViewById(R.id.btn_ok).performClick();
		assertEquals("已加入下载列表", AppDriver.toast());
		assertFalse(confirm.isShowing());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric only records started services, so the recorded intent is run by building
		// DownloadService and calling startCommand by hand.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		AppDriver.settle();
		// Progress shows as digits followed by a percent sign.
		assertTrue(AppDriver.text(detail, R.id.download_progress).matches("\\d+%"));
		Activity person = tab(4);
		AppDriver.click(person, R.id.download_manager);
		Activity downloads = AppDriver.follow(person);
		assertTrue(AppDriver.text(downloads), AppDriver.text(downloads).contains("开放水域入门.mp4  262 kB"));
	}

	/** 断网时打开的视频没有文件地址: 确认下载只提示没有数据, 不闪退 */
	@Test
	public void downloadOfAVideoThatNeverLoaded() throws Exception {
		main = AppDriver.login("18700000000", "123456");
		backend.down();
		// Started directly with the network down, so the detail never loads and no file URL is
		// known.
		Activity detail = AppDriver.start(VideoDetail.class, new Intent().putExtra("id", "601"));
		AppDriver.click(detail, R.id.download);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(detail.getString(R.string.not_data), AppDriver.toast());
		// Confirming must start no download service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void secondCollectOrPraiseChangesNothingAndCountsFollow() throws Exception {
		// Two separate screens for the same video; b loaded its state before a changed anything.
		Activity a = video(R.id.study_type_equipment, 0), b = video(R.id.study_type_equipment, 0);
		AppDriver.click(a, R.id.collection);
		AppDriver.click(b, R.id.collection);
		assertEquals("已经收藏过了", AppDriver.toast());
		// After the refusal, b keeps the uncollected icon it loaded.
		assertEquals(R.drawable.collection_normal, icon(b, R.id.collection_tv));
		AppDriver.click(a, R.id.praise);
		AppDriver.click(b, R.id.praise);
		assertEquals("已经赞过了", AppDriver.toast());
		// b's label stays at 0 while the backend counts only a's praise.
		assertEquals("赞 (1) 赞 (0)", AppDriver.text(a, R.id.praise_tv) + " " + AppDriver.text(b, R.id.praise_tv));
		assertEquals(1, api("apiCourseController/getCourseDetail?id=602").getInt("praiseNum"));
		// The seeded collected video plus 602 makes 2.
		assertEquals("2", collectedVideos());
		AppDriver.click(a, R.id.collection);
		assertEquals("1", collectedVideos());
	}

	/** 我的 → 收藏 上显示的视频收藏数 */
	/** 我 → 我的收藏 */
	private Activity collection() throws Exception {
		Activity person = tab(4);
		AppDriver.click(person, R.id.collection);
		return AppDriver.follow(person);
	}

	private String collectedVideos() throws Exception {
		// Opens a fresh collection screen on each call, so the count is reloaded.
		return AppDriver.text(collection(), R.id.video_num);
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		Activity detail = video(R.id.study_type_all, 0);
		AppDriver.click(detail, R.id.comment);
		Activity input = AppDriver.follow(detail);
		AppDriver.click(input, R.id.btn_ok);
		// The input screen stays open, and the backend comment count stays at the seeded 1.
		assertEquals("请输入内容", AppDriver.toast());
		assertFalse(input.isFinishing());
		assertEquals(1, api("apiCourseController/getCourseDetail?id=601").getInt("commentNum"));
	}

	@Test
	public void collectPraiseAndShareOnEveryDetailScreen() throws Exception {
		main = AppDriver.login("18700000000", "123456");
		// Each row holds the screen class, item id, detail api path, and then the collect, praise
		// and share view ids; 0 means the screen has no such control, and that step is skipped.
		Object[][] screens = { { EquipmentDetail.class, "302", "apiEquipController/getEquipDetail", R.id.collection, 0, R.id.share },
				{ DivingTourismDetail.class, "102", "apiTravelController/getTravelDetail", R.id.collection, 0, R.id.share },
				{ DivingAddressDetail.class, "202", "apiAddressController/getAddressDetail", R.id.collection, R.id.praise, R.id.share },
				{ DivingActivityDetailsActivity.class, "402", "apiActivityController/getActivityDetail", R.id.collection, 0, R.id.share },
				{ ResortDescribeDetail.class, "501", "apiStoreController/getStoreDetail", 0, R.id.praise, R.id.share },
				{ DivingTourismDetailListLogActivity.class, "701", "apiLogController/logDetail", R.id.collection_tv, R.id.praise_tv, R.id.share_tv },
				{ DivingPersonDetailListLogActivity.class, "701", "apiLogController/logDetail", R.id.collection_tv, R.id.praise_tv, R.id.share_tv },
				{ DivingLogPagerDetailActivity.class, "703", "apiLogController/logDetail", R.id.collection, R.id.praise, R.id.share },
				{ DivingLogElectronicDetailActivity.class, "702", "apiLogController/logDetail", R.id.collection, R.id.praise, R.id.share } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = AppDriver.start((Class<? extends Activity>) s[0], new Intent().putExtra("id", (String) s[1]).putExtra("accountId", "1"));
			String name = a.getClass().getSimpleName(), item = s[2] + "?id=" + s[1];
			if ((Integer) s[3] != 0) {
				// The expected state is read from the backend before the click, because seed data
				// differs by item; the click must flip it, and the icon must match the new state.
				boolean was = api(item).getBoolean("collect");
				AppDriver.click(a, (Integer) s[3]);
				assertEquals(name, !was, api(item).getBoolean("collect"));
				assertEquals(name, was ? R.drawable.collection_normal : R.drawable.collection_on, icon(a, R.id.collection_tv));
			}
			if ((Integer) s[4] != 0) {
				// The expected count is the current one minus 1 if already praised, else plus 1: 3
				// and praised gives 2.
				int n = api(item).getInt("praiseNum") + (api(item).getBoolean("praise") ? -1 : 1);
				AppDriver.click(a, (Integer) s[4]);
				assertEquals(name, n, api(item).getInt("praiseNum"));
				assertEquals(name, "赞 (" + n + ")", AppDriver.text(a, R.id.praise_tv));
			}
			AppDriver.click(a, (Integer) s[5]);
			String shared = shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
			// Every share link carries the item id and a business type that starts with BT0.
			assertTrue(name + shared, shared.contains("share?id=" + s[1] + "&businessType=BT0"));
		}
	}
}
