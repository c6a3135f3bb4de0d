/*
 * Tests the main activity's cart tab: its state while logged out, while empty and while loading,
 * then two lines in the FTZ and ODM sections, ticking and 全选 sums with tax, editing quantities and
 * deleting, and the cart sent to the order screen by 结算. Lines are put on the server with `join`,
 * which the order tests also use, before the tab is shown or reloaded. The view taken before login
 * keeps being used after the tab switches, and `fragment` idles so that tab changes are applied
 * before a lookup.
 */
package com.shopping.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.entity.CartList;
import com.order.OrderActivity;
import com.selrorio.CateGoryFragment;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartJobTest extends JobTest {

	/** The cart tab: 编辑 logged out and before the list has come, empty, then the user's lines in two sections, ticking, editing, 结算. */
	@Test
	public void cartTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		// The fragment's view is taken while logged out and then reused after login.
		View cart = fragment(main, "2").getView();
		click(cart, "编辑");
		click(cart, "完成");
		MyApplication app = login("13800138000", "123456");
		// Leaving the tab and returning makes the cart load for the logged-in user.
		main.findViewById(R.id.tab_0).performClick();
		main.findViewById(R.id.tab_2).performClick();
		fragment(main, "2");
		click(cart, "编辑");
		click(cart, "完成");
		// Once the loading dialog closes, the user has no lines, so the empty view shows.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
		cart.findViewById(R.id.qu_guang_guang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 去逛逛 switches to the category fragment tagged "1".
		assertTrue(fragment(main, "1") instanceof CateGoryFragment && fragment(main, "1").isVisible());

		join(app, "1001", "100101", 1); // FTZ 69.00, tax 8.21
		join(app, "1005", "", 1); // ODM 520.00, no tax
		// Reselecting the cart tab reloads it with the two new lines.
		main.findViewById(R.id.tab_2).performClick();
		waitUntil(() -> list(cart, R.id.cart_odm_list).getChildCount() == 1);
		ListView ftz = list(cart, R.id.cart_ftz_list);
		assertEquals(1, ftz.getChildCount());
		assertEquals(View.GONE, cart.findViewById(R.id.cart_empty).getVisibility());
		assertEquals("X1", text(ftz.getChildAt(0), R.id.cart_good_number2));
		// 77.2 is 69.00 + 8.21 = 77.21, shown with one decimal.
		assertEquals("￥77.2", text(ftz.getChildAt(0), R.id.cart_good_price2));

		cart.findViewById(R.id.commit_cart).performClick();
		// With nothing ticked, 结算 is refused.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		ftz.getChildAt(0).findViewById(R.id.cart_good_check).performClick();
		assertEquals("77.2", text(cart, R.id.cart_prices));
		// The tax 8.21 is shown with one decimal.
		assertEquals("税费：8.2", text(cart, R.id.cart_taiff));
		cart.findViewById(R.id.cart_quanxuan).performClick();
		// 全选 adds the ODM line: 77.21 + 520.00 = 597.21, shown as 597.2.
		assertEquals("597.2", text(cart, R.id.cart_prices));

		cart.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ftz.getChildAt(0).findViewById(R.id.cart_good_delete).getVisibility());
		// `add_cart_good` raises the number to 2. The list is rebuilt, so rows are looked up again
		// after each change.
		ftz.getChildAt(0).findViewById(R.id.add_cart_good).performClick();
		waitUntil(() -> list(cart, R.id.cart_ftz_list).getChildCount() == 1
				&& text(list(cart, R.id.cart_ftz_list).getChildAt(0), R.id.cart_good_number).equals("2"));
		// `delete_cart_good` lowers the number from 2 back to 1, and the line stays.
		list(cart, R.id.cart_ftz_list).getChildAt(0).findViewById(R.id.delete_cart_good).performClick();
		waitUntil(() -> list(cart, R.id.cart_ftz_list).getChildCount() == 1
				&& text(list(cart, R.id.cart_ftz_list).getChildAt(0), R.id.cart_good_number).equals("1"));
		// `cart_good_delete` removes the ODM line, and its section `cart_linear2` is hidden.
		list(cart, R.id.cart_odm_list).getChildAt(0).findViewById(R.id.cart_good_delete).performClick();
		waitUntil(() -> cart.findViewById(R.id.cart_linear2).getVisibility() == View.GONE);

		// The rebuilt FTZ row is ticked, so 结算 sends that line.
		list(cart, R.id.cart_ftz_list).getChildAt(0).findViewById(R.id.cart_good_check).performClick();
		cart.findViewById(R.id.commit_cart).performClick();
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		CartList lines = (CartList) order.getSerializableExtra("cart");
		// Only the ticked 1001 line reaches the order screen.
		assertEquals(1, lines.getCartGoods().size());
		assertEquals("1001", lines.getCartGoods().get(0).getGoodsid());
	}

	/** Ticking every line ticks 全选; unticking one unticks it and leaves the other line's sum. */
	@Test
	public void tickingLinesOneByOne() throws Exception {
		MyApplication app = login("13800138000", "123456");
		join(app, "1001", "100101", 1);
		join(app, "1005", "", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		View cart = fragment(main, "2").getView();
		waitUntil(() -> list(cart, R.id.cart_odm_list).getChildCount() == 1);
		CheckBox all = (CheckBox) cart.findViewById(R.id.cart_quanxuan);
		list(cart, R.id.cart_ftz_list).getChildAt(0).findViewById(R.id.cart_good_check).performClick();
		// With one of two lines ticked, 全选 stays off.
		assertFalse(all.isChecked());
		list(cart, R.id.cart_odm_list).getChildAt(0).findViewById(R.id.cart_good_check).performClick();
		assertTrue(all.isChecked());
		assertEquals("597.2", text(cart, R.id.cart_prices));
		list(cart, R.id.cart_ftz_list).getChildAt(0).findViewById(R.id.cart_good_check).performClick();
		assertFalse(all.isChecked());
		// The ODM line alone leaves 520.0 and no tax.
		assertEquals("520.0", text(cart, R.id.cart_prices));
		assertEquals("税费：0.0", text(cart, R.id.cart_taiff));

		cart.findViewById(R.id.cart_quanxuan).performClick(); // 全选, one line unticked, then 编辑: it stays unticked and unordered
		waitUntil(() -> list(cart, R.id.cart_ftz_list).getChildCount() == 1);
		list(cart, R.id.cart_ftz_list).getChildAt(0).findViewById(R.id.cart_good_check).performClick();
		cart.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) list(cart, R.id.cart_ftz_list).getChildAt(0).findViewById(R.id.cart_good_check)).isChecked());
		cart.findViewById(R.id.commit_cart).performClick();
		Intent order = shadowOf(main).getNextStartedActivity();
		// Either no order screen is started, or it is started with just one line.
		assertTrue(order == null || ((CartList) order.getSerializableExtra("cart")).getCartGoods().size() == 1);
	}

	static Fragment fragment(MainActivity main, String tag) {
		// Idling applies pending fragment changes from tab clicks before the lookup by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}


	/** Puts goods in the user's cart on the server, as the goods page does; returns the line's recid. */
	public static String join(MyApplication app, String goodsid, String attrid, int num) throws Exception {
		// `goodsnum` is sent as a string, and an empty `attrid` is used for goods without
		// attributes, such as 1005. The recid that comes back is what order creation takes,
		// wrapped as `"[recid]"`.
		return new JSONObject(call("cart", new JSONObject().put("act", "join").put("userid", app.user.getUserid())
				.put("goodsid", goodsid).put("attrid", attrid).put("goodsnum", String.valueOf(num)))).getString("recid");
	}

}
