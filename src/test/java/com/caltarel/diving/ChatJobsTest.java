/*
 * Tests chat end to end: log in with the seed account, reach the chat tab, a diver's profile or
 * the add-friend search, and check the screens, toasts, and the chat helper's contact list and
 * sound setting. The rule gives each test a fresh backend, and chatLogout logs the chat helper out
 * after every test so the next test starts with no chat login.
 */
package com.caltarel.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.caltarel.diving.bean.DivingFriendBean;
import com.caltarel.diving.personinfo.DiveFriendPersonInfo;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.easemob.chatuidemo.activity.ImMainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 潜聊 (J59–J60): 主界面的潜聊页签, 潜友主页上的发消息、清空聊天记录、消息免打扰, 添加潜友。
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Rule
	public BackendServerRule backend = new BackendServerRule();

	@After
	public void chatLogout() {
		HXSDKHelper.getInstance().logout(null);
	}

	private static Activity chatTab(TabActivity main) throws Exception {
		// Tab index 3 is the chat tab, which j59 confirms by expecting ImMainActivity there.
		return AppDriver.tab(main, 3);
	}

	/** 潜聊页签右上角的添加 → 查找或附近的潜友 → 潜友列表 */
	private static Activity find(TabActivity main, String search) throws Exception {
		// The add button is found in the main tab host, so the chat tab is made current before the
		// button is clicked; the add screen is the next started activity.
		main.getTabHost().setCurrentTab(3);
		AppDriver.click(main, R.id.add_qianyou);
		Activity add = AppDriver.follow(main);
		// null picks nearby search, which uses the location a test reports first with
		// AppDriver.location.
		if (search == null) {
			AppDriver.clickText(add, "附近的潜友");
		} else {
			edit(add).setText(search);
			AppDriver.clickText(add, "查找");
		}
		return AppDriver.follow(add);
	}

	/** 替身界面的控件没有 id: 找 v 里第一个 c 类的控件 */
	private static <T extends View> T first(View v, Class<T> c) {
		// Depth-first, parents before children, so the first match in layout order wins.
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), c);
			if (found != null) return found;
		}
		return null;
	}

	private static EditText edit(Activity a) {
		return first(a.getWindow().getDecorView(), EditText.class);
	}

	/** 点潜友列表里 accountId 那一行的添加按钮 */
	private static void add(Activity list, String accountId) {
		ListView l = (ListView) list.findViewById(R.id.listview);
		for (int i = 0; i < l.getCount(); i++) {
			// Rows are matched on the bean id, not on the visible text; the row view is built
			// fresh for position i, so the row does not have to be laid out on screen.
			if (((DivingFriendBean) l.getItemAtPosition(i)).getId().equals(accountId)) {
				l.getAdapter().getView(i, null, l).findViewById(R.id.indicator).performClick();
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError("no row of " + accountId);
	}

	@Test
	public void j59ChatTabAndChatWithFriend() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		Activity im = chatTab(main);
		assertTrue(im instanceof ImMainActivity);
		assertTrue(AppDriver.text(im).contains("还没有潜友"));
		Activity friend = ProfileJobsTest.diver(main, "2");
		AppDriver.clickText(friend, friend.getString(R.string.Add_friend));
		assertEquals(friend.getString(R.string.send_successful), AppDriver.toast());
		// Sending a friend request finishes the profile; resuming the chat screen makes it reload,
		// and the new friend appears.
		assertTrue(friend.isFinishing());
		AppDriver.resume(im);
		assertTrue(AppDriver.text(im).contains("海龟"));
		// Opened again because the first profile has finished.
		friend = ProfileJobsTest.diver(main, "2");
		AppDriver.clickText(friend, friend.getString(R.string.send_msg));
		Activity chat = AppDriver.follow(friend);
		assertTrue(AppDriver.text(chat).startsWith("海龟"));
	}

	@Test
	public void diverProfileLoadsWhenTheReplyCameWhilePaused() throws Exception {
		AppDriver.login("18700000000", "123456");
		ActivityController<DiveFriendPersonInfo> c = Robolectric.buildActivity(DiveFriendPersonInfo.class, new Intent().putExtra("accountId", "2"));
		// Pauses right after resume so the profile's reply is handled by settle while paused;
		// after resuming, the name must show and the wait dialog must be closed.
		c.create().start().postCreate(null).resume().pause();
		AppDriver.settle();
		c.resume();
		AppDriver.settle();
		assertEquals("海龟", AppDriver.text(c.get(), R.id.user_name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearChatAfterConfirming() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		AppDriver.clickText(ProfileJobsTest.diver(main, "2"), main.getString(R.string.Add_friend));
		Activity friend = ProfileJobsTest.diver(main, "2");
		AppDriver.clickText(friend, friend.getString(R.string.send_msg));
		Activity chat = AppDriver.follow(friend);
		edit(chat).setText("你好");
		AppDriver.clickText(chat, "发送");
		// Cancel comes first and must keep the sent message; confirm then removes it. Each answer
		// doubles as the assertion message, and the message is expected only for cancel.
		String[] answers = { "取消", "确定" };
		for (String answer : answers) {
			AppDriver.click(friend, R.id.clear_msg);
			// The confirmation is its own activity started from the profile, so its choice reaches
			// friend through result.
			Activity alert = AppDriver.follow(friend);
			assertTrue(AppDriver.text(alert).contains(friend.getString(R.string.Whether_to_empty_all_chats)));
			AppDriver.clickText(alert, answer);
			AppDriver.result(friend, alert);
			// Resuming the chat makes it reread its history.
			AppDriver.resume(chat);
			assertEquals(answer, answer.equals("取消"), AppDriver.text(chat).contains("我：你好"));
		}
	}

	@Test
	public void noDisturbSwitch() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		Activity friend = ProfileJobsTest.diver(main, "2");
		ImageView sound = (ImageView) friend.findViewById(R.id.msg_no_disturb);
		// The drawable's resource id shows the switch state: on_btn at first; after a click the
		// chat model's message sound is off, and a reopened profile shows off_btn.
		assertEquals(R.drawable.on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
		AppDriver.click(friend, R.id.msg_no_disturb);
		assertFalse(((DemoHXSDKModel) HXSDKHelper.getInstance().getModel()).getSettingMsgSound());
		// Reopened so the icon comes from a freshly loaded screen, not the one just clicked.
		friend = ProfileJobsTest.diver(main, "2");
		sound = (ImageView) friend.findViewById(R.id.msg_no_disturb);
		assertEquals(R.drawable.off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
		AppDriver.click(friend, R.id.msg_no_disturb);
		assertTrue(((DemoHXSDKModel) HXSDKHelper.getInstance().getModel()).getSettingMsgSound());
	}

	@Test
	public void j60AddFriendBySearch() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		Activity list = find(main, "海龟");
		assertTrue(AppDriver.text(list).contains("18700000001"));
		add(list, "2");
		assertEquals(list.getString(R.string.send_successful), AppDriver.toast());
		assertTrue(AppDriver.text(chatTab(main)).contains("海龟"));
	}

	@Test
	public void j60AddFriendNearby() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		// A GPS location is reported before nearby search opens; the result must list the two
		// seeded accounts in the backend's order.
		AppDriver.location(main, 24.45, 118.08);
		Activity list = find(main, null);
		String text = AppDriver.text(list);
		assertTrue(text, text.indexOf("18700000001") >= 0 && text.indexOf("18700000001") < text.indexOf("18700000002"));
		add(list, "2");
		assertTrue(HXSDKHelper.getInstance().getContactList().containsKey("2"));
	}

	@Test
	public void addFriendChecks() throws Exception {
		TabActivity main = AppDriver.login("18700000000", "123456");
		// A partial query matches both the user's own account and another. Adding oneself and
		// re-adding an existing friend each open a message screen, and only the one real add
		// reaches the contact list.
		Activity list = find(main, "187000000");
		add(list, "1");
		assertTrue(AppDriver.text(AppDriver.follow(list)).contains(list.getString(R.string.not_add_myself)));
		add(list, "2");
		assertEquals(list.getString(R.string.send_successful), AppDriver.toast());
		add(list, "2");
		assertTrue(AppDriver.text(AppDriver.follow(list)).contains(list.getString(R.string.This_user_is_already_your_friend)));
		assertEquals(1, HXSDKHelper.getInstance().getContactList().size());
	}
}
