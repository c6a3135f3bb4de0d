/*
 * Drives the order list through the app under Robolectric, against the server that `call` and
 * `server` reach. `placeOrder` creates, by server calls alone, the order that most tests start
 * from and returns its id. The first test then opens the list from the main activity's order tab
 * and walks that order through payment, a reminder, shipping, receipt and appraisal. The server is
 * moved on with `markPaid` and `markShipped` before the screens that show the new state refresh or
 * are reopened. Screens fill in only after their requests answer, so each UI step idles the main
 * looper, polls with `waitUntil`, or goes through `page`, which returns the list of a tab's page
 * only once the pager is laid out.
 */
package com.order;

import static com.order.PlaceOrderJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pingplusplus.android.PaymentActivity;
import com.shopping.cart.CartJobTest;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListJobTest extends JobTest {

	/** An order from 代付款 paid, reminded, received, appraised; a goods row opens its details. */
	@Test
	public void payReceiveAndAppraiseAnOrder() throws Exception {
		// Logging in comes first because `placeOrder` and the list screens read `app.user`, whose
		// id keys every server call below.
		MyApplication app = login("13800138000", "123456");
		String orderid = placeOrder(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_3).performClick();
		// Idling lets the fragment that the tab click added attach, so the order buttons below can
		// be found.
		shadowOf(Looper.getMainLooper()).idle();
		// The buttons are in tab order: index i is expected to start the list with `order_type` i,
		// so `allorder_btn` sends 0 and `order_type_4` sends 4. Each click only records an intent,
		// and no screen is launched.
		int[] buttons = { R.id.allorder_btn, R.id.order_type_1, R.id.order_type_2, R.id.order_type_3, R.id.order_type_4 };
		for (int tab = 0; tab < buttons.length; tab++) {
			main.findViewById(buttons[tab]).performClick();
			// `getNextStartedActivity` also removes the recorded intent, so each pass reads only
			// its own click's intent.
			assertEquals(tab, shadowOf(main).getNextStartedActivity().getIntExtra("order_type", 0));
		}
		main.findViewById(R.id.order_type_1).performClick();
		// `order_type_1` opens the list on page 1, 代付款.
		OrderListActivity list = next(main, OrderListActivity.class);
		ViewPager pager = (ViewPager) list.findViewById(R.id.order_pager);
		// The pager gets its adapter only after the list's request answers.
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("代付款", ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).getText());
		// Nothing is waiting to ship yet, so page 2's list shows the empty-state drawable as its
		// background.
		assertEquals(R.drawable.daifahuo_empty, shadowOf(page(list, 2).getBackground()).getCreatedFromResId());
		View row = page(list, 1).getChildAt(0);
		assertEquals("未付款", text(row, R.id.order_state));
		// 164.4 is the goods at 138.00, plus tax 16.42, plus postage 10.00, which comes to 164.42
		// and is shown with one decimal.
		assertEquals("总价:164.4", text(row, R.id.order_prices));

		// On an unpaid row the state button opens the pay dialog. The WeChat button picks the
		// channel, and the negative button then confirms.
		row.findViewById(R.id.order_state_btn).performClick();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pay).getView().findViewById(R.id.weixinzhifu_btn).performClick();
		pay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		// `started` waits until the list, once the charge request has answered, asks for the
		// payment screen.
		Intent charge = started(list);
		JSONObject sent = new JSONObject(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		assertEquals("wx", sent.getString("channel"));
		// The amount is in fen: 164.42 yuan × 100 = 16442.
		assertEquals(16442, sent.getInt("amount"));
		PaymentActivity.setResultForTests("success");
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		// The order is marked paid on the server before the result is delivered, so the refresh
		// that follows "success" finds the order under 待发货.
		assertTrue(server.markPaid(orderid));
		shadowOf(list).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		// `page` returns null until the pager is laid out, so this wait also covers layout and the
		// refresh.
		waitUntil(() -> page(list, 2) != null && page(list, 2).getChildCount() == 1);
		row = page(list, 2).getChildAt(0);
		assertEquals("待发货", text(row, R.id.order_state));
		row.findViewById(R.id.order_state_btn).performClick();
		// On a 待发货 row the same state button only sends a reminder, which is confirmed by a toast.
		assertEquals("提醒商家发货成功！", ShadowToast.getTextOfLatestToast());

		// Once the order is shipped on the server, a new list opened from `order_type_3` shows it
		// on page 3, 待收货.
		assertTrue(server.markShipped(orderid));
		main.findViewById(R.id.order_type_3).performClick();
		OrderListActivity list3 = next(main, OrderListActivity.class);
		waitUntil(() -> page(list3, 3) != null);
		row = page(list3, 3).getChildAt(0);
		View line = ((ListView) row.findViewById(R.id.order_ftz_list)).getChildAt(0);
		assertEquals("关税: 11.9%", text(line, R.id.cart_good_tariff)); // the goods' rate, 2 pieces
		// Tapping a goods line inside an order row opens that order's details.
		line.performClick();
		OrderInfoActivity info = next(list3, OrderInfoActivity.class);
		View screen = info.getWindow().getDecorView();
		assertEquals("订单状态:待收货", text(screen, R.id.order_state));
		assertEquals("订单编号:" + orderid, text(screen, R.id.order_no));
		// Only the prefix of the tracking number is fixed, so the rest is not checked.
		assertTrue(text(screen, R.id.order_wuliu).startsWith("物流编号:SF"));
		assertEquals("13912345678", text(screen, R.id.address_phone));
		ListView lines = (ListView) screen.findViewById(R.id.order_ftz_list);
		assertEquals(1, lines.getCount());
		assertEquals("关税: 11.9%", text(lines.getChildAt(0), R.id.cart_good_tariff));
		// Here the tax is 16.42 shown with one decimal, and `order_prices` is the goods alone,
		// 138.0.
		assertEquals("￥16.4", text(screen, R.id.order_triff));
		assertEquals("￥138.0", text(screen, R.id.order_prices));

		// `row` is still the 待收货 row of `list3`. Its button asks for confirmation, and the
		// negative button gives it.
		row.findViewById(R.id.order_state_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确认收货
		// The toast and the refreshed page 4 are awaited together, because the list reloads only
		// after the toast.
		waitUntil(() -> "确认收货成功!".equals(ShadowToast.getTextOfLatestToast()) && page(list3, 4) != null
				&& page(list3, 4).getChildCount() == 1);
		row = page(list3, 4).getChildAt(0);
		assertEquals("待评价", text(row, R.id.order_state));
		row.findViewById(R.id.order_state_btn).performClick();
		// On a 待评价 row the button opens the appraisal screen for that order.
		PinJiaActivity pinjia = next(list3, PinJiaActivity.class);
		((EditText) pinjia.findViewById(R.id.pingjia_text)).setText("包装完好，发货很快，很满意");
		// `pinjia` is the screen's click handler; it is called directly, with no view.
		pinjia.pinjia(null);
		waitUntil(() -> pinjia.isFinishing());
		assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());
		// After success the appraisal screen finishes and starts the order list again.
		assertEquals(OrderListActivity.class.getName(), shadowOf(pinjia).getNextStartedActivity().getComponent().getClassName());
		// Read straight from the server, the order's `orderClass` is now "5", where a freshly
		// placed order reads "1".
		assertEquals("5", new JSONArray(call("orders", new JSONObject().put("act", "list")
				.put("userid", app.user.getUserid()))).getJSONObject(0).getString("orderClass"));
	}

	/** 评价: fewer than ten characters are refused; past 200 the text is cut with a warning, a paste too. */
	@Test
	public void appraisalText() throws Exception {
		MyApplication app = login("13800138000", "123456");
		// The appraisal screen is built directly with an order id extra, without going through the
		// list.
		PinJiaActivity pinjia = Robolectric.buildActivity(PinJiaActivity.class,
				new Intent().putExtra("orderid", placeOrder(app))).setup().get();
		EditText text = (EditText) pinjia.findViewById(R.id.pingjia_text);
		// Nine characters, one short of the ten-character minimum.
		text.setText("012345678");
		pinjia.pinjia(null);
		assertEquals("评价不能少于10个字!", ShadowToast.getTextOfLatestToast());
		StringBuilder text200 = new StringBuilder();
		// This builds 200 characters, the digits 0 to 9 repeated twenty times, which is exactly
		// the limit.
		for (int i = 0; i < 200; i++) text200.append(i % 10);
		text.setText(text200);
		text.setSelection(200);
		// Inserting into the Editable goes through the field's length handling the same way typing
		// does.
		text.getText().insert(200, "x"); // the 201st character typed
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		// The 201st character is dropped, so both the text and its counter stay at 200.
		assertEquals(200, text.length());
		assertEquals("200/200", text(pinjia.getWindow().getDecorView(), R.id.pinjia_text_length));
		text.setText(text200.substring(0, 195));
		text.setSelection(195);
		// Ten characters pasted onto 195: only the first five fit, since 195 + 5 = 200. The rest
		// are cut off, and the cursor ends at 200.
		text.getText().insert(195, "abcdefghij"); // pasted
		assertEquals(text200.substring(0, 195) + "abcde", text.getText().toString());
		assertEquals(200, text.getSelectionStart());
	}

	/** Each row of the list shows its own order's goods, whatever order the rows are asked for in. */
	@Test
	public void rowsShowTheirOwnGoods() throws Exception {
		MyApplication app = login("13800138000", "123456");
		// The FTZ order from `placeOrder` is created first, so it sits at position 1 and the ODM
		// order made below sits at position 0.
		placeOrder(app); // 1001 (FTZ), then 1005 (ODM): listed newest first
		String recid = CartJobTest.join(app, "1005", "", 1);
		// This reuses the first listed address, which was added by `placeOrder`.
		String addressid = new JSONArray(call("address", new JSONObject().put("act", "addresslist")
				.put("userid", app.user.getUserid()))).getJSONObject(0).getString("addressid");
		call("orders", new JSONObject().put("act", "create").put("userid", app.user.getUserid())
				.put("addressid", addressid).put("IDcard", "11010119900307001X").put("recid", "[" + recid + "]"));
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		waitUntil(() -> ((ViewPager) list.findViewById(R.id.order_pager)).getAdapter() != null);
		// A fresh adapter for tab 0 is built on the list instance. Building row 0 twice and then
		// row 1, each without a convertView, checks that row 1 does not carry row 0's goods.
		OrderListActivity.OrderListAdapter rows = list.new OrderListAdapter(0);
		rows.getView(0, null, null);
		rows.getView(0, null, null);
		View row = rows.getView(1, null, null);
		// Row 1 is the 1001 order, so it has one FTZ line and an empty ODM list.
		assertEquals(1, ((ListView) row.findViewById(R.id.order_ftz_list)).getAdapter().getCount());
		assertEquals(0, ((ListView) row.findViewById(R.id.order_odm_list)).getAdapter().getCount());
	}

	/** An order of 1001 50ml × 2 to a new address, made on the server as the order screen makes it. */
	static String placeOrder(MyApplication app) throws Exception {
		// Two pieces of goods 1001 with attribute 100101. The returned recid is sent to create as
		// a one-element JSON array string, `"[recid]"`.
		String recid = CartJobTest.join(app, "1001", "100101", 2);
		String user = app.user.getUserid();
		call("address", new JSONObject().put("act", "addressadd").put("userid", user).put("name", "张三")
				.put("mobilenumber", "13912345678").put("zipcode", "100000").put("address", "北京 北京 东城区\n长安街1号"));
		// The first address in the user's list is the one used for the order.
		String addressid = new JSONArray(call("address", new JSONObject().put("act", "addresslist")
				.put("userid", user))).getJSONObject(0).getString("addressid");
		// The create answer is a JSON object that carries the new order's id.
		return new JSONObject(call("orders", new JSONObject().put("act", "create").put("userid", user)
				.put("addressid", addressid).put("IDcard", "11010119900307001X").put("recid", "[" + recid + "]")))
				.getString("orderid");
	}

	/** The list of a tab, once the tab is shown (the page in view). */
	static ListView page(OrderListActivity list, int tab) {
		// Idling first lets any pending adapter, page or layout work land before the pager is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) list.findViewById(R.id.order_pager);
		// Null means not ready yet, whether there is no adapter or no layout width. Callers poll
		// for a non-null result.
		if (pager.getAdapter() == null || pager.getWidth() == 0) {
			return null;
		}
		// Without smooth scrolling, `scrollX` jumps straight to the chosen page.
		pager.setCurrentItem(tab, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager also keeps neighbouring pages as children, and not in page order. The page in
		// view is the child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ListView) pager.getChildAt(i);
			}
		}
		return null;
	}
}
