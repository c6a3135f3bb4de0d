/*
 * Tests the wishing screens: the 我的种草 list on the account tab, the per-goods WishesActivity with
 * its 种草, 收藏 and 立即购买 actions, and the progress bar drawn in each list row. 立即购买 goes through the
 * cart popup shared with GoodJobTest, adds a line to the cart and starts OrderActivity. The
 * server's first cart line is then read back to compare its record id and price. The progress test
 * reads the bar's private fraction and prices fields through ReflectionHelpers.
 */
package com.lormetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.CartList;
import com.entity.Good;
import com.google.gson.Gson;
import com.order.OrderActivity;
import com.zennozo.GoodJobTest;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WishesJobTest extends JobTest {

	/** 我的种草 lists the goods open for wishing; one wishes once, keeps it and buys it now. */
	@Test
	public void myWishesListsGoodsThatOneWishesKeepsAndBuys() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyApplication app = login("13800138000", "123456");
		ListView list = openMyWishes(main);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("丹麦 大颗粒积木桶", ((TextView) row.findViewById(R.id.wishes_line_text)).getText().toString());
		assertEquals("收草价格:￥279.00", ((TextView) row.findViewById(R.id.wishes_line2_text)).getText().toString());
		row.findViewById(R.id.wishes_line_img).performClick();
		Intent open = shadowOf((MyWishesActivity) list.getContext()).getNextStartedActivity();
		assertEquals("1009", ((Good) open.getSerializableExtra("good")).getGoodsid());
		WishesActivity wish = Robolectric.buildActivity(WishesActivity.class, open).setup().get();

		click(wish, "种草");
		// The toast follows a server reply, so the test waits for it instead of reading it at
		// once.
		waitUntil(() -> "种草成功".equals(ShadowToast.getTextOfLatestToast()));
		click(wish, "种草");
		// A second 种草 for the same goods is refused.
		waitUntil(() -> "你已经种过草了".equals(ShadowToast.getTextOfLatestToast()));
		click(wish, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		click(wish, "立即购买");
		View popup = GoodJobTest.popup();
		assertEquals("结算商品", text(popup, R.id.cart_title));
		assertEquals("价格: 279.00", text(popup, R.id.good_cart_price));
		click(popup, "+");
		// Price is unit price times quantity: 279.00 × 2 = 558, printed as 558.0 once + has been
		// pressed.
		assertEquals("价格: 558.0", text(popup, R.id.good_cart_price));
		popup.findViewById(R.id.commit_cart).performClick();
		waitUntil(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent order = shadowOf(wish).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// The order screen gets a CartList, and its first line's recid must match the server's
		// first cart line, so the order is for the line just added.
		String recid = ((CartList) order.getSerializableExtra("cart")).getCartGoods().get(0).getRecid();
		assertEquals(recid, GoodJobTest.cart(app.user.getUserid()).getJSONObject(0).getString("recid"));
		// The server keeps the line total with two decimals, 558.00.
		assertEquals("558.00", GoodJobTest.cart(app.user.getUserid()).getJSONObject(0).getString("goodsprice"));
	}

	/** A goods with two attributes: the first, shown checked, is priced until another is tapped, which is the one sent; 收藏 keeps it on newer platforms. */
	@Test
	public void wishesPageTakesTheChosenAttribute() throws Exception {
		MyApplication app = login("13800138000", "123456");
		// The goods has two attributes, 50ml at 69.00 and 100ml at 119.00.
		Good good = new Gson().fromJson("{goodsid:'1001',goodsname:'德国 保湿润肤面霜',goodsprice:'69.00',goodattr:["
				+ "{attrid:'100101',attrname:'50ml',price:'69.00'},{attrid:'100102',attrname:'100ml',price:'119.00'}]}", Good.class);
		WishesActivity wish = Robolectric.buildActivity(WishesActivity.class, new Intent().putExtra("good", good)).setup().get();
		wish.getApplicationInfo().targetSdkVersion = 24; // as on newer platforms, which refuse world-readable files
		click(wish, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(wish, "立即购买");
		View popup = GoodJobTest.popup();
		click(popup, "+");
		// Before any tap the first attribute sets the price: 69.00 × 2 = 138.0.
		assertEquals("价格: 138.0", text(popup, R.id.good_cart_price));
		((ViewGroup) popup.findViewById(R.id.good_attr_list)).getChildAt(1).performClick();
		popup.findViewById(R.id.commit_cart).performClick();
		waitUntil(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("238.00", GoodJobTest.cart(app.user.getUserid()).getJSONObject(0).getString("goodsprice"));
	}

	/** Each row's bar shows the share of 300 wishes reached (the bar is full at 1), with the stage prices. */
	@Test
	public void progressIsTheShareOfThreeHundredWishes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login("13800138000", "123456");
		ListView list = openMyWishes(main);
		// The three rows have 120, 45 and 260 wishes, giving 0.4, 0.15 and about 0.867.
		float[] expected = {120 / 300f, 45 / 300f, 260 / 300f};
		String[] lastPrices = {"￥239.00", "￥169.00", "￥399.00"};
		for (int i = 0; i < 3; i++) {
			ViewGroup line = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.wishes_line);
			// The bar is the first child of the row's wishes_line group.
			WishesProgressbar bar = (WishesProgressbar) line.getChildAt(0);
			// A tolerance of 0.001 is used because 260/300 has no exact float value.
			assertEquals(expected[i], (float) ReflectionHelpers.getField(bar, "fraction"), 0.001f);
			// Index 2 is the third entry of the bar's prices array.
			assertEquals(lastPrices[i], ((String[]) ReflectionHelpers.getField(bar, "prices"))[2]);
		}
	}

	/**
	 * Opens the wishes list from the account tab, waits for its adapter and checks that it holds
	 * three rows, so callers can read rows 0 to 2 directly.
	 */
	private static ListView openMyWishes(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_wishes_btn).performClick();
		MyWishesActivity wishes = Robolectric.buildActivity(MyWishesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) wishes.findViewById(R.id.my_wishes_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}
}
