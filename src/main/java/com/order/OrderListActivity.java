/*
 * Shows the user's orders in five tabs and handles the action button on each order. initData sends
 * an encrypted request for the order list, removes repeats with getNewList, sorts the orders into
 * four status lists and then wires up the ViewPager, TabLayout and Order_Adaper. Each page is a
 * ListView backed by an OrderListAdapter over one list, and each order row nests two
 * OrderGoodAdapter lists split by section. Paying goes through a choice dialog, then PaymentTask
 * fetches a charge in the background, then PaymentActivity runs, then onActivityResult; confirming
 * receipt follows the same clear-then-reload order. The status lists are shared state: initData
 * appends to them, so callers must empty them before reloading.
 */
package com.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.Good;
import com.entity.MyUser;
import com.entity.Order;
import com.entity.OrderGood;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.PaymentActivity;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.util.DES3;
import com.util.OrderListView;
import com.util.ViewHolder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderListActivity extends Activity {
	
	/**
	 * Set in initData and read by the adapters and request builders for the current user and the
	 * shared image loader; it is null until initData first runs.
	 */
	private MyApplication application;
	/**
	 * Progress dialog shown when the pay button is pressed; the payment dialog's cancel button or
	 * PaymentTask.onPostExecute dismisses it. initData uses its own local dialog instead.
	 */
	private ProgressDialog dialog;
	/**
	 * Built once; it is attached to order_pager only after the first successful list load.
	 */
	private Order_Adaper adaper = new Order_Adaper();
	private TabLayout tabLayout;
	/**
	 * Tab to open after loading, taken from the order_type extra; 0 is the all-orders tab and 1 to
	 * 4 are the status lists.
	 */
	private int pageindex = 0;
	/**
	 * Lists for orderClass "1" to "4". Each load appends to them, so they must be cleared before a
	 * reload. Orders with any other class, such as "5", appear only in orders.
	 */
	private List<Order> orderGoods1 = new ArrayList<Order>();
	private List<Order> orderGoods2 = new ArrayList<Order>();
	private List<Order> orderGoods3 = new ArrayList<Order>();
	private List<Order> orderGoods4 = new ArrayList<Order>();
	/**
	 * Full list from the last load with repeats removed; it backs tab 0 and is replaced, not
	 * appended to, on each load.
	 */
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Checkboxes of the most recently opened payment dialog, kept as fields so SelectZhifu and the
	 * confirm button can reach them.
	 */
	private CheckBox zhifubao_btn;
	private CheckBox weixinzhifu_btn;
	/**
	 * df shows one decimal place and df2 a whole number; both round half-even, as DecimalFormat
	 * does by default.
	 */
	private DecimalFormat df;
	private DecimalFormat df2;
	private ViewPager order_pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_list);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载.....");
		dialog.setCanceledOnTouchOutside(false);
		Intent intent = getIntent();
		// Example: 29.5 gives "29.5" with df, and 2950.0 gives "2950" with df2. Neither pattern
		// has a grouping separator, so df2 output can be passed to Integer.parseInt.
		df = new DecimalFormat(   "######0.0");  
		df2 = new DecimalFormat(   "######0"); 
		pageindex = intent.getIntExtra("order_type", 0);
		orders.clear();
		orderGoods2.clear();
		orderGoods3.clear();
		orderGoods4.clear();
		order_pager = (ViewPager) findViewById(R.id.order_pager);
		// Mode 0 is sent as orderClass for the first load.
		initData(0);
	}

	/**
	 * Loads the order list asynchronously and rebuilds the tabs. The mode argument is sent
	 * unchanged as orderClass; the shown callers pass 0, 2 or 4. Results are appended to the
	 * status lists, so callers that reload clear them first, as querenshouhuo and onActivityResult
	 * do.
	 */
	private void initData(int mode) {
		// A local progress dialog that shadows the field, so each load shows and cancels its own.
		final ProgressDialog dialog = new ProgressDialog(OrderListActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		application = (MyApplication) getApplication();
		// The JSON is built by concatenation, so the user fields go in as raw text. The result is
		// DES3-encoded, URL-encoded and sent as the json query parameter of a GET.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\n");
		buffer.append("\"userid\":\""+application.user.getUserid()+"\",\n");
		buffer.append("\"username\":\""+application.user.getUsername()+"\",\n");
		buffer.append("\"ssid\":\""+application.user.getSsid()+"\",\n");
		buffer.append("\"orderClass\":\""+mode+"\",\n");
		buffer.append("\"act\":\"list\"");
		buffer.append("\n}");
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getResources().getString(R.string.service_name)+"/api_orders.php?json="+toURLEncoded(DES3.encode(buffer.toString())), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Cancelled first so the dialog closes even if the parsing below throws.
						dialog.cancel();
						Gson gson = new Gson();
						Type type = new TypeToken<List<Order>>() {
						}.getType();
						// The reply's json field holds DES3-encoded text that decodes to a JSON
						// array of orders.
						orders = gson.fromJson(DES3.decode(response.getString("json")), type);
						orders = getNewList(orders);
						// Each order goes into at most one status list. A null or unmatched
						// orderClass leaves it only in the all-orders list.
						for (int i = 0; i < orders.size(); i++) {
							if (orders.get(i).getOrderClass() != null && orders.get(i).getOrderClass().equals("1")) {
								orderGoods1.add(orders.get(i));
							}else if (orders.get(i).getOrderClass() != null && orders.get(i).getOrderClass().equals("2")) {
								orderGoods2.add(orders.get(i));
							}else if (orders.get(i).getOrderClass() != null && orders.get(i).getOrderClass().equals("3")) {
								orderGoods3.add(orders.get(i));
							}else if (orders.get(i).getOrderClass() != null && orders.get(i).getOrderClass().equals("4")) {
								orderGoods4.add(orders.get(i));
							} 
						}
						// The pager and tabs are set up only on the success path, so a failed load
						// leaves the pager empty. setupWithViewPager takes the tab labels from
						// Order_Adaper.getPageTitle.
						order_pager.setAdapter(adaper);
						tabLayout = (TabLayout) findViewById(R.id.tabs);
						tabLayout.setupWithViewPager(order_pager);
						ColorStateList csl=getResources().getColorStateList(R.color.button_text2);
						tabLayout.setTabTextColors(csl);
						tabLayout.setTabMode(TabLayout.MODE_FIXED);
						order_pager.setCurrentItem(pageindex);
						adaper.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						// Any decode or parse failure ends here with a load-failure toast.
						Toast.makeText(OrderListActivity.this, "加载失败!", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(OrderListActivity.this, "连接超时!", Toast.LENGTH_SHORT).show();
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the screen. The View parameter matches the signature Android requires for a layout
	 * onClick handler.
	 */
	public void back(View view) {
		finish();
	}
	/**
	 * Restyles TabHost tabs: the current one gets text size 13, red text and tab_bg, and the rest
	 * get size 11, black text and bgnull. Every tab must contain a TextView with
	 * android.R.id.title, because the text is read from that id.
	 */
	private void updateTab(final TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(11);
			tv.setSingleLine(true);
			if (tabHost.getCurrentTab() == i) {
				tv.setTextSize(13);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg));
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextSize(11);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgnull));
				tv.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Returns "" for null or empty input and also when encoding throws, so a caller cannot tell
	 * failure from empty input. The text is turned into bytes and decoded back as UTF-8 before
	 * URL-encoding; Android's default charset is UTF-8, so this round trip leaves it unchanged.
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
	
	/**
	 * Pager over five ListView pages, one per tab. Position 0 lists all orders and positions 1 to
	 * 4 list orderGoods1 to orderGoods4; getCount is fixed at 5 to match the titles array.
	 */
	class Order_Adaper extends PagerAdapter{
		String[] titles = new String[] { "全部", "代付款", "待发货", "待收货", "待评价" };
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public int getCount() {
			return 5;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ListView itself, so an identity comparison is enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// instantiateItem returns the view itself, so the object can be removed directly.
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView listView = new ListView(OrderListActivity.this);
			listView.setDivider(new ColorDrawable(0xffe8e8e8));
			// Divider height is in pixels and also sets the gap between order cards.
			listView.setDividerHeight(50);
			listView.setAdapter(new OrderListAdapter(position));
			// An empty list shows a tab-specific placeholder image as the background; otherwise
			// bgnull replaces it.
			switch (position) {
			case 0:
				if (orders.size() == 0) {
					listView.setBackgroundResource(R.drawable.order_empty);
				}else{
					listView.setBackgroundResource(R.drawable.bgnull);
				}
				break;
			case 1:
				if (orderGoods1.size() == 0) {
					listView.setBackgroundResource(R.drawable.daifukuan_empty);
				}else{
					listView.setBackgroundResource(R.drawable.bgnull);
				}
				break;
			case 2:
				if (orderGoods2.size() == 0) {
					listView.setBackgroundResource(R.drawable.daifahuo_empty);
				}else{
					listView.setBackgroundResource(R.drawable.bgnull);
				}
				break;
			case 3:
				if (orderGoods3.size() == 0) {
					listView.setBackgroundResource(R.drawable.daishouhuo_empty);
				}else{
					listView.setBackgroundResource(R.drawable.bgnull);
				}
				break;
			case 4:
				if (orderGoods4.size() == 0) {
					listView.setBackgroundResource(R.drawable.daipinjia_empty);
				}else{
					listView.setBackgroundResource(R.drawable.bgnull);
				}
				break;
			}
			container.addView(listView);
			return listView;
		}
	} 
	
	/**
	 * Lists the orders of one tab. Each row shows the order time, state, total and action button,
	 * and holds two nested lists of the order's goods, one per section.
	 */
	class OrderListAdapter extends BaseAdapter{
		
		List<Order> myorders;
		/**
		 * Modes 0 to 4 match the pager position; any other value leaves myorders null, and
		 * getCount would then throw.
		 */
		public OrderListAdapter(int mode){
			switch (mode) {
			case 0:
				myorders = orders;
				break;
			case 1:
				myorders = orderGoods1;
				break;
			case 2:
				myorders = orderGoods2;
				break;
			case 3:
				myorders = orderGoods3;
				break;
			case 4:
				myorders = orderGoods4;
				break;

			default:
				break;
			}
		}

		@Override
		public int getCount() {
			return myorders.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads myorders directly, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Per-row cache of the two nested adapters, indexed by position: element 0 holds FTZ goods
		 * and element 1 holds ODM goods. It grows with null padding, and once an entry is set it
		 * is reused on later binds of that position.
		 */
		List<List<OrderGoodAdapter>> adapterList = new ArrayList<List<OrderGoodAdapter>>();
		@Override
		public View getView(final int postion, View convertView,
				ViewGroup parent) {
			final Order order = myorders.get(postion);
			// Goods are split by section on every bind. Goods whose section is neither FTZ nor ODM
			// appear in neither list, and a null section throws.
			List<OrderGood> ftzorderGoods = new ArrayList<OrderGood>();
			List<OrderGood> odmorderGoods = new ArrayList<OrderGood>();
			
			for (int i = 0; i < order.getOrderGoods().size(); i++) {
				if (order.getOrderGoods().get(i).getSection().equals("FTZ")) {
					ftzorderGoods.add(order.getOrderGoods().get(i));
				}else if (order.getOrderGoods().get(i).getSection().equals("ODM")) {
					odmorderGoods.add(order.getOrderGoods().get(i));
				}
			}
			// Rows are recycled, so every view below is reset on each bind, not only when
			// inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.order_list_item, null);
			}
			List<OrderGoodAdapter> adapters = new ArrayList<OrderGoodAdapter>();
			// Pads with nulls so that set(postion, ...) is in range. Example: first binding
			// position 3 on an empty cache adds four nulls.
			while (adapterList.size() <= postion) {
				adapterList.add(null);
			}
			// Only the first bind of a position builds adapters. Later binds reuse them, so the
			// lists built above then serve only the visibility checks.
			if (adapterList.get(postion) == null) {
				adapters.add(new OrderGoodAdapter(ftzorderGoods, order));
				adapters.add(new OrderGoodAdapter(odmorderGoods, order));
				adapterList.set(postion, adapters);
			}
			LinearLayout odm_linear = ViewHolder.get(convertView, R.id.odm_linear);
			LinearLayout ftz_linear = ViewHolder.get(convertView, R.id.ftz_linear);
			
			OrderListView order_ftz_list = ViewHolder.get(convertView, R.id.order_ftz_list);
			
			OrderListView order_odm_list = ViewHolder.get(convertView, R.id.order_odm_list);
			
			order_ftz_list.setAdapter(adapterList.get(postion).get(0));
			order_odm_list.setAdapter(adapterList.get(postion).get(1));
			// A section with no goods hides its whole container.
			if (ftzorderGoods.size() == 0) {
				ftz_linear.setVisibility(View.GONE);
			}else{
				ftz_linear.setVisibility(View.VISIBLE);
			}
			if (odmorderGoods.size() == 0) {
				odm_linear.setVisibility(View.GONE);
			}else{
				odm_linear.setVisibility(View.VISIBLE);
			}
			TextView order_no = ViewHolder.get(convertView, R.id.order_no);
			order_no.setText("下单时间:"+order.getAddtime());
			TextView order_state = ViewHolder.get(convertView, R.id.order_state);
			TextView order_prices = ViewHolder.get(convertView, R.id.order_prices);
			Button order_state_btn = ViewHolder.get(convertView, R.id.order_state_btn);
			// Each part of the total is a string parsed with paseDouble, so a null or non-numeric
			// value throws out of getView.
			double sumtax = paseDouble(order.getSumtax());
			double sumprice = paseDouble(order.getSumprice());
			double freight = paseDouble(order.getFreight());
			// Total in cents. Example: sumtax 1.5, sumprice 20 and freight 8 give 29.5 * 100 =
			// 2950.0. Because 19.99 * 100 = 1998.9999999999998, df2 rounding before parseInt
			// matters; it turns that product into 1999.
			final double order_price2 = (sumtax+sumprice+freight)*100;
			// The button label and action follow orderClass: 1 pay, 2 remind, 3 confirm receipt, 4
			// review, 5 add a further review.
			if (order.getOrderClass() != null && order.getOrderClass().equals("1")) {
				order_state.setText("未付款");
				order_state_btn.setText("付款");
				order_state_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity-wide progress dialog stays up until the payment dialog is
						// cancelled or PaymentTask finishes.
						dialog.show();
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
						View view2 = getLayoutInflater().inflate(R.layout.zhifu_item, null);
						// Each click inflates a fresh choice layout and repoints the checkbox
						// fields at it.
						zhifubao_btn = (CheckBox) view2.findViewById(R.id.zhifubao_btn);
						weixinzhifu_btn = (CheckBox) view2.findViewById(R.id.weixinzhifu_btn);
						zhifubao_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectZhifu(view.getId());
							}
						});
						weixinzhifu_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectZhifu(view.getId());
							}
						});
						builder.setView(view2);
						builder.setTitle("请选择支付方式");
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// The alipay channel is used only when its box is checked;
								// otherwise, including when neither box is checked, the wx channel
								// is used. Example: 2950.0 formats to "2950" and is sent as 2950
								// cents.
								if (zhifubao_btn.isChecked()) {
									new PaymentTask().execute(new PaymentRequest(
											CHANNEL_ALIPAY, Integer.parseInt(df2.format(order_price2)), order.getOrderid()));
								}else{ 
									new PaymentTask().execute(new PaymentRequest(
											CHANNEL_WECHAT, Integer.parseInt(df2.format(order_price2)), order.getOrderid()));	
								}
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Closes the activity-wide progress dialog that the pay button
								// opened.
								OrderListActivity.this.dialog.cancel();
							}
						});
						builder.show();
					}
				});
			}else if (order.getOrderClass() != null && order.getOrderClass().equals("2")) {
				order_state.setText("待发货");
				order_state_btn.setText("提醒发货");
				order_state_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shows a toast only; no request is sent.
						Toast.makeText(OrderListActivity.this, "提醒商家发货成功！", Toast.LENGTH_SHORT).show();
					}
				});
			}else if (order.getOrderClass() != null && order.getOrderClass().equals("3")) {
				order_state.setText("待收货");
				order_state_btn.setText("确认收货");
				order_state_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						querenshouhuo(order);
					}
				});
			}else if (order.getOrderClass() != null && order.getOrderClass().equals("4")) {
				order_state.setText("待评价");
				order_state_btn.setText("评价");
				order_state_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the review screen for this order and finishes the list, so the
						// list is not left on the back stack.
						Intent intent = new Intent(OrderListActivity.this, PinJiaActivity.class);
						intent.putExtra("orderid", order.getOrderid());
						startActivity(intent);
						finish();
					}
				});
			}else if (order.getOrderClass() != null && order.getOrderClass().equals("5")) {
				order_state.setText("已完成");
				order_state_btn.setText("追加评价");
				order_state_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderListActivity.this, PinJiaActivity.class);
						intent.putExtra("orderid", order.getOrderid());
						startActivity(intent);
						finish();
					}
				});
			}else{
				order_state.setText("未付款");
				order_state_btn.setText("付款");
			}
			// Example: 2950.0 / 100 = 29.5 shows as "29.5".
			order_prices.setText("总价:"+df.format(order_price2/100));
			order_prices.setTextColor(Color.RED);
			
			return convertView;
		}
		
	}

	/**
	 * Stores the user as JSON under user_info in the private login_info preferences. It serialises
	 * application.user, not the argument; the only shown caller passes that same object. commit
	 * writes synchronously.
	 */
	private void updateLogininfo(MyUser myuser) {
		SharedPreferences login_info = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = login_info.edit();
		Gson gson = new Gson();
		editor.putString("user_info", gson.toJson(application.user));
		editor.commit();
	}

	/**
	 * Holder whose fields match the order row's views.
	 */
	class OrderItem{
		LinearLayout odm_linear;
		LinearLayout ftz_linear;
		TextView order_no;
		TextView order_state;
		TextView order_prices;
		Button order_state_btn;
		OrderListView order_ftz_list;
		OrderListView order_odm_list;
	}
	
	/**
	 * Lists the goods of one section of one order, reusing the shopping-cart row layout with its
	 * editing controls hidden. Clicking a row opens the order's detail screen; clicking the
	 * picture opens the product screen.
	 */
	class OrderGoodAdapter extends BaseAdapter{
		List<OrderGood> orderGoods;
		Order order;
		
		public OrderGoodAdapter(List<OrderGood> orderGoods,final Order order) {
			this.orderGoods = orderGoods;
			this.order = order;
		}

		@Override
		public int getCount() {
			return orderGoods.size();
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
			final OrderGood orderGood = orderGoods.get(position);
			// Views are looked up only when the row is inflated, then cached in a cartItem tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shopping_cart_item, null);
				convertView.setBackgroundColor(Color.GRAY);
				cartItem item = new cartItem();
				item.cart_good_check = (CheckBox) convertView.findViewById(R.id.cart_good_check);
				item.cart_good_img = (ImageView) convertView.findViewById(R.id.cart_good_img);
				item.cart_good_name = (TextView) convertView.findViewById(R.id.cart_good_name);
				item.cart_good_price = (TextView) convertView.findViewById(R.id.cart_good_price);
				item.cart_good_tariff = (TextView) convertView.findViewById(R.id.cart_good_tariff);
				item.cart_good_number = (TextView) convertView.findViewById(R.id.cart_good_number);
				item.cart_good_youfei = (TextView) convertView.findViewById(R.id.cart_good_youfei);
				item.cart_good_number2 = (TextView) convertView.findViewById(R.id.cart_good_number2);
				item.cart_good_price2 = (TextView) convertView.findViewById(R.id.cart_good_price2);
				item.cart_good_delete = (Button) convertView.findViewById(R.id.cart_good_delete);
				item.add_cart_good = (Button) convertView.findViewById(R.id.add_cart_good);
				item.delete_cart_good = (Button) convertView.findViewById(R.id.delete_cart_good);
				// The postage field is hidden once, at inflation; the other cart controls are
				// hidden on every bind below.
				item.cart_good_youfei.setVisibility(View.GONE);
				convertView.setTag(item);
			}
			cartItem item = (cartItem) convertView.getTag();
			item.cart_good_check.setVisibility(View.GONE);
			item.cart_good_delete.setVisibility(View.GONE);
			item.cart_good_number.setVisibility(View.GONE);
			item.add_cart_good.setVisibility(View.GONE);
			item.delete_cart_good.setVisibility(View.GONE);
			ImageLoader imageLoader = application.imageLoader;
			// The image URL is the service base name joined to the good's picture path with a
			// slash.
			imageLoader.displayImage(getResources().getString(R.string.service_name)+"/"+orderGood.getGoodspicture(), item.cart_good_img);
			item.cart_good_name.setText(orderGood.getGoodsname());
			item.cart_good_price.setText("￥"+orderGood.getGoodsprice());
			// Tariff as a percentage of price. Example: tariff 3 and price 20 give 3 / 20 * 100 =
			// 15.0, shown as "15.0%". A price of 0 gives a non-finite double instead of throwing,
			// since this is double division.
			item.cart_good_tariff.setText("关税: "+df.format(paseDouble(orderGood.getTariff())/paseDouble(orderGood.getGoodsprice())*100)+"%");
			item.cart_good_number2.setText("X"+orderGood.getGoodsnum());
			item.cart_good_number.setText(orderGood.getGoodsnum());
			// Shows the tariff parsed to double, so 3 prints as "￥3.0".
			item.cart_good_price2.setText("￥"+paseDouble(orderGood.getTariff()));
			item.cart_good_price2.setTextColor(Color.BLACK);
			item.cart_good_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderListActivity.this, GoodActivity.class);
					// The fourth argument is price divided by quantity, as text. Example: price 40
					// and quantity 2 give "20.0".
					Good good = new Good(orderGood.getGoodsid(), orderGood.getGoodsname(), orderGood.getGoodsprice(), (paseDouble(orderGood.getGoodsprice())/paseDouble(orderGood.getGoodsnum()))+"", orderGood.getGoodspicture(), orderGood.getGoodspicture(), orderGood.getGoodattr());
					intent.putExtra("good", good);
					startActivity(intent);
				}
			});
			// The row listener is set on every bind, replacing the one from the view's previous
			// order.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListActivity.this, OrderInfoActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * View holder for shopping_cart_item rows, stored as the row's tag.
	 */
	class cartItem{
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
	 * No fallback: Double.parseDouble throws NullPointerException for null and
	 * NumberFormatException for text that is not a number.
	 */
	private double paseDouble(String str){
		return Double.parseDouble(str);
	}
	
	/**
	 * Asks for confirmation before marking the order received. On confirm it sends act
	 * orderSuccess with the user's credentials and the order id, encrypted like the list request.
	 */
	private void querenshouhuo(final Order order){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("如果你没收到货,可能会钱货两空!");
		builder.setNegativeButton("确认收货", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					final ProgressDialog dialog2 = new ProgressDialog(OrderListActivity.this);
					dialog2.setCanceledOnTouchOutside(false);
					dialog2.setMessage("正在加载......");
					dialog2.show();
					JSONObject object = new JSONObject();
					object.put("username", application.user.getUsername());
					object.put("userid", application.user.getUserid());
					object.put("ssid", application.user.getSsid());
					object.put("orderid", order.getOrderid());
					object.put("act", "orderSuccess");
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(getResources().getString(R.string.service_name)+"/api_orders.php?json="+toURLEncoded(DES3.encode(object.toString())), new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								JSONObject json = new JSONObject(DES3.decode(response.getString("json")));
								// Only a result of "1" counts as success; any other value just
								// closes the progress dialog with no message.
								if (json.getString("result").equals("1")) {
									Toast.makeText(OrderListActivity.this, "确认收货成功!", Toast.LENGTH_SHORT).show();
									// The lists are cleared before initData because it appends to
									// them; 4 is sent as orderClass.
									orders.clear();
									orderGoods1.clear();
									orderGoods2.clear();
									orderGoods3.clear();
									orderGoods4.clear();
									initData(4);
									// The user's counters are adjusted locally: one fewer awaiting
									// receipt and one more awaiting review. They are parsed from
									// strings, stored back as strings and then saved.
									application.user.setShouhuo((Integer.parseInt(application.user.getShouhuo())-1)+"");
									application.user.setPingjia((Integer.parseInt(application.user.getPingjia())+1)+"");
									updateLogininfo(application.user);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(OrderListActivity.this, "确认收货失败!", Toast.LENGTH_SHORT).show();
							}
							// Runs after the try block, so the dialog closes on success, on a
							// result other than "1" and on parse failure.
							dialog2.cancel();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(OrderListActivity.this, "连接超时!", Toast.LENGTH_SHORT).show();
							dialog2.cancel();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A null listener makes the button only dismiss the dialog.
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	
	/**
	 * Makes the two checkboxes act as a single choice. The click has already toggled the box, so
	 * clicking the checked box unchecks it and setChecked(true) restores it.
	 */
	private void SelectZhifu(int id){
		switch (id) {
		case R.id.zhifubao_btn:
			zhifubao_btn.setChecked(true);
			weixinzhifu_btn.setChecked(false);
			break;
		case R.id.weixinzhifu_btn:
			weixinzhifu_btn.setChecked(true);
			zhifubao_btn.setChecked(false);
			break;
		}
	}
	
	/**
	 * Removes repeats as judged by Order's equals through contains, keeping the first occurrence
	 * and the original order; the cost is quadratic in list size. Example: [a, b, a] becomes [a,
	 * b].
	 */
	public List<Order> getNewList(List<Order> sourceList){ 
	    List<Order> newContainer = new ArrayList<Order>(); 
	    for(int i = 0 ; i < sourceList.size() ; i++){ 
	        Order p = sourceList.get(i); 
	        if(newContainer.contains(p) == false){ 
	            newContainer.add(p);                 
	        }        
	    } 
	    return newContainer; 
	} 
	
	private static String YOUR_URL = "http://203.0.113.1:1888/pingxx/rmopay.php"; //你的ping++后台接口地址
	public static final String URL = YOUR_URL;
	/**
	 * onActivityResult matches this code to recognise the payment screen's reply.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Channel values placed in PaymentRequest.channel.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	
	class PaymentRequest {
		/**
		 * 商品的价格，单位为分
		 */
		int amount;
		/**
		 * Id of the order being paid, taken from Order.getOrderid.
		 */
		String orderNo;
		/**
		 * 支付渠道值
		 */
		String channel;

		/**
		 * 创建一个 PaymentRequest 实例
		 * 
		 * @param channel
		 *            支付渠道
		 * @param amount
		 *            支付总金额（单位为分）
		 */
		public PaymentRequest(String channel, int amount, String orderno) {
			this.channel = channel;
			this.amount = amount;
			this.orderNo = orderno;
		}
	}
	
	/**
	 * 发起网络请求到后台，调用 Ping++ 获取 ping Charge
	 */
	private static String postJson(String url, String jsonData)
			throws IOException {
		// Blocking call that must run off the main thread, which is why PaymentTask calls it from
		// doInBackground. The body is returned whatever the HTTP status, and network errors
		// surface as IOException.
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, jsonData);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	/**
	 * Joins the title and the non-empty messages with newlines. Example: ("a", "", "c") shows
	 * "a\nc".
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	
	/**
	 * Fetches a charge for a PaymentRequest off the main thread and passes it to PaymentActivity.
	 * Only the first request given to execute is used.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			// Gson writes the request's fields, so the body carries channel, amount in cents and
			// orderNo.
			String json = new Gson().toJson(paymentRequest);
			try {
				// Posts to the pay_url string resource; any failure leaves data null.
				data = postJson(getString(R.string.pay_url), json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// null means no charge was fetched. The progress dialog is closed in both branches.
			if (data == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				dialog.cancel();
			} else {
				Log.d("test", data);
				Intent intent = new Intent(OrderListActivity.this,
						PaymentActivity.class);
				// The charge text goes in the extra key passed to PaymentActivity;
				// REQUEST_CODE_PAYMENT sends its reply to onActivityResult.
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				dialog.cancel();
			}
		}

	}
	
    /**
     * Handles only the payment screen's reply, and only with RESULT_OK; the pay_result extra
     * chooses the message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值 
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                if(result.equals("success")){
                	Toast.makeText(this, "支付成功!", Toast.LENGTH_SHORT).show();
                	// On success every list is emptied and the list reloads with 2 as orderClass,
                	// since initData appends.
                	orders.clear();
    				orderGoods1.clear();
    				orderGoods2.clear();
    				orderGoods3.clear();
    				orderGoods4.clear();
    				initData(2);
                }else if (result.equals("cancel")) {
					Toast.makeText(this, "退出支付!", Toast.LENGTH_SHORT).show();
				}else if (result.equals("fail")) {
					Toast.makeText(this, "订单信息错误!", Toast.LENGTH_SHORT).show();
				}else if (result.equals("invalid")) {
					Toast.makeText(this, "你没有安装该支付软件!", Toast.LENGTH_SHORT).show();
				}
            }
        }
    }
}
