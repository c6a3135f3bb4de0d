package com.zennozo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.dorvalia.DorvaLiaFragment;
import com.selrorio.CateGoryFragment;
import com.shopping.cart.ShoppingCartFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app starts from the manifest, and each bottom tab and its label show their own fragment. */
	@Test
	public void eachTabShowsItsFragment() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertShown(activity, "0", MainFragment.class);
		int[] tabs = { R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_0 };
		int[] labels = { R.id.tab_1_t, R.id.tab_2_t, R.id.tab_3_t, R.id.tab_0_t };
		String[] tags = { "1", "2", "3", "0" };
		Class<?>[] types = { CateGoryFragment.class, ShoppingCartFragment2.class, DorvaLiaFragment.class, MainFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertShown(activity, tags[i], types[i]);
			assertFalse(((ImageButton) activity.findViewById(tabs[i])).isEnabled());
		}
		for (int i = 0; i < labels.length; i++) {
			activity.findViewById(labels[i]).performClick();
			assertShown(activity, tags[i], types[i]);
		}
	}

	/** Categories opened from home leave one category screen; a recreated activity shows home once. */
	@Test
	public void oneScreenPerTabAfterCategoriesAndRecreation() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab_1).performClick();
		c.get().jumpCategory("282", "美妆个护");
		assertShown(c.get(), "1", CateGoryFragment.class);
		c.recreate();
		assertShown(c.get(), "0", MainFragment.class);
	}

	private static void assertShown(MainActivity activity, String tag, Class<?> type) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, shown);
		assertTrue(type.isInstance(shown));
		assertTrue(tag, shown.isVisible());
		for (Fragment other : activity.getSupportFragmentManager().getFragments()) {
			if (other != null && other != shown && other.getTag() != null && other.getTag().length() == 1) {
				assertFalse(other.getTag(), other.isVisible());
			}
		}
	}
}
