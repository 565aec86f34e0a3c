package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltarel.diving.personinfo.BillDeatilActivity;
import com.caltarel.diving.personinfo.CompleteBillActivity;
import com.caltarel.diving.personinfo.DeliveryInformation;
import com.caltarel.diving.personinfo.UnBillDeatilActivity;
import com.caltarel.diving.personinfo.UnCompleteBillActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.payment.PayService;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 商城、购物车、订单和支付 (J23–J31): 从登录开始, 经应用自己的界面, 对照后台替身存下的数据。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class ShopJobsTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	/**
	 * The logged-in tab host, created lazily by tab(); JUnit builds a fresh instance per test, so
	 * each test logs in at most once.
	 */
	TabActivity main;

	@After
	public void reset() {
		// PayService's paid answer and the geocoder's address list are static, so they are
		// restored here, which JUnit runs even after a failed test.
		PayService.setAnswerPaid(false);
		TestGeocoder.found.clear();
	}

	Activity tab(int i) throws Exception {
		// Tab 0 is the shop and tab 4 the me page, as the helpers below use them.
		if (main == null) main = AppDriver.login("18700000000", "123456");
		return AppDriver.tab(main, i);
	}

	/** 我 → 我的订单 */
	Activity bills() throws Exception {
		// bills() and cart() start again from the me tab on every call, so they work whatever
		// screen is open.
		Activity person = tab(4);
		AppDriver.click(person, R.id.order_form);
		return AppDriver.follow(person);
	}

	/** 我的订单 → 购物车 */
	Activity cart() throws Exception {
		Activity bills = bills();
		AppDriver.click(bills, R.id.shopping_item);
		return AppDriver.follow(bills);
	}

	/** 订单接口 apiOrderController/call 的回答 */
	JSONObject server(String call) throws Exception {
		return new JSONObject(backend.api("apiOrderController/" + call));
	}

	/** 经替身把一件装备放进购物车并下单, 返回订单 id */
	String order() throws Exception {
		// Adds one item to the cart on the server and orders only the newest cart row; the order
		// id comes from the first entry of the reply's obj array. Each call adds one unpaid order.
		server("addShopCart?businessId=303&businessType=BT03&price=2599&number=1");
		JSONArray rows = server("shopCartList").getJSONArray("obj");
		return server("createOrder?cardIds=" + rows.getJSONObject(rows.length() - 1).getString("id")).getJSONArray("obj").getJSONObject(0).getString("orderId");
	}

	/** 商城 → 类型宫格第 type 项 → 列表第一行 → 装备详情 */
	Activity equipment(int type) throws Exception {
		Activity shop = tab(0);
		((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView().performItemClick(null, type, type);
		// The grid position chosen is the type; the first equipment row in the opened list is at
		// position 1.
		return AppDriver.open(AppDriver.follow(shop), R.id.pull_refresh_listview, 1);
	}

	/**
	 * Resource strings from the application, for comparing toasts and labels.
	 */
	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static View row(Activity a, int i) {
		// getChildAt counts attached row views, not adapter positions, so this relies on the short
		// cart list being unscrolled.
		return ((ListView) a.findViewById(R.id.shopping_cart_list)).getChildAt(i);
	}

	@Test
	public void j23EquipmentByTypeAndBrand() throws Exception {
		Activity shop = tab(0);
		// Screen text is compared as the pipe-separated string AppDriver.text returns; the grid
		// starts on types, and the brand button swaps it to brands.
		assertEquals("类型 | 品牌 | 面镜 | 脚蹼 | 潜水电脑 |", AppDriver.text(shop));
		AppDriver.click(shop, R.id.equipment_brand);
		assertEquals("类型 | 品牌 | 深蓝 | 海风 | 珊瑚湾 |", AppDriver.text(shop));
		((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView().performItemClick(null, 1, 1);
		Activity list = AppDriver.follow(shop);
		assertEquals("海风 | 长刃潜水脚蹼 | 省力推进, 适合自由潜 |", AppDriver.text(list));
		Activity detail = AppDriver.open(list, R.id.pull_refresh_listview, 1);
		assertTrue(AppDriver.text(detail).startsWith("长刃潜水脚蹼 |"));
		// The detail page loads the chosen equipment's HTML page into its WebView.
		assertEquals("http://www.shop-host.example/pages/equip302.html",
				shadowOf((WebView) detail.findViewById(R.id.equipment_detail_webView)).getLastLoadedUrl());
	}

	@Test
	public void j23BrandReplyAfterSwitchingBackToTypes() throws Exception {
		Activity shop = tab(0);
		// After the brand click, spins until the main looper has work queued, then takes the
		// backend down and switches back to types; whatever brand answer runs after the switch
		// must not replace the type grid.
		shop.findViewById(R.id.equipment_brand).performClick();
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		backend.down();
		shop.findViewById(R.id.equipment_type).performClick();
		AppDriver.settle();
		assertEquals("类型 | 品牌 | 面镜 | 脚蹼 | 潜水电脑 |", AppDriver.text(shop));
	}

	@Test
	public void j24EquipmentSearch() throws Exception {
		tab(0);
		main.findViewById(R.id.search_equipment).performClick();
		Activity search = AppDriver.follow(main);
		AppDriver.type(search, R.id.equipment_search_et, "面镜");
		AppDriver.click(search, R.id.search_btn);
		assertEquals("面镜 | 全景硅胶面镜 | 大视野低容积, 防雾镜片 |", AppDriver.text(search));
		assertTrue(AppDriver.text(AppDriver.open(search, R.id.pull_refresh_listview, 1)).startsWith("全景硅胶面镜 |"));
		AppDriver.type(search, R.id.equipment_search_et, "呼吸管");
		AppDriver.click(search, R.id.search_btn);
		// A search without a match shows a toast and leaves only the search field's text on
		// screen.
		assertEquals(s(R.string.search_not_data), AppDriver.toast());
		assertEquals("呼吸管 |", AppDriver.text(search));
	}

	@Test
	public void equipmentListsAfterFailedRequests() throws Exception {
		backend.copies("BT03", "301", 10);
		Activity shop = tab(0);
		((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView().performItemClick(null, 0, 0);
		Activity type = AppDriver.follow(shop);
		main.findViewById(R.id.search_equipment).performClick();
		Activity search = AppDriver.follow(main);
		AppDriver.type(search, R.id.equipment_search_et, "面镜");
		AppDriver.click(search, R.id.search_btn);
		backend.down();
		// With the backend down, each list keeps its ten rows and a pull-up must end without
		// loading more.
		for (Activity a : new Activity[] { type, search }) {
			assertEquals(10, AppDriver.rows(AppDriver.list(a, R.id.pull_refresh_listview)));
			assertFalse(a.getLocalClassName(), AppDriver.pullUp(a));
		}
		AppDriver.type(search, R.id.equipment_search_et, "脚蹼");
		AppDriver.click(search, R.id.search_btn);
		// A failed search clears the old results; once the backend is back, the same button
		// repeats the search with the text still in the field.
		assertEquals("脚蹼 |", AppDriver.text(search));
		backend.up();
		AppDriver.click(search, R.id.search_btn);
		assertEquals("脚蹼 | 长刃潜水脚蹼 | 省力推进, 适合自由潜 |", AppDriver.text(search));
	}

	@Test
	public void j25AddToCartWithColourSizeQuantity() throws Exception {
		Activity detail = equipment(1);
		AppDriver.click(detail, R.id.buy);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		((GridView) v.findViewById(R.id.color_gridview)).performItemClick(null, 0, 0);
		((GridView) v.findViewById(R.id.size_gridview)).performItemClick(null, 2, 2);
		// Quantity starts at 1: two adds and one reduce give 2.
		v.findViewById(R.id.add_num).performClick();
		v.findViewById(R.id.add_num).performClick();
		v.findViewById(R.id.reduce_num).performClick();
		assertEquals("2", ((TextView) v.findViewById(R.id.commodity_num)).getText().toString());
		v.findViewById(R.id.btn_ok).performClick();
		AppDriver.settle();
		assertFalse(pop.isShowing());
		// Index 1 because the cart already holds one row; colour position 0 and size position 2
		// are stored with their display names.
		JSONObject added = server("shopCartList").getJSONArray("obj").getJSONObject(1);
		assertEquals("302 黑色 大码 2", added.getString("businessId") + " " + added.getString("colorZh") + " "
				+ added.getString("sizeZh") + " " + added.getInt("number"));
	}

	@Test
	public void j26CartQuantityAndDelete() throws Exception {
		tab(0);
		// A second row at 299 joins the existing one at 459, so the total starts at 459 + 299 =
		// 758.
		server("addShopCart?businessId=301&businessType=BT03&price=299&goodsColor=C01&number=1");
		Activity cart = cart();
		assertEquals("购物车 | 长刃潜水脚蹼 | 颜色： | 蓝色 | 尺码： | 中码 | 459.0 | 1 | 全景硅胶面镜 | 颜色： | 黑色 | 尺码： | 299.0 | 1 | 合计 | 758.0 | 下单 |",
				AppDriver.text(cart));
		// Row 0 goes to quantity 2: 2 × 459 + 299 = 1217.
		row(cart, 0).findViewById(R.id.add_num).performClick();
		AppDriver.settle();
		assertTrue(AppDriver.text(cart).contains("459.0 | 2 | 全景硅胶面镜") && AppDriver.text(cart).contains("合计 | 1217.0"));
		row(cart, 0).findViewById(R.id.commodity_num).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.num_et)).setText("5");
		// Typing 5 in the quantity dialog, then one reduce, leaves 4; deleting row 1 leaves 4 ×
		// 459 = 1836.
		d.findViewById(R.id.ok).performClick();
		AppDriver.settle();
		row(cart, 0).findViewById(R.id.reduce_num).performClick();
		AppDriver.settle();
		row(cart, 1).findViewById(R.id.delete).performClick();
		AppDriver.settle();
		String shown = "购物车 | 长刃潜水脚蹼 | 颜色： | 蓝色 | 尺码： | 中码 | 459.0 | 4 | 合计 | 1836.0 | 下单 |";
		assertEquals(shown, AppDriver.text(cart));
		JSONArray stored = server("shopCartList").getJSONArray("obj");
		assertEquals(1, stored.length());
		assertEquals(4, stored.getJSONObject(0).getInt("number"));
		// Opening the cart again gives the same text, so the changes were stored and not only
		// drawn.
		assertEquals(shown, AppDriver.text(cart()));
	}

	@Test
	public void j26TapsBeforeTheRedrawEachCount() throws Exception {
		Activity cart = cart();
		View add = row(cart, 0).findViewById(R.id.add_num);
		// Both taps land before the list is redrawn and each must count: 1 + 2 = 3, total 3 × 459
		// = 1377.
		add.performClick();
		add.performClick();
		AppDriver.settle();
		assertTrue(AppDriver.text(cart), AppDriver.text(cart).contains("459.0 | 3 | 合计 | 1377.0"));
		View reduce = row(cart, 0).findViewById(R.id.reduce_num);
		// Three reduces from 3 stop at 1, not 0, so reducing never removes the row.
		for (int i = 0; i < 3; i++) reduce.performClick();
		AppDriver.settle();
		assertTrue(AppDriver.text(cart), AppDriver.text(cart).contains("459.0 | 1 | 合计 | 459.0"));
	}

	@Test
	public void j27PlaceOrderFromCart() throws Exception {
		Activity cart = cart();
		// The cart row id is kept to check that it is gone from the server once ordered.
		String cartRow = server("shopCartList").getJSONArray("obj").getJSONObject(0).getString("id");
		AppDriver.click(cart, R.id.place_an_order);
		Activity order = AppDriver.follow(cart);
		// Placing the order closes the cart and opens the new order's detail, whose intent carries
		// the order id; the order is stored unpaid as OS02.
		assertTrue(cart.isFinishing());
		String id = order.getIntent().getStringExtra("id");
		JSONObject stored = server("getOrderDetail?id=" + id).getJSONObject("obj");
		assertEquals("OS02", stored.getString("orderStatus"));
		JSONObject line = stored.getJSONArray("detail_list").getJSONObject(0);
		assertEquals("302 C03 M 1", line.getString("businessId") + " " + line.getString("goodsColor") + " "
				+ line.getString("goodsSize") + " " + line.getInt("number"));
		assertTrue(AppDriver.text(order).contains("长刃潜水脚蹼 | 颜色： | 蓝色 | 尺码： | 中码 | ￥ | 459 | × | 1 | 合计 | ￥ | 459.0 | × | 1 |"));
		// Ordering empties the stored cart, and the order's first line opens the equipment detail
		// for its item.
		assertEquals(0, server("shopCartList").getJSONArray("obj").length());
		assertFalse(server("shopCartList").toString().contains(cartRow));
		Activity item = AppDriver.open(order, R.id.bill_detail_list, 0);
		assertEquals("EquipmentDetail 302", item.getClass().getSimpleName() + " " + item.getIntent().getStringExtra("id"));
	}

	@Test
	public void j28AddressWithPlacesAndRemark() throws Exception {
		// The geocoder shadow is given these two places in this order, and the last known location
		// is set on the application.
		for (String n : new String[] {"三亚湾", "椰梦长廊"}) {
			Address a = new Address(Locale.CHINA);
			a.setCountryName("中国");
			a.setAdminArea("海南省");
			a.setLocality("三亚市");
			a.setFeatureName(n);
			a.setAddressLine(0, "海南省三亚市" + n);
			TestGeocoder.found.add(a);
		}
		AppDriver.location(RuntimeEnvironment.getApplication(), 18.25, 109.51);

		Activity cart = cart();
		AppDriver.click(cart, R.id.place_an_order);
		Activity order = AppDriver.follow(cart);
		AppDriver.click(order, R.id.bill_address);
		Activity delivery = AppDriver.follow(order);
		AppDriver.click(delivery, R.id.auto_location);
		// Auto location fills the field with the first place's address line and offers the places
		// in a popup; position 1 switches to the second place, stored as country, province, city
		// and place joined together.
		assertEquals("海南省三亚市三亚湾", ((TextView) delivery.findViewById(R.id.address_et)).getText().toString());
		PopupWindow places = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) places.getContentView().findViewById(R.id.locationList)).performItemClick(null, 1, 1);
		AppDriver.type(delivery, R.id.people_et, "张三");
		AppDriver.type(delivery, R.id.number_et, "18700000000");
		AppDriver.click(delivery, R.id.ensure);
		AppDriver.result(order, delivery);
		AppDriver.click(order, R.id.bill_comment);
		Activity remark = AppDriver.follow(order);
		AppDriver.type(remark, R.id.remark_et, "周末送到");
		AppDriver.click(remark, R.id.save_btn);
		AppDriver.result(order, remark);
		// The order shows the address string resource's prefix, then address, receiver and number
		// separated by semicolons.
		String address = "中国海南省三亚市椰梦长廊;张三;18700000000";
		assertEquals(s(R.string.address) + address, ((TextView) order.findViewById(R.id.bill_address)).getText().toString());
		assertEquals(s(R.string.remark) + "周末送到", ((TextView) order.findViewById(R.id.bill_comment)).getText().toString());

		// 下一张订单预先填好同一地址
		Activity bills = bills();
		AppDriver.click(bills, R.id.uncomplete_item);
		// Position 2 of the unpaid list is another order, which must open with the same address
		// already filled in.
		Activity next = AppDriver.open(AppDriver.follow(bills), R.id.pull_refresh_listview, 2);
		assertEquals(s(R.string.address) + address, ((TextView) next.findViewById(R.id.bill_address)).getText().toString());
	}

	@Test
	public void deliveryNeedsAnAddress() throws Exception {
		Activity delivery = AppDriver.start(DeliveryInformation.class);
		AppDriver.type(delivery, R.id.people_et, "张三");
		AppDriver.type(delivery, R.id.number_et, "18700000000");
		// Receiver and number without an address: the screen warns and stays open.
		AppDriver.click(delivery, R.id.ensure);
		assertEquals(s(R.string.address_null), AppDriver.toast());
		assertFalse(delivery.isFinishing());
	}

	@Test
	public void j29PayAnOrder() throws Exception {
		Activity bills = bills();
		AppDriver.click(bills, R.id.uncomplete_item);
		Activity unpaid = AppDriver.follow(bills);
		Activity order = AppDriver.open(unpaid, R.id.pull_refresh_listview, 1);
		String id = order.getIntent().getStringExtra("id");
		AppDriver.click(order, R.id.bill_address);
		Activity delivery = AppDriver.follow(order);
		// A typed address with receiver and number is handed back to the order before paying.
		AppDriver.type(delivery, R.id.address_et, "三亚湾路1号");
		AppDriver.type(delivery, R.id.people_et, "张三");
		AppDriver.type(delivery, R.id.number_et, "18700000000");
		AppDriver.click(delivery, R.id.ensure);
		AppDriver.result(order, delivery);
		AppDriver.click(order, R.id.pay_btn);
		Activity pay = AppDriver.follow(order);
		// The pay screen shows the order's 299.0 total and the address string built on the
		// delivery screen.
		assertTrue(AppDriver.text(pay).contains("￥299.0 | 收货地址：三亚湾路1号;张三;18700000000"));

		// PayService first answers not paid: the state text says so, the pay screen and the order
		// stay open, and the server keeps the order at OS02.
		AppDriver.click(pay, R.id.pay_btn);
		assertEquals(s(R.string.pay_not_completed), ((TextView) pay.findViewById(R.id.pay_state)).getText().toString());
		assertFalse(pay.isFinishing());
		AppDriver.result(order, pay);
		assertFalse(order.isFinishing());
		assertEquals("OS02", server("getOrderDetail?id=" + id).getJSONObject("obj").getString("orderStatus"));

		// Once paid, the pay screen shows a toast, finishes with RESULT_OK, and the server holds
		// OS01 with the pay way and address.
		PayService.setAnswerPaid(true);
		AppDriver.click(pay, R.id.pay_btn);
		assertEquals(s(R.string.pay_success), AppDriver.toast());
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		JSONObject stored = server("getOrderDetail?id=" + id).getJSONObject("obj");
		assertEquals("OS01 " + PayService.PAY_WAY + " 三亚湾路1号;张三;18700000000",
				stored.getString("orderStatus") + " " + stored.getString("payWay") + " " + stored.getString("address"));

		// 订单界面关闭, 回到未完成订单: 列表重新加载, 订单已不在其中; 已完成订单里看得到支付方式
		AppDriver.result(order, pay);
		assertTrue(order.isFinishing());
		// The unpaid list reloads on return and, its only order now paid, shows the no-data toast
		// and nothing but its title; the completed list then shows the pay method.
		AppDriver.result(unpaid, order);
		assertEquals(s(R.string.not_data), AppDriver.toast());
		assertEquals("未完成订单 |", AppDriver.text(unpaid));
		bills = bills();
		AppDriver.click(bills, R.id.complete_item);
		Activity done = AppDriver.open(AppDriver.follow(bills), R.id.pull_refresh_listview, 1);
		assertTrue(AppDriver.text(done).contains(s(R.string.pay_method) + PayService.PAY_WAY));
	}

	@Test
	public void decimalPricesTotalExactlyInCartOrderAndPayment() throws Exception {
		tab(0);
		// The existing cart row is deleted first, so only the 1.1 item counts.
		server("delShopCart?id=" + server("shopCartList").getJSONArray("obj").getJSONObject(0).getString("id"));
		server("addShopCart?businessId=501&businessType=BT05&price=1.1&number=2");
		Activity cart = cart();
		assertTrue(AppDriver.text(cart), AppDriver.text(cart).contains("1.1 | 2 | 合计 | 2.2 |"));
		row(cart, 0).findViewById(R.id.add_num).performClick();
		AppDriver.settle();
		// Totals must be exact decimals: 1.1 × 3 in double arithmetic is 3.3000000000000003, yet
		// the cart, the order, the pay extra and the paid detail must all show 3.3.
		assertTrue(AppDriver.text(cart), AppDriver.text(cart).contains("1.1 | 3 | 合计 | 3.3 |"));
		// A saved address in the address preferences lets the pay button start payment without a
		// visit to the delivery screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("address", 0).edit().putString("address", "三亚湾路1号").commit();
		AppDriver.click(cart, R.id.place_an_order);
		Activity order = AppDriver.follow(cart);
		assertTrue(AppDriver.text(order), AppDriver.text(order).contains("合计 | ￥ | 3.3 | × | 3 |"));
		AppDriver.click(order, R.id.pay_btn);
		assertEquals("3.3", shadowOf(order).getNextStartedActivity().getStringExtra("order_amount"));
		// Marks the order paid on the server, then opens the paid detail screen with the same
		// intent.
		server("paySuccess?payWay=online&id=" + order.getIntent().getStringExtra("id"));
		Activity paid = AppDriver.start(BillDeatilActivity.class, order.getIntent());
		assertTrue(AppDriver.text(paid), AppDriver.text(paid).contains("合计 | ￥ | 3.3 | × | 3 |"));
	}

	@Test
	public void j30CancelAnUnpaidOrder() throws Exception {
		Activity bills = bills();
		AppDriver.click(bills, R.id.uncomplete_item);
		Activity order = AppDriver.open(AppDriver.follow(bills), R.id.pull_refresh_listview, 1);
		AppDriver.click(order, R.id.btn_cancel);
		String id = order.getIntent().getStringExtra("id");
		// Checks both the live order screen and a freshly started one with the same intent, so the
		// cancelled state is not only in the old screen's views.
		for (Activity a : new Activity[] {order, AppDriver.start(UnBillDeatilActivity.class, order.getIntent())}) {
			TextView pay = (TextView) a.findViewById(R.id.pay_btn);
			assertEquals(s(R.string.been_cancel_order), pay.getText().toString());
			assertFalse(pay.isEnabled());
			assertEquals(View.GONE, a.findViewById(R.id.btn_cancel).getVisibility());
		}
		// Cancelled orders are stored as OS03.
		assertEquals("OS03", server("getOrderDetail?id=" + id).getJSONObject("obj").getString("orderStatus"));
	}

	@Test
	public void j31OrderCountsListsAndDetails() throws Exception {
		tab(0);
		// Ten new unpaid orders join the one already there, giving counts of 1 complete and 11
		// unpaid, which the bills screen must show.
		for (int i = 0; i < 10; i++) order();
		Activity bills = bills();
		JSONObject counts = server("getOrderNumber").getJSONObject("obj");
		assertEquals("1 11", counts.getString("complete_number") + " " + counts.getString("uncomplete_number"));
		assertEquals("1", ((TextView) bills.findViewById(R.id.complete_num)).getText().toString());
		assertEquals("11", ((TextView) bills.findViewById(R.id.uncomplete_num)).getText().toString());

		AppDriver.click(bills, R.id.uncomplete_item);
		Activity unpaid = AppDriver.follow(bills);
		PullToRefreshListView ptr = (PullToRefreshListView) unpaid.findViewById(R.id.pull_refresh_listview);
		// Two adapter entries are not orders, hence the minus 2: the first page holds 10. The
		// pull-up listener is then called directly; the second page brings the eleventh order, and
		// the next pull finds nothing and shows a toast.
		assertEquals(10, ptr.getRefreshableView().getAdapter().getCount() - 2);
		((PullToRefreshBase.OnRefreshListener2<?>) unpaid).onPullUpToRefresh(null);
		AppDriver.settle();
		assertEquals(11, ptr.getRefreshableView().getAdapter().getCount() - 2);
		((PullToRefreshBase.OnRefreshListener2<?>) unpaid).onPullUpToRefresh(null);
		AppDriver.settle();
		assertEquals(s(R.string.no_more_data_loading), AppDriver.toast());
		// Row positions start at 1, so position 11 is the eleventh order.
		assertTrue(AppDriver.text(AppDriver.open(unpaid, R.id.pull_refresh_listview, 11)).contains("全景硅胶面镜"));

		AppDriver.click(bills, R.id.complete_item);
		Activity done = AppDriver.follow(bills);
		Activity detail = AppDriver.open(done, R.id.pull_refresh_listview, 1);
		assertTrue(detail instanceof BillDeatilActivity);
		assertEquals("订单详情 | 订单号： | 菲律宾薄荷岛五日游 | ￥ | 6800 | × | 1 | 合计 | ￥ | 6800.0 | × | 1 | 收货地址：海南省三亚市吉阳区 | 支付方式：在线支付 | 备注： |",
				AppDriver.text(detail).replaceFirst("\\| [\\d ]+ \\| ", "| "));
		Activity trip = AppDriver.open(detail, R.id.bill_detail_list, 0);
		// The order's trip line opens the diving-tour detail for its item.
		assertEquals("DivingTourismDetail 102", trip.getClass().getSimpleName() + " " + trip.getIntent().getStringExtra("id"));
	}

	/** a 在请求的回复到达之前退到后台, 回复都到了再回到前台 */
	static <T extends Activity> T away(T a) {
		// Pauses a, settles so pending replies arrive while it is paused, then resumes and settles
		// again so whatever was held back during the pause is shown.
		android.app.Instrumentation in = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(a);
		AppDriver.settle();
		in.callActivityOnResume(a);
		AppDriver.settle();
		return a;
	}

	@Test
	public void repliesThatArriveWhileAwayShowOnReturn() throws Exception {
		Activity bills = bills();
		AppDriver.click(bills, R.id.uncomplete_item);
		// The unpaid list is built by hand from the intent the bills screen started and sent away
		// before its first reply is handled; back in front, its loading dialog must be closed.
		Activity unpaid = away(Robolectric.buildActivity(UnCompleteBillActivity.class, shadowOf(bills).getNextStartedActivity()).create().start().resume().get());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clicking row 1 starts the order detail, which is built and sent away the same way and
		// must then show its two lines.
		AppDriver.row(AppDriver.list(unpaid, R.id.pull_refresh_listview), 1);
		Activity order = away(Robolectric.buildActivity(UnBillDeatilActivity.class, shadowOf(unpaid).getNextStartedActivity()).create().start().resume().get());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, AppDriver.rows(AppDriver.list(order, R.id.bill_detail_list)));

		Activity cart = cart();
		cart.findViewById(R.id.place_an_order).performClick();
		// Placing an order shows a progress dialog; leaving before the reply must still close it
		// and start the order detail, leaving 2 unpaid orders on the server.
		Dialog creating = ShadowDialog.getLatestDialog();
		away(cart);
		assertFalse(creating.isShowing());
		assertEquals(UnBillDeatilActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, server("getOrderNumber").getJSONObject("obj").getInt("uncomplete_number"));
	}

	@Test
	public void unpaidListEmptiesOnFailedReloadAndEndsFailedPullUp() throws Exception {
		tab(0);
		for (int i = 0; i < 10; i++) order();
		Activity bills = bills();
		AppDriver.click(bills, R.id.uncomplete_item);
		Activity unpaid = AppDriver.follow(bills);
		Activity order = AppDriver.open(unpaid, R.id.pull_refresh_listview, 1);
		// With the backend down, returning from an order makes the unpaid list reload; the failed
		// reload leaves it empty, and a pull-up must end without rows.
		backend.down();
		order.finish();
		AppDriver.result(unpaid, order);
		assertEquals("未完成订单 |", AppDriver.text(unpaid));
		assertFalse(AppDriver.pullUp(unpaid));
	}

	@Test
	public void completedOrdersAndDetailLoadWhenTheReplyCameWhilePaused() throws Exception {
		AppDriver.login("18700000000", "123456");
		// The id of the first completed (OS01) order, passed to both screens.
		String id = server("orderList?orderStatus=OS01&page=1&rows=10").getJSONObject("obj").getJSONArray("rows").getJSONObject(0).getString("id");
		Object[][] screens = { { CompleteBillActivity.class, R.id.pull_refresh_listview }, { BillDeatilActivity.class, R.id.bill_detail_list } };
		for (Object[] s : screens) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(((Class<?>) s[0]).asSubclass(Activity.class), new Intent().putExtra("id", id));
			// Paused right after the first resume, so the reply arrives while paused; after
			// resuming, rows must be shown and no loading dialog left.
			c.create().start().postCreate(null).resume().pause();
			AppDriver.settle();
			c.resume();
			AppDriver.settle();
			assertTrue(AppDriver.rows(AppDriver.list(c.get(), (Integer) s[1])) > 0);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void failedPullUpOfCompletedOrdersEndsTheRefresh() throws Exception {
		Activity bills = bills();
		// Ten paid orders give the completed list more than one page, so a pull-up asks for
		// another; with the backend down it must end and report false.
		for (int i = 0; i < 10; i++) server("paySuccess?payWay=online&id=" + order());
		AppDriver.click(bills, R.id.complete_item);
		Activity done = AppDriver.follow(bills);
		backend.down();
		assertFalse(AppDriver.pullUp(done));
	}

	@Test
	public void buyNeedsColourAndSizeWhenOffered() throws Exception {
		Activity detail = equipment(1);
		AppDriver.click(detail, R.id.buy);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		// Reduce at quantity 1 leaves 1.
		v.findViewById(R.id.reduce_num).performClick();
		assertEquals("1", ((TextView) v.findViewById(R.id.commodity_num)).getText().toString());
		v.findViewById(R.id.btn_ok).performClick();
		// OK without a colour, then without a size, each shows a hint and keeps the popup open;
		// the cart keeps its single row.
		assertEquals(s(R.string.please_select_color), AppDriver.toast());
		((GridView) v.findViewById(R.id.color_gridview)).performItemClick(null, 1, 1);
		v.findViewById(R.id.btn_ok).performClick();
		assertEquals(s(R.string.please_select_size), AppDriver.toast());
		AppDriver.settle();
		assertTrue(pop.isShowing());
		assertEquals(1, server("shopCartList").getJSONArray("obj").length());

		// 不分颜色尺码的装备直接加入
		detail = equipment(2);
		AppDriver.click(detail, R.id.buy);
		AppDriver.popupClick(R.id.btn_ok);
		// Equipment 303 offers no colour or size, so OK adds it at once with quantity 1 and no
		// goodsColor key.
		JSONObject added = server("shopCartList").getJSONArray("obj").getJSONObject(1);
		assertEquals("303 1 false", added.getString("businessId") + " " + added.getInt("number") + " " + added.has("goodsColor"));
	}

	@Test
	public void quantityZeroDeletesAndEmptyCartOrdersNothing() throws Exception {
		Activity cart = cart();
		// Quantity 0 removes the row from screen and server; ordering the empty cart only shows a
		// toast, starts nothing, and leaves the unpaid count at 1.
		row(cart, 0).findViewById(R.id.commodity_num).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.num_et)).setText("0");
		d.findViewById(R.id.ok).performClick();
		AppDriver.settle();
		assertEquals("购物车 | 合计 | 0.0 | 下单 |", AppDriver.text(cart));
		assertEquals(0, server("shopCartList").getJSONArray("obj").length());
		AppDriver.click(cart, R.id.place_an_order);
		assertEquals(s(R.string.shopping_cart_null), AppDriver.toast());
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
		assertEquals(1, server("getOrderNumber").getJSONObject("obj").getInt("uncomplete_number"));
	}

	@Test
	public void payNeedsAddressWithPeopleAndNumber() throws Exception {
		Activity bills = bills();
		AppDriver.click(bills, R.id.uncomplete_item);
		Activity order = AppDriver.open(AppDriver.follow(bills), R.id.pull_refresh_listview, 1);
		// Paying without an address shows a toast and starts nothing; the delivery screen then
		// checks address, receiver and number in turn and stays open until all are filled.
		AppDriver.click(order, R.id.pay_btn);
		assertEquals(s(R.string.address_null), AppDriver.toast());
		assertEquals(null, shadowOf(order).getNextStartedActivity());
		AppDriver.click(order, R.id.bill_address);
		Activity delivery = AppDriver.follow(order);
		AppDriver.type(delivery, R.id.address_et, "三亚湾路1号");
		AppDriver.click(delivery, R.id.ensure);
		assertEquals(s(R.string.people_null), AppDriver.toast());
		AppDriver.type(delivery, R.id.people_et, "张三");
		AppDriver.click(delivery, R.id.ensure);
		assertEquals(s(R.string.number_null), AppDriver.toast());
		assertFalse(delivery.isFinishing());
	}
}
