/*
 * Shows one product, taken from the "good" intent extra. A WebView loads the product's page, and
 * an inflated bottom sheet (view2) lets the user pick an attribute and a quantity, then add the
 * product to the cart or check out. init runs first and calls initCart, which fills view2 and
 * seeds attrtid and attrprice; addCart and jiesuan then rebind the sheet's commit button and open
 * it through showCart. The quantity lives only as the text of good_number, and the displayed total
 * is recomputed from it and attrprice on every change. Favorites are kept per user as a Gson list
 * in SharedPreferences.
 */
package com.zennozo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.CartGood;
import com.entity.CartList;
import com.entity.Good;
import com.entity.goodAttr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.order.OrderActivity;
import com.util.DES3;
import com.util.SingleTagView;
import com.util.Tag;
import com.util.TagView;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tag clicks reach onTagClick only when initCart registered this activity, which it does just for
 * products that have attributes.
 */
public class GoodActivity extends Activity implements SingleTagView.OnTagClickListener {
	private Good good;
	/**
	 * Replaced in init by the goods_url string resource plus the product id before the page loads.
	 */
	private String url = "http://203.0.113.10:811/mobile/goods.php?id=";
	private WebView good_web;
	private PopupWindow popupWindow;
	/**
	 * Sheet content inflated once in initCart; every popup built by showCart wraps this same view,
	 * so its fields keep their state between openings.
	 */
	private View view2;
	private MyApplication application;
	/**
	 * One Tag per product attribute, with the tag id equal to the attribute's index; filled once
	 * in initCart.
	 */
	private final List<Tag> mTags = new ArrayList<Tag>();
	/**
	 * Quantity shown in the sheet; its text is parsed with Integer.parseInt wherever the count is
	 * needed, so it must hold digits only.
	 */
	private TextView good_number;
	private TextView good_price;
	/**
	 * Id of the selected attribute, sent as attrid; stays empty for a product without attributes.
	 */
	private String attrtid = "";
	/**
	 * Unit price of the selected attribute, or the product price when there are none; parsed as a
	 * double whenever a total is computed.
	 */
	private String attrprice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_good);
		init();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Closes this screen and raises jumpCart; MainActivity.onResume sees the flag, switches to the
	 * cart tab and clears it.
	 */
	public void jumpCart(View view) {
		finish();
		application.jumpCart = true;
	}

	/**
	 * Adds the product to the current user's favorites, a JSON array under good_list in a
	 * preferences file whose name ends with the user id. The literal "empty" default marks that no
	 * list exists yet; duplicates are detected by goodsid, and the list is written back in both
	 * branches.
	 */
	@SuppressWarnings("deprecation")
	public void addLove(View view) {
		if (application.user != null) {
			SharedPreferences sp_lovegood = getSharedPreferences("love_good_list"
					+ application.user.getUserid(), MODE_PRIVATE | MODE_MULTI_PROCESS);
			SharedPreferences.Editor sp_lovegood_editor = sp_lovegood.edit();
			Gson gson2 = new Gson();
			// First favorite for this user: the list is created holding just this product.
			if (sp_lovegood.getString("good_list", "empty").equals("empty")) {
				List<Good> goods = new ArrayList<Good>();
				goods.add(good);
				String goodsjson = gson2.toJson(goods);
				sp_lovegood_editor.putString("good_list", goodsjson);
				sp_lovegood_editor.commit();
				Toast.makeText(GoodActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				String goodsjson = sp_lovegood.getString("good_list", "empty");

				Type type = new TypeToken<List<Good>>() {
				}.getType();
				List<Good> goods = gson2.fromJson(goodsjson, type);
				boolean isfind = false;
				// Scans every entry; a goodsid match only stops the add, and the unchanged list is
				// still saved below.
				for (int i = 0; i < goods.size(); i++) {
					if (goods.get(i).getGoodsid().equals(good.getGoodsid())) {
						isfind = true;
					}
				}
				if (!isfind) {
					goods.add(good);
					Toast.makeText(GoodActivity.this, "收藏成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(GoodActivity.this, "你已经收藏过该商品了",
							Toast.LENGTH_SHORT).show();
				}
				String goodsjson2 = gson2.toJson(goods);
				sp_lovegood_editor.putString("good_list", goodsjson2);
				sp_lovegood_editor.commit();
			}
		} else {
			// Without a logged-in user nothing is stored.
			Toast.makeText(this, "登录后才能收藏商品", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checkout path: retitles the shared sheet and points its button at commit2, which adds to the
	 * cart and then opens OrderActivity. addCart rebinds the same button to commit, so whichever
	 * of the two opened the sheet last decides what the button does.
	 */
	public void jiesuan(View view) {
		TextView cart_title = (TextView) view2.findViewById(R.id.cart_title);
		cart_title.setText("结算商品");
		Button commit_cart = (Button) view2.findViewById(R.id.commit_cart);
		commit_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit2();
			}
		});
		showCart(view);
	}

	/**
	 * Builds a new focusable popup on each call around the same view2, dims the activity window to
	 * half opacity while it shows, and restores full opacity in the dismiss listener.
	 */
	private void showCart(View view) {
		popupWindow = new PopupWindow(view2, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bgnull));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void addCart(View view) {
		((TextView) view2.findViewById(R.id.cart_title)).setText("加入购物车");
		Button commit_cart = (Button) view2.findViewById(R.id.commit_cart);
		commit_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
		showCart(view);
	}

	/**
	 * Fills the sheet from good: image from service_name plus the thumbnail path, name and base
	 * price. With attributes, one tag is made per attribute and the first is pre-checked, seeding
	 * attrtid and attrprice; without them the attribute heading is hidden and attrprice falls back
	 * to the product price, so the quantity buttons still have a unit price.
	 */
	@SuppressWarnings("deprecation")
	private void initCart() {
		view2 = getLayoutInflater().inflate(R.layout.add_cart, null);
		ImageView good_img = (ImageView) view2.findViewById(R.id.good_cart_img);
		good_price = (TextView) view2.findViewById(R.id.good_cart_price);
		good_number = (TextView) view2.findViewById(R.id.good_number);
		TextView good_name = (TextView) view2.findViewById(R.id.good_cart_name);
		TextView cart_category_title = (TextView) view2
				.findViewById(R.id.cart_category_title);
		SingleTagView good_attr_list = (SingleTagView) view2
				.findViewById(R.id.good_attr_list);
		good_attr_list.setIsSingle(true);

		application = (MyApplication) getApplication();
		ImageLoader imageLoader = application.imageLoader;
		imageLoader.displayImage(
				getResources().getString(R.string.service_name) + "/"
						+ good.getThumbpicture(), good_img);
		good_price.setText("价格: " + good.getGoodsprice());
		good_name.setText(good.getGoodsname());
		if (good.getGoodattr() != null) {
			List<goodAttr> attr = good.getGoodattr();
			for (int i = 0; i < attr.size(); i++) {
				String attrid = attr.get(i).getAttrid();
				String attrname = attr.get(i).getAttrname();
				String attrprice = attr.get(i).getPrice();
				Tag tag = new Tag();
				tag.setId(i);
				tag.setTitle(attrname);
				tag.setAttrid(attrid);
				tag.setAttrprice(attrprice);
				// Only index 0 starts checked with the selected background; the rest get the
				// unselected shape.
				if (i == 0) {
					this.attrtid = attrid;
					this.attrprice = attrprice;
					tag.setBackgroundResId(R.drawable.good_attr_shape);
					tag.setChecked(true);
				} else {
					tag.setBackgroundResId(R.drawable.good_attr_shape2);
					tag.setChecked(false);
				}
				mTags.add(tag);
			}
			good_attr_list.setTags(mTags);
			good_attr_list.setOnTagClickListener(this);
		} else {
			this.attrprice = good.getGoodsprice();
			cart_category_title.setVisibility(View.GONE);
		}

	}

	/**
	 * Takes the tapped tag's id and price as the selection. The label first shows the unit price,
	 * then the total when the quantity is above one: quantity 3 at 12.5 shows 37.5.
	 */
	@Override
	public void onTagClick(TagView tagView, Tag tag, boolean isSinggle) {
		tagView.setBackgroundResource(R.drawable.good_attr_shape);
		attrtid = tag.getAttrid();
		attrprice = tag.getAttrprice();
		good_price.setText("价格: " + tag.getAttrprice());
		int number = Integer.parseInt(good_number.getText().toString());
		if (number != 1) {
			good_price.setText("价格: " + (number * Double.parseDouble(attrprice)));
		}
	}

	/**
	 * Raises the quantity by one and shows quantity times unit price as a double; going from 1 to
	 * 2 at 9.9 shows 19.8.
	 */
	public void addGoodtoCart(View view) {
		int number = Integer.parseInt(good_number.getText().toString());
		number++;
		good_number.setText(number + "");
		double price = Double.parseDouble(attrprice);
		good_price.setText("价格: " + (number * price));
	}

	public void delGoodtoCart(View view) {
		int number = Integer.parseInt(good_number.getText().toString());
		// The quantity floor is 1; a tap at 1 leaves both labels unchanged.
		if (number != 1) {
			number--;
			good_number.setText(number + "");
			double price = Double.parseDouble(attrprice);
			good_price.setText("价格: " + (number * price));
		}
	}

	/**
	 * Checkout: sends the same join request as commit, and when the result is "1" opens
	 * OrderActivity with a CartList holding one CartGood built from the returned recid and this
	 * product's id.
	 */
	private void commit2() {
		if (application.user != null) {
			try {
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载......");
				dialog.show();
				int number = Integer.parseInt(good_number.getText().toString());
				AsyncHttpClient client = new AsyncHttpClient();
				// The JSON text is assembled by hand, passed through DES3.encode, URL-encoded and
				// sent as the json query parameter of a GET to api_cart.php.
				StringBuffer sb = new StringBuffer("");
				sb.append("{\n");
				sb.append("\"act\":\"join\",\n");
				sb.append("\"userid\":\"" + application.user.getUserid()
						+ "\",\n");
				sb.append("\"ssid\":\"" + application.user.getSsid() + "\",\n");
				sb.append("\"username\":\"" + application.user.getUsername()
						+ "\",\n");
				sb.append("\"goodsid\":\"" + good.getGoodsid() + "\",\n");
				sb.append("\"attrid\":\"" + attrtid + "\",\n");
				sb.append("\"goodsid\":\"" + good.getGoodsid() + "\",\n");
				sb.append("\"goodsnum\":\"" + number + "\"\n");
				sb.append("\n}");
				client.get(getResources().getString(R.string.service_name)
						+ "/api_cart.php?json="
						+ toURLEncoded(DES3.encode(sb.toString())),
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject obj) {
								try {
									// The reply's payload sits in its json field and goes through
									// DES3.decode before parsing; result "1" means the item was
									// added.
									String jsonStr = obj.getString("json");
									JSONObject object = new JSONObject(
											DES3.decode(jsonStr));
									String result = object.getString("result");
									if (result.equals("1")) {
										Toast.makeText(GoodActivity.this,
												"添加到购物车成功",
												Toast.LENGTH_SHORT).show();
										application.clearCart = false;
										Intent intent = new Intent(
												GoodActivity.this,
												OrderActivity.class);
										List<CartGood> CommitCartGoods = new ArrayList<CartGood>();
										CartGood cg = new CartGood();
										cg.setRecid(object.getString("recid"));
										cg.setGoodsid(good.getGoodsid());
										CommitCartGoods.add(cg);
										CartList cartList = new CartList();
										cartList.setCartGoods(CommitCartGoods);
										intent.putExtra("cart", cartList);
										startActivity(intent);

									} else {
										Toast.makeText(GoodActivity.this,
												"添加到购物车失败",
												Toast.LENGTH_SHORT).show();
									}
									// Closes the sheet after success or failure; an exception
									// thrown earlier in the try skips this and leaves it open.
									popupWindow.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Placed after the try/catch so the loading dialog closes whether
								// parsing succeeded or threw.
								dialog.cancel();
							}

							// Network or HTTP failure: shows a timeout toast and closes the
							// dialog, leaving the sheet open for a retry.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable e,
									JSONObject obj) {
								super.onFailure(statusCode, headers, e, obj);
								Toast.makeText(GoodActivity.this, "连接超时",
										Toast.LENGTH_SHORT).show();
								dialog.cancel();

							}
						});
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "登录后才能添加到购物车", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Add-to-cart only: same login check and request as commit2, but the user stays on this
	 * screen. With no shared cleanup after the try, each branch cancels the dialog itself.
	 */
	private void commit() {
		if (application.user != null) {
			try {
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载......");
				dialog.show();
				int number = Integer.parseInt(good_number.getText().toString());

				AsyncHttpClient client = new AsyncHttpClient();
				StringBuffer sb = new StringBuffer("");
				sb.append("{\n");
				sb.append("\"act\":\"join\",\n");
				sb.append("\"userid\":\"" + application.user.getUserid()
						+ "\",\n");
				sb.append("\"ssid\":\"" + application.user.getSsid() + "\",\n");
				sb.append("\"username\":\"" + application.user.getUsername()
						+ "\",\n");
				sb.append("\"goodsid\":\"" + good.getGoodsid() + "\",\n");
				sb.append("\"attrid\":\"" + attrtid + "\",\n");
				sb.append("\"goodsnum\":\"" + number + "\"\n");
				sb.append("\n}");
				client.get(getResources().getString(R.string.service_name)
						+ "/api_cart.php?json="
						+ toURLEncoded(DES3.encode(sb.toString())),
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject obj) {
								try {
									String jsonStr = obj.getString("json");
									JSONObject object = new JSONObject(
											DES3.decode(jsonStr));
									String result = object.getString("result");
									if (result.equals("1")) {
										Toast.makeText(GoodActivity.this,
												"添加到购物车成功",
												Toast.LENGTH_SHORT).show();
										application.clearCart = false;
									} else {
										Toast.makeText(GoodActivity.this,
												"添加到购物车失败",
												Toast.LENGTH_SHORT).show();
									}
									dialog.cancel();
									popupWindow.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
									dialog.cancel();
								} catch (Exception e) {
									e.printStackTrace();
									dialog.cancel();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable e,
									JSONObject obj) {
								super.onFailure(statusCode, headers, e, obj);
								Toast.makeText(GoodActivity.this, "连接超时",
										Toast.LENGTH_SHORT).show();
								dialog.cancel();
							}
						});
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "登录后才能添加到购物车", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Must run before the sheet or page is used: reads good from the intent, builds the page URL
	 * from it and calls initCart, which needs good, before the WebView is set up.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		good = (Good) getIntent().getSerializableExtra("good");
		url = getString(R.string.goods_url) + good.getGoodsid();
		initCart();
		good_web = (WebView) findViewById(R.id.good_web);
		good_web.loadUrl(url);

		// Returning true consumes long presses, so the WebView gets no default long-press
		// handling.
		good_web.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings webSettings = good_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Cached copies are used whenever present, even if expired; the network is used only when
		// nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		good_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}

		});

		// The dialog shows the load percentage and is cancelled once progress reaches 60, which
		// counts as loaded.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		good_web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress >= 60) {
					dialog.setMessage("加载完成");
					dialog.cancel();
				} else {
					dialog.setMessage("已加载" + progress + "%");
				}
			}
		});
	}

	/**
	 * Returns "" for null or empty input and if encoding throws. The text is turned into bytes
	 * with the platform default charset, read back as UTF-8, then URL-encoded as UTF-8, so "a b"
	 * becomes "a+b".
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
