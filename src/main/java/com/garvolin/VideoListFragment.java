/*
 * Lists the index videos as full-width images and opens VideoActivity for the tapped one. The
 * index JSON is cached in the application's IndexObject. When it is null the fragment fetches
 * api_index.php and stores the response; otherwise it reuses the cache. Either way initVideos
 * pulls the "video" array and installs the adapter.
 */
package com.garvolin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.util.DensityUtil;
import com.zennozo.MyApplication;
import com.zennozo.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表: api_index.php 的 "video", 点击打开 VideoActivity
 */
public class VideoListFragment extends Fragment {
	private MyApplication application;
	private ListView video_list;
	/**
	 * Empty until initVideos replaces it; if "video" is missing it keeps its previous value.
	 */
	private JSONArray videos = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (MyApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.video_list_fragment, container, false);
		video_list = (ListView) view.findViewById(R.id.video_list);
		video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(getActivity(), VideoActivity.class);
					// The tapped video's JSON travels as a String, and its position also as a
					// String under the key "postion".
					intent.putExtra("video", videos.getJSONObject(position).toString());
					intent.putExtra("postion", String.valueOf(position));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// A failed request leaves IndexObject null and the list empty, so the next creation of
		// this view fetches again.
		if (application.IndexObject == null) {
			new AsyncHttpClient().get(getResources().getString(R.string.service_name)
					+ "/api_index.php", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					application.IndexObject = response;
					initVideos();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Uses the application context, which stays usable even if the fragment is
					// gone when the callback arrives.
					Toast.makeText(application, "连接超时,请检查你的网络", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			initVideos();
		}
		return view;
	}

	private void initVideos() {
		try {
			videos = application.IndexObject.getJSONArray("video");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		video_list.setAdapter(new VideoAdapter());
	}

	class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return videos.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; rows are read by position from videos instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh ImageView for every row, ignoring convertView, 178 dp tall and
			// stretched to fit.
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.placeholder);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(getActivity(), 178)));
			try {
				// service_name and the "image" value are joined with no separator added.
				application.imageLoader.displayImage(getResources().getString(R.string.service_name)
						+ videos.getJSONObject(position).getString("image"), imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return imageView;
		}
	}
}
