/*
 * Runs account flows end to end. Each test starts MainActivity or a single account screen with
 * Robolectric, fills EditTexts and clicks buttons by label. It then checks toasts, the next
 * activity started, the login_info prefs and MyApplication's user and badge fields. next, click,
 * call, server and waitUntil are inherited from JobTest; server also reports the SMS codes it sent
 * and can change order states directly. twoOrders sets up orders through direct API calls, so the
 * badge counts are known in advance.
 */
package com.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.util.DES3;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the Me tab, run from MainActivity through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTest {
	/**
	 * Phone of an existing user that the tests log in with the password 123456.
	 */
	private static final String PHONE = "13800138000";

	@Test
	public void registerFromTheMeTab() throws Exception {
		ActivityController<MainActivity> main = meTab();
		main.get().findViewById(R.id.regedit_btn).performClick();
		RegeditActivity regedit = next(main.get(), RegeditActivity.class);
		// A different phone from the seeded user's, so that registering it succeeds.
		text(regedit, R.id.phone_number, "13900001111");
		final Button send = (Button) regedit.findViewById(R.id.send_sms);
		send.performClick();
		// The send button stays disabled while the countdown runs.
		assertFalse(send.isEnabled());
		// The countdown's SystemClock.sleep does not wait under Robolectric: it runs to its end at once.
		waitUntil(() -> "验证码已经发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()) && send.getText().toString().equals("重新发送"));
		assertTrue(send.isEnabled());
		// The code is read back from what the server recorded as sent.
		text(regedit, R.id.sms_number, server.lastSmsCode("13900001111"));
		text(regedit, R.id.passwrod_1, "abcdef");
		text(regedit, R.id.passwrod_2, "abcdef");
		click(regedit, "注册");
		// Success finishes the screen and starts LoginActivity, which next confirms.
		waitUntil(() -> regedit.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		next(regedit, LoginActivity.class);
		// Logging in with the new account proves the registration was stored.
		assertEquals("13900001111", login("13900001111", "abcdef").user.getUsername());
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		// RegeditActivity is started on its own, without MainActivity.
		RegeditActivity regedit = Robolectric.buildActivity(RegeditActivity.class).setup().get();
		// An empty phone is refused locally, before any request.
		regedit.findViewById(R.id.send_sms).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits are refused as badly formed, and no code is recorded for them.
		text(regedit, R.id.phone_number, "1390000111");
		regedit.findViewById(R.id.send_sms).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastSmsCode("1390000111"));
		text(regedit, R.id.phone_number, "13900001111");
		// Five characters fail the minimum length of six.
		text(regedit, R.id.passwrod_1, "abcde");
		text(regedit, R.id.passwrod_2, "abcde");
		click(regedit, "注册");
		assertEquals("注册失败！密码不能少于6位", ShadowToast.getTextOfLatestToast());
		text(regedit, R.id.passwrod_1, "abcdef");
		text(regedit, R.id.passwrod_2, "abcdeg");
		click(regedit, "注册");
		assertEquals("注册失败！两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		regedit.findViewById(R.id.send_sms).performClick();
		waitUntil(() -> server.lastSmsCode("13900001111") != null);
		// Enters a code sure to differ from the one sent: 111111 if the real code is 000000,
		// otherwise 000000.
		text(regedit, R.id.sms_number, server.lastSmsCode("13900001111").equals("000000") ? "111111" : "000000");
		text(regedit, R.id.passwrod_1, "abcdef");
		text(regedit, R.id.passwrod_2, "abcdef");
		click(regedit, "注册");
		// The wrong code is refused by the server's answer, so the test waits for it; the screen
		// must stay open.
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(regedit.isFinishing());
	}

	@Test
	public void logInShowsThePhoneAndOrderBadgesAndLogsInAgainOnTheNextStart() throws Exception {
		// One order waits for payment and one is paid, so badges 1 and 2 each start at 1.
		String[] orders = twoOrders();
		ActivityController<MainActivity> main = meTab();
		main.get().findViewById(R.id.login_btn).performClick();
		LoginActivity login = next(main.get(), LoginActivity.class);
		text(login, R.id.user_phone, PHONE);
		text(login, R.id.user_pass, "123456");
		click(login, "登录");
		waitUntil(() -> login.isFinishing());
		// Pausing and resuming makes the Me page load the logged-in state.
		main.pause().resume();
		waitUntil(() -> app().user != null && !loading(main.get()));
		// The phone is shown masked, with its middle four digits starred.
		assertEquals("138****8000", ((TextView) main.get().findViewById(R.id.user_phone)).getText().toString());
		assertEquals(View.GONE, main.get().findViewById(R.id.linear_login_regist).getVisibility());
		assertBadge(app().badgeView, "1");
		assertBadge(app().badgeView2, "1");
		// No badge object is made for a count of zero.
		assertNull(app().badgeView3);

		// The orders change outside the app: coming back to 我的 shows the server's counts, none for 0.
		server.markPaid(orders[0]);
		server.markShipped(orders[1]);
		// Order 0 is now paid and order 1 shipped, so the counts are 0, 1 and 1, and the badge
		// that fell to zero is hidden.
		main.pause().resume();
		waitUntil(() -> !loading(main.get()));
		assertFalse(app().badgeView.isShown());
		assertBadge(app().badgeView2, "1");
		assertBadge(app().badgeView3, "1");

		// Shipping order 0 as well leaves counts of 0, 0 and 2 for the restart.
		server.markShipped(orders[0]);
		String ssid = app().user.getSsid();
		app().user = null; // the app starts again: only the stored login is left
		// Clearing the badge fields as well makes the next Me tab start without any badges.
		app().badgeView = app().badgeView2 = app().badgeView3 = app().badgeView4 = null;
		ActivityController<MainActivity> again = meTab();
		// A different ssid proves that a new login was made from the stored credentials.
		waitUntil(() -> app().user != null && !app().user.getSsid().equals(ssid) && !loading(again.get()));
		assertEquals("138****8000", ((TextView) again.get().findViewById(R.id.user_phone)).getText().toString());
		assertNull(app().badgeView);
		assertFalse(app().badgeView2.isShown());
		assertBadge(app().badgeView3, "2");
	}

	@Test
	public void logInRefusals() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are refused locally.
		click(login, "登录");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		text(login, R.id.user_phone, PHONE);
		text(login, R.id.user_pass, "654321");
		click(login, "登录");
		// A wrong password is refused by the server's answer.
		waitUntil(() -> "账号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app().user);

		twoOrders();
		login(PHONE, "123456");
		// Overwrites the stored password with a wrong one, encoded with DES3 as the app stores it,
		// so the automatic login on the Me tab fails.
		prefs().edit().putString("user_password", DES3.encode("654321")).commit();
		ActivityController<MainActivity> main = meTab();
		waitUntil(() -> ShadowToast.showedToast("账号信息已过期,请重新登录"));
		assertNull(app().user);
		// After the forced logout, user_info holds the same value as after a password change.
		assertEquals("2", prefs().getString("user_info", ""));
		// The badge is the second child of the order button's parent; it must exist but be hidden.
		android.view.ViewGroup frame = (android.view.ViewGroup) main.get().findViewById(R.id.order_type_1).getParent();
		assertTrue(frame.getChildAt(1) instanceof com.util.BadgeView);
		assertFalse(frame.getChildAt(1).isShown());
		assertFalse(main.get().findViewById(R.id.user_phone).isShown());
		assertTrue(main.get().findViewById(R.id.login_btn).isShown());
	}

	@Test
	public void changePasswordFromTheLoginScreen() throws Exception {
		twoOrders();
		login(PHONE, "123456");
		ActivityController<MainActivity> main = meTab();
		// Waits for the Me page's automatic login to finish, so badge 1 exists.
		waitUntil(() -> !loading(main.get()));
		assertBadge(app().badgeView, "1");
		// LoginActivity is started on its own, as the login screen would be.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "忘记密码?");
		ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
		// The phone field comes prefilled with the logged-in user's phone.
		assertEquals(PHONE, ((EditText) change.findViewById(R.id.phone_number)).getText().toString());
		change.findViewById(R.id.send_sms).performClick();
		waitUntil(() -> server.lastSmsCode(PHONE) != null);
		text(change, R.id.sms_number, server.lastSmsCode(PHONE));
		text(change, R.id.passwrod_1, "abcdeg");
		text(change, R.id.passwrod_2, "abcdef");
		click(change, "确认修改");
		// The mismatch is refused locally before anything is sent.
		assertEquals("修改密码失败！两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		text(change, R.id.passwrod_1, "abcdef");
		text(change, R.id.passwrod_2, "abcdef");
		click(change, "确认修改");
		// Success finishes the screen and logs the user out.
		waitUntil(() -> change.isFinishing());
		assertEquals("修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(app().user);
		assertEquals("2", prefs().getString("user_info", ""));
		// Back on 我的, logged out: the 待付款 button shows no badge.
		View badge = ((android.view.ViewGroup) main.get().findViewById(R.id.order_type_1).getParent()).getChildAt(1);
		main.pause().resume();
		assertTrue(main.get().findViewById(R.id.login_btn).isShown());
		assertFalse(badge.isShown());

		// The old password no longer works, and the new one does.
		text(login, R.id.user_pass, "123456");
		click(login, "登录");
		waitUntil(() -> "账号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PHONE, login("13800138000", "abcdef").user.getUsername());
	}

	@Test
	public void nickNameFromTheUserIcon() throws Exception {
		login(PHONE, "123456");
		ActivityController<MainActivity> main = meTab();
		waitUntil(() -> !loading(main.get()));
		main.get().findViewById(R.id.user_icon).performClick();
		// The user info screen is built from the intent that the icon click started.
		ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		click(info.get(), "修改密码");
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(info.get()).getNextStartedActivity().getComponent().getClassName());
		click(info.get(), "修改昵称");
		ChangeNickNameActivity nick = next(info.get(), ChangeNickNameActivity.class);
		text(nick, R.id.user_nickname, "小明");
		click(nick, "保存");
		waitUntil(() -> nick.isFinishing());
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// Resuming both screens must show the new nickname, on the Me page in place of the phone.
		info.pause().resume();
		assertEquals("小明", ((TextView) info.get().findViewById(R.id.user_info_nickname)).getText().toString());
		main.pause().resume();
		waitUntil(() -> !loading(main.get()));
		assertEquals("小明", ((TextView) main.get().findViewById(R.id.user_phone)).getText().toString());
	}

	@Test
	public void settingsAboutAndRating() throws Exception {
		twoOrders();
		login(PHONE, "123456");
		ActivityController<MainActivity> main = meTab();
		waitUntil(() -> !loading(main.get()));
		// Kept before logging out, so the test can check that this same badge ends up hidden.
		com.util.BadgeView badge = app().badgeView;
		assertBadge(badge, "1");
		main.get().findViewById(R.id.setting_btn).performClick();
		SettingActivity setting = next(main.get(), SettingActivity.class);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.exit_login).getVisibility());
		setting.findViewById(R.id.tuisong_btn).performClick();
		assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.zpcn_btn).performClick();
		assertEquals(getString(R.string.zpcn_title), title(next(setting, ZpcnActivity.class)));
		setting.findViewById(R.id.xfzbzqy_btn).performClick();
		assertEquals(getString(R.string.xfzbzqy_title), title(next(setting, XfzbzqyActivity.class)));
		// Logging out finishes the settings screen; the resumed Me page then shows the logged-out
		// entries.
		setting.findViewById(R.id.exit_login).performClick();
		assertTrue(setting.isFinishing());
		main.pause().resume();
		assertNull(app().user);
		assertFalse(badge.isShown());
		assertFalse(main.get().findViewById(R.id.user_phone).isShown());
		assertTrue(main.get().findViewById(R.id.login_btn).isShown());
		assertTrue(main.get().findViewById(R.id.regedit_btn).isShown());
		main.get().findViewById(R.id.setting_btn).performClick();
		// When logged out, the settings screen hides the logout entry.
		assertEquals(View.GONE, next(main.get(), SettingActivity.class).findViewById(R.id.exit_login).getVisibility());

		main.get().findViewById(R.id.guan_yu).performClick();
		assertEquals(getString(R.string.guan_yu_title), title(next(main.get(), GuanYuActivity.class)));
		main.get().findViewById(R.id.give_haopin).performClick();
		// Rating opens an external ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main.get()).getNextStartedActivity().getAction());
	}

	/** Android brings back 设置 alone (nothing has opened the stored login yet), on a target of Android 7 or later. */
	@Test
	public void logOutFromARestoredSettingsScreen() throws Exception {
		// A user object with no fields filled, as when only the settings screen comes back.
		app().user = new com.entity.MyUser();
		// Raises targetSdkVersion to 24 for this test only; finally sets it back to 23.
		app().getApplicationInfo().targetSdkVersion = 24;
		try {
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			setting.findViewById(R.id.exit_login).performClick();
			assertTrue(setting.isFinishing());
			assertNull(app().user);
		} finally {
			app().getApplicationInfo().targetSdkVersion = 23;
		}
	}

	@Test
	public void shareToAFriend() throws Exception {
		ActivityController<MainActivity> main = meTab();
		main.get().findViewById(R.id.share_weixin).performClick();
		// Waits past any progress dialog until the share choice dialog shows.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(dialog).getItems().length);
		// The second of four items. The started intent carries the send intent in EXTRA_INTENT, as
		// a chooser intent does.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("已成功分享啦!!!!", ShadowToast.getTextOfLatestToast());
		Intent send = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("示例商城"));
	}

	@Test
	public void loggedOutEntriesAskToLogIn() throws Exception {
		ActivityController<MainActivity> main = meTab();
		int[] entries = { R.id.order_type_1, R.id.order_type_2, R.id.order_type_3, R.id.order_type_4, R.id.allorder_btn,
				R.id.default_address, R.id.my_wishes_btn, R.id.love_good_btn };
		// Each entry must show its toast and start nothing; resetting toasts first makes each
		// check see only its own toast.
		for (int id : entries) {
			ShadowToast.reset();
			main.get().findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main.get()).getNextStartedActivity());
		}
		// The user icon is disabled while logged out.
		assertFalse(main.get().findViewById(R.id.user_icon).isEnabled());
	}

	// ---- helpers

	/** MainActivity started, the Me tab (tab_3) chosen. */
	private static ActivityController<MainActivity> meTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_3).performClick();
		// The home page's own toast comes first, so that later toasts are the Me page's.
		waitUntil(() -> main.get().findViewById(R.id.user_phone) != null && ShadowToast.showedToast("刷新成功"));
		return main;
	}

	/** Whether the Me page's login request is still out (its progress dialog shows). */
	private static boolean loading(Activity main) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}


	/**
	 * Sets the text directly, without key events.
	 */
	private static void text(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}


	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.text_page_title)).getText().toString();
	}

	/**
	 * Both the text and the visibility must match; a null badge makes this throw.
	 */
	private static void assertBadge(com.util.BadgeView badge, String count) {
		assertEquals(count, badge.getText().toString());
		assertTrue(badge.isShown());
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static String getString(int id) {
		return app().getString(id);
	}

	/**
	 * The prefs where the tests find the stored login data.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences("login_info", Context.MODE_PRIVATE);
	}

	/** The seed user orders twice (outside the Me tab's jobs) and pays the second: one to pay, one to ship. */
	private String[] twoOrders() throws Exception {
		// Logs in through the API to get the user id.
		String uid = new JSONObject(call("user", new JSONObject("{act:'login',userPhone:'" + PHONE + "',password:'123456'}"))).getString("userid");
		call("address", new JSONObject("{act:'addressadd',userid:'" + uid + "',name:'王',mobilenumber:'" + PHONE + "',address:'路1号'}"));
		// Adds an address and uses the first listed address for both orders.
		String aid = new JSONArray(call("address", new JSONObject("{act:'addresslist',userid:'" + uid + "'}"))).getJSONObject(0).getString("addressid");
		String[] orderid = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each order is one of goods 1001, put in the cart and then ordered by its cart record
			// id.
			String recid = new JSONObject(call("cart", new JSONObject("{act:'join',userid:'" + uid + "',goodsid:'1001',goodsnum:'1'}"))).getString("recid");
			orderid[i] = new JSONObject(call("orders", new JSONObject("{act:'create',userid:'" + uid + "',addressid:'" + aid + "',IDcard:'',recid:'[" + recid
					+ "]',orderfrom:'2'}"))).getString("orderid");
		}
		// Paying only the second order leaves the first waiting for payment.
		server.markPaid(orderid[1]);
		return orderid;
	}

}
