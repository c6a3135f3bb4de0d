/*
 * Plays one video and lists the goods recommended with it, both taken from a JSON string passed in
 * the "video" intent extra. onCreate parses that JSON once: it turns each "goodsAttr" entry into a
 * Good with Gson and rebuilds "liveUrl" on the service host, then builds the player and the list.
 * mSeekPosition carries the playback position from onPause to onResume and across instance-state
 * saves, and setVideoAreaSize seeks to it as well. Tapping a list row opens GoodActivity for that
 * good.
 */
package com.garvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.Good;
import com.google.gson.Gson;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.util.OrderListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends Activity{

	private WebView ofe_video_web;
	private String videourl;

	View mVideoLayout;
	UniversalVideoView mVideoView;
	UniversalMediaController mMediaController;
	/**
	 * Bundle key under which mSeekPosition survives the activity being recreated.
	 */
	private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
	/**
	 * Playback position in milliseconds; 0 means nothing to resume.
	 */
	private int mSeekPosition;
	private int cachedHeight;
	private WebChromeClient.CustomViewCallback mCallBack = null;
	private MyApplication application;
	/**
	 * Filled once in onCreate before the adapter is created, and read by listviewAdapter by
	 * position.
	 */
	private List<Good> goods = new ArrayList<Good>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		application = (MyApplication) getApplication();
		Intent intent = getIntent();
		// Any parse failure below, including a missing extra or key, lands in the catch, which
		// closes the activity before any view is set up.
		String video =  intent.getStringExtra("video");
		try {
			JSONObject object = new JSONObject(video);
			JSONArray array = object.getJSONArray("goodsAttr");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				goods.add(new Gson().fromJson(json.toString(), Good.class));
			}
			videourl = object.getString("liveUrl");
			videourl = getResources().getString(R.string.service_name)+videourl.substring(videourl.lastIndexOf("/"));
			Log.d("test", videourl);
			if (object ==null || videourl ==null) {
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}   
		initVideo();
		initGoods();
	}

	private void initGoods() {
		// The header is added after the adapter; rows are still indexed into goods by the
		// adapter's own position.
		OrderListView video_goods = (OrderListView) findViewById(R.id.video_goods);
		video_goods.setAdapter(new listviewAdapter());
		TextView tt = new TextView(this);
		tt.setText("  本期视频推荐");
		tt.setTextSize(20);
		video_goods.addHeaderView(tt);
		
	}
	public void hiden(View view)
	{
		findViewById(R.id.cart_main).setVisibility(View.GONE);
	}


	private void initVideo()
	{
		mVideoLayout = findViewById(R.id.video_layout);
		mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
		mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
		mVideoView.setMediaController(mMediaController);
		// On Wi-Fi, playback starts at once; otherwise it starts only after the user confirms the
		// data-usage warning, and cancelling closes the activity.
		if (application.isWifi(this))
		{
			setVideoAreaSize();
			mVideoView.start();
		}else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
			AlertDialog dialog = builder.create();
			dialog.setTitle("警告");
			dialog.setMessage("当前非WIFI网络,继续观看视频将消耗大量的流量，是否继续？");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setVideoAreaSize();
					mVideoView.start();
				}
			});
			dialog.setButton3("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			// The dialog cannot be dismissed by an outside tap, so the user must pick one of the
			// two buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		mMediaController.setTitle("视频推荐");

	}


	//视频返回按钮
	public void back(View view) {
		finish();
	}

	private void setVideoAreaSize() {
		// Posted so it runs after layout, when getWidth returns the real width instead of 0.
		mVideoLayout.post(new Runnable() {
			@Override
			public void run() {
				int width = mVideoLayout.getWidth();
				cachedHeight = width;
				ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
				videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Height is set equal to width, giving a square area; a width of 1080 px gives a
				// height of 1080 px.
				videoLayoutParams.height = cachedHeight;
				mVideoLayout.setLayoutParams(videoLayoutParams);
				// The path is set only here, so nothing plays until this posted runnable has run.
				mVideoView.setVideoPath(videourl);
				// A new path starts at 0: a saved position is sought again after it.
				mVideoView.seekTo(mSeekPosition);
				mVideoView.requestFocus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback paused by onPause goes on from where it stopped.
		if (mSeekPosition > 0) {
			mVideoView.seekTo(mSeekPosition);
			mVideoView.start();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen and only closes the activity when not fullscreen. Returning
		// true consumes every key-up, not just Back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mVideoView.isfullscreen)
			{
				mVideoView.setFullscreen(false);
			}else {
				finish();
			}
		}
		return true;
	}

	/**
	 * Same two-step back handling as onKeyUp, for callers outside key events.
	 */
	public void mback()
	{
		if (mVideoView.isfullscreen)
		{
			mVideoView.setFullscreen(false);
		}else {
			finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Only a playing video records its position; a paused or stopped one resets it to 0, so
		// onResume will not restart it.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mSeekPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		} else {
			mSeekPosition = 0;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
	}

	public static String toURLEncoded(String unEncoded) {
		String encoded = "";
		if (unEncoded == null || unEncoded.equals("")) {
			return encoded;
		}
		try {
			// Returns "" for null, empty input or any exception; for example "a b" encodes to
			// "a+b".
			encoded = URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
			return encoded;
		} catch (Exception e) {
		}
		return encoded;
	}

	/**
	 * Adapts goods for the recommendation list; getItem and getItemId return placeholders, so rows
	 * are identified only by position.
	 */
	class listviewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.video_good_item, null);
			final Good good = goods.get(position);
			ImageView video_good_img = (ImageView) view.findViewById(R.id.video_good_img);
			TextView video_good_name = (TextView) view.findViewById(R.id.video_good_name);
			TextView video_good_prcie = (TextView) view.findViewById(R.id.video_good_prcie);
			// Picture paths are relative and are joined to the service_name resource with a "/".
			application.imageLoader.displayImage(getResources().getString(R.string.service_name)+"/"+good.getPicture(), video_good_img);
			video_good_name.setText(good.getGoodsname());
			video_good_prcie.setText("￥"+good.getGoodsprice());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VideoActivity.this, GoodActivity.class);
					// Passes the Good itself as an extra, so the Good type must be storable in an
					// Intent.
					intent.putExtra("good", good);
					startActivity(intent);
				}
			});
			return view;
		}
		
	}
}
