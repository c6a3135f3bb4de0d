/*
 * Shows the signed-in user's shopping cart as two lists: items whose section is "FTZ" and all
 * other items. Users can select items, see the total and tariff, change quantities, delete items
 * and send the selection to the order screen. initData fetches the cart, splits it into
 * cartGoodsFTZ and cartGoodsODM and rebinds both adapters. Row checkboxes add items to or remove
 * them from commitcart, which countPrice sums. addDelCartGood sends one action and reloads through
 * initData when the result is "1". The fragment and its adapter share the flags isedit and
 * ischeck, and a change to either shows only after a notifyDataSetChanged or a new adapter.
 */
package com.shopping.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.CartGood;
import com.entity.CartList;
import com.entity.Good;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.order.OrderActivity;
import com.zennozo.GoodActivity;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;
import com.util.MyCartListView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartFragment2 extends Fragment {
	private MyCartListView cart_ftz_list;
	private MyCartListView cart_odm_list;
	/**
	 * Holds the items from the last load whose section equals "FTZ". The adapter keeps this same
	 * list object, so clearing or filling it changes what the list shows once it is redrawn.
	 */
	private List<CartGood> cartGoodsFTZ = new ArrayList<CartGood>();
	/**
	 * Holds every loaded item whose section is anything other than "FTZ".
	 */
	private List<CartGood> cartGoodsODM = new ArrayList<CartGood>();
	private MyApplication application;
	/**
	 * Holds the selected items that countPrice sums and that the commit button passes to
	 * OrderActivity.
	 */
	private List<CartGood> commitcart = new ArrayList<CartGood>();
	/**
	 * When true, rows show price and total and hide the quantity and delete controls. When false,
	 * rows are in edit mode and the button reads "完成".
	 */
	private boolean isedit = true;
	private DecimalFormat df;// 格式化数据
	/**
	 * The select-all state that getView applies to every row's checkbox on each bind.
	 */
	private boolean ischeck = false;
	private CheckBox cart_quanxuan;
	View view;
	/**
	 * Holds the total from the last countPrice call, which is goods price plus tariff for each
	 * selected item.
	 */
	double prices = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopping_cart2, null);
		application = (MyApplication) getActivity().getApplication();
		initView();
		// The cart request reads user fields, so with no signed-in user nothing loads and both
		// lists stay empty.
		if (application.user != null) {
			initData();
		}
		return view;
	}

	private void initView() {
		// Always prints exactly one decimal, so 12.36 becomes "12.4" and 0 becomes "0.0".
		df = new DecimalFormat("######0.0");
		cart_ftz_list = (MyCartListView) view.findViewById(R.id.cart_ftz_list);
		cart_odm_list = (MyCartListView) view.findViewById(R.id.cart_odm_list);
		cart_ftz_list.setAdapter(new CartAdapter(cartGoodsFTZ));
		cart_odm_list.setAdapter(new CartAdapter(cartGoodsODM));
		cart_quanxuan = (CheckBox) view.findViewById(R.id.cart_quanxuan);
		cart_quanxuan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox quanxuan = (CheckBox) v;
				// Select-all sets new adapters so every row is redrawn checked. It then rebuilds
				// commitcart straight from both lists instead of relying on the row callbacks, so
				// the selection holds each item once.
				if (quanxuan.isChecked()) {
					ischeck = true;
					cart_ftz_list.setAdapter(new CartAdapter(cartGoodsFTZ));
					cart_odm_list.setAdapter(new CartAdapter(cartGoodsODM));
					commitcart.clear();
					commitcart.addAll(cartGoodsFTZ);
					commitcart.addAll(cartGoodsODM);
					countPrice();
				} else {
					// Unselecting redraws the rows unchecked and empties the selection, which
					// brings both totals back to 0.0.
					ischeck = false;
					CartAdapter ftzadapter = (CartAdapter) cart_ftz_list
							.getAdapter();
					ftzadapter.notifyDataSetChanged();
					CartAdapter odmadapter = (CartAdapter) cart_odm_list
							.getAdapter();
					odmadapter.notifyDataSetChanged();
					commitcart.clear();
					countPrice();
				}
			}
		});
		Button commit_cart = (Button) view.findViewById(R.id.commit_cart);
		commit_cart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a non-empty selection proceeds. It is wrapped in a CartList and passed to
				// the order screen as the extra "cart".
				if (commitcart.size() > 0) {
					Intent intent = new Intent(getActivity(),
							OrderActivity.class);
					CartList cartList = new CartList();
					cartList.setCartGoods(commitcart);
					intent.putExtra("cart", cartList);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		Button qu_guang_guang = (Button) view.findViewById(R.id.qu_guang_guang);
		ImageView qu_guang_guang2 = (ImageView) view.findViewById(R.id.qu_guang_guang2);
		qu_guang_guang2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both browse buttons give the clicked view the id tab_1 and pass it to
				// MainActivity.MyOnClick, which reuses the host's tab handler. This cast requires
				// the host activity to be MainActivity.
				MainActivity mainActivity = (MainActivity) getActivity();
				v.setId(R.id.tab_1);
				mainActivity.MyOnClick(v);
			}
		});
		qu_guang_guang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				v.setId(R.id.tab_1);
				mainActivity.MyOnClick(v);
			}
		});
		final Button edit = (Button) view.findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the mode, then redraws both lists so getView applies the matching row
				// visibility.
				if (isedit) {
					isedit = false;
					edit.setText("完成");
				} else {
					isedit = true;
					edit.setText("编辑");
				}
				CartAdapter adapter = (CartAdapter) cart_ftz_list.getAdapter();
				adapter.notifyDataSetChanged();
				CartAdapter adapter2 = (CartAdapter) cart_odm_list.getAdapter();
				adapter2.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, the lists, selection and totals are cleared
		// before reloading. initData only appends, so without this step the old items would be
		// listed twice.
		if (!hidden) {
			if (application.user != null) {
				cartGoodsFTZ.clear();
				cartGoodsODM.clear();
				commitcart.clear();
				countPrice();
				initData();
			}
		}
	}

	/**
	 * Double.parseDouble throws NumberFormatException on text that is not a number and
	 * NullPointerException on null.
	 */
	private double paseDouble(String s) {
		return Double.parseDouble(s);
	}

	/**
	 * Adds goodsprice and tariff for each selected item into the total, and the tariff alone into
	 * a separate sum. For example, items ("100", "11.9") and ("50", "0") give a total of 161.9
	 * shown as "161.9", and "税费：11.9".
	 */
	private void countPrice() {
		TextView cart_prices = (TextView) view.findViewById(R.id.cart_prices);
		TextView cart_taiff = (TextView) view.findViewById(R.id.cart_taiff);
		prices = 0;
		double tariff = 0;
		for (CartGood cartgood : commitcart) {
			prices += paseDouble(cartgood.getGoodsprice());
			prices += paseDouble(cartgood.getTariff());
			tariff += paseDouble(cartgood.getTariff());
		}
		cart_prices.setText(df.format(prices) + "");
		cart_taiff.setText("税费：" + df.format(tariff));
	}

	class CartAdapter extends BaseAdapter {
		List<CartGood> list = null;

		public CartAdapter(List<CartGood> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders. getView reads rows directly with
			// list.get(position).
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CartGood cartGood = list.get(position);
			View view;
			// New rows are inflated and their child views cached in a CartItem tag. Recycled rows
			// reuse that tag instead of looking the views up again.
			if (null == convertView) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.shopping_cart_item2, null);
				CartItem item = new CartItem();
				item.cart_good_check = (CheckBox) view
						.findViewById(R.id.cart_good_check);
				item.cart_good_img = (ImageView) view
						.findViewById(R.id.cart_good_img);
				item.cart_good_name = (TextView) view
						.findViewById(R.id.cart_good_name);
				item.cart_good_price = (TextView) view
						.findViewById(R.id.cart_good_price);
				item.cart_good_tariff = (TextView) view
						.findViewById(R.id.cart_good_tariff);
				item.cart_good_number = (TextView) view
						.findViewById(R.id.cart_good_number);
				item.cart_good_youfei = (TextView) view
						.findViewById(R.id.cart_good_youfei);
				item.cart_good_number2 = (TextView) view
						.findViewById(R.id.cart_good_number2);
				item.cart_good_price2 = (TextView) view
						.findViewById(R.id.cart_good_price2);
				item.cart_number_linear = (LinearLayout) view
						.findViewById(R.id.cart_number_linear);
				item.cart_price_linear = (LinearLayout) view
						.findViewById(R.id.cart_price_linear);
				item.cart_good_delete = (Button) view
						.findViewById(R.id.cart_good_delete);
				item.add_cart_good = (Button) view
						.findViewById(R.id.add_cart_good);
				item.delete_cart_good = (Button) view
						.findViewById(R.id.delete_cart_good);
				view.setTag(item);
			} else {
				view = convertView;
			}
			final CartItem item = (CartItem) view.getTag();
			if (isedit) {
				item.cart_number_linear.setVisibility(View.INVISIBLE);
				item.cart_good_delete.setVisibility(View.GONE);
				item.cart_price_linear.setVisibility(View.VISIBLE);
			} else {
				item.cart_number_linear.setVisibility(View.VISIBLE);
				item.cart_good_delete.setVisibility(View.VISIBLE);
				item.cart_price_linear.setVisibility(View.GONE);
			}
			ImageLoader imageLoader = application.imageLoader;
			// The image URL is the service_name resource, then "/", then the item's picture path.
			imageLoader.displayImage(
					getResources().getString(R.string.service_name) + "/"
							+ cartGood.getGoodspicture(), item.cart_good_img);
			item.cart_good_name.setText(cartGood.getGoodsname());
			// The unit price is goodsprice divided by goodsnum. For example, "300" and "3" show
			// "￥100.0", printed with Double's own formatting rather than df.
			item.cart_good_price.setText("￥" + paseDouble(cartGood.getGoodsprice()) / paseDouble(cartGood.getGoodsnum()));
			item.cart_good_tariff.setText("关税: ￥" + cartGood.getTariff());
			item.cart_good_number2.setText("X" + cartGood.getGoodsnum());
			item.cart_good_number.setText(cartGood.getGoodsnum());
			// The row total is goodsprice plus tariff formatted by df. For example, "300" and
			// "12.5" show "￥312.5".
			item.cart_good_price2.setText("￥"
					+ df.format(paseDouble(cartGood.getGoodsprice()) + paseDouble(cartGood
					.getTariff()))+"");
			item.cart_good_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							GoodActivity.class);
					// The detail screen receives the line price, the computed unit price as a
					// string, and the picture path in two arguments.
					Good good = new Good(cartGood.getGoodsid(),
							cartGood.getGoodsname(), cartGood.getGoodsprice(), paseDouble(cartGood.getGoodsprice())/paseDouble(cartGood.getGoodsnum())+"",
							cartGood.getGoodspicture(), cartGood
									.getGoodspicture(), cartGood.getGoodattr());
					intent.putExtra("good", good);
					startActivity(intent);
				}
			});
			item.cart_good_delete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The item leaves the local selection at once. The server delete
							// follows, and on success the whole cart reloads.
							commitcart.remove(cartGood);
							addDelCartGood(cartGood, 2);
						}
					});
			// Every bind forces the row checkbox to the select-all state, so rows redrawn after a
			// select-all change follow it.
			if (ischeck) {
				item.cart_good_check.setChecked(ischeck);
			} else {
				item.cart_good_check.setChecked(ischeck);
			}
			item.cart_good_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking adds the item and recomputes the totals. Once the selection
							// count equals the number of items in both lists, select-all is
							// checked too.
							if (isChecked) {
								commitcart.add(cartGood);
								countPrice();
								if (commitcart.size() == cartGoodsODM.size()+cartGoodsFTZ.size()) {
									cart_quanxuan.setChecked(true);
								}
							} else {
								commitcart.remove(cartGood);
								countPrice();
								if (cart_quanxuan.isChecked()) {
									cart_quanxuan
											.setOnCheckedChangeListener(null);
									cart_quanxuan.setChecked(false);
									ischeck = false;
								}
							}
						}
					});
			item.add_cart_good.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addDelCartGood(cartGood, 0);
				}
			});
			item.delete_cart_good
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Decreasing reads the quantity shown in the row and sends a request
							// only when it is above 1, so this button never takes a quantity below
							// 1.
							int number = Integer.parseInt(item.cart_good_number
									.getText().toString());
							if (number > 1)
								addDelCartGood(cartGood, 1);
						}
					});
			return view;
		}
	}

	class CartItem {
		CheckBox cart_good_check;
		ImageView cart_good_img;
		TextView cart_good_youfei;
		TextView cart_good_name;
		TextView cart_good_price;
		TextView cart_good_tariff;
		TextView cart_good_number;
		TextView cart_good_number2;
		TextView cart_good_price2;
		LinearLayout cart_number_linear;
		LinearLayout cart_price_linear;
		Button cart_good_delete;
		Button add_cart_good;
		Button delete_cart_good;
	}

	/**
	 * Shows a blocking dialog, clears the selection and requests the cart with act "shoplist".
	 * Items are appended to the lists without clearing them first, so callers clear both lists
	 * before calling.
	 */
	private synchronized void initData() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		try {
			commitcart.clear();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("userid", application.user.getUserid());
			jsonParam.put("username", application.user.getUsername());
			jsonParam.put("ssid", application.user.getSsid());
			jsonParam.put("act", "shoplist");
			AsyncHttpClient client = new AsyncHttpClient();
			// The request passes the JSON parameters through DES3.encode, URL-encodes the result
			// and sends it as the json query value on api_cart.php.
			client.get(getResources().getString(R.string.service_name)
					+ "/api_cart.php?json="
					+ toURLEncoded(DES3.encode(jsonParam.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								// The response's "json" field, after DES3.decode, must be a JSON
								// array of cart items, each mapped by Gson to a CartGood.
								JSONArray array = new JSONArray(
										DES3.decode(response.getString("json")));
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									CartGood cartGood = new Gson().fromJson(
											object.toString(), CartGood.class);
									// Only the exact section "FTZ" goes to the first list, and any
									// other value goes to the second. A null section throws, and
									// the catch below then closes the dialog.
									if (cartGood.getSection().equals("FTZ")) {
										cartGoodsFTZ.add(cartGood);
									} else {
										cartGoodsODM.add(cartGood);
									}
								}
								dialog.cancel();
								LinearLayout cartFTZlayout = (LinearLayout) view
										.findViewById(R.id.cart_linear1);
								LinearLayout cart_empty = (LinearLayout) view
										.findViewById(R.id.cart_empty);
								// The empty-cart view shows only when both lists are empty, and
								// each section layout is hidden while its own list is empty.
								if (cartGoodsFTZ.size() + cartGoodsODM.size() == 0) {
									cart_empty.setVisibility(View.VISIBLE);
								} else {
									cart_empty.setVisibility(View.GONE);
								}
								if (cartGoodsFTZ.size() == 0) {
									cartFTZlayout.setVisibility(View.GONE);
								} else {
									cartFTZlayout.setVisibility(View.VISIBLE);
								}
								LinearLayout cartODMlayout = (LinearLayout) view
										.findViewById(R.id.cart_linear2);
								if (cartGoodsODM.size() == 0) {
									cartODMlayout.setVisibility(View.GONE);
								} else {
									cartODMlayout.setVisibility(View.VISIBLE);
								}
								// After a reload nothing is selected, so select-all is reset and
								// fresh adapters redraw every row unchecked.
								ischeck = false;
								cart_quanxuan.setChecked(false);
								cart_ftz_list.setAdapter(new CartAdapter(
										cartGoodsFTZ));
								cart_odm_list.setAdapter(new CartAdapter(
										cartGoodsODM));
							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Every failure shows the same timeout message, whatever the status
							// code.
							Toast.makeText(getActivity(), "连接超时",
									Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
		}

	}

	/**
	 * Mode 0 sends "addone", 1 sends "subone" and 2 sends "shopdelete". Any other mode sends no
	 * act.
	 */
	private void addDelCartGood(final CartGood cartGood, final int mode) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在计算关税......");
		dialog.show();
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("userid", application.user.getUserid());
			jsonParam.put("username", application.user.getUsername());
			jsonParam.put("ssid", application.user.getSsid());
			jsonParam.put("recid", cartGood.getRecid());
			switch (mode) {
			case 0:
				jsonParam.put("act", "addone");
				break;
			case 1:
				jsonParam.put("act", "subone");
				break;
			case 2:
				jsonParam.put("act", "shopdelete");
				break;
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getResources().getString(R.string.service_name)
					+ "/api_cart.php?json="
					+ toURLEncoded(DES3.encode(jsonParam.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								JSONObject object = new JSONObject(
										response.toString());
								JSONObject object1 = new JSONObject(
										DES3.decode(object.getString("json")));
								// Only a decoded result of "1" reloads the cart. initData clears
								// the selection before its request goes out, so the countPrice
								// right after it shows totals of 0.0.
								if (object1.getString("result").equals("1")) {
									cartGoodsFTZ.clear();
									cartGoodsODM.clear();
									initData();
									countPrice();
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
							Toast.makeText(getActivity(), "连接超时",
									Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" for null or empty input, or when encoding throws. Otherwise it returns the
	 * URL-encoded UTF-8 form, for example "a b+c" becomes "a+b%2Bc".
	 */
	public static String toURLEncoded(String unEncoded) {
		if (unEncoded == null || unEncoded.equals("")) {
			return "";
		}
		try {
			return URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}
}
