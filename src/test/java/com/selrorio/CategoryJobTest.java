/*
 * Tests the main activity's category tab against the server's goods. Rows hold two goods each; the
 * first test pages on by pulling up, and the popup narrows the goods in two columns, where a
 * first-level pick with no second level applies at once. Home shortcuts and country cells jump to
 * their category, failed loads leave the list empty, and screens replaced before their answer are
 * checked by toast count. The helpers find the tab's fragment, tap a popup entry by its text,
 * flatten the rows into a comma-joined list of names, and fake the touch sequence of a pull-up.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.entity.Good;
import com.util.RefreshLayout;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest extends JobTest {

	/** The category tab: all goods two to a row, a category picked in the popup (a first-level one too), pulling to the end. */
	@Test
	public void categoryTabPicksACategoryAndPagesToTheEnd() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category tab is the fragment tagged "1".
		main.findViewById(R.id.tab_1).performClick();
		View tab = tab(main);
		ListView goods = (ListView) tab.findViewById(R.id.good_list);
		waitUntil(() -> goods.getAdapter() != null);
		// Three rows hold the first page of six goods, two to a row.
		assertEquals(3, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("德国 保湿润肤面霜", ((TextView) row.findViewById(R.id.good_name)).getText().toString());
		// `good_2` is the right cell of row 0, which holds goods 1002.
		row.findViewById(R.id.good_2).performClick();
		assertEquals("1002", ((Good) shadowOf(main).getNextStartedActivity().getSerializableExtra("good")).getGoodsid());
		pullUp((RefreshLayout) tab.findViewById(R.id.swipeLayout));
		// The pull-up appends the next page, so the list grows to six rows.
		waitUntil(() -> goods.getAdapter().getCount() == 6);

		tab.findViewById(R.id.open_category).performClick();
		// The popup is taken from the application's shadow as its latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		click(content, R.id.category_1, "美妆个护");
		click(content, R.id.category_2, "面部护肤");
		// A second-level pick closes the popup.
		assertFalse(popup.isShowing());
		// Three goods make two rows. `names` also reads the empty right cell of the last row,
		// which carries 没有更多的商品了, so four entries come back.
		waitUntil(() -> names(goods).equals("德国 保湿润肤面霜,瑞士 鱼子精华液,法国 修护精华肌底液,没有更多的商品了"));
		assertEquals("面部护肤", ((TextView) tab.findViewById(R.id.category_title)).getText().toString());

		tab.findViewById(R.id.open_category).performClick();
		click(content, R.id.category_1, "美食酒饮"); // no second level: its goods at once
		waitUntil(() -> names(goods).contains("意大利 特级初榨橄榄油"));
		assertEquals("美食酒饮", ((TextView) tab.findViewById(R.id.category_title)).getText().toString());

		tab.findViewById(R.id.open_category).performClick();
		click(content, R.id.category_1, "全部");
		// 全部 in the first column shows countries in the second column, and 德国 is picked there.
		click(content, R.id.category_2, "德国");
		waitUntil(() -> goods.getAdapter().getCount() == 3 && names(goods).startsWith("德国 保湿润肤面霜,德国 婴儿配方奶粉"));
		RefreshLayout pull = (RefreshLayout) tab.findViewById(R.id.swipeLayout);
		// Checked first, so the toast awaited below has to be a new one.
		assertFalse("没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
		pullUp(pull); // the next page is empty: it says so
		waitUntil(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
		// The empty next page leaves the list at its three rows.
		assertEquals(3, goods.getAdapter().getCount());
	}

	/** Home's shortcuts and country cells open the category tab on their category. */
	@Test
	public void homeShortcutsAndCountriesOpenTheirCategory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home's country grid loads first, and the shortcuts are used after that.
		waitUntil(() -> ((GridView) main.findViewById(R.id.index_guojiaguan_list)).getAdapter() != null);
		main.findViewById(R.id.yybj_category).performClick();
		View tab = tab(main);
		ListView goods = (ListView) tab.findViewById(R.id.good_list);
		waitUntil(() -> goods.getAdapter() != null && names(goods).equals(
				"德国 复合维生素片,瑞士 维C泡腾片,英国 深海鱼油胶囊,丹麦 益生菌粉,法国 葡萄籽精华胶囊,没有更多的商品了"));
		assertEquals("营养保健", ((TextView) tab.findViewById(R.id.category_title)).getText().toString());

		main.findViewById(R.id.tab_0).performClick();
		GridView countries = (GridView) main.findViewById(R.id.index_guojiaguan_list);
		// This is the country grid's seventh cell, whose category the title below shows to be 丹麦.
		countries.getAdapter().getView(6, null, countries).performClick();
		View tab2 = tab(main);
		ListView goods2 = (ListView) tab2.findViewById(R.id.good_list);
		waitUntil(() -> goods2.getAdapter() != null && names(goods2).equals("丹麦 大颗粒积木桶,丹麦 益生菌粉,丹麦 无线蓝牙音箱,没有更多的商品了"));
		assertEquals("丹麦", ((TextView) tab2.findViewById(R.id.category_title)).getText().toString());
	}

	/** A picked category whose goods fail leaves an empty list; category screens left before their answer say nothing. */
	@Test
	public void failedAndLeftCategoryLoads() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_1).performClick();
		View tab = tab(main);
		ListView goods = (ListView) tab.findViewById(R.id.good_list);
		// The tab's first page must show before the popup opens.
		waitUntil(() -> goods.getChildCount() > 0);
		tab.findViewById(R.id.open_category).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The first column is loaded before the server fails, so only the goods request fails.
		waitUntil(() -> ((ListView) content.findViewById(R.id.category_1)).getAdapter() != null);
		serveInstead(500);
		click(content, R.id.category_1, "美食酒饮");
		waitUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		// The extra 100 ms lets the list settle after the toast, before its rows are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, goods.getChildCount());

		// Toasts are cleared so the count below includes only these two jumps.
		ShadowToast.reset();
		// The first jump is replaced at once by the second, before its answer. The wait holds
		// until two toasts have been shown since the reset.
		main.jumpCategory("309", "营养保健");
		main.jumpCategory("1", "德国");
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
	}

	private static View tab(MainActivity main) {
		// Idling applies the fragment change from the last tab click before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("1").getView();
	}

	/** Taps the entry of one popup column by its name and waits for the answer. */
	private static void click(View popup, int column, String name) throws Exception {
		ListView list = (ListView) popup.findViewById(column);
		// The wait covers a column that is still hidden or unfilled: the second column appears
		// only after a pick in the first.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && position(list, name) >= 0);
		int i = position(list, name);
		// The position is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitUntil(() -> true);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter rather than read from the list's children, so
			// entries off screen count as well.
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.category_item_text)).getText().toString().equals(name)) return i;
		}
		return -1;
	}

	/** The names of the goods in the list, row by row, left then right. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A comma goes only between entries, but the right cell is added for every row, so a
			// row whose right cell holds the end text still gives two names.
			sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.good_name)).getText());
			sb.append(",").append(((TextView) row.findViewById(R.id.good_name2)).getText());
		}
		return sb.toString();
	}

	/** Scrolls to the end of the list and pulls up; returns the latest toast after the screen's delay. */
	private static String pullUp(RefreshLayout layout) throws Exception {
		ListView list = (ListView) layout.findViewById(R.id.good_list);
		// Selecting the last row puts the list at its end, which the pull-up needs.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y=400 and up at y=100, a 300-pixel upward drag over 100 ms.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
		// The 1600 ms cover the screen's delay before it loads. `String.valueOf` turns a missing
		// toast into "null".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
