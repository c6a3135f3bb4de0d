/*
 * Checks the home page of MainActivity. The first test waits for server data, checks texts and
 * banner size, and checks that a goods image opens GoodActivity with goods 1001. The second test
 * lets an answer arrive after its activity is destroyed, then rebuilds home from the cached
 * IndexObject edited down to one video and no food. It then clears the cache and makes the server
 * fail, and checks that a recreated home page keeps a single placeholder banner page.
 */
package com.dalnobex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.entity.Good;
import com.util.BannerLayout;
import com.zennozo.GoodActivity;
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

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest extends JobTest {

	/** The home page fills from the server; a goods cell opens the goods page with that goods. */
	@Test
	public void homePageShowsTheShopAndOpensAGoods() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.beauty0_text);
		// The data arrives asynchronously; the first product text becoming non-empty marks the
		// page as filled.
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("德国 保湿润肤面霜", name.getText().toString());
		assertEquals("￥69.00", ((TextView) activity.findViewById(R.id.beauty0_price)).getText().toString());
		assertEquals("德国 复合维生素片", ((TextView) activity.findViewById(R.id.health0_text)).getText().toString());
		BannerLayout banner = (BannerLayout) activity.findViewById(R.id.banner);
		assertEquals(3, ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getAdapter().getCount());

		activity.findViewById(R.id.beauty0_img).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", ((Good) next.getSerializableExtra("good")).getGoodsid());
	}

	/** The answer, or a failure, may come after the home page has closed; one video and no food show as such; offline, home made again keeps one placeholder. */
	@Test
	public void lateAnswerAndShortBlocks() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		closeBeforeTheAnswer();
		// The rest of the test relies on the late answer having filled IndexObject.
		JSONObject index = app.IndexObject;
		// Cuts the cached video list down to its first entry and empties the food list, so the
		// next home page is built from the edited cache.
		index.put("video", new JSONArray().put(index.getJSONArray("video").get(0)));
		index.getJSONObject("food").put("arr", new JSONArray());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ((Gallery) main.findViewById(R.id.index_video)).getSelectedView() != null);
		// An empty food list must give an empty gallery rather than a failure.
		assertEquals(0, ((Gallery) main.findViewById(R.id.index_ozms)).getCount());
		// Clearing the cache and serving 500 forces the page to build without data.
		app.IndexObject = null;
		serveInstead(500);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) offline.findViewById(R.id.main_pager);
		// With the default offscreen limit of one page, moving two pages away destroys home's
		// view, and coming back creates it again.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false); // home made again: still one placeholder
		waitUntil(() -> true);
		assertEquals(1, ((ViewPager) ((ViewGroup) offline.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
		closeBeforeTheAnswer();
	}

	private static void closeBeforeTheAnswer() throws Exception {
		// Builds and at once destroys an activity, so its home request is still out when it
		// closes.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
	}
}
