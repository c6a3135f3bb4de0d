/*
 * Tests favourites from both ends: the goods page's 收藏 action and the 我的收藏 list opened from the
 * account tab. The first test keeps a goods, sees a second keep refused, opens the goods from the
 * list and deletes it after 确定. The second shows that a logged-out user gets only toasts, and that
 * a newly registered second user sees no favourites. Both tests reach the list through
 * openFavourites, which builds the list screen from the intent the main screen started.
 */
package com.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.Good;
import com.zennozo.GoodActivity;
import com.zennozo.GoodJobTest;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest extends JobTest {

	/** 收藏 on the goods page keeps the goods once; 我的收藏 lists it, opens it and deletes it after 确定. */
	@Test
	public void goodsPageKeepsAFavouriteThatMyFavouritesListsOpensAndDeletes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login("13800138000", "123456");
		GoodActivity good = GoodJobTest.openFromCategoryTab(main);
		good.getApplicationInfo().targetSdkVersion = 24; // as on newer platforms, which refuse world-readable files
		click(good, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The second 收藏 on the same goods is refused, which is why the list below holds exactly
		// one row.
		click(good, "收藏");
		assertEquals("你已经收藏过该商品了", ShadowToast.getTextOfLatestToast());

		ListView list = openFavourites(main);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("德国 保湿润肤面霜", ((TextView) row.findViewById(R.id.good_name)).getText().toString());
		row.findViewById(R.id.good_img).performClick();
		// The list screen is reached through the ListView's context, and the intent it started is
		// read from it.
		Intent open = shadowOf((LoveGoodsActivity) list.getContext()).getNextStartedActivity();
		assertEquals(GoodActivity.class.getName(), open.getComponent().getClassName());
		// The goods travels as a Serializable extra; 1001 is the goods opened from the category
		// tab.
		assertEquals("1001", ((Good) open.getSerializableExtra("good")).getGoodsid());

		row.findViewById(R.id.good_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The 确定 label is checked on the negative button before that button is clicked.
		assertEquals("确定", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the looper lets the deletion finish before the toast and the count are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The open list drops the row in place, while a newly opened list shows the love_empty
		// background.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(R.drawable.love_empty, shadowOf(openFavourites(main).getBackground()).getCreatedFromResId());
	}

	/** Logged out 收藏 and 我的收藏 only toast; each user has a list of their own, empty at first. */
	@Test
	public void favouritesNeedALoginAndBelongToTheUser() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GoodActivity good = GoodJobTest.openFromCategoryTab(main);
		click(good, "收藏");
		assertEquals("登录后才能收藏商品", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tab_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.love_good_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// No screen was started while logged out.
		assertNull(shadowOf(main).getNextStartedActivity());

		login("13800138000", "123456");
		click(good, "收藏");
		assertEquals(1, openFavourites(main).getAdapter().getCount());
		// The second user is registered straight through the server: verifycode first, then regist
		// with the code lastSmsCode reports for that phone.
		call("user", new JSONObject().put("act", "verifycode").put("userPhone", "13900139000"));
		call("user", new JSONObject().put("act", "regist").put("userPhone", "13900139000")
				.put("userVer", server.lastSmsCode("13900139000")).put("userPassword", "654321"));
		login("13900139000", "654321");
		ListView other = openFavourites(main);
		// The second user's list has no adapter at all, not an empty one.
		assertNull(other.getAdapter());
		assertEquals(R.drawable.love_empty, shadowOf(other.getBackground()).getCreatedFromResId());
	}

	/** 我的收藏 on the account tab, as the user opens it. */
	private static ListView openFavourites(MainActivity main) {
		main.findViewById(R.id.tab_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.love_good_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The intent the favourites button started is handed to Robolectric, which builds the list
		// screen from it.
		LoveGoodsActivity love = Robolectric.buildActivity(LoveGoodsActivity.class, intent).setup().get();
		return (ListView) love.findViewById(R.id.love_good_list);
	}
}
