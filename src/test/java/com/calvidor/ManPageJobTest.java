/*
 * Robolectric tests that start MainActivity, reach the men's page through the home banner and
 * check which goods each entry opens, including when the answer comes after the app has closed.
 * page() idles the main looper, finds the ManFragment's view and waits until its section container
 * holds six children. assertOpens reads the Good from the next activity started.
 */
package com.calvidor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.entity.Good;
import com.util.BannerLayout;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManPageJobTest extends JobTest {

	/** Home banner 1 opens the pager's men's page: banner, new goods and three sections, each opening its goods; back again, the banner is the same. */
	@Test
	public void homeBannerOpensTheMensPageAndItsGoods() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home page fills asynchronously; a non-empty first product text shows that its banner
		// has been built.
		waitUntil(() -> ((TextView) main.findViewById(R.id.beauty0_text)).getText().length() > 0);
		ViewGroup homeBanner = (ViewGroup) ((BannerLayout) main.findViewById(R.id.banner)).getChildAt(0);
		// Clicking the second home banner page must switch the pager to index 2, the men's page.
		homeBanner.getChildAt(1).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());

		View page = page(main);
		ViewGroup sections = (ViewGroup) page.findViewById(R.id.main_linear);
		ViewGroup banner = (ViewGroup) ((BannerLayout) page.findViewById(R.id.banner)).getChildAt(0);
		// The men's banner has two pages; clicking the second opens goods 1017.
		assertEquals(2, ((android.support.v4.view.ViewPager) banner).getAdapter().getCount());
		banner.getChildAt(1).performClick();
		assertOpens(main, "1017");

		Gallery gallery = (Gallery) page.findViewById(R.id.man_new_good);
		// The gallery's starting position is not fixed, so the expected goodsid is picked from the
		// six new goods by position modulo 6.
		int selected = gallery.getSelectedItemPosition();
		gallery.performItemClick(gallery.getSelectedView(), selected, 0);
		assertOpens(main, new String[] {"1021", "1004", "1012", "1019", "1007", "1022"}[selected % 6]);

		String[] titles = {"节日礼物", "洗护清洁", "家居数码"};
		String[][] goods = {{"1018", "1010", "1016"}, {"1001", "1018", "1005"}, {"1016", "1019", "1009"}};
		// The sections come after the first three children of main_linear; in each one, goods
		// cells 0, 2 and 4 are checked through an image or name click.
		for (int i = 0; i < 3; i++) {
			View section = sections.getChildAt(3 + i);
			assertEquals(titles[i], ((TextView) section.findViewById(R.id.man_title)).getText().toString());
			section.findViewById(R.id.man_good0_img).performClick();
			assertOpens(main, goods[i][0]);
			section.findViewById(R.id.man_good2_name).performClick();
			assertOpens(main, goods[i][1]);
			section.findViewById(R.id.man_good4_img).performClick();
			assertOpens(main, goods[i][2]);
		}

		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		// Leaving for page 0 and returning makes the page show again, and the banner must still
		// hold exactly two pages.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(2);
		View again = page(main);
		assertEquals(2, ((ViewPager) ((BannerLayout) again.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
	}

	/** The app closed before the men's page has its answer: the answer, or a failure, comes to nothing; no new goods show none. */
	@Test
	public void mensPageClosedBeforeItsAnswer() throws Exception {
		// The second round makes the server answer 500, so a failure also arrives after destroy.
		for (int i = 0; i < 2; i++) {
			if (i == 1) serveInstead(500);
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			((ViewPager) c.get().findViewById(R.id.main_pager)).setCurrentItem(1);
			c.pause().stop().destroy();
			// A one-second wall-clock wait lets the pending answer arrive after the activity is
			// gone.
			long end = System.currentTimeMillis() + 1000;
			waitUntil(() -> System.currentTimeMillis() > end);
		}
		// A newly made new-goods adapter must report zero items.
		assertEquals(0, new ManFragment().new ManNewGoodAdapter().getCount());
	}

	/** The men's page as the pager shows it, once its request has answered. */
	private static View page(MainActivity main) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ManFragment) page = f.getView();
		}
		ViewGroup sections = (ViewGroup) page.findViewById(R.id.main_linear);
		// Six children means the three leading ones plus the three sections, so the request has
		// answered.
		waitUntil(() -> sections.getChildCount() == 6);
		return page;
	}

	private static void assertOpens(MainActivity main, String goodsid) {
		// Each click must have started an activity carrying a Good with this goodsid; a click that
		// started nothing makes this throw.
		assertEquals(goodsid, ((Good) shadowOf(main).getNextStartedActivity().getSerializableExtra("good")).getGoodsid());
	}
}
