package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltarel.diving.bean.DiveLogBean;
import com.caltarel.diving.personinfo.DiveAuthentication;
import com.caltarel.diving.personinfo.PersonDetailInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * 个人主页、资料、二维码和潜水认证 (J14–J22), 从主界面的 "我" 页签进入。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestGeocoder.class, LocalImages.class })
public class ProfileJobsTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	/** 账号接口 apiAccountController/call 的回答 */
	private JSONObject server(String call) throws Exception {
		return new JSONObject(backend.api("apiAccountController/" + call));
	}

	/** 回应 a 最近一次 startActivityForResult */
	private static void answer(Activity a, Intent data) {
		// getNextStartedActivity consumes the pending request, so two calls in a row answer two
		// successive requests, as in the gallery-then-crop sequence of j18; receiveResult pairs
		// the answer with that intent's request code.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
		AppDriver.settle();
	}

	// Clicks row position of the list in the popup now shown; the list is measured and laid out at
	// 1000 by 1000 before a row view is built from its adapter, and the position doubles as the
	// row id.
	private static void popupPick(int position) {
		ListView l = (ListView) AppDriver.popup().findViewById(R.id.authenticationList);
		l.measure(0, 0);
		l.layout(0, 0, 1000, 1000);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		AppDriver.settle();
	}

	@Test
	public void j14HomeFillsOnEveryResume() throws Exception {
		Activity home = AppDriver.me();
		String text = AppDriver.text(home);
		assertTrue(text, text.contains("18700000000") && text.contains("蓝鲸") && text.contains("喜欢清晨下水"));
		assertEquals("2", ((TextView) home.findViewById(R.id.dive_log_num)).getText().toString());
		// The nickname is changed on the server only, past the app, with Uri.encode keeping it
		// intact in the query; home must show it after a plain resume without being recreated.
		backend.api("apiAccountController/updatePersonInfo?nickname=" + Uri.encode("大白鲨"));
		AppDriver.resume(home);
		assertTrue(AppDriver.text(home).contains("大白鲨"));
	}

	@Test
	public void j15NicknameAndSignature() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.person_layout);
		Activity detail = AppDriver.follow(home);
		int[] rows = { R.id.nickname_item, R.id.signature_item };
		// The nickname holds &, + and spaces, which carry meaning in URL query strings; the server
		// comparison below must get them back unchanged.
		String[] values = { "海豚 a&b c+d", "夜潜爱好者" };
		for (int i = 0; i < rows.length; i++) {
			AppDriver.click(detail, rows[i]);
			Activity set = AppDriver.follow(detail);
			AppDriver.type(set, R.id.person_item_et, values[i]);
			AppDriver.click(set, R.id.save_btn);
			// Saving closes the edit screen, and its result then goes to the detail screen, which
			// must show the new value.
			assertTrue(set.isFinishing());
			AppDriver.result(detail, set);
			assertTrue(AppDriver.text(detail).contains(values[i]));
		}
		JSONObject obj = server("personHome").getJSONObject("obj");
		assertEquals("海豚 a&b c+d", obj.getString("nickname"));
		assertEquals("夜潜爱好者", obj.getString("personality"));
		AppDriver.resume(home);
		assertTrue(AppDriver.text(home).contains("海豚"));
	}

	@Test
	public void j16GenderBirthdayRegion() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.person_layout);
		Activity detail = AppDriver.follow(home);
		AppDriver.click(detail, R.id.gender_item);
		((RadioButton) AppDriver.popup().findViewById(R.id.female)).setChecked(true);
		AppDriver.popupClick(R.id.ok);
		AppDriver.click(detail, R.id.age_item);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1988, 2, 5) must be shown as 1988-03-05.
		date.updateDate(1988, 2, 5);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		AppDriver.click(detail, R.id.address_item);
		Dialog city = ShadowDialog.getLatestDialog();
		int[] spinners = { R.id.spinner1, R.id.spinner2, R.id.spinner3 };
		// Each of the three region spinners gets position 1, settling after every selection before
		// the next spinner is touched; the chosen names are expected joined with underscores.
		for (int s : spinners) {
			((Spinner) city.findViewById(s)).setSelection(1);
			AppDriver.settle();
		}
		city.findViewById(R.id.bt_ok).performClick();
		AppDriver.settle();
		String shown = AppDriver.text(detail);
		assertTrue(shown, shown.contains("女") && shown.contains("1988-03-05") && shown.contains("亚洲_中国_海南"));
		// Closing and reopening the detail screen shows the values are read back, not only held in
		// the old screen's views.
		detail.finish();
		AppDriver.click(home, R.id.person_layout);
		shown = AppDriver.text(AppDriver.follow(home));
		assertTrue(shown, shown.contains("女") && shown.contains("1988-03-05") && shown.contains("亚洲_中国_海南"));
	}

	@Test
	public void j17RegionFromLocation() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.person_layout);
		Activity detail = AppDriver.follow(home);
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("海南省");
		a.setLocality("三亚市");
		// The geocoder shadow answers from this static list; the finally block clears it even if a
		// step throws, so later tests start with it empty.
		TestGeocoder.found.add(a);
		try {
			// 定位替身读 Android 的最后一次定位; 在个人资料界面点 "自动定位"
			AppDriver.location(detail, 18.25, 109.51);
			AppDriver.click(detail, R.id.auto_location);
		} finally {
			TestGeocoder.found.clear();
		}
		// Country, province and city are joined with hyphens on screen and in the stored city; the
		// coordinates land on the application object, longitude in lang and latitude in lat.
		assertTrue(AppDriver.text(detail).contains("中国-海南省-三亚市"));
		assertEquals("中国-海南省-三亚市", server("personHome").getJSONObject("obj").getString("city"));
		assertEquals(109.51, BaseApplication.getInstance().lang, 1e-6);
		assertEquals(18.25, BaseApplication.getInstance().lat, 1e-6);
	}

	@Test
	public void j18Avatar() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.person_layout);
		Activity detail = AppDriver.follow(home);
		AppDriver.click(detail, R.id.person_avater);
		AppDriver.popupClick(R.id.select_from_gallery);
		// The first answer is the gallery pick, which the screen follows with a crop request; the
		// second answer returns the cropped bitmap in the data extra, and that same Bitmap
		// instance must end up in the avatar view.
		answer(detail, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Bitmap crop = Bitmap.createBitmap(118, 118, Bitmap.Config.ARGB_8888);
		answer(detail, new Intent().putExtra("data", crop));
		assertEquals(crop, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.person_avater)).getDrawable()).getBitmap());
		String icon = server("personHome").getJSONObject("obj").getString("icon");
		assertTrue(icon, icon.startsWith("upload/"));
		assertTrue(backend.get("http://www.app-server.example/" + icon).length() > 0);
		AppDriver.resume(home);
		final ImageView avatar = (ImageView) home.findViewById(R.id.person_avater);
		// Home loads the avatar asynchronously, so the check polls until the drawable is the
		// 118-pixel-wide upload.
		AppDriver.until("new avatar shown", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 118);
	}

	/** 手机上没有剪切程序: 头像和潜水证选了图也不闪退 */
	@Test
	public void photoPickWithoutACropApp() throws Exception {
		AppDriver.login("18700000000", "123456");
		Activity[] screens = { AppDriver.start(PersonDetailInfo.class), AppDriver.start(DiveAuthentication.class) };
		int[] photo = { R.id.person_avater, R.id.diving_license_front };
		for (int i = 0; i < screens.length; i++) {
			AppDriver.click(screens[i], photo[i]);
			AppDriver.popupClick(R.id.select_from_gallery);
			// With checkActivities(true), Robolectric throws when no activity resolves an intent,
			// so the crop request that follows the gallery answer fails as on a phone without a
			// crop app; the screen must survive that and stay open. The flag is cleared again
			// before the next screen.
			shadowOf(screens[i].getApplication()).checkActivities(true);
			answer(screens[i], new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			shadowOf(screens[i].getApplication()).checkActivities(false);
			assertFalse(screens[i].isFinishing());
		}
	}

	@Test
	public void j19QrCode() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.qrcode_layout);
		Activity qr = AppDriver.follow(home);
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_show)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies every pixel row by row into px and decodes it with ZXing's QR reader; the payload
		// must be the logged-in account number, and tapping the code area then closes the screen.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("18700000000", read);
		AppDriver.click(qr, R.id.qrcode_layout);
		assertTrue(qr.isFinishing());
	}

	@Test
	public void j20CertificationList() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.dive_authentication);
		Activity list = AppDriver.follow(home);
		String text = AppDriver.text(list);
		assertTrue(text, text.contains("开放水域协会") && text.contains("开放水域潜水员"));
		// The owner's own certificate list offers the add button.
		assertTrue(list.findViewById(R.id.add_btn).isShown());
	}

	/** 潜水页 → 日志 → accountId 的一篇日志 → 作者头像: 另一位潜友的主页 */
	static Activity diver(TabActivity main, String accountId) throws Exception {
		Activity diving = AppDriver.tab(main, 2);
		AppDriver.click(diving, R.id.log);
		Activity logs = AppDriver.follow(diving);
		AdapterView<?> l = AppDriver.list(logs, R.id.pull_refresh_listview);
		// Starts at position 1, skipping position 0, which is not a log row; entries that are not
		// DiveLogBean are passed over. The first log written by accountId is opened, and its
		// author avatar leads to that diver's home page.
		for (int i = 1; i < l.getCount(); i++) {
			if (l.getItemAtPosition(i) instanceof DiveLogBean && accountId.equals(((DiveLogBean) l.getItemAtPosition(i)).getAccountId())) {
				Activity log = AppDriver.open(logs, l, i);
				AppDriver.click(log, R.id.author_avater);
				return AppDriver.follow(log);
			}
		}
		// Fails the test when no loaded log belongs to accountId.
		throw new AssertionError("no log of " + accountId);
	}

	/** 选相册里的图, 裁剪程序把结果写到 EXTRA_OUTPUT 指定的文件 */
	private static void licence(Activity auth, int side) throws Exception {
		AppDriver.click(auth, side);
		AppDriver.popupClick(R.id.select_from_gallery);
		answer(auth, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// peekNextStartedActivity leaves the crop request queued so answer can still consume it.
		// Its EXTRA_OUTPUT file is filled with a 60 by 45 JPEG before the screen gets an empty
		// intent, so the screen has to read the file and not an extra.
		Intent crop = shadowOf(auth).peekNextStartedActivity();
		FileOutputStream out = new FileOutputStream(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		answer(auth, new Intent());
	}

	private static void date(Activity auth, int y, int m, int d) {
		AppDriver.click(auth, R.id.dive_authentication_time_item);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so date(auth, 2016, 4, 20) is stored as 2016-05-20.
		date.updateDate(y, m, d);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	@Test
	public void j21AddAndEditCertification() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.dive_authentication);
		Activity list = AppDriver.follow(home);
		AppDriver.click(list, R.id.add_btn);
		Activity auth = AppDriver.follow(list);
		AppDriver.click(auth, R.id.dive_authentication_organization_item);
		// Position 1 in both the organization and the rank popups; a rank can only be chosen once
		// an organization is set, as certificationChecks shows.
		popupPick(1);
		AppDriver.click(auth, R.id.dive_authentication_rank_item);
		popupPick(1);
		date(auth, 2016, 4, 20);
		licence(auth, R.id.diving_license_front);
		licence(auth, R.id.diving_license_back);
		AppDriver.click(auth, R.id.save_btn);
		assertTrue(AppDriver.toast(), auth.isFinishing());
		AppDriver.result(list, auth);
		String text = AppDriver.text(list);
		assertTrue(text, text.contains("水下运动联合会") && text.contains("二星潜水员"));
		// The account starts with one certificate, so the new one is at index 1.
		JSONObject added = server("certificateInfo").getJSONArray("obj").getJSONObject(1);
		assertEquals("2016-05-20", added.getString("authDate"));
		assertTrue(added.getString("rightSide").startsWith("upload/") && added.getString("reverseSide").startsWith("upload/"));
		// 再改第一张证书的日期, 照片不重选
		ListView rows = (ListView) list.findViewById(R.id.authentication_list);
		// Reopens the first certificate and waits until both stored photos are loaded; with no
		// photo reselected, saving must keep the stored paths and change only the date.
		rows.performItemClick(null, 0, 0);
		auth = AppDriver.follow(list);
		final ImageView front = (ImageView) auth.findViewById(R.id.diving_license_front), back = (ImageView) auth.findViewById(R.id.diving_license_back);
		AppDriver.until("licence photos shown", () -> front.getDrawable() != null && back.getDrawable() != null);
		date(auth, 2015, 0, 9);
		AppDriver.click(auth, R.id.save_btn);
		assertTrue(AppDriver.toast(), auth.isFinishing());
		JSONObject edited = server("certificateInfo").getJSONArray("obj").getJSONObject(0);
		assertEquals("2015-01-09", edited.getString("authDate"));
		assertEquals("images/cert951a.jpg", edited.getString("rightSide"));
		assertEquals("images/cert951b.jpg", edited.getString("reverseSide"));
	}

	@Test
	public void savingACertificationShowsTheWait() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.dive_authentication);
		Activity list = AppDriver.follow(home);
		((ListView) list.findViewById(R.id.authentication_list)).performItemClick(null, 0, 0);
		// The save button is clicked without settling, so the wait dialog must be showing while
		// the save request is pending and gone once it completes.
		Activity auth = AppDriver.follow(list);
		final ImageView front = (ImageView) auth.findViewById(R.id.diving_license_front), back = (ImageView) auth.findViewById(R.id.diving_license_back);
		AppDriver.until("licence photos shown", () -> front.getDrawable() != null && back.getDrawable() != null);
		auth.findViewById(R.id.save_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppDriver.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppDriver.toast(), auth.isFinishing());
	}

	@Test
	public void certificationChecks() throws Exception {
		Activity home = AppDriver.me();
		AppDriver.click(home, R.id.dive_authentication);
		Activity list = AppDriver.follow(home);
		AppDriver.click(list, R.id.add_btn);
		Activity auth = AppDriver.follow(list);
		// Each save names the next missing field in a fixed order: organization, date, front
		// photo, back photo; tapping rank before any organization only shows a hint.
		AppDriver.click(auth, R.id.save_btn);
		assertEquals(auth.getString(R.string.authentication_null), AppDriver.toast());
		AppDriver.click(auth, R.id.dive_authentication_rank_item);
		assertEquals(auth.getString(R.string.set_authentication), AppDriver.toast());
		AppDriver.click(auth, R.id.dive_authentication_organization_item);
		popupPick(0);
		AppDriver.click(auth, R.id.save_btn);
		assertEquals(auth.getString(R.string.auth_date_null), AppDriver.toast());
		date(auth, 2016, 0, 1);
		AppDriver.click(auth, R.id.save_btn);
		assertEquals(auth.getString(R.string.right_side_file_null), AppDriver.toast());
		licence(auth, R.id.diving_license_front);
		AppDriver.click(auth, R.id.save_btn);
		assertEquals(auth.getString(R.string.reverse_side_file_null), AppDriver.toast());
		assertFalse(auth.isFinishing());
		// Nothing was saved, so the server still holds only the original certificate.
		assertEquals(1, server("certificateInfo").getJSONArray("obj").length());
	}

	@Test
	public void j22AnotherDiversCertificationsReadOnly() throws Exception {
		// Logs in as a second account and reaches the home page of account 1 through one of its
		// logs.
		Activity friend = diver(AppDriver.login("18700000001", "123456"), "1");
		AppDriver.click(friend, R.id.dive_authentication);
		Activity list = AppDriver.follow(friend);
		assertTrue(AppDriver.text(list).contains("开放水域潜水员"));
		// On someone else's certificates the add and save buttons are hidden, and tapping the
		// organization row opens no popup.
		assertFalse(list.findViewById(R.id.add_btn).isShown());
		((ListView) list.findViewById(R.id.authentication_list)).performItemClick(null, 0, 0);
		Activity auth = AppDriver.follow(list);
		assertTrue(AppDriver.text(auth).contains("2015-06-01"));
		assertFalse(auth.findViewById(R.id.save_btn).isShown());
		AppDriver.click(auth, R.id.dive_authentication_organization_item);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
