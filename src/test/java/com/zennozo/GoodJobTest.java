package com.zennozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.entity.CartList;
import com.order.OrderActivity;
import com.shopping.cart.ShoppingCartFragment2;
import com.util.TagView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodJobTest extends JobTest {

	/** A goods cell opens the goods page: 加入购物车 adds the line, 立即购买 opens the order, 购物车 the cart tab. */
	@Test
	public void goodsPageAddsToCartBuysNowAndJumpsToTheCart() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		MyApplication app = login("13800138000", "123456");
		GoodActivity good = openFromCategoryTab(main);

		click(good, "加入购物车");
		View popup = popup();
		assertEquals("德国 保湿润肤面霜", text(popup, R.id.good_cart_name));
		assertEquals("价格: 69.00", text(popup, R.id.good_cart_price));
		click(popup, "+");
		assertEquals("2", text(popup, R.id.good_number));
		assertEquals("价格: 138.0", text(popup, R.id.good_cart_price));
		popup.findViewById(R.id.commit_cart).performClick();
		waitUntil(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject line = cart(app.user.getUserid()).getJSONObject(0);
		assertEquals("2", line.getString("goodsnum"));
		assertEquals("138.00", line.getString("goodsprice"));

		ShadowToast.reset();
		click(good, "立即购买");
		popup().findViewById(R.id.commit_cart).performClick();
		waitUntil(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent order = shadowOf(good).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		CartList lines = (CartList) order.getSerializableExtra("cart");
		assertEquals(1, lines.getCartGoods().size());
		assertEquals(line.getString("recid"), lines.getCartGoods().get(0).getRecid());

		click(good, "购物车");
		assertTrue(good.isFinishing());
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof ShoppingCartFragment2);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
	}

	/** Logged out nothing is sent; the popup is titled for its button; one tag is checked at a time and sets the price; the number stays at 1 or more. */
	@Test
	public void tagsSetThePriceAndLoggedOutSendsNothing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GoodActivity good = openFromCategoryTab(main);
		click(good, "加入购物车");
		popup().findViewById(R.id.commit_cart).performClick();
		assertEquals("登录后才能添加到购物车", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		click(good, "立即购买");
		popup().findViewById(R.id.commit_cart).performClick();
		assertEquals("登录后才能添加到购物车", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		MyApplication app = login("13800138000", "123456");
		assertEquals(0, cart(app.user.getUserid()).length());
		click(good, "加入购物车");
		View popup = popup();
		assertEquals("加入购物车", text(popup, R.id.cart_title)); // no longer 立即购买's 结算商品
		ViewGroup tags = (ViewGroup) popup.findViewById(R.id.good_attr_list);
		assertTrue(((TagView) tags.getChildAt(0)).isChecked());
		tags.getChildAt(1).performClick();
		assertFalse(((TagView) tags.getChildAt(0)).isChecked());
		assertTrue(((TagView) tags.getChildAt(1)).isChecked());
		assertEquals("价格: 119.00", text(popup, R.id.good_cart_price));
		click(popup, "+");
		assertEquals("价格: 238.0", text(popup, R.id.good_cart_price));
		click(popup, "−");
		click(popup, "−");
		assertEquals("1", text(popup, R.id.good_number));
		assertEquals("价格: 119.0", text(popup, R.id.good_cart_price));
		popup.findViewById(R.id.commit_cart).performClick();
		waitUntil(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("119.00", cart(app.user.getUserid()).getJSONObject(0).getString("goodsprice"));
	}

	/** A cart call that fails, from either button, closes the waiting dialog and says so. */
	@Test
	public void failedCartCallSaysSo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login("13800138000", "123456");
		GoodActivity good = openFromCategoryTab(main);
		serveInstead(500);
		for (String button : new String[] {"加入购物车", "立即购买"}) {
			ShadowToast.reset();
			click(good, button);
			popup().findViewById(R.id.commit_cart).performClick();
			waitUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		}
	}

	/** The category tab's first goods (德国 保湿润肤面霜: 50ml 69.00, 100ml 119.00) opened as a user does. */
	public static GoodActivity openFromCategoryTab(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView goods = (ListView) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.good_list);
		waitUntil(() -> goods.getAdapter() != null);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.good_1).performClick();
		return Robolectric.buildActivity(GoodActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	public static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}





	/** The user's cart lines as the server holds them. */
	public static JSONArray cart(String userid) throws Exception {
		return new JSONArray(call("cart", new JSONObject().put("act", "shoplist").put("userid", userid)));
	}

}
