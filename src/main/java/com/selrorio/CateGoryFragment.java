/*
 * Shows a two-column list of goods for one category, plus a popup with three category columns that
 * the user drills into. The category columns load from api_category.php: picking an entry whose
 * isurl is "0" fetches its children into the next column, and any other entry is treated as a leaf
 * that resets paging and loads its goods. Goods pages come from api_goods.php and are appended to
 * the shared goods list, which GoodAdapter reads two items per row. Pull-to-refresh and load-more
 * both raise pageid and append the next page through addGoodList.
 */
package com.selrorio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.CateGory;
import com.entity.Good;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.RefreshLayout;
import com.util.RefreshLayout.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the views, the fragment is the item listener for the third category column and
 * the load and refresh listener of the RefreshLayout.
 */
public class CateGoryFragment extends Fragment implements OnItemClickListener, OnLoadListener, OnRefreshListener {

	/**
	 * view holds the popup content (category_list), and view2 holds the fragment's own layout,
	 * which is what onCreateView returns.
	 */
	private View view, view2;
	private ListView category_1, category_2, category_3, good_list;
	private TextView category_title;
	private Button open_category;
	private PopupWindow popupWindow;
	/**
	 * Each list backs one popup column, and each categoryAdapter keeps a reference to one of them.
	 * Clearing or refilling a list and then notifying or resetting its adapter updates that column
	 * without building a new adapter.
	 */
	private List<CateGory> cateGories1 = new ArrayList<CateGory>();
	private List<CateGory> cateGories2 = new ArrayList<CateGory>();
	private List<CateGory> cateGories3 = new ArrayList<CateGory>();
	private String currentCategory_1_Id = "";// 当前一级栏目所属
	private String currentCategory_2_Id = "";// 当前二级栏目所属
	/**
	 * Accumulates every loaded page of the current category, and GoodAdapter reads it directly.
	 * Only a leaf category selection clears it.
	 */
	private List<Good> goods = new ArrayList<Good>();
	/**
	 * Holds the last requested page. It is 1 at start and after each leaf selection, and it is
	 * incremented before each append request.
	 */
	private int pageid = 1;
	/**
	 * Identifies the category whose goods are shown. These defaults apply when the no-argument
	 * constructor is used.
	 */
	private String category_id = "9999",category_name="全部";
	private RefreshLayout swipeRefreshLayout;

	private MyApplication application;

	categoryAdapter adapter1 = new categoryAdapter(cateGories1);
	categoryAdapter adapter2 = new categoryAdapter(cateGories2);
	categoryAdapter adapter3 = new categoryAdapter(cateGories3);
	GoodAdapter goodAdapter = new GoodAdapter();

	public CateGoryFragment() {

	}

	/**
	 * Takes the category to open with. The annotation silences the lint check against non-default
	 * fragment constructors; when Android recreates the fragment through the empty constructor,
	 * the field defaults apply again.
	 */
	@SuppressLint("ValidFragment")
	public CateGoryFragment(String cid, String category_name) {
		category_id = cid;
		this.category_name=category_name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Both layouts must be inflated before initView runs, because initView looks up views in
		// both and hands view to the popup.
		view2 = inflater.inflate(R.layout.category_fragment, null);
		view = inflater.inflate(R.layout.category_list, null);
		initView();
		return view2;
	}

	/**
	 * Wires the goods list, the refresh layout and the popup with its three columns, then starts
	 * the first goods request.
	 */
	private void initView() {
		application = (MyApplication) getActivity().getApplication();
		good_list = (ListView) view2.findViewById(R.id.good_list);
		category_title = (TextView) view2.findViewById(R.id.category_title);
		swipeRefreshLayout = (RefreshLayout) view2.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.black, R.color.red);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		open_category = (Button) view2.findViewById(R.id.open_category);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The popup is full width and 80% of the screen height, so a 1080x1920 display gives a
		// 1080x1536 popup.
		int screenHeight = (int) (dm.heightPixels * 0.8);
		popupWindow = new PopupWindow(view, screenWidth, screenHeight, true);
		open_category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every opening reloads the top column from the server before showing. Columns 2
				// and 3 keep whatever they last held.
				initCategory1();
				showPopupWindow();
			}
		});
		category_1 = (ListView) view.findViewById(R.id.category_1);
		category_2 = (ListView) view.findViewById(R.id.category_2);
		category_3 = (ListView) view.findViewById(R.id.category_3);
		// A numeric id up to 12 goes through initGoodList2 (cid query), and a larger id or an
		// empty id goes through initGoodList (category_id query). For example, the default "9999"
		// is above 12, so it loads with category_id=9999. A non-numeric id makes parseInt throw
		// NumberFormatException.
		if (!category_id.equals("")) {
			if (Integer.parseInt(category_id) <=12 ) {
				initGoodList2(category_id, pageid);
			} else {
				initGoodList(category_id, pageid);
			}
		} else {
			initGoodList(category_id, pageid);
		}
		category_1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int postion, long id) {
				// An isurl of "0" marks an entry with children, which are fetched by tid into
				// column 2. Any other value makes the entry a leaf whose goods are loaded.
				if (cateGories1.get(postion).getIsurl().equals("0")) {
					final ProgressDialog dialog = new ProgressDialog(getActivity());
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("正在加载......");
					dialog.show();
					String parmes = "tid=" + cateGories1.get(postion).getCategory_id();
					// The id is recorded before the request so that categoryAdapter highlights
					// this entry when adapter1 is notified in the response.
					currentCategory_1_Id = cateGories1.get(postion).getCategory_id();
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(getResources().getString(R.string.service_name) + "/api_category.php?" + parmes,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										// Columns 2 and 3 are emptied and column 3 is hidden, so
										// no third column from the previously opened branch stays
										// on screen.
										cateGories2.clear();
										cateGories3.clear();
										category_3.setVisibility(View.GONE);
										JSONArray array = response.getJSONArray("json");
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											// Children of the "9999" entry carry their id under
											// "cid", and all others carry it under "category_id".
											// The final postion lets the callback read the clicked
											// entry.
											if (cateGories1.get(postion).getCategory_id().equals("9999")) {
												cateGories2.add(new CateGory(object.getString("cid"),
														object.getString("name"), object.getString("isurl")));
											} else {
												cateGories2.add(new CateGory(object.getString("category_id"),
														object.getString("name"), object.getString("isurl")));
											}
										}
										category_2.setVisibility(View.VISIBLE);
										// Notifying adapter1 redraws column 1 so the new highlight
										// appears. Setting adapter2 rebinds column 2 to the
										// refilled list.
										adapter1.notifyDataSetChanged();
										category_2.setAdapter(adapter2);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The dialog is closed after both a successful parse and a
									// caught JSONException, because the catch does not return.
									dialog.cancel();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									// This failure callback shows a fixed timeout message and
									// closes the dialog. The columns keep their earlier contents.
									Toast.makeText(application, "连接超时", Toast.LENGTH_SHORT).show();
									dialog.cancel();
								}
							});
				} else {
					// A leaf becomes the title before its goods load. The same title is set again
					// when the response arrives.
					category_name=cateGories1.get(postion).getName();
					category_title.setText(category_name);
					// A leaf selection restarts paging. It resets the page and empties the list
					// before the first page of the new category loads.
					pageid = 1;
					goods.clear();
					goodAdapter.notifyDataSetChanged();
					category_id=cateGories1.get(postion).getCategory_id();
					// This uses the same id-based choice between the two loaders as at startup.
					if(!category_id.equals("")){
						if (Integer.parseInt(category_id) <= 12) {
							initGoodList2(category_id, pageid);
						} else {
							initGoodList(category_id, pageid);
						}
					}else{
						initGoodList(category_id, pageid);
					}
					// The popup closes right after the request is issued, and goods arrive later
					// in the callback.
					popupWindow.dismiss();
				}
			}
		});
		// The second column mirrors the first one level down: it records currentCategory_2_Id and
		// refills only column 3, leaving column 2 as it is.
		category_2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int postion, long id) {
				if (cateGories2.get(postion).getIsurl().equals("0")) {
					final ProgressDialog dialog = new ProgressDialog(getActivity());
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("正在加载......");
					dialog.show();
					String parmes = "tid=" + cateGories2.get(postion).getCategory_id();
					currentCategory_2_Id = cateGories2.get(postion).getCategory_id();
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(getResources().getString(R.string.service_name) + "/api_category.php?" + parmes,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										cateGories3.clear();
										JSONArray array = response.getJSONArray("json");
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											if (cateGories2.get(postion).getCategory_id().equals("9999")) {
												cateGories3.add(new CateGory(object.getString("cid"),
														object.getString("name"), object.getString("isurl")));
											} else {
												cateGories3.add(new CateGory(object.getString("category_id"),
														object.getString("name"), object.getString("isurl")));
											}
										}
										category_3.setVisibility(View.VISIBLE);
										// Notifying adapter2 redraws column 2 so the entry
										// matching currentCategory_2_Id turns white.
										adapter2.notifyDataSetChanged();
										category_3.setAdapter(adapter3);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dialog.cancel();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									Toast.makeText(application, "连接超时", Toast.LENGTH_SHORT).show();
									dialog.cancel();
								}
							});
				} else {
					category_name=cateGories2.get(postion).getName();
					category_title.setText(category_name);
					pageid = 1;
					goods.clear();
					goodAdapter.notifyDataSetChanged();
					category_id=cateGories2.get(postion).getCategory_id();
					if(!category_id.equals("")){
						if (Integer.parseInt(category_id) <= 12) {
							initGoodList2(category_id, pageid);
						} else {
							initGoodList(category_id, pageid);
						}
					}else{
						initGoodList(category_id, pageid);
					}
					popupWindow.dismiss();
				}
			}
		});
		// Clicks in the third column go to the fragment's own onItemClick.
		category_3.setOnItemClickListener(this);
	}

	/**
	 * Loads the top level without a tid parameter and reads ids only under "category_id". Each
	 * call clears and refills cateGories1.
	 */
	private void initCategory1() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getResources().getString(R.string.service_name) + "/api_category.php", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					cateGories1.clear();
					JSONArray array = response.getJSONArray("json");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						cateGories1.add(new CateGory(object.getString("category_id"), object.getString("name"),
								object.getString("isurl")));
					}
					// Column 1 is bound to adapter1 here, on the first successful response, rather
					// than in initView.
					category_1.setAdapter(adapter1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancel();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(application, "连接超时", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		});
	}

	/**
	 * Third-column entries are always treated as leaves: there is no isurl check. The load always
	 * goes through initGoodList, whatever the id's size, unlike the first two columns.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int postion, long id) {
		category_name=cateGories3.get(postion).getName();
		category_title.setText(category_name);
		pageid = 1;
		goods.clear();
		goodAdapter.notifyDataSetChanged();
		category_id=cateGories3.get(postion).getCategory_id();
		initGoodList(cateGories3.get(postion).getCategory_id(), pageid);
		popupWindow.dismiss();
	}

	/**
	 * The popup opens anchored below the open_category button.
	 */
	private void showPopupWindow() {
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgnull));
		popupWindow.showAsDropDown(open_category);
	}

	/**
	 * Requests one page by cid and appends it to goods without clearing. Callers that switch
	 * category clear goods first.
	 */
	private void initGoodList2(String cid, final int pageid) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getResources().getString(R.string.service_name) + "/api_goods.php?cid=" + cid + "&page=" + pageid,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("json");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Gson gson = new Gson();
								// Each JSON object is re-serialized and mapped onto Good by Gson,
								// which matches JSON keys to Good's field names.
								Good good = gson.fromJson(object.toString(), Good.class);
								goods.add(good);
							}
							category_title.setText(category_name);
							// Setting the adapter after the list is filled makes the ListView read
							// the new row count. It is set again on every first-page load.
							good_list.setAdapter(goodAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Toast.makeText(application, "连接超时", Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
	}

	/**
	 * Same flow as initGoodList2, but it queries by category_id with an empty cid. Category "15"
	 * at page 1 requests "/api_goods.php?category_id=15&cid=&page=1".
	 */
	private void initGoodList(String cateGory_id, final int pageid) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getResources().getString(R.string.service_name) + "/api_goods.php?category_id=" + cateGory_id
				+ "&cid=&page=" + pageid, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("json");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Gson gson = new Gson();
								Good good = gson.fromJson(object.toString(), Good.class);
								goods.add(good);
							}
							category_title.setText(category_name);
							good_list.setAdapter(goodAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Toast.makeText(application, "连接超时", Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});

	}

	/**
	 * This appends a later page without a dialog. Ids up to 12 use the cid query, as their first page
	 * did, and the others the category_id query. An empty page shows a toast instead of notifying
	 * the adapter.
	 */
	private void addGoodList(String cateGory_id, final int pageid) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The empty check short-circuits before parseInt. For example, "5" with page 3 gives
		// "cid=5&page=3", and "15" gives "category_id=15&cid=&page=3".
		String query = !cateGory_id.equals("") && Integer.parseInt(cateGory_id) <= 12 ? "cid=" + cateGory_id
				: "category_id=" + cateGory_id + "&cid=";
		client.get(getResources().getString(R.string.service_name) + "/api_goods.php?" + query
				+ "&page=" + pageid, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							JSONArray array = response.getJSONArray("json");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Gson gson = new Gson();
								Good good = gson.fromJson(object.toString(), Good.class);
								goods.add(good);
							}
							// On an empty page pageid keeps its incremented value, so the next
							// load asks for the page after it.
							if (array.length() <= 0) {
								Toast.makeText(application, "没有更多商品了", Toast.LENGTH_SHORT).show();
							} else {
								goodAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both pull-to-refresh and load-more end in this method, so stopping the
						// spinner here covers both.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Toast.makeText(application, "连接超时", Toast.LENGTH_SHORT).show();
						swipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	@Override
	public void onRefresh() {
		// The Handler field was created with the no-argument constructor, so it is bound to the
		// looper of the thread that built the fragment. handleMessage runs there, not on this new
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void onLoad() {
		// Waits 1.5 seconds and then requests the next page. setLoading(false) runs as soon as the
		// request is issued, not when it answers.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageid++;
				addGoodList(category_id, pageid);
				swipeRefreshLayout.setLoading(false);
			}
		}, 1500);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A refresh appends the next page rather than reloading page 1. When goods is
				// still empty, page 1 of "9999" is also requested, and both responses then append
				// to goods in whatever order they arrive.
				pageid++;
				addGoodList(category_id, pageid);
				if (goods.size() == 0) {
					initGoodList("9999", 1);
				}
				break;
			}
		}
	};

	/**
	 * Inflates a fresh row on every call, with no recycling. Rows whose id matches one of the
	 * current selections get white text.
	 */
	class categoryAdapter extends BaseAdapter {
		private List<CateGory> list;

		public categoryAdapter(List<CateGory> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int postion, View convertView, ViewGroup parent) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.category_item, null);
			TextView textView = (TextView) view.findViewById(R.id.category_item_text);
			CateGory cateGory = list.get(postion);
			// A first-level match is highlighted unless its name is "全部". No else branch resets
			// the colour, which works because rows are never reused.
			if (cateGory.getCategory_id().equals(currentCategory_1_Id) && !cateGory.getName().equals("全部")) {
				textView.setTextColor(Color.WHITE);
			} else if (cateGory.getCategory_id().equals(currentCategory_2_Id)) {
				textView.setTextColor(Color.WHITE);
			}
			textView.setText(cateGory.getName());
			return view;
		}
	}

	class GoodAdapter extends BaseAdapter {

		// two goods per row
		@Override
		public int getCount() {
			// Five goods give 5/2+1 = 3 rows, and the last row has only a left item.
			return goods.size() % 2 == 0 ? goods.size() / 2 : goods.size() / 2 + 1;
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
		public View getView(final int postion, View convertView, ViewGroup parent) {
			viewHolder holder;
			ImageLoader imageLoader = application.imageLoader;
			Good good = null;
			Good good2 = null;
			// Row p shows goods 2p and 2p+1. With 5 goods, row 2 takes the second branch and shows
			// only goods[4]. A row beyond the data leaves both null.
			if (postion * 2 + 1 < goods.size()) {
				good = goods.get(postion * 2);
				good2 = goods.get(postion * 2 + 1);
			} else if (postion * 2 + 1 == goods.size()) {
				good = goods.get(postion * 2);
				good2 = null;
			}
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.category_good_item, null);
				holder = new viewHolder();
				holder.good_1 = (LinearLayout) convertView.findViewById(R.id.good_1);
				holder.goodImg = (ImageView) convertView.findViewById(R.id.good_img);
				holder.goodName = (TextView) convertView.findViewById(R.id.good_name);
				holder.goodPrice = (TextView) convertView.findViewById(R.id.good_price);
				holder.good_2 = (LinearLayout) convertView.findViewById(R.id.good_2);
				holder.goodImg2 = (ImageView) convertView.findViewById(R.id.good_img2);
				holder.goodName2 = (TextView) convertView.findViewById(R.id.good_name2);
				holder.goodPrice2 = (TextView) convertView.findViewById(R.id.good_price2);
				convertView.setTag(holder);
			}
			// The holder is read from the tag for both newly inflated and recycled rows.
			holder = (viewHolder) convertView.getTag();
			if (good != null) {
				imageLoader.displayImage(getResources().getString(R.string.service_name) + "/" + good.getThumbpicture(),
						holder.goodImg);
				holder.good_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), GoodActivity.class);
						// The good is looked up by index when the click happens, not captured when
						// the row was built.
						intent.putExtra("good", goods.get(postion * 2));
						startActivity(intent);
					}
				});
				holder.goodName.setText(good.getGoodsname());
				holder.goodPrice.setText("￥" + good.getGoodsprice());
			}
			if (good2 != null) {
				imageLoader.displayImage(getResources().getString(R.string.service_name) + "/" + good2.getThumbpicture(),
						holder.goodImg2);
				// A recycled row may have been disabled as an empty slot, so it is re-enabled here
				// and its name gravity is reset.
				holder.good_2.setEnabled(true);
				holder.good_2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), GoodActivity.class);
						intent.putExtra("good", goods.get(postion * 2 + 1));
						startActivity(intent);
					}
				});
				holder.goodName2.setText(good2.getGoodsname());
				holder.goodName2.setGravity(Gravity.TOP | Gravity.START);
				holder.goodPrice2.setText("￥" + good2.getGoodsprice());
			} else {
				// An empty right slot shows a placeholder image and text and is disabled. The left
				// slot is only filled when good is not null.
				holder.goodImg2.setImageResource(R.drawable.nomore);
				holder.goodName2.setText("没有更多的商品了");
				holder.goodPrice2.setText("");
				holder.goodName2.setGravity(Gravity.CENTER);
				holder.good_2.setEnabled(false);
			}

			return convertView;
		}

		/**
		 * Caches both halves of a row's views so that recycled rows skip findViewById.
		 */
		class viewHolder {
			LinearLayout good_1, good_2;
			ImageView goodImg, goodImg2;
			TextView goodName, goodPrice, goodName2, goodPrice2;
		}
	}

}
