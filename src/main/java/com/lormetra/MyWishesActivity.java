/*
 * Shows the logged-in user's wish list and lets them add a wish per goods item. onCreate inflates
 * the layout and calls initData. initData sends an act=mywishlist request carrying the user's
 * name, id and ssid, DES3-encoded and URL-encoded into the api_fav.php query string. It parses the
 * reply's "wish" array into the shared wishes list, then attaches MyWishesAdapter. The adapter
 * builds one row per entry. A row's image opens WishesActivity, and its icon calls wishnum, which
 * sends an act=wish request for that goods id.
 */
package com.lormetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.entity.Good;
import com.entity.Wishes;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyWishesActivity extends Activity {
	private MyApplication application;
	private ListView mListView;
	/**
	 * Appended to only by the initData success callback and read by the adapter by position.
	 */
	private List<Wishes> wishes = new ArrayList<Wishes>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wishes);
		application = (MyApplication) getApplication();
		mListView = (ListView) findViewById(R.id.my_wishes_list);
		// The request is asynchronous, so the list is still empty when onCreate returns.
		initData();
		// Describes one swipe item 90 dp wide, with a white "删除" title of size 20 over the
		// item_selector background.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.item_selector);
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
	}

	private void initData() {
		try {
			// Shown before the request and cancelled on every outcome: success, a parse error
			// inside onSuccess, or onFailure.
			final ProgressDialog dialog = new ProgressDialog(this);// 等待对话框
			dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
			dialog.setMessage("正在加载......");
			dialog.show();

			JSONObject json = new JSONObject();
			json.put("act", "mywishlist");
			json.put("username", application.user.getUsername());
			json.put("userid", application.user.getUserid());
			json.put("ssid", application.user.getSsid());
			AsyncHttpClient client = new AsyncHttpClient();
			// The encoded payload goes into a query parameter, so toURLEncoded percent-escapes any
			// reserved characters in it.
			String url = getResources().getString(R.string.service_name)
					+ "/api_fav.php?json="
					+ toURLEncoded(DES3.encode(json.toString()));
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// The reply's "json" field is itself a DES3-encoded string that must be
						// decoded before it parses as a JSON object.
						JSONObject json = new JSONObject(DES3.decode(response
								.getString("json")));
						for (int i = 0; i < json.getJSONArray("wish").length(); i++) {
							JSONObject item = json.getJSONArray("wish")
									.getJSONObject(i);
							// Gson maps each array element onto Wishes by field name.
							Wishes wishes2 = new Gson().fromJson(
									item.toString(), Wishes.class);
							wishes.add(wishes2);
						}
						// An empty array shows the wishes_empty image behind the list; an adapter
						// with zero rows is still attached below.
						if (json.getJSONArray("wish").length() == 0) {
							mListView
									.setBackgroundResource(R.drawable.wishes_empty);
						}
						// Attached only after the loop, so getCount sees the full list from the
						// first layout.
						mListView.setAdapter(new MyWishesAdapter());
						dialog.cancel();
					} catch (Exception e) {
						e.printStackTrace();
						dialog.cancel();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					// Every HTTP failure shows the same timeout toast, whatever the status code.
					Toast.makeText(MyWishesActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class MyWishesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wishes.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Wishes wishe = wishes.get(position);
			View view = getLayoutInflater().inflate(
					R.layout.my_wishes_list_item, null);
			ImageView goodimg = (ImageView) view
					.findViewById(R.id.wishes_line_img);
			// The picture path from the entry is appended to the service base URL with a "/"
			// separator.
			application.imageLoader
					.displayImage(
							getResources().getString(R.string.service_name)
									+ "/" + wishe.getPicture(), goodimg);
			TextView goodtext = (TextView) view
					.findViewById(R.id.wishes_line_text);
			TextView goodtext2 = (TextView) view
					.findViewById(R.id.wishes_line2_text);

			goodtext.setText(wishe.getGoodsname());
			goodtext2.setText("收草价格:￥" + wishe.getGoodsprice());
			LinearLayout wishes_line1 = (LinearLayout) view
					.findViewById(R.id.wishes_line);
			// Copies the wish into a Good, using picture for both picture and thumbpicture, and
			// passes it as the "good" extra.
			goodimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyWishesActivity.this,
							WishesActivity.class);
					Good item = new Good();
					item.setGoodsid(wishe.getGoodsid());
					item.setGoodsname(wishe.getGoodsname());
					item.setGoodsprice(wishe.getGoodsprice());
					item.setPicture(wishe.getPicture());
					item.setThumbpicture(wishe.getPicture());
					intent.putExtra("good", item);
					startActivity(intent);
				}
			});
			// Three price tiers are paired with fixed labels of 100, 200 and 300.
			String[] prices = { "￥" + wishe.getPrice1(),
					"￥" + wishe.getPrice2(), "￥" + wishe.getPrice3() };
			String[] numbers = { "100根", "200根", "300根" };
			int wishnum = wishe.getWishNum();
			// The fill value is wishNum over 300 with no clamping: 150 wishes gives 0.5, and 450
			// gives 1.5.
			WishesProgressbar wishes_0 = new WishesProgressbar(
					MyWishesActivity.this, wishnum / 300f, prices, numbers);
			// A zero width with weights 4 and 1 gives the bar four fifths of the row and the icon
			// one fifth.
			wishes_line1.addView(wishes_0, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 4f));
			final ImageView imageView = new ImageView(MyWishesActivity.this);
			// An isiwish of "0" shows the wish icon; any other value shows wishno.
			if (wishe.getIsiwish().equals("0")) {
				imageView.setBackgroundResource(R.drawable.wish);
			} else {
				imageView.setBackgroundResource(R.drawable.wishno);
			}

			imageView.setVisibility(View.GONE);
			imageView.setScaleType(ScaleType.CENTER);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					wishnum(wishe, imageView);
				}
			});
			wishes_line1.addView(imageView, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			return view;
		}
	}

	/**
	 * Sends an act=wish request for the entry's goods id when a user is logged in. A result of "1"
	 * shows the success toast, and any other result shows the "already wished" toast. Both cases
	 * switch the icon to wishno, while the wishes list and its counts stay as they were.
	 */
	private void wishnum(final Wishes wishes, final ImageView imageView) {
		if (application.user != null) {
			try {
				final ProgressDialog dialog = new ProgressDialog(this);// 等待对话框
				dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
				dialog.setMessage("正在加载......");
				dialog.show();

				JSONObject json = new JSONObject();
				json.put("act", "wish");
				json.put("goodsid", wishes.getGoodsid());
				json.put("username", application.user.getUsername());
				json.put("userid", application.user.getUserid());
				json.put("ssid", application.user.getSsid());
				AsyncHttpClient client = new AsyncHttpClient();
				String url = getResources().getString(R.string.service_name)
						+ "/api_fav.php?json="
						+ toURLEncoded(DES3.encode(json.toString()));
				client.get(url, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject json = new JSONObject(DES3.decode(response
									.getString("json")));
							String msg = json.getString("result");
							if ("1".equals(msg)) {
								Toast.makeText(MyWishesActivity.this, "种草成功",
										Toast.LENGTH_SHORT).show();
								imageView.setBackgroundResource(R.drawable.wishno);
							} else {
								Toast.makeText(MyWishesActivity.this,
										"你已经种过草了", Toast.LENGTH_SHORT).show();
								imageView.setBackgroundResource(R.drawable.wishno);
							}
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(MyWishesActivity.this, "连接超时",
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(MyWishesActivity.this, "登录后才可以进行种草",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Converts using the screen density and truncates to int; for example, 90 dp at density 2.0
	 * gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}

	/**
	 * Has the public void(View) shape that android:onClick handlers in layouts need.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Returns "" for null or empty input, and otherwise UTF-8 form-encodes the text, so "a b+"
	 * becomes "a+b%2B". An encoding exception also yields "".
	 */
	public static String toURLEncoded(String unEncoded) {
		if (unEncoded == null || unEncoded.equals("")) {
			return "";
		}
		String encoded = "";
		try {
			encoded = URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"),
					"UTF-8");
			return encoded;
		} catch (Exception e) {
		}
		return encoded;
	}
}
