/*
 * Covers video playback reached two ways. The home gallery turns the main pager to its video page,
 * and the animated image opens a separate video list screen. Both paths end in VideoActivity,
 * where the tests check the question dialog, the path given to the video view and, on the first
 * path, the goods listed under the video. The second test reports a connected Wi-Fi network so the
 * same intent plays with no question. The last test shows that an intent with no video closes the
 * screen and asks nothing.
 */
package com.garvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.ListView;

import com.entity.Good;
import com.universalvideoview.UniversalVideoView;
import com.zennozo.GoodActivity;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoJobTest extends JobTest {

	/** Home's video gallery opens the pager's video page; a video plays after 确定 and lists its goods. */
	@Test
	public void homeVideoGalleryPlaysAVideoAndOpensItsGoods() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The gallery is looked up only after its adapter is set.
		waitUntil(() -> ((Gallery) main.findViewById(R.id.index_video)).getAdapter() != null);
		Gallery gallery = (Gallery) main.findViewById(R.id.index_video);
		int selected = gallery.getSelectedItemPosition();
		// The selected item is clicked at its own position, which moves the main pager to page 1.
		gallery.performItemClick(gallery.getSelectedView(), selected, selected);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
		ListView list = (ListView) main.findViewById(R.id.video_list);
		// Row index 1 of the five is chosen, and the path check below expects v2.mp4 for it.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Off Wi-Fi the video screen asks first, so a dialog is already showing.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		UniversalVideoView view = (UniversalVideoView) video.findViewById(R.id.videoView);
		// The video path is the service_name string followed by the file name.
		assertEquals(video.getString(R.string.service_name) + "/v2.mp4", shadowOf(view).getVideoPath());
		assertTrue(view.isPlaying());

		ListView goods = (ListView) video.findViewById(R.id.video_goods);
		// Header rows are subtracted so that only goods rows are counted; the view at header count
		// plus one is the second goods, 1007.
		assertEquals(2, goods.getAdapter().getCount() - goods.getHeaderViewsCount());
		goods.getAdapter().getView(goods.getHeaderViewsCount() + 1, null, goods).performClick();
		Intent open = shadowOf(video).getNextStartedActivity();
		assertEquals(GoodActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1007", ((Good) open.getSerializableExtra("good")).getGoodsid());
	}

	/** The animated image opens the video list; on Wi-Fi a video plays at once, off it 取消 closes it. */
	@Test
	public void animatedImageListsVideosAndWifiDecidesTheQuestion() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.loding_main).performClick();
		OfeActivity ofe = Robolectric.buildActivity(OfeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) ofe.findViewById(R.id.video_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(ofe).getNextStartedActivity();

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
		// Off Wi-Fi the neutral button declines, and the screen then finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// A separate variable is used in the lambda because video is reassigned below.
		VideoActivity asked = video;
		waitUntil(() -> asked.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network is what turns the same intent into playback with no
		// question.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clearing the dialogs first makes the null check below mean that this screen asked
		// nothing.
		ShadowAlertDialog.reset();
		video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
		waitUntil(() -> true);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		UniversalVideoView view = (UniversalVideoView) video.findViewById(R.id.videoView);
		// Row 0 plays v1.mp4.
		assertEquals(video.getString(R.string.service_name) + "/v1.mp4", shadowOf(view).getVideoPath());
		assertTrue(view.isPlaying());
	}

	/** With no video the screen closes at once and asks nothing. */
	@Test
	public void noVideoCloses() throws Exception {
		ShadowAlertDialog.reset();
		// An Intent with no extras stands for a screen given no video.
		assertTrue(Robolectric.buildActivity(VideoActivity.class, new Intent()).setup().get().isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
