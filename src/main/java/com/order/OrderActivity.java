/*
 * Builds the checkout screen for a cart passed in by intent. It reloads the user's cart from the
 * server, keeps only the passed-in items, and splits them into FTZ and other lists shown by two
 * adapters. Once a delivery address is known, it asks the server for price, tax and freight. goBuy
 * checks the ID number and address and lets the user pick Alipay or WeChat; createOrder then sends
 * an encrypted create request, and its reply feeds the payment step, where PaymentTask fetches a
 * charge off the main thread and onActivityResult handles PaymentActivity's outcome. Request JSON
 * is DES3-encoded and URL-encoded into a json query parameter, and replies carry a DES3-encoded
 * json field.
 */
package com.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.Address;
import com.entity.CartGood;
import com.entity.CartList;
import com.entity.Good;
import com.entity.MyUser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.PaymentActivity;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.shopping.cart.SelectAddressActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.util.DES3;
import com.util.OrderListView;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {
	/**
	 * Channel codes sent as PaymentRequest.channel; goBuy falls back to the WeChat code whenever
	 * the Alipay box is not checked.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final int REQUEST_CODE_PAYMENT = 1;

	/**
	 * Recreated each time goBuy opens its dialog; SelectZhifu unchecks the other box whenever one
	 * is clicked.
	 */
	private CheckBox zhifubao_btn;
	private CheckBox weixinzhifu_btn;
	private OrderListView order_ftz_list;
	private OrderListView order_odm_list;
	private TextView order_prices;
	private DecimalFormat df;
	private MyApplication application;
	/**
	 * Filled by initData with the server copies of passed-in items whose section is FTZ; backs
	 * adapter and order_ftz_list.
	 */
	private List<CartGood> cartGoodsFTZ = new ArrayList<CartGood>();
	/**
	 * Same as cartGoodsFTZ for every other section; backs adapter2 and order_odm_list.
	 */
	private List<CartGood> cartGoodsODM = new ArrayList<CartGood>();
	/**
	 * The items handed in through the cart extra; used to choose which server items to keep and
	 * passed on unchanged to SelectAddressActivity.
	 */
	private List<CartGood> cartGoods;
	private CartAdapter adapter = new CartAdapter();
	private CartAdapterODM adapter2 = new CartAdapterODM();
	/**
	 * Built in onCreate and cancelled by PaymentTask once a charge arrives, while each request
	 * method shows and cancels its own local dialog.
	 */
	private ProgressDialog dialog;
	/**
	 * Sum of tax, goods price and freight from the last compute reply; it is only displayed, since
	 * the charge amount comes from the create reply instead.
	 */
	private double price = 0;
	/**
	 * The decoded create reply; the payment thread reads orderamount and orderid from it.
	 */
	private JSONObject order_object;
	/**
	 * Channel code chosen in goBuy, stored before zhifu runs so the payment thread can read it.
	 */
	private String zhifu_mode;
	/**
	 * Recids of passed-in items found in the server cart, in server order; both the compute and
	 * create requests send them as the recid list, and an item listed twice in the cart extra is
	 * added twice.
	 */
	private List<String> goodsids = new ArrayList<String>();
	/**
	 * Whole-number format used to round the amount in cents before Integer.parseInt.
	 */
	private DecimalFormat df2;

	private static String YOUR_URL = "http://203.0.113.10:1888/pingxx/rmopay.php";
	public static final String URL = YOUR_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		application = (MyApplication) getApplication();
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载.....");
		dialog.setCanceledOnTouchOutside(false);
		order_ftz_list = (OrderListView) findViewById(R.id.order_ftz_list);
		order_odm_list = (OrderListView) findViewById(R.id.order_odm_list);
		order_prices = (TextView) findViewById(R.id.order_prices);
		// One decimal place, so 13.84 prints as 13.8; used for the order total and each row's
		// total.
		df = new DecimalFormat("######0.0");
		df2 = new DecimalFormat("######0");
		EditText people_id = (EditText) findViewById(R.id.people_id);
		// Prefills the ID field from the stored user, so goBuy's 18-character check can pass
		// without retyping.
		people_id.setText(application.user.getIdcard());
		// init must run after the views and formats above are set, because its reply handlers
		// write to them.
		init();
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * 选择支付方式并下单
	 * 
	 * @param view
	 */
	public void goBuy(View view) {
		TextView address_phone = (TextView) findViewById(R.id.address_phone);
		EditText people_id = (EditText) findViewById(R.id.people_id);
		// The inner branch tests the ID length first, so an empty or wrong-length ID always shows
		// the ID message even when the address is also missing; the address message appears only
		// for an 18-character ID with the placeholder phone text.
		if (address_phone.getText().toString().equals("电话:无")
				|| people_id.getText().toString().equals("")
				|| people_id.getText().toString().length() != 18) {
			if (people_id.getText().toString().length() != 18) {
				Toast.makeText(this, "身份证号码格式错误", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			// The two checkboxes come from this freshly inflated view and replace the fields from
			// any earlier dialog.
			View view_tanchu = getLayoutInflater().inflate(R.layout.zhifu_item,
					null);
			zhifubao_btn = (CheckBox) view_tanchu
					.findViewById(R.id.zhifubao_btn);
			weixinzhifu_btn = (CheckBox) view_tanchu
					.findViewById(R.id.weixinzhifu_btn);
			zhifubao_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectZhifu(v.getId());
				}
			});
			weixinzhifu_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectZhifu(v.getId());
				}
			});
			builder.setView(view_tanchu);
			builder.setTitle("请选择支付方式");
			// The confirming button is registered as the negative one; if neither box is checked
			// the order still goes to WeChat.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							if (zhifubao_btn.isChecked()) {
								Toast.makeText(OrderActivity.this, "支付宝支付", Toast.LENGTH_SHORT)
										.show();
								createOrder(CHANNEL_ALIPAY);
							} else {
								Toast.makeText(OrderActivity.this, "微信支付", Toast.LENGTH_SHORT)
										.show();
								createOrder(CHANNEL_WECHAT);
							}
						}
					});
			// Cancelling here closes the whole checkout screen, not just the dialog.
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.show();
		}
	}

	/**
	 * 生成订单
	 * 
	 * @param mode
	 */
	private void createOrder(final String mode) {
		EditText people_id = (EditText) findViewById(R.id.people_id);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		// The typed ID is saved on the shared user and persisted before the request, so it is kept
		// even if the order fails.
		application.user.setIdcard(people_id.getText().toString());
		updateLogininfo(application.user);
		try {
			JSONObject object = new JSONObject();
			object.put("userid", application.user.getUserid());
			object.put("username", application.user.getUsername());
			object.put("ssid", application.user.getSsid());
			object.put("addressid", application.address.getAddressid());
			object.put("IDcard", people_id.getText().toString());
			// Builds the recid list as bracketed text: ids 12 and 15 give "[12,15,", the trailing
			// comma is cut and "]" appended, giving "[12,15]"; an empty list gives "[]".
			StringBuffer recid = new StringBuffer();
			recid.append("[");
			for (int i = 0; i < goodsids.size(); i++) {
				recid.append(goodsids.get(i) + ",");
			}
			String str = goodsids.isEmpty() ? "[" : recid.toString().substring(0, recid.length() - 1);
			str += "]";
			object.put("recid", str);
			object.put("orderfrom", "android");
			object.put("act", "create");
			AsyncHttpClient client = new AsyncHttpClient();
			// The JSON is DES3-encoded, then URL-encoded so it can sit in the json query
			// parameter.
			client.get(getResources().getString(R.string.service_name)
					+ "/api_orders.php?json="
					+ toURLEncoded(DES3.encode(object.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								JSONObject json = new JSONObject(DES3
										.decode(response.getString("json")));
								// Any result other than "1" only closes the dialog, with no
								// message to the user.
								if (json.getString("result").equals("1")) {
									Toast.makeText(OrderActivity.this,
											"添加订单成功", Toast.LENGTH_SHORT).show();
									// 添加成功，去支付
									order_object = json;
									zhifu_mode = mode;
									zhifu();
									// Fukuan is kept as a numeric string, so it is parsed,
									// incremented and stored back as text, then persisted along
									// with the rest of the user.
									application.user
											.setFukuan(
													(Integer.parseInt(application.user
															.getFukuan()) + 1)
															+ "");
									updateLogininfo(application.user);
									application.clearCart = true;
								}
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
								Toast.makeText(OrderActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							dialog.cancel();
							Toast.makeText(OrderActivity.this, "连接超时", Toast.LENGTH_LONG)
									.show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新本地储存的用户信息
	 * 
	 * @param myUser
	 */
	private void updateLogininfo(MyUser myUser) {
		// Stores application.user, the object both callers pass, as Gson JSON under user_info in
		// the private login_info file; commit writes synchronously before returning.
		SharedPreferences sp = getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_info", new Gson().toJson(application.user));
		editor.commit();
	}

	/**
	 * Its body converts orderamount to cents and hands the request to PaymentTask, which makes the
	 * network call; a product landing just below a whole number, such as 1233.9999, is rounded by
	 * df2 to "1234" before parsing.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			super.run();
			try {
				double price = Double.parseDouble(order_object
						.getString("orderamount")) * 100;
				new PaymentTask().execute(new PaymentRequest(zhifu_mode, Integer
						.parseInt(df2.format(price)), order_object
						.getString("orderid")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 去支付
	 */
	private void zhifu() {
		// 在UI线程上执行, 每次下单都可再执行 (线程只能start一次)
		thread.run();
	}

	/**
	 * 设置支付方式
	 * 
	 * @param id
	 */
	private void SelectZhifu(int id) {
		// Makes the two boxes behave like radio buttons; clicking the already checked box leaves
		// it checked, because the click toggles it off and this handler sets it back to true.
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
	 * 跳转到选择收货地址
	 * 
	 * @param view
	 */
	public void selectAddress(View view) {
		// Passes the current cart on in a new CartList and finishes this screen, so the order
		// state loaded here is discarded.
		Intent intent = new Intent(this, SelectAddressActivity.class);
		CartList cartList = new CartList();
		cartList.setCartGoods(cartGoods);
		intent.putExtra("cart", cartList);
		startActivity(intent);
		finish();
	}

	/**
	 * String转换为double
	 * 
	 * @param str
	 * @return
	 */
	private double paseDouble(String str) {
		// Throws NullPointerException for null and NumberFormatException for non-numeric text;
		// inside the reply handlers of initData and initTriff this lands in their catch blocks and
		// shows the load-failure toast.
		return Double.parseDouble(str);
	}

	/**
	 * String转换为int
	 * 
	 * @param str
	 * @return
	 */
	private double paseInt(String str) {
		// Parses as int, then widens the result to double.
		return Integer.parseInt(str);
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// The cart extra must be present: without it cartList is null and getCartGoods throws
		// before initData runs.
		Intent intent_cart = getIntent();
		CartList cartList = (CartList) intent_cart
				.getSerializableExtra("cart");
		cartGoods = cartList.getCartGoods();
		initData();
	}

	/**
	 * Asks the server to compute totals for the kept recids; initData calls it only after the cart
	 * reply has filled goodsids and an address exists.
	 */
	private void initTriff(Address address) {
		try {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载......");
			dialog.show();
			JSONObject object = new JSONObject();				
			object.put("act", "compute");
			object.put("ssid", application.user.getSsid());
			object.put("userid", application.user.getUserid());
			object.put("username", application.user.getUsername());
			// 拼接JSON
			StringBuffer recidstr = new StringBuffer();
			recidstr.append("[");
			for (int i = 0; i < goodsids.size(); i++) {
				recidstr.append(goodsids.get(i) + ",");
			}
			String str = goodsids.isEmpty() ? "[" : recidstr.toString().substring(0, recidstr.length() - 1);
			str += "]";
			object.put("recid", str);
			// The null check reads application.address while the id comes from the parameter;
			// initData passes that same object, so the two agree for that caller.
			if(application.address!=null){
				object.put("addressid",address.getAddressid());
			}	
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getResources().getString(R.string.service_name)
					+ "/api_cart.php?json="
					+ toURLEncoded(DES3.encode(object.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								JSONObject json = new JSONObject(DES3
										.decode(response.getString("json")));	
								TextView order_prices2 = (TextView) findViewById(R.id.order_prices2);
								TextView order_triff = (TextView) findViewById(R.id.order_triff);
								TextView order_franking = (TextView) findViewById(R.id.order_franking);
								// Fields are shown as returned, with a currency sign, before being
								// parsed; a non-numeric value leaves these texts set, keeps the
								// old total and shows the load-failure toast.
								order_prices2.setText("￥" + json.getString("sumprice"));
								order_triff.setText("￥" + json.getString("sumtax"));
								order_franking.setText("￥" + json.getString("freight"));
								double sumtax = paseDouble(json.getString("sumtax"));
								double sumprice = paseDouble(json	.getString("sumprice"));
								double freight = paseDouble(json.getString("freight"));
								// For example sumprice 100, sumtax 11.9 and freight 10 give 121.9,
								// which df shows as "121.9".
								price = sumtax + sumprice + freight;	
								order_prices.setText(df.format(OrderActivity.this.price)+"");
								TextView number = (TextView)findViewById(R.id.order_freight);
								number.setText("运费:"+freight);																					
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(OrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
							}
							// Reached after success and after a parse failure alike, so the dialog
							// always closes on a reply.
							dialog.cancel();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(OrderActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Loads the user's full server cart with act shoplist and keeps only the items whose recid
	 * appears in the passed-in cart.
	 */
	private synchronized void initData() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		StringBuffer buffer = new StringBuffer();
		// Built by hand instead of with JSONObject, producing an object with userid, username,
		// ssid and act keys.
		buffer.append("{\n");
		buffer.append("\"userid\":\"" + application.user.getUserid() + "\",\n");
		buffer.append("\"username\":\"" + application.user.getUsername()
				+ "\",\n");
		buffer.append("\"ssid\":\"" + application.user.getSsid() + "\",\n");
		buffer.append("\"act\":\"shoplist\"");
		buffer.append("\n}");
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getResources().getString(R.string.service_name)
					+ "/api_cart.php?json="
					+ toURLEncoded(DES3.encode(buffer.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								JSONArray array = new JSONArray(DES3
										.decode(response.getString("json")));
								// Every server item is compared with every passed-in item, so a
								// recid listed twice in the intent cart is kept twice in goodsids
								// and in its section list.
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									CartGood cartGood = new Gson().fromJson(
											object.toString(), CartGood.class);
									for (int j = 0; j < cartGoods.size(); j++) {
										if (cartGood.getRecid().equals(
												cartGoods.get(j).getRecid())) {
											goodsids.add(cartGoods.get(j)
													.getRecid());

											// Section FTZ goes to the first list and any other
											// section to the second; a null section throws and
											// aborts the whole load.
											if (cartGood.getSection().equals(
													"FTZ")) {
												cartGoodsFTZ.add(cartGood);
												// The parsed values are discarded; these calls only
												// make a non-numeric price or tariff throw and fall
												// into the failure branch.
												paseDouble(cartGood
														.getGoodsprice());
												paseDouble(cartGood.getTariff());
											} else {
												cartGoodsODM.add(cartGood);
												paseDouble(cartGood
														.getGoodsprice());
												paseDouble(cartGood.getTariff());
											}
										}
									}
								}
								// Adapters are attached only after both lists are complete, so
								// each sees its final count.
								order_ftz_list.setAdapter(adapter);
								order_odm_list.setAdapter(adapter2);
								dialog.cancel();
								// Without a saved address, the address views, totals and tariff
								// request are all skipped, leaving goBuy's address check to stop
								// the order.
								if (application.address != null) {
									Address address = application.address;
									TextView name = (TextView)findViewById(R.id.address_name);
									TextView phone = (TextView)findViewById(R.id.address_phone);
									TextView contexts = (TextView)findViewById(R.id.address_context);
									name.setText("姓名:"+address.getName());
									phone.setText( address.getMobilenumber());
									contexts.setText("  地址:"+address.getAddress());
									initTriff(address);
								}
							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
								Toast.makeText(OrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(OrderActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" for null, empty input or an encoding failure; otherwise percent-encodes the text
	 * as UTF-8 for a query string, so "a+b=" becomes "a%2Bb%3D".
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the payment request code with RESULT_OK is handled; any other request or result
		// code is ignored and the screen stays open.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK the extras and the pay_result string must be present, or the
				// lookup and equals calls throw.
				String result = data.getExtras().getString("pay_result");
				/*
				 * 处理支付结果: "success" - 支付成功, "cancel" - 退出支付,
				 * "fail" - 支付失败, "invalid" - 未安装支付软件
				 */
				if (result.equals("success")) {
					Toast.makeText(this, "支付成功!", Toast.LENGTH_SHORT).show();
					// After a successful payment the order list opens, and this screen finishes
					// below either way.
					Intent intent = new Intent(this, OrderListActivity.class);
					startActivity(intent);
				} else if (result.equals("cancel")) {
					Toast.makeText(this, "退出支付!", Toast.LENGTH_SHORT).show();
				} else if (result.equals("fail")) {
					Toast.makeText(this, "支付失败，请使用其他支付方式!", Toast.LENGTH_SHORT).show();
				} else if (result.equals("invalid")) {
					Toast.makeText(this, "你没有安装该支付软件!", Toast.LENGTH_SHORT).show();
				}
				// Every RESULT_OK reply closes checkout, whether the payment succeeded, was
				// cancelled, failed or could not start.
				finish();
			}
		}
	}

	/**
	 * Joins the title with the non-empty messages on new lines, so ("A", "", "C") gives "A\nC".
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
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Blocking POST of the JSON text; it must run off the main thread, which PaymentTask's
	 * doInBackground provides. IOException propagates to the caller, and the whole reply body is
	 * read into a string.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	/**
	 * 支付请求数据
	 */
	class PaymentRequest {
		// 渠道
		String channel;
		// 金额
		int amount;
		// 订单号
		String orderNo;

		/**
		 * Gson serializes this object by field name, so the posted JSON keys are channel, amount
		 * and orderNo; amount is in cents as computed by the payment thread.
		 */
		public PaymentRequest(String channel, int amount, String orderNo) {
			this.channel = channel;
			this.amount = amount;
			this.orderNo = orderNo;
		}
	}

	/**
	 * 请求服务器的任务
	 * 
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			// Only the first request is used, and Gson turns it into the POST body.
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			String json = new Gson().toJson(paymentRequest);

			try {
				// Any failure, including a network error, is swallowed and leaves data null, which
				// onPostExecute reports in a dialog.
				data = postJson(getString(R.string.pay_url), json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// Runs on the main thread, so it can show dialogs and start activities.
			if (data == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
			} else {
				Log.d("test", "charge received");
				Intent intent = new Intent(OrderActivity.this,
						PaymentActivity.class);
				// The raw reply text is passed unparsed as the charge, under the extra key
				// PaymentActivity reads.
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				// REQUEST_CODE_PAYMENT ties the result back to the branch in onActivityResult.
				OrderActivity.this.startActivityForResult(intent,
						REQUEST_CODE_PAYMENT);
				// Cancels the field dialog from onCreate; the local dialog in createOrder is
				// closed by its own handler.
				dialog.cancel();
			}
		}
	}

	/**
	 * 其他购物车的内容
	 * 
	 */
	class CartAdapterODM extends BaseAdapter {
		@Override
		public int getCount() {
			// Count follows cartGoodsODM, which stays empty until initData fills it and attaches
			// this adapter.
			return cartGoodsODM.size();
		}

		@Override
		public Object getItem(int i) {
			// getItem and getItemId return fixed values; getView reads the list directly by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int p, View view, ViewGroup viewGroup) {
			final CartGood cartGood = cartGoodsODM.get(p);
			// Holder pattern: the view lookups run once per inflated row, and the cartItem rides
			// on the view's tag for recycled rows.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.shopping_cart_item,
						null);
				cartItem item = new cartItem();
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
				item.cart_good_delete = (Button) view
						.findViewById(R.id.cart_good_delete);
				item.add_cart_good = (Button) view
						.findViewById(R.id.add_cart_good);
				item.delete_cart_good = (Button) view
						.findViewById(R.id.delete_cart_good);
				view.setTag(item);
			}
			cartItem item = (cartItem) view.getTag();
			// The shared cart row layout carries editing controls; hiding them keeps the order
			// summary read-only.
			item.cart_good_check.setVisibility(View.GONE);
			item.cart_good_delete.setVisibility(View.GONE);
			item.cart_good_number.setVisibility(View.GONE);
			item.add_cart_good.setVisibility(View.GONE);
			item.delete_cart_good.setVisibility(View.GONE);
			ImageLoader imageLoader = application.imageLoader;
			imageLoader.displayImage(
					getResources().getString(R.string.service_name) + "/"
							+ cartGood.getGoodspicture(), item.cart_good_img);
			item.cart_good_name.setText(cartGood.getGoodsname());
			// Unit price is the line price divided by quantity, so 300 with quantity "3" shows
			// "￥100.0"; the double is concatenated without df and can print many decimals. The row
			// total below adds tariff, so 300 plus 25.5 shows "￥325.5".
			item.cart_good_price.setText("￥"
					+ paseDouble(cartGood.getGoodsprice())
					/ paseDouble(cartGood.getGoodsnum()));
			item.cart_good_tariff.setText("关税: " + cartGood.getTariff());
			item.cart_good_number2.setText("X" + cartGood.getGoodsnum());
			item.cart_good_number.setText(cartGood.getGoodsnum());
			// 计算总价格
			item.cart_good_price2.setText("￥"
					+ df.format(paseDouble(cartGood.getGoodsprice()) + paseDouble(cartGood
							.getTariff())));
			// Tapping the image opens the product page with a Good built from this row, passing
			// the computed unit price as text and the picture path twice.
			item.cart_good_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderActivity.this,
							GoodActivity.class);
					Good good = new Good(cartGood.getGoodsid(), cartGood
							.getGoodsname(), cartGood.getGoodsprice(), paseDouble(cartGood
							.getGoodsprice())
							/ paseDouble(cartGood.getGoodsnum()) + "", cartGood
							.getGoodspicture(), cartGood.getGoodspicture(),
							cartGood.getGoodattr());
					intent.putExtra("good", good);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Renders rows exactly as CartAdapterODM does, but over cartGoodsFTZ for order_ftz_list.
	 */
	class CartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cartGoodsFTZ.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int p, View view, ViewGroup viewGroup) {

			final CartGood cartGood = cartGoodsFTZ.get(p);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.shopping_cart_item,
						null);
				cartItem item = new cartItem();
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
				item.cart_good_delete = (Button) view
						.findViewById(R.id.cart_good_delete);
				item.add_cart_good = (Button) view
						.findViewById(R.id.add_cart_good);
				item.delete_cart_good = (Button) view
						.findViewById(R.id.delete_cart_good);
				view.setTag(item);
			}
			cartItem item = (cartItem) view.getTag();
			item.cart_good_check.setVisibility(View.GONE);
			item.cart_good_delete.setVisibility(View.GONE);
			item.cart_good_number.setVisibility(View.GONE);
			item.add_cart_good.setVisibility(View.GONE);
			item.delete_cart_good.setVisibility(View.GONE);
			ImageLoader imageLoader = application.imageLoader;
			imageLoader.displayImage(
					getResources().getString(R.string.service_name) + "/"
							+ cartGood.getGoodspicture(), item.cart_good_img);

			item.cart_good_name.setText(cartGood.getGoodsname());
			// 除于总数量等于单品的价格
			item.cart_good_price.setText("￥"
					+ paseDouble(cartGood.getGoodsprice())
					/ paseDouble(cartGood.getGoodsnum()));
			item.cart_good_tariff.setText("关税: " + cartGood.getTariff());
			item.cart_good_number2.setText("X" + cartGood.getGoodsnum());
			item.cart_good_number.setText(cartGood.getGoodsnum());
			// 计算总价格
			item.cart_good_price2.setText("￥"
					+ df.format(paseDouble(cartGood.getGoodsprice()) + paseDouble(cartGood
							.getTariff())));
			item.cart_good_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderActivity.this,
							GoodActivity.class);
					Good good = new Good(cartGood.getGoodsid(), cartGood
							.getGoodsname(), cartGood.getGoodsprice(), paseDouble(cartGood
							.getGoodsprice())
							/ paseDouble(cartGood.getGoodsnum()) + "", cartGood
							.getGoodspicture(), cartGood.getGoodspicture(),
							cartGood.getGoodattr());
					intent.putExtra("good", good);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * 购物车条目的控件
	 * 
	 */
	class cartItem {
		/**
		 * Holds one row's view references, so getView skips findViewById on recycled rows.
		 */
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

}
