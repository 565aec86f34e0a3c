/*
 * Exercises the dive log screens end to end: the public feed and its page lists, comments and
 * replies, the current user's electronic and paper logs, adding and deleting pages, writing and
 * editing both log types, and reading an electronic log in full. Tests reach screens through
 * AppDriver, starting from login, the diving tab or the me screen. Images come in by answering
 * gallery, camera and crop intents with files written by png. Outcomes are checked both in the UI
 * text and in the JSON the backend returns for logDetailList and loglist.
 */
package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;

import com.caltarel.diving.personinfo.DiveAuthentication;
import com.caltarel.diving.personinfo.PersonDetailInfo;
import com.caltarel.diving.ui.DivingLogAddActivity;
import com.caltarel.diving.ui.DivingLogPagerAddActivity;
import com.caltarel.diving.ui.DivingTourismDetailListLogActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 潜水日志 (J51–J58): 公开日志、日志页、评论回复、我的日志、加页删页、电子日志和纸质日志的写与改、电子日志全文。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalImages.class)
public class LogJobsTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	/**
	 * The me screen last opened by myLogs or set directly; collectedElectronicLog starts from it,
	 * so it must be assigned before that helper runs, and j54 reads the log count from it.
	 */
	private Activity me;

	@Test
	public void j51_publicFeedAndPages() throws Exception {
		Activity feed = feed("18700000000");
		// The feed shows two public logs; each row's text joins date, reads, place, dive type,
		// depth, times and comment in that order.
		assertEquals(2, AppDriver.rows(list(feed)));
		String text = AppDriver.text(feed);
		assertTrue(text, text.contains("2016-05-01 | 阅读 3 | 三亚蜈支洲岛 | 船潜 | 18米 | 09:30 - 10:15 | 看到了海龟"));
		assertTrue(text, text.contains("菲律宾薄荷岛 | 岸潜 | 12米"));
		Activity detail = AppDriver.open(feed, list(feed), 1);
		// Opening row 1 counts one read: the detail shows 4 where the feed row showed 3.
		assertEquals(3, AppDriver.rows(list(detail)));
		text = AppDriver.text(detail);
		assertTrue(text, text.contains("看到了海龟 | 三亚蜈支洲岛 | 下水前的准备"));
		assertEquals("4", AppDriver.text(detail, R.id.readNum));
		assertEquals("赞 (1)", AppDriver.text(detail, R.id.praise_tv));
	}

	@Test
	public void feedAfterFailedRequests() throws Exception {
		AppDriver.login("18700000000", "123456");
		// Nine logs added to the two already in the feed make 11, while the feed shows 10, so a
		// further page exists for a pull-up to ask for.
		for (int i = 0; i < 9; i++) backend.api("apiLogController/addElectronLog?diveAddress=" + i);
		Activity feed = feed("18700000000");
		assertEquals(10, AppDriver.rows(list(feed)));
		Activity detail = AppDriver.open(feed, list(feed), 1);
		// With the backend down the pull-up reports false, and the reload that result triggers
		// fails, after which no row text such as the read count is left on screen.
		backend.down();
		assertFalse(AppDriver.pullUp(feed));
		AppDriver.result(feed, detail);
		assertFalse(AppDriver.text(feed), AppDriver.text(feed).contains("阅读"));
	}

	@Test
	public void j53_commentAndReply() throws Exception {
		Activity feed = feed("18700000000");
		Activity detail = AppDriver.open(feed, list(feed), 1);
		AppDriver.click(detail, R.id.comment_tv);
		Activity thread = AppDriver.follow(detail);
		// The content field is looked up under btn_ok's parent, so the one beside the send button
		// is used even if the id appears elsewhere in the layout.
		EditText input = (EditText) ((View) thread.findViewById(R.id.btn_ok).getParent()).findViewById(R.id.content);
		input.setText("我也想去 a&b c+d");
		AppDriver.click(thread, R.id.btn_ok);
		// A sent comment clears the input field.
		assertEquals("", input.getText().toString());
		Activity reply = AppDriver.open(thread, R.id.list_comments, 0);
		AppDriver.type(reply, R.id.content, "谢谢");
		AppDriver.click(reply, R.id.btn_ok);
		// Replying to comment 0 finishes the reply screen; if it doesn't, the assertion message
		// shows the toast.
		assertTrue(AppDriver.toast(), reply.isFinishing());
		AppDriver.result(thread, reply);
		String text = AppDriver.text(thread);
		// The expected text shows the reply to 海龟's comment as 回复 | 海龟 | ： together with the
		// comment sent above, both stamped 刚刚.
		assertTrue(text, text.contains("海龟好可爱 | 蓝鲸 | 回复 | 海龟 | ： | 刚刚 | 谢谢 | 蓝鲸 | 刚刚 | 我也想去 a&b c+d"));
	}

	/** 断网时发评论: 评论页、纸质日志详情、电子日志详情都不留着等待框 */
	@Test
	public void failedCommentClosesTheWaitDialog() throws Exception {
		Activity feed = feed("18700000000");
		Activity detail = AppDriver.open(feed, list(feed), 1);
		AppDriver.click(detail, R.id.comment_tv);
		Activity thread = AppDriver.follow(detail);
		((EditText) ((View) thread.findViewById(R.id.btn_ok).getParent()).findViewById(R.id.content)).setText("我也想去");
		// Dropping the backend just before sending makes the request fail; the latest dialog, the
		// wait dialog, must already be closed.
		backend.down();
		AppDriver.click(thread, R.id.btn_ok);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		backend.up();
		Activity logs = myLogs();
		// The same failed-comment check runs on a paper log's details (tab 1, row 1) and on an
		// electronic log reached through the collection; myLogs has already set me, which
		// collectedElectronicLog needs.
		AppDriver.commentWhileDown(backend, AppDriver.open(logs, tab(logs, 1), 1));
		AppDriver.commentWhileDown(backend, collectedElectronicLog(1));
	}

	@Test
	public void j54_myLogsInTwoTabs() throws Exception {
		Activity logs = myLogs();
		assertEquals(View.VISIBLE, logs.findViewById(R.id.add_log).getVisibility());
		// The electronic tab and the paper tab each hold one log, the me screen counts both as 2,
		// and another diver's log must not appear.
		assertEquals(1, AppDriver.rows(tab(logs, 0)));
		assertEquals(1, AppDriver.rows(tab(logs, 1)));
		assertEquals("2", AppDriver.text(me, R.id.dive_log_num));
		String text = AppDriver.text(logs);
		assertTrue(text, text.contains("三亚蜈支洲岛") && text.contains("纸质日志第一页") && !text.contains("菲律宾薄荷岛"));
	}

	@Test
	public void j54_returnAndPullUpWithTheNetworkDown() throws Exception {
		Activity logs = myLogs();
		for (int i = 0; i < 2; i++) {
			backend.up();
			// Tab 0 holds electronic logs and tab 1 paper logs; both go through the same open,
			// drop, return and pull-up sequence.
			Activity detail = AppDriver.open(logs, tab(logs, i), 1);
			backend.down();
			detail.finish();
			AppDriver.result(logs, detail);
			// 列表只剩表头和表尾, 不再显示已清掉的行
			assertEquals(2, tab(logs, i).getChildCount());
			// The pull-up goes to the page fragment, not the activity, since each tab's list
			// belongs to its fragment.
			assertFalse(AppDriver.pullUp(AppDriver.fragment(logs, i)));
		}
	}

	@Test
	public void j55_addPageWithPhoto() throws Exception {
		Activity logs = myLogs();
		Activity detail = AppDriver.open(logs, tab(logs, 0), 1);
		AppDriver.click(detail, R.id.btn_add);
		Activity add = AppDriver.follow(detail);
		// The page image comes from the gallery followed by a crop step; without an image the add
		// is refused, as noPhotoEmptyTextAndNoDate shows.
		pickAndCrop(add);
		AppDriver.type(add, R.id.content, "潜伴拍的合影");
		AppDriver.click(add, R.id.btn_add);
		assertTrue(AppDriver.toast(), add.isFinishing());
		AppDriver.result(detail, add);
		// Three rows before the add become 4 after it, and the new page is first in log 701's
		// server-side page list, with its image stored under upload/.
		assertEquals(4, AppDriver.rows(list(detail)));
		assertTrue(AppDriver.text(detail).contains("潜伴拍的合影"));
		JSONObject page = pages("701").getJSONObject(0);
		assertEquals("潜伴拍的合影", page.getString("sumary"));
		assertTrue(page.getString("fileSrc").startsWith("upload/"));
	}

	@Test
	public void j55_failedReloadAndPullUpOfALongLog() throws Exception {
		Activity logs = myLogs();
		// Ten extra pages, p0 to p9, are added to log 701 straight through the backend before the
		// detail is opened.
		for (int i = 0; i < 10; i++) backend.api("apiLogController/addLogDetail?logId=701&sumary=p" + i);
		Activity detail = AppDriver.open(logs, tab(logs, 0), 1);
		AppDriver.click(detail, R.id.btn_add);
		Activity add = AppDriver.follow(detail);
		pickAndCrop(add);
		AppDriver.click(add, R.id.btn_add);
		// The backend drops after the add is sent but before its result reaches the detail, so the
		// reload fails; no page row, p9 included, may stay shown, and a pull-up must report false.
		backend.down();
		AppDriver.result(detail, add);
		assertFalse(AppDriver.text(detail).contains("p9"));
		assertFalse(AppDriver.pullUp(detail));
		backend.up();
		// The same log started as the feed starts it, with id and accountId extras, must also
		// refuse a pull-up once the backend is down.
		Activity fromFeed = AppDriver.start(DivingTourismDetailListLogActivity.class, new Intent().putExtra("id", "701").putExtra("accountId", "1"));
		backend.down();
		assertFalse(AppDriver.pullUp(fromFeed));
	}

	@Test
	public void j55_deletePageThenWholeLog() throws Exception {
		Activity logs = myLogs();
		Activity detail = AppDriver.open(logs, tab(logs, 0), 1);
		// Position 2 is a single page; confirming the dialog deletes it, leaving 2 rows and 802 as
		// the first page on the server.
		list(detail).performItemClick(null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Called before counting rows so the delete and the reload it triggers have run.
		AppDriver.settle();
		assertEquals(2, AppDriver.rows(list(detail)));
		assertEquals("802", pages("701").getJSONObject(0).getString("id"));
		// Position 1 stands for the whole log: its dialog asks to delete the entire log, and
		// confirming removes it from tab 0 and from account 1's LT01 list.
		list(detail).performItemClick(null, 1, 0);
		assertEquals("确定删除整篇日志吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppDriver.settle();
		assertTrue(AppDriver.toast(), detail.isFinishing());
		AppDriver.result(logs, detail);
		assertEquals(0, AppDriver.rows(tab(logs, 0)));
		assertEquals(0, logs("LT01", "1").length());
	}

	@Test
	public void j56_writeElectronicLog() throws Exception {
		Activity logs = myLogs();
		AppDriver.click(logs, R.id.add_log);
		Activity add = AppDriver.follow(logs);
		AppDriver.click(add, R.id.dive_time);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 5 shows as 06 in the saved and displayed
		// date.
		date.updateDate(2016, 5, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.click(add, R.id.dive_intime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog item 2 of dive type and item 1 of weather are saved as DT03 and WT02, and the
		// type is shown as 夜潜.
		choose(add, R.id.dive_type, 2);
		choose(add, R.id.dive_weather, 1);
		AppDriver.type(add, R.id.dive_place, "西沙群岛");
		AppDriver.type(add, R.id.dive_deep, "25");
		AppDriver.type(add, R.id.log_comment, "遇到了海豚");
		GridView grid = (GridView) add.findViewById(R.id.log_gridview);
		// Grid position 0 starts the image picker; answering it with the PNG file raises the
		// adapter count to 2.
		grid.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png(add))));
		assertEquals(2, grid.getAdapter().getCount());
		AppDriver.click(add, R.id.btn_add);
		assertTrue(AppDriver.toast(), add.isFinishing());
		AppDriver.result(logs, add);
		String text = AppDriver.text(logs);
		// Only the in time was set, so nothing follows the dash where the out time would go.
		assertTrue(text, text.contains("2016-06-12 | 西沙群岛 | 夜潜 | 25米 | 08:05 - | 遇到了海豚"));
		JSONObject log = logs("LT01", "1").getJSONObject(0);
		assertEquals("DT03", log.getString("diveType"));
		assertEquals("WT02", log.getString("weather"));
		assertEquals("2016-06-12 08:05", log.getString("inTime"));
		// The regex accepts a single upload/ path containing no | character, matching the one
		// image added.
		assertTrue(log.getString("fileSrc").matches("upload/[^|]+"));
	}

	@Test
	public void j56_editElectronicLogAndDropAnImage() throws Exception {
		Activity logs = myLogs();
		Activity pages = AppDriver.open(logs, tab(logs, 0), 1);
		// collection_tv on log 701's pages is clicked first; the collection's first electronic row
		// then opens a log whose edit is saved to account 1's LT01 list.
		AppDriver.click(pages, R.id.collection_tv);
		Activity detail = collectedElectronicLog(1);
		// Two columns while the log has two images; once one is deleted in the editor, the grid
		// drops to one column and fileSrc keeps only log701a.jpg.
		assertEquals(2, ((GridView) detail.findViewById(R.id.log_gridview)).getNumColumns());
		AppDriver.clickText(detail, detail.getString(R.string.edit_log));
		Activity edit = AppDriver.follow(detail);
		assertEquals("三亚蜈支洲岛", AppDriver.text(edit, R.id.dive_place));
		GridView grid = (GridView) edit.findViewById(R.id.log_gridview);
		// Child 2 of the edit grid is the image removed through its delete button.
		grid.getChildAt(2).findViewById(R.id.delete).performClick();
		AppDriver.type(edit, R.id.dive_deep, "20");
		AppDriver.click(edit, R.id.btn_add);
		assertTrue(AppDriver.toast(), edit.isFinishing());
		AppDriver.result(detail, edit);
		assertEquals("20", AppDriver.text(detail, R.id.dive_deep));
		assertEquals(1, ((GridView) detail.findViewById(R.id.log_gridview)).getNumColumns());
		assertEquals("images/log701a.jpg", logs("LT01", "1").getJSONObject(0).getString("fileSrc"));
	}

	@Test
	public void j57_addAndEditPaperLog() throws Exception {
		Activity logs = myLogs();
		// The paper tab must be selected before add_log, so the add screen is the paper one and
		// the new log lands in the LT02 list.
		AppDriver.click(logs, R.id.log_pager_tab);
		AppDriver.click(logs, R.id.add_log);
		Activity add = AppDriver.follow(logs);
		pickAndCrop(add);
		AppDriver.type(add, R.id.content, "第二本日志");
		AppDriver.click(add, R.id.btn_add);
		assertTrue(AppDriver.toast(), add.isFinishing());
		AppDriver.result(logs, add);
		assertEquals(2, AppDriver.rows(tab(logs, 1)));
		assertTrue(logs("LT02", "1").getJSONObject(0).getString("fileSrc").startsWith("upload/"));
		// The new paper log takes row 1, so the existing log with 纸质日志第一页 moves to row 2, and in
		// the server list it sits at index 1.
		Activity detail = AppDriver.open(logs, tab(logs, 1), 2);
		assertEquals("纸质日志第一页", AppDriver.text(detail, R.id.content));
		AppDriver.click(detail, R.id.btn_edit);
		Activity edit = AppDriver.follow(detail);
		AppDriver.type(edit, R.id.content, "补记了潜伴");
		AppDriver.click(edit, R.id.btn_add);
		assertTrue(AppDriver.toast(), edit.isFinishing());
		AppDriver.result(detail, edit);
		assertEquals("补记了潜伴", AppDriver.text(detail, R.id.content));
		JSONObject log = logs("LT02", "1").getJSONObject(1);
		assertEquals("补记了潜伴", log.getString("sumary"));
		// Editing only the text keeps the existing image path.
		assertEquals("images/log703.jpg", log.getString("fileSrc"));
	}

	/** 相机在前台时界面被重建 (内存不足): 加页、纸质日志、头像和潜水证都还拿拍下的照片去剪切 */
	@Test
	public void cameraPhotoSurvivesTheScreenBeingRecreated() throws Exception {
		// The user is logged in first because the screens below are built directly with
		// Robolectric rather than navigated to.
		AppDriver.login("18700000000", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 这里没有媒体库把相机的 file 地址换成 content 地址 (targetSdk < 30 才换), 就让它保留 file 地址
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
		// The four screens that take a photo: adding a page to log 701, a paper log, the profile
		// avatar and the diving licence front; photo[i] is the view clicked on screen i.
		List<ActivityController<? extends Activity>> screens = Arrays.asList(
				Robolectric.buildActivity(DivingLogAddActivity.class, new Intent().putExtra("logId", "701")),
				Robolectric.buildActivity(DivingLogPagerAddActivity.class), Robolectric.buildActivity(PersonDetailInfo.class),
				Robolectric.buildActivity(DiveAuthentication.class));
		int[] photo = { R.id.img, R.id.img, R.id.person_avater, R.id.diving_license_front };
		for (int i = 0; i < photo.length; i++) {
			ActivityController<? extends Activity> c = screens.get(i);
			// setup() runs the activity through its start-up lifecycle; settle lets its initial
			// loading finish before the click.
			Activity a = c.setup().get();
			AppDriver.settle();
			AppDriver.click(a, photo[i]);
			AppDriver.popupClick(R.id.invoke_camera);
			// The camera intent is kept from the first instance before recreate() destroys and
			// rebuilds the activity.
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			a = c.recreate().get();
			// The result reaches the new instance with an empty intent, so the photo location can
			// only come from what the activity kept across recreation; the crop request it starts
			// must point at the camera's EXTRA_OUTPUT uri.
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
			assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(a).getNextStartedActivityForResult().intent.getData());
		}
	}

	/** 手机上没有剪切程序: 纸质日志直接上传选的图, 改选另一张也不删相册里的原图; 加页界面选图不闪退 */
	@Test
	public void photoWithoutACropApp() throws Exception {
		Activity logs = myLogs();
		AppDriver.click(logs, R.id.log_pager_tab);
		AppDriver.click(logs, R.id.add_log);
		Activity add = AppDriver.follow(logs);
		// Two distinct files with the same PNG bytes, so the second pick replaces the first
		// selection.
		File first = png(add), second = new File(add.getFilesDir(), "photo2.png");
		Files.copy(first.toPath(), second.toPath());
		pickWithoutCrop(add, first, "content://gallery/images/1");
		pickWithoutCrop(add, second, "content://gallery/images/2");
		// Choosing another image must leave the first picked file in place.
		assertTrue(first.exists());
		AppDriver.click(add, R.id.btn_add);
		assertTrue(AppDriver.toast(), add.isFinishing());
		assertTrue(logs("LT02", "1").getJSONObject(0).getString("fileSrc").startsWith("upload/"));
		Activity detail = AppDriver.open(logs, tab(logs, 0), 1);
		AppDriver.click(detail, R.id.btn_add);
		add = AppDriver.follow(detail);
		// On the page-adding screen the same uncropped pick must not finish the activity.
		pickWithoutCrop(add, first, "content://gallery/images/1");
		assertFalse(add.isFinishing());
	}

	private static void pickWithoutCrop(Activity a, File file, String uri) throws Exception {
		// Stands in for the gallery: the content uri resolves both to a cursor whose DATA column
		// gives the file path and to an input stream of the file, so either way of reading the
		// pick works.
		Uri picked = Uri.parse(uri);
		RoboCursor media = new RoboCursor();
		media.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
		media.setResults(new Object[][] { { file.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(picked, media);
		shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
		AppDriver.click(a, R.id.img);
		AppDriver.popupClick(R.id.select_from_gallery);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for intents no
		// activity resolves, so the crop request that follows the gallery result fails as on a
		// phone without a crop app; it is switched off again so later steps start activities
		// normally.
		shadowOf(a.getApplication()).checkActivities(true);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(a.getApplication()).checkActivities(false);
	}

	@Test
	public void j58_readElectronicLogInFull() throws Exception {
		// me is set directly because this test opens the log through the collection without going
		// through myLogs.
		me = AppDriver.me();
		Activity detail = collectedElectronicLog(1);
		int[] ids = { R.id.dive_time, R.id.dive_place, R.id.dive_type, R.id.dive_weather, R.id.dive_temperature,
				R.id.dive_water_temperture, R.id.dive_seeing, R.id.dive_wind, R.id.dive_intime, R.id.dive_outtime,
				R.id.dive_deep, R.id.dive_gas, R.id.dive_gas_begin, R.id.dive_gas_end, R.id.log_comment };
		// Expected texts carry their units, such as ℃, 米, 级 and bar, while depth and the gas field
		// show bare numbers.
		String[] shown = { "2016-04-20", "菲律宾薄荷岛", "岸潜", "多云", "31℃", "28℃", "20米", "1级", "14:00", "14:50", "12",
				"200", "200bar", "80bar", "沙丁鱼风暴" };
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], AppDriver.text(detail, ids[i]));
		assertEquals("9", AppDriver.text(detail, R.id.eye_tv));
		assertEquals("评论(0):", AppDriver.text(detail, R.id.frient_comment_tv));
		GridView grid = (GridView) detail.findViewById(R.id.log_gridview);
		assertEquals(1, grid.getNumColumns());
		// Tapping the only image opens an image pager whose first image_urls entry is the log's
		// image.
		grid.performItemClick(null, 0, 0);
		Activity pager = AppDriver.follow(detail);
		assertEquals("http://www.logbook.example/images/log702.jpg", pager.getIntent().getStringArrayListExtra("image_urls").get(0));
	}

	/** 没有图片不能加页, 空文字用默认心得; 纸质日志同样要图片; 电子日志要日期 */
	@Test
	public void noPhotoEmptyTextAndNoDate() throws Exception {
		Activity logs = myLogs();
		Activity detail = AppDriver.open(logs, tab(logs, 0), 1);
		AppDriver.click(detail, R.id.btn_add);
		Activity add = AppDriver.follow(detail);
		AppDriver.type(add, R.id.content, "没有图片");
		AppDriver.click(add, R.id.btn_add);
		assertEquals(add.getString(R.string.please_upload_img), AppDriver.toast());
		assertFalse(add.isFinishing());
		// The refused add leaves log 701 with its 2 pages; after a photo is picked, blank text is
		// replaced with the default signature.
		assertEquals(2, pages("701").length());
		pickAndCrop(add);
		AppDriver.type(add, R.id.content, "  ");
		AppDriver.click(add, R.id.btn_add);
		assertTrue(add.isFinishing());
		assertEquals(add.getString(R.string.signature_default), pages("701").getJSONObject(0).getString("sumary"));

		AppDriver.click(logs, R.id.add_log);
		Activity electronic = AppDriver.follow(logs);
		// An electronic log without a dive date is refused with log_dive_date_null; a paper log
		// without an image gets please_upload_img, and account 1's LT02 list stays at 1.
		AppDriver.click(electronic, R.id.btn_add);
		assertEquals(add.getString(R.string.log_dive_date_null), AppDriver.toast());
		AppDriver.click(logs, R.id.log_pager_tab);
		AppDriver.click(logs, R.id.add_log);
		Activity paper = AppDriver.follow(logs);
		AppDriver.click(paper, R.id.btn_add);
		assertEquals(add.getString(R.string.please_upload_img), AppDriver.toast());
		assertEquals(1, logs("LT02", "1").length());
	}

	/** 别人的日志: 没有添加和编辑按钮, 加页和改电子日志都被拒绝, 日志不变 */
	@Test
	public void anotherDiversLogNotEditable() throws Exception {
		// The second account opens the first feed log, then its author's profile and that author's
		// log list.
		Activity feed = feed("18700000001");
		Activity pages = AppDriver.open(feed, list(feed), 1);
		AppDriver.click(pages, R.id.author_avater);
		Activity profile = AppDriver.follow(pages);
		AppDriver.click(profile, R.id.dive_log);
		Activity logs = AppDriver.follow(profile);
		assertEquals(View.GONE, logs.findViewById(R.id.add_log).getVisibility());
		Activity paper = AppDriver.open(logs, tab(logs, 1), 1);
		assertEquals(View.GONE, paper.findViewById(R.id.btn_edit).getVisibility());
		Activity electronic = AppDriver.open(logs, tab(logs, 0), 1);
		// The add button is still reachable on the electronic log's pages, so the refusal shows in
		// the server reply: the toast, and a page count that stays 2.
		AppDriver.click(electronic, R.id.btn_add);
		Activity add = AppDriver.follow(electronic);
		pickAndCrop(add);
		AppDriver.click(add, R.id.btn_add);
		assertEquals("只能修改自己的日志", AppDriver.toast());
		assertEquals(2, pages("701").length());

		// Row 1 of this user's collection is account 2's electronic log; the depth edit is refused
		// and its diveHeight stays 12.
		me = AppDriver.me();
		Activity detail = collectedElectronicLog(1);
		AppDriver.clickText(detail, detail.getString(R.string.edit_log));
		Activity edit = AppDriver.follow(detail);
		AppDriver.type(edit, R.id.dive_deep, "30");
		AppDriver.click(edit, R.id.btn_add);
		assertEquals("只能修改自己的日志", AppDriver.toast());
		assertEquals("12", logs("LT01", "2").getJSONObject(0).getString("diveHeight"));
	}

	/**
	 * Logs in as the given user, switches to the diving tab and opens its log feed.
	 */
	private static Activity feed(String user) throws Exception {
		Activity diving = AppDriver.tab(AppDriver.login(user, "123456"), 2);
		AppDriver.click(diving, R.id.log);
		return AppDriver.follow(diving);
	}

	/**
	 * Opens the current user's log screen from the me tab, keeping me for later steps.
	 */
	private Activity myLogs() throws Exception {
		me = AppDriver.me();
		AppDriver.click(me, R.id.dive_log);
		return AppDriver.follow(me);
	}

	/** 我 → 我的收藏 → 日志 → 电子日志第 row 行 */
	private Activity collectedElectronicLog(int row) throws Exception {
		AppDriver.click(me, R.id.collection);
		Activity collection = AppDriver.follow(me);
		AppDriver.click(collection, R.id.log_item);
		Activity logs = AppDriver.follow(collection);
		return AppDriver.open(logs, list(logs), row);
	}

	/**
	 * Opens the choice dialog of a field and clicks the item at index item in it.
	 */
	private static void choose(Activity a, int id, int item) {
		AppDriver.click(a, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	/** 点图片 → 从相册选一张 → 剪切程序把图写到它的 output */
	private static void pickAndCrop(Activity a) throws Exception {
		// The gallery result carries a file uri; the app then starts a crop intent whose output
		// extra names the file it will read, so the picked image is copied there before success is
		// reported.
		AppDriver.click(a, R.id.img);
		AppDriver.popupClick(R.id.select_from_gallery);
		File picked = png(a);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		Files.copy(picked.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Writes a small PNG to photo.png in the app's files dir, replacing it on every call, and
	 * returns that file.
	 */
	private static File png(Activity a) throws Exception {
		File f = new File(a.getFilesDir(), "photo.png");
		Files.write(f.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		return f;
	}

	private static AdapterView<?> list(Activity a) {
		return AppDriver.list(a, R.id.pull_refresh_listview);
	}

	/** DivingLogActivity 的第 i 个页签的列表 */
	private static AdapterView<?> tab(Activity logs, int i) {
		// AppDriver.page gives tab i's page; its pull-refresh list is the one counted and opened.
		return AppDriver.list(AppDriver.page(logs, i), R.id.pull_refresh_listview);
	}

	/**
	 * pages and logs read the obj.rows array: the pages of one log, or the logs of one type for
	 * one account.
	 */
	private JSONArray pages(String logId) throws Exception {
		return api("logDetailList?logId=" + logId).getJSONArray("rows");
	}

	private JSONArray logs(String type, String accountId) throws Exception {
		return api("loglist?logType=" + type + "&accountId=" + accountId).getJSONArray("rows");
	}

	/**
	 * All log queries go to apiLogController and unwrap the obj field of the reply.
	 */
	private JSONObject api(String query) throws Exception {
		return new JSONObject(backend.api("apiLogController/" + query)).getJSONObject("obj");
	}
}
