/*
 * Shows the logged-in user's shopping cart as two lists and passes the rows the user ticks to the
 * order screen. Rows whose section is exactly "FTZ" go to one list and all others to the second.
 * initView wires the select-all box and the submit button, then calls initData, which fetches the
 * cart from api_cart.php with a DES3-encoded JSON query. initData fills both lists, attaches the
 * adapters and calls initView2, which shows or hides each section and the empty-state layout. Row
 * checkboxes add to or remove from CommitCartGoods and adjust the running total, while select-all
 * rebuilds CommitCartGoods from both lists. The quantity and delete buttons send an action to the
 * same endpoint and, when the result is "1", reset all selection state and reload through
 * initData.
 */
package com.shopping.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.util.CartListView;
import com.util.DES3;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment {

	/**
	 * Root of the inflated layout; every findViewById in this class goes through it, so initView
	 * and initView2 need onCreateView to have run first.
	 */
	private View view;

	/**
	 * Rows whose section equals "FTZ"; CartAdapter indexes this list directly by position.
	 */
	private List<CartGood> cartGoodsFTZ = new ArrayList<CartGood>();
	/**
	 * Rows of any other section; CartAdapterODM indexes this list.
	 */
	private List<CartGood> cartGoodsODM = new ArrayList<CartGood>();
	private CartListView cart_ftz_list, cart_odm_list;
	private CartAdapter adapter = new CartAdapter();
	private CartAdapterODM adapter2 = new CartAdapterODM();

	private TextView cart_prices;
	private CheckBox cart_quanxuan;
	/**
	 * prices is the running total of rows ticked one at a time; prices2 is the sum of goodsprice +
	 * tariff over every loaded row and is shown only while select-all is on.
	 */
	private double prices = 0, prices2 = 0;
	private MyApplication application;
	private DecimalFormat df;
	/**
	 * Mirrors the select-all box. Every getView pushes it into the row checkbox, and while it is
	 * true the row listeners leave prices untouched.
	 */
	private boolean ischeck = false;
	/**
	 * Rows that the submit button hands to OrderActivity; addCart and delCart test membership by
	 * reference identity.
	 */
	private List<CartGood> CommitCartGoods = new ArrayList<CartGood>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopping_cart, null);
		application = (MyApplication) getActivity().getApplication();
		cart_prices = (TextView) view.findViewById(R.id.cart_prices);
		initView();
		// One decimal place with at least one integer digit, e.g. 12.34 gives "12.3" and 0.06
		// gives "0.1".
		df = new DecimalFormat("######0.0");
		Button qu_guang_guang = (Button) view
				.findViewById(R.id.qu_guang_guang);
		qu_guang_guang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				// The button's own id is overwritten so that MainActivity.MyOnClick, which
				// receives this view, sees R.id.tab_1.
				v.setId(R.id.tab_1);
				mainActivity.MyOnClick(v);
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads whenever the fragment is shown again. After logout both lists are emptied first,
		// so the adapters report zero rows while initView shows the login prompt.
		if (!hidden) {
			if (application.user != null) {
				initView();
				adapter.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			} else {
				cartGoodsFTZ.clear();
				cartGoodsODM.clear();
				initView();
				adapter.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
		}
	}

	/**
	 * When logged in, empties both lists and prices2, re-attaches the listeners and starts a load.
	 * The set*Listener calls replace any earlier handler, so repeated calls do not stack them.
	 * When logged out, shows only cart_empty and a toast asking the user to log in.
	 */
	private void initView() {
		if (application.user != null) {
			cartGoodsFTZ.clear();
			cartGoodsODM.clear();
			// Reset because initData adds every loaded row into prices2.
			prices2 = 0;

			cart_quanxuan = (CheckBox) view.findViewById(R.id.cart_quanxuan);
			cart_quanxuan
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Select-all copies both lists into CommitCartGoods and sums
							// goodsprice + tariff per row. Rows (100, 5) and (40, 0) give "145.0".
							if (isChecked) {
								ischeck = true;
								cart_prices = (TextView) view
										.findViewById(R.id.cart_prices);
								CommitCartGoods.clear();
								double result = 0.0;
								for (int i = 0; i < cartGoodsFTZ.size(); i++) {
									CommitCartGoods.add(cartGoodsFTZ.get(i));
								}
								for (int i = 0; i < cartGoodsODM.size(); i++) {
									CommitCartGoods.add(cartGoodsODM.get(i));
								}
								for (int i = 0; i < CommitCartGoods.size(); i++) {
									double goodsprice = paseDouble(CommitCartGoods
											.get(i).getGoodsprice());
									double tariff = paseDouble(CommitCartGoods
											.get(i).getTariff());
									paseInt(CommitCartGoods
											.get(i).getGoodsnum());
									result += goodsprice + tariff;
								}
								cart_prices.setText(df.format(result));
							} else {
								// Unticking select-all drops the whole selection and both totals.
								ischeck = false;
								CommitCartGoods.clear();
								prices2 = 0;
								prices = 0;
								cart_prices.setText("0.0");
							}
							// Rebinding makes every visible row's getView apply the new ischeck
							// value to its checkbox.
							adapter.notifyDataSetChanged();
							adapter2.notifyDataSetChanged();
						}
					});
			cart_ftz_list = (CartListView) view.findViewById(R.id.cart_ftz_list);
			cart_odm_list = (CartListView) view.findViewById(R.id.cart_odm_list);
			Button commit_cart = (Button) view.findViewById(R.id.commit_cart);
			commit_cart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the order screen only with at least one selected row; otherwise shows
					// a toast asking the user to pick goods.
					if (0 < CommitCartGoods.size()) {
						Intent intent = new Intent(getActivity(),
								OrderActivity.class);
						CartList cartList = new CartList();
						cartList.setCartGoods(CommitCartGoods);
						intent.putExtra("cart", cartList);
						ShoppingCartFragment.this.startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			// Runs after the listeners are attached, so the response callback finds cart_ftz_list
			// and cart_odm_list already assigned.
			initData();

		} else {
			LinearLayout cart_empty = (LinearLayout) view
					.findViewById(R.id.cart_empty);
			cart_empty.setVisibility(View.VISIBLE);
			LinearLayout cart_linear1 = (LinearLayout) view
					.findViewById(R.id.cart_linear1);
			cart_linear1.setVisibility(View.GONE);
			LinearLayout cart_linear2 = (LinearLayout) view
					.findViewById(R.id.cart_linear2);
			cart_linear2.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Builds the query JSON by string concatenation from the user's id, name and ssid with act
	 * "shoplist". It DES3-encodes and URL-encodes the JSON, then sends a GET request. The dialog
	 * is closed in each callback path, and touches outside it do not dismiss it.
	 */
	private synchronized void initData() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();

		StringBuffer buffer = new StringBuffer();
		buffer.append("{\n");
		buffer.append("\"userid\":\"" + application.user.getUserid() + "\",\n");
		buffer.append("\"username\":\"" + application.user.getUsername()
				+ "\",\n");
		buffer.append("\"ssid\":\"" + application.user.getSsid() + "\",\n");
		buffer.append("\"act\":\"shoplist\"");
		buffer.append("\n}");
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(
					getResources().getString(R.string.service_name)
							+ "/api_cart.php?json="
							+ toURLEncoded(DES3.encode(buffer.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								// The response object carries a DES3-encoded string under "json"
								// that decodes to an array of cart rows.
								JSONArray array = new JSONArray(DES3
										.decode(response.getString("json")));
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									CartGood cartGood = new Gson().fromJson(object.toString(),
											CartGood.class);
									// A row with a null section throws here. The catch below then
									// only closes the dialog, so the adapters are not attached for
									// that load.
									if(cartGood.getSection().equals("FTZ"))
										cartGoodsFTZ.add(cartGood);
									else cartGoodsODM.add(cartGood);
									// Same per-row formula as the select-all handler, so both
									// produce the same total for the same rows.
									prices2 += paseDouble(cartGood
											.getGoodsprice())
											+ paseDouble(cartGood.getTariff());

								}
								dialog.cancel();
								// Without select-all, the shown total stays the sum of the rows
								// ticked one by one.
								if (ischeck) {
									cart_prices.setText(df.format(prices2) + "");
								}
								// The same adapter instances are attached on every load, so their
								// row listeners always read the current lists.
								cart_ftz_list.setAdapter(adapter);
								cart_odm_list.setAdapter(adapter2);
								initView2();
							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							// Any failure reaching this overload shows a connection-timeout toast.
							Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
		}
	}
	/**
	 * Each section layout is visible exactly when its list has rows, and cart_empty is visible
	 * only when both lists are empty. Any non-empty list also switches the background to bgnull.
	 */
	private void initView2(){
		if(cartGoodsFTZ.size()==0){
			LinearLayout cart_linear1 = (LinearLayout) view.findViewById(R.id.cart_linear1);
			cart_linear1.setVisibility(View.GONE);
		}else{
			view.setBackgroundResource(R.drawable.bgnull);
			LinearLayout cart_linear1 = (LinearLayout) view.findViewById(R.id.cart_linear1);
			cart_linear1.setVisibility(View.VISIBLE);
		}
		if(cartGoodsODM.size()==0){
			LinearLayout cart_linear2 = (LinearLayout) view.findViewById(R.id.cart_linear2);
			cart_linear2.setVisibility(View.GONE);
		}else{
			view.setBackgroundResource(R.drawable.bgnull);
			LinearLayout cart_linear2 = (LinearLayout) view.findViewById(R.id.cart_linear2);
			cart_linear2.setVisibility(View.VISIBLE);
		}
		if((cartGoodsODM.size()+cartGoodsFTZ.size())==0){
			LinearLayout cart_empty = (LinearLayout) view.findViewById(R.id.cart_empty);
			cart_empty.setVisibility(View.VISIBLE);
		}else{
			LinearLayout cart_empty = (LinearLayout) view.findViewById(R.id.cart_empty);
			cart_empty.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onResume() {
		// setChecked(false) fires the select-all listener only if the box was checked; in that
		// case it clears the selection and both totals.
		super.onResume();
		if (cart_quanxuan != null) {
			cart_quanxuan.setChecked(false);
		}
		// The flag is read but not cleared here, so every resume while it stays true empties the
		// lists again.
		if (application.clearCart) {
			cartGoodsFTZ.clear();
			cartGoodsODM.clear();
			adapter.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
			CommitCartGoods.clear();
			cart_prices.setText("0.0");
		}
		initView2();
	}

	/**
	 * Binds cartGoodsFTZ rows; the position is the list index, and getItem and getItemId are not
	 * used by this class.
	 */
	class CartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cartGoodsFTZ.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CartGood cartGood = cartGoodsFTZ.get(position);
			// Re-syncs the section visibility each time a row past the first is bound.
			if (position > 0) {
				initView2();
			}

			// A holder is created once per inflated row and stored as its tag, so recycled rows
			// skip the lookups.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.shopping_cart_item, null);
				final cartItem item = new cartItem();
				item.cart_good_check = (CheckBox) convertView.findViewById(R.id.cart_good_check);
				item.cart_good_img = (ImageView) convertView.findViewById(R.id.cart_good_img);
				item.cart_good_name = (TextView) convertView.findViewById(R.id.cart_good_name);
				item.cart_good_price = (TextView) convertView.findViewById(R.id.cart_good_price);
				item.cart_good_tariff= (TextView) convertView.findViewById(R.id.cart_good_tariff);
				item.cart_good_number = (TextView) convertView.findViewById(R.id.cart_good_number);
				item.cart_good_youfei = (TextView) convertView.findViewById(R.id.cart_good_youfei);
				item.cart_good_number2 = (TextView) convertView.findViewById(R.id.cart_good_number2);
				item.cart_good_price2 = (TextView) convertView.findViewById(R.id.cart_good_price2);
				item.cart_good_delete = (Button) convertView.findViewById(R.id.cart_good_delete);
				item.add_cart_good = (Button) convertView.findViewById(R.id.add_cart_good);
				item.delete_cart_good = (Button) convertView.findViewById(R.id.delete_cart_good);
				convertView.setTag(item);
				
			}
			 final cartItem item = (cartItem) convertView.getTag();
			 // Both branches apply ischeck, so any bind resets the row to the select-all state.
			 // This runs before the new listener below is attached, so on a recycled row a change
			 // fires the listener from that row's previous binding.
			 if(ischeck){
				 item.cart_good_check.setChecked(ischeck);
			 }else{
				 item.cart_good_check.setChecked(ischeck);
			 }
			
			 ImageLoader imageLoader = application.imageLoader;
			 imageLoader.displayImage(getResources().getString(R.string.service_name) + "/" + cartGood.getGoodspicture(),item.cart_good_img);
			 item.cart_good_name.setText(cartGood.getGoodsname());
			 // Unit price is goodsprice divided by goodsnum, e.g. 90 / 3 shows "￥30.0". A quantity
			 // of "0" shows Infinity.
			 item.cart_good_price.setText("￥"+paseDouble(cartGood.getGoodsprice())/paseDouble(cartGood.getGoodsnum()));
			 item.cart_good_tariff.setText("关税: ￥"+cartGood.getTariff());
			 item.cart_good_number2.setText("X"+cartGood.getGoodsnum());
			 item.cart_good_number.setText(cartGood.getGoodsnum());
			 // Line amount including tariff, e.g. 90 + 4.5 shows "￥94.5". The checkbox listener
			 // reads this text back.
			 item.cart_good_price2.setText("￥"+(paseDouble(cartGood.getGoodsprice())+paseDouble(cartGood.getTariff()))+"");
			 
			 item.cart_good_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								GoodActivity.class);
						// The fourth argument is the per-unit price string, and the picture path
						// is passed twice.
						Good good = new Good(cartGood.getGoodsid(), cartGood.getGoodsname(),cartGood.getGoodsprice(), paseDouble(cartGood.getGoodsprice())
								/ paseDouble(cartGood.getGoodsnum()) + "", cartGood.getGoodspicture(), cartGood.getGoodspicture(), cartGood.getGoodattr());
						intent.putExtra("good", good);
						startActivity(intent);
					}
				 });
			 item.cart_good_delete.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 addDelCartGood(cartGood, 2);
				 }
			 });
			 item.cart_good_check
			 		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean check) {
							// The amount is parsed from the displayed text after removing "￥", so
							// that label must stay "￥" followed by a plain double.
							double price = paseDouble(item.cart_good_price2.getText().toString().replace("￥", ""));
							if (check) {
								addCart(cartGood);
								// While select-all is on, only membership changes, because the
								// select-all handler owns the total.
								if (!ischeck && prices >= 0) {
									prices += price;
									cart_prices.setText(prices + "");
								}
							} else {
								delCart(cartGood);
								if (!ischeck && prices != 0) {
									prices -= price;
									cart_prices.setText(prices + "");
								}
							}
						}
			 		});
			 item.add_cart_good.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 addDelCartGood(cartGood, 0);
				 }
			 });
			 item.delete_cart_good.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // The quantity is parsed from the label, and a decrement is sent only above
					 // 1. Going from 1 to none needs the delete button (direction 2).
					 int number = Integer.parseInt(item.cart_good_number.getText().toString());
					 if (number > 1) {
						 addDelCartGood(cartGood, 1);
					 }
				 }
			 });
			return convertView;
		}
	}

	/**
	 * Mirrors CartAdapter over cartGoodsODM. The tariff label here has no "￥" sign, and ticking
	 * adds to prices without the prices >= 0 check.
	 */
	class CartAdapterODM extends BaseAdapter {
		@Override
		public int getCount() {
			return cartGoodsODM.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CartGood cartGood = cartGoodsODM.get(position);
			if (position > 0) {
				initView2();
			}

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.shopping_cart_item, null);
				final cartItem item = new cartItem();
				item.cart_good_check = (CheckBox) convertView
						.findViewById(R.id.cart_good_check);
				item.cart_good_img = (ImageView) convertView
						.findViewById(R.id.cart_good_img);
				item.cart_good_name = (TextView) convertView
						.findViewById(R.id.cart_good_name);
				item.cart_good_price = (TextView) convertView
						.findViewById(R.id.cart_good_price);
				item.cart_good_tariff = (TextView) convertView
						.findViewById(R.id.cart_good_tariff);
				item.cart_good_number = (TextView) convertView
						.findViewById(R.id.cart_good_number);
				item.cart_good_youfei = (TextView) convertView
						.findViewById(R.id.cart_good_youfei);
				item.cart_good_number2 = (TextView) convertView
						.findViewById(R.id.cart_good_number2);
				item.cart_good_price2 = (TextView) convertView
						.findViewById(R.id.cart_good_price2);
				item.cart_good_delete = (Button) convertView
						.findViewById(R.id.cart_good_delete);
				item.add_cart_good = (Button) convertView
						.findViewById(R.id.add_cart_good);
				item.delete_cart_good = (Button) convertView
						.findViewById(R.id.delete_cart_good);
				convertView.setTag(item);

			}
			final cartItem item = (cartItem) convertView.getTag();
			if (ischeck) {
				item.cart_good_check.setChecked(ischeck);
			} else {
				item.cart_good_check.setChecked(ischeck);
			}

			ImageLoader imageLoader = application.imageLoader;
			imageLoader.displayImage(getResources().getString(
					R.string.service_name)
					+ "/" + cartGood.getGoodspicture(), item.cart_good_img);
			item.cart_good_name.setText(cartGood.getGoodsname());
			item.cart_good_price.setText("￥"
					+ paseDouble(cartGood.getGoodsprice())
					/ paseDouble(cartGood.getGoodsnum()));
			item.cart_good_tariff.setText("关税: " + cartGood.getTariff());
			item.cart_good_number2.setText("X" + cartGood.getGoodsnum());
			item.cart_good_number.setText(cartGood.getGoodsnum());
			item.cart_good_price2.setText("￥"
					+ (paseDouble(cartGood.getGoodsprice()) + paseDouble(cartGood.getTariff())));

			item.cart_good_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							GoodActivity.class);
					Good good = new Good(cartGood.getGoodsid(), cartGood
							.getGoodsname(), cartGood.getGoodsprice(), paseDouble(cartGood
							.getGoodsprice())
							/ paseDouble(cartGood.getGoodsnum()) + "", cartGood.getGoodspicture(),
							cartGood.getGoodspicture(), cartGood.getGoodattr());
					intent.putExtra("good", good);
					ShoppingCartFragment.this.startActivity(intent);
				}
			});
			item.cart_good_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addDelCartGood(cartGood, 2);
				}
			});
			item.cart_good_check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean check) {
							double price = paseDouble(item.cart_good_price2.getText().toString().replace("￥",""));
							if (check) {
								addCart(cartGood);
								if (!ischeck) {
									prices += price;
									cart_prices.setText(prices + "");
								}

							} else {
								delCart(cartGood);
								if (!ischeck) {
									if (prices != 0) {
										prices -= price;
									}
									cart_prices.setText(prices + "");
								}
							}
						}
					});
			item.add_cart_good.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addDelCartGood(cartGood, 0);
				}
			});
			item.delete_cart_good.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int number = Integer.parseInt(item.cart_good_number
							.getText().toString());
					if (number > 1) {
						addDelCartGood(cartGood, 1);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Child views of one shopping_cart_item row, looked up once per inflated row and reused
	 * through the view tag.
	 */
	class cartItem {
		CheckBox cart_good_check;
		ImageView cart_good_img;
		TextView cart_good_name;
		TextView cart_good_price;
		TextView cart_good_tariff;
		TextView cart_good_number;
		TextView cart_good_youfei;
		TextView cart_good_number2;
		TextView cart_good_price2;
		Button cart_good_delete;
		Button add_cart_good;
		Button delete_cart_good;

	}

	/**
	 * Thin wrapper over Double.parseDouble. A null string throws NullPointerException and a
	 * non-numeric one NumberFormatException, both left to the caller.
	 */
	private double paseDouble(String str) {
		return Double.parseDouble(str);
	}

	/**
	 * Wrapper over Integer.parseInt with the same exceptions; "2.0" throws NumberFormatException.
	 */
	private int paseInt(String str) {
		return Integer.parseInt(str);
	}

	/**
	 * direction参数的说明
	 * 
	 * @param direction
	 *            #0 表示添加一件商品 #1 表示减少一件商品 #2 表示移除出该商品
	 **/
	private void addDelCartGood(final CartGood cartGood, int direction) {
		// The message says tariff is being calculated; the dialog stays up until one of the
		// callbacks below closes it.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在计算关税......");
		dialog.show();

		// Same envelope as initData, plus recid for the cart row. A direction other than 0, 1 or 2
		// produces JSON with no act field.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\n");
		buffer.append("\"userid\":\"" + application.user.getUserid() + "\",\n");
		buffer.append("\"username\":\"" + application.user.getUsername() + "\",\n");
		buffer.append("\"ssid\":\"" + application.user.getSsid() + "\",\n");
		buffer.append("\"recid\":\"" + cartGood.getRecid() + "\",\n");
		switch (direction) {
		case 0:
			buffer.append("\"act\":\"addone\"");
			break;
		case 1:
			buffer.append("\"act\":\"subone\"");
			break;
		case 2:
			buffer.append("\"act\":\"shopdelete\"");
			break;
		}
		buffer.append("\n}");
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(
					getResources().getString(R.string.service_name)
							+ "/api_cart.php?json="
							+ toURLEncoded(DES3.encode(buffer.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								JSONObject object = new JSONObject(response.toString());
								JSONObject json = new JSONObject(DES3.decode(object.getString("json")));
								String status = json.getString("result");
								// On "1", select-all is unticked, then the lists and totals are
								// cleared before initData refills them, since initData appends.
								// Any other result only closes the dialog and leaves the cart as
								// it was.
								if (status.equals("1")) {
									cart_quanxuan.setChecked(false);
									CommitCartGoods.clear();
									cartGoodsFTZ.clear();
									cartGoodsODM.clear();
									prices2 = 0;
									prices = 0;
									cart_prices.setText("0.0");
									initData();
								}
								dialog.cancel();

							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(getActivity(), "连接超时",Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Appends only if this exact object is absent, so a checkbox that fires twice does not add the
	 * row twice.
	 */
	private void addCart(CartGood cartGood) {
		boolean isfind = false;
		for (int i = 0; i < CommitCartGoods.size(); i++) {
			if (CommitCartGoods.get(i) == cartGood) {
				isfind = true;
			}
		}
		if (!isfind) {
			CommitCartGoods.add(cartGood);
		}
	}

	/**
	 * The lookup compares references, but List.remove(Object) then removes the first element equal
	 * by equals().
	 */
	private void delCart(CartGood cartGood) {
		boolean isfind = false;
		for (int i = 0; i < CommitCartGoods.size(); i++) {
			if (CommitCartGoods.get(i) == cartGood) {
				isfind = true;
			}
		}
		if (isfind) {
			CommitCartGoods.remove(cartGood);
		}
	}
	
	/**
	 * Returns "" for null or empty input and also when encoding throws. The getBytes/new String
	 * step round-trips through Android's default UTF-8 charset. URLEncoder then applies form
	 * encoding, e.g. "a+b=" becomes "a%2Bb%3D".
	 */
	public static String toURLEncoded(String unEncoded) {
		String encoded = "";
		if (unEncoded == null || unEncoded.equals("")) {
			return encoded;
		}
		try {
			encoded = URLEncoder.encode(new String(unEncoded.getBytes(),"UTF-8"), "UTF-8");
			return encoded;

		} catch (Exception e) {
		}
		return encoded;
	}
}
