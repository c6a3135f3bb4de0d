/*
 * Tests placing an order: from the cart through the order screen, address selection and adding a
 * new address, to the payment intent and its result. They also check the refusals of 去支付 and an
 * address save that fails. Activities are built with Robolectric from the intents the previous
 * screen recorded, and the server is read back through `call` to confirm what was stored.
 * `started`, which the order list tests share, polls until a screen has recorded its next intent
 * and returns that intent.
 */
package com.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.entity.CartGood;
import com.entity.CartList;
import com.pingplusplus.android.PaymentActivity;
import com.shopping.cart.CartJobTest;
import com.shopping.cart.SelectAddressActivity;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobTest extends JobTest {

	/** From the cart: 结算, choose (first add) an address, ID card, pay by 支付宝; the stand-in answers unpaid. */
	@Test
	public void placeAndPayAnOrder() throws Exception {
		MyApplication app = login("13800138000", "123456");
		CartJobTest.join(app, "1001", "100101", 2); // FTZ 138.00, tax 16.42
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cart is the main activity's fragment tagged "2".
		View cart = main.getSupportFragmentManager().findFragmentByTag("2").getView();
		waitUntil(() -> ((ListView) cart.findViewById(R.id.cart_ftz_list)).getChildCount() == 1);
		// 全选 ticks the one line, so 结算 has something to send.
		cart.findViewById(R.id.cart_quanxuan).performClick();
		cart.findViewById(R.id.commit_cart).performClick();

		OrderActivity order = next(main, OrderActivity.class);
		ListView lines = (ListView) order.findViewById(R.id.order_ftz_list);
		waitUntil(() -> lines.getChildCount() == 1);
		// 154.4 is 138.00 + 16.42 = 154.42, shown with one decimal.
		assertEquals("X2", text(lines.getChildAt(0), R.id.cart_good_number2));
		assertEquals("￥154.4", text(lines.getChildAt(0), R.id.cart_good_price2));
		// `selectAddress` only records an intent. Building `SelectAddressActivity` from that
		// intent gives it whatever the order screen sent.
		order.selectAddress(null);
		ActivityController<SelectAddressActivity> selecting = Robolectric.buildActivity(SelectAddressActivity.class,
				shadowOf(order).getNextStartedActivity()).setup();
		SelectAddressActivity select = selecting.get();
		ListView addresses = (ListView) select.findViewById(R.id.select_address_list);
		waitUntil(() -> addresses.getAdapter() != null);
		// No address has been added for this user yet, so the list is empty.
		assertEquals(0, addresses.getCount());
		select.addAddress(null);
		// The select screen is paused while the add screen is in front and resumed afterwards, so
		// its list is read again after the save.
		selecting.pause();

		OrderAddAddressActivity add = next(select, OrderAddAddressActivity.class);
		add.findViewById(R.id.address).performClick();
		// Tapping the address field opens a picker dialog. Its positive button accepts the
		// picker's current choice into the field.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) add.findViewById(R.id.name)).setText("张三");
		((EditText) add.findViewById(R.id.phone)).setText("13912345678");
		((EditText) add.findViewById(R.id.address2)).setText("长安街1号");
		((EditText) add.findViewById(R.id.youbian)).setText("100000");
		// Idling lets the picker's result land before the save reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
		add.saveAddress(null);
		waitUntil(() -> add.isFinishing());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());

		selecting.resume();
		ListView addresses2 = (ListView) select.findViewById(R.id.select_address_list);
		waitUntil(() -> addresses2.getAdapter() != null && addresses2.getCount() == 1);
		// Picking the row, with a freshly built view, starts the order screen again with the
		// chosen address.
		addresses2.performItemClick(addresses2.getAdapter().getView(0, null, addresses2), 0, 0);
		OrderActivity order2 = next(select, OrderActivity.class);
		// The total is 138.00 + 16.42 tax + 10.00 postage = 164.42, shown as 164.4. The wait lasts
		// until the new order screen has loaded it.
		waitUntil(() -> text(order2.getWindow().getDecorView(), R.id.order_prices).equals("164.4"));
		assertEquals("13912345678", text(order2.getWindow().getDecorView(), R.id.address_phone));
		assertEquals("￥16.42", text(order2.getWindow().getDecorView(), R.id.order_triff));
		assertEquals("￥10.00", text(order2.getWindow().getDecorView(), R.id.order_franking));

		((EditText) order2.findViewById(R.id.people_id)).setText("11010119900307001X");
		// `goBuy` checks the ID card and the address first, and only then shows the pay dialog.
		order2.goBuy(null);
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pay).getView().findViewById(R.id.zhifubao_btn).performClick();
		pay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		Intent charge = started(order2);
		assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals("1", app.user.getFukuan());
		JSONObject sent = new JSONObject(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		assertEquals("alipay", sent.getString("channel"));
		// The charge is sent in fen: 164.42 × 100 = 16442.
		assertEquals(16442, sent.getInt("amount"));
		// No result is set for the payment screen in this test, and the order is later found still
		// at `orderClass` "1".
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		shadowOf(order2).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		// The order screen finishes once the payment result has been delivered.
		assertTrue(order2.isFinishing());

		JSONArray orders = new JSONArray(call("orders",
				new JSONObject().put("act", "list").put("userid", app.user.getUserid())));
		assertEquals(1, orders.length());
		assertEquals("1", orders.getJSONObject(0).getString("orderClass"));
		// The charge's `order_no` is the server's order id.
		assertEquals(sent.getString("order_no"), orders.getJSONObject(0).getString("orderid"));
	}

	/** 去支付 refuses an ID card that is not 18 characters, then a missing address; no pay dialog opens. */
	@Test
	public void idCardAndAddressAreRequired() throws Exception {
		MyApplication app = login("13800138000", "123456");
		// The cart extra is built by hand with only a recid, which is enough for the order screen
		// to load the line.
		CartGood line = new CartGood();
		line.setRecid(CartJobTest.join(app, "1005", "", 1));
		CartList cart = new CartList();
		cart.setCartGoods(new ArrayList<CartGood>(Arrays.asList(line)));
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("cart", cart)).setup().get();
		ListView lines = (ListView) order.findViewById(R.id.order_odm_list);
		waitUntil(() -> lines.getChildCount() == 1);
		EditText id = (EditText) order.findViewById(R.id.people_id);
		// Seventeen characters, one short of eighteen.
		id.setText("11010119900307001");
		order.goBuy(null);
		assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
		// A valid length passes the card check, so the next refusal is the missing address.
		id.setText("11010119900307001X");
		order.goBuy(null);
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // the loading one, no pay dialog
	}

	/** 添加地址 from 选择地址 when the server can't be reached: the dialog closes and says so. */
	@Test
	public void addressSaveFails() throws Exception {
		login("13800138000", "123456");
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		select.addAddress(null);
		OrderAddAddressActivity add = next(select, OrderAddAddressActivity.class);
		((EditText) add.findViewById(R.id.address)).setText("北京 北京 东城区");
		((EditText) add.findViewById(R.id.name)).setText("张三");
		((EditText) add.findViewById(R.id.phone)).setText("13912345678");
		((EditText) add.findViewById(R.id.address2)).setText("长安街1号");
		((EditText) add.findViewById(R.id.youbian)).setText("100000");
		// From here the server's answers fail, so the save's request fails.
		serveInstead(500);
		add.saveAddress(null);
		waitUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed after the failure.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// The add screen stays open.
		assertTrue(!add.isFinishing());
	}

	/** Waits for the screen to start the next one (after its requests have answered). */
	static Intent started(Activity from) throws Exception {
		// A one-element array, because the lambda can only capture an effectively final local. It
		// lets the lambda keep the intent it found.
		Intent[] intent = new Intent[1];
		// `getNextStartedActivity` removes the intent it returns, so the one that ended the wait
		// is kept for the caller.
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

}
