/*
 * Shows one product's detail page and lets the user put it in the cart, mark it with zhoncao, or
 * save it locally. init reads the Good from the launching intent, builds the popup through
 * initCart, and loads the product page into a WebView. The attribute tags and the plus/minus
 * handlers share attrtid, attrprice and the good_number text, and each recomputes the shown total
 * from them. jiesuan opens the popup with commit2 on its button; commit2 sends the selection to
 * the cart endpoint and, on success, opens OrderActivity. initCart must run before any popup
 * handler, because it creates view2 and the price and number views.
 */
package com.lormetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zennozo.MyApplication;
import com.zennozo.R;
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

public class WishesActivity extends Activity implements SingleTagView.OnTagClickListener {
    private String url="http://203.0.113.10:811/mobile/goods.php?id=";
    private MyApplication application;
    private WebView good_web;
    private Good good;
    private View view2;
    /**
     * One Tag per attribute of the good, in attribute order, with the list index as the tag id;
     * filled once by initCart.
     */
    private final List<Tag> mTags = new ArrayList<Tag>();
    /**
     * Attribute id sent as "attrid" by commit2; stays empty when the good has no attributes.
     */
    private String attrtid="";
    private TextView good_price;
    /**
     * Unit price string for the current selection, parsed with Double.parseDouble whenever the
     * total is recomputed, so a non-numeric value makes those handlers throw.
     */
    private String attrprice = "";
    /**
     * Quantity kept only as the view's text and read back with Integer.parseInt by every handler
     * that needs it.
     */
    private TextView good_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wishes);
        application = (MyApplication) getApplication();
        init();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Retitles the shared popup view and binds commit2 to its button; setOnClickListener replaces
     * any earlier listener, so repeated calls never stack handlers.
     */
    public void jiesuan(View view) {
        ((TextView)view2.findViewById(R.id.cart_title)).setText("结算商品");
        Button commit_cart = ((Button) view2.findViewById(R.id.commit_cart));
        commit_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit2();
            }
        });
        showCart(view);
    }

    private void showCart(View view) {
        // A new PopupWindow wraps the same view2 each time; passing true makes it focusable, so
        // touches outside and back presses reach it.
        PopupWindow popupWindow = new PopupWindow(view2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bgnull));
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to half opacity while the popup is up; the dismiss listener below
        // restores it to 1.
        lp.alpha = 0.5f;
        this.getWindow().setAttributes(lp);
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
    /**
     * Fills view2 from the good: image, name, base price, and one selectable tag per attribute.
     */
    private void initCart() {
        view2 = getLayoutInflater().inflate(R.layout.add_cart, null);
        ImageView good_img = (ImageView) view2.findViewById(R.id.good_cart_img);
        good_price = (TextView) view2.findViewById(R.id.good_cart_price);
        good_number = (TextView) view2.findViewById(R.id.good_number);
        TextView good_name = (TextView) view2.findViewById(R.id.good_cart_name);
        TextView cart_category_title = (TextView) view2.findViewById(R.id.cart_category_title);
        SingleTagView good_attr_list = (SingleTagView) view2.findViewById(R.id.good_attr_list);
        good_attr_list.setIsSingle(true);
        application = (MyApplication) this.getApplication();
        ImageLoader imageLoader = application.imageLoader;
        // Image address is the service_name resource, a slash, then the good's thumbpicture path.
        imageLoader.displayImage(this.getResources().getString(R.string.service_name) + "/" + good.getThumbpicture(), good_img);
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
                // The first attribute is preselected, so its id and price are what commit2 and the
                // quantity buttons use until a tag is clicked.
                if (i == 0) {
                    attrtid = attrid;
                    // this. is needed because the loop's local attrprice shadows the field.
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
            good_attr_list.setOnTagClickListener(WishesActivity.this);
        } else {
            // Without attributes the goods price becomes the unit price, the attribute heading is
            // hidden, and attrtid stays empty.
            this.attrprice = good.getGoodsprice();
            cart_category_title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTagClick(TagView tagView, Tag tag, boolean isSinggle) {
        // Marks the clicked tag's view with the selected background and makes its id and price the
        // current selection.
        tagView.setBackgroundResource(R.drawable.good_attr_shape);
        attrtid = tag.getAttrid();
        attrprice = tag.getAttrprice();
        good_price.setText("价格: " + tag.getAttrprice());
        int number = Integer.parseInt(good_number.getText().toString());
        // With quantity 1 the attribute's price string is shown as is; otherwise it is multiplied,
        // e.g. 3 at "12.5" shows 37.5.
        if (number != 1) good_price.setText("价格: " + (number * Double.parseDouble(attrprice)));
    }

    /**
     * Raises the quantity by one with no upper limit and shows the new total, e.g. 2 at unit price
     * 10 becomes 3 and "30.0".
     */
    public void addGoodtoCart(View view) {
        int number = Integer.parseInt(good_number.getText().toString());
        good_number.setText("" + (number + 1));
        double price = Double.parseDouble(this.attrprice);
        good_price.setText("价格: " + ((number + 1) * price));
    }

    public void delGoodtoCart(View view) {
        int number = Integer.parseInt(good_number.getText().toString());
        // Quantity never drops below 1; at 1 the click does nothing.
        if (number == 1) return;
        good_number.setText("" + (number - 1));
        double price = Double.parseDouble(this.attrprice);
        good_price.setText("价格: " + ((number - 1) * price));

    }

    /**
     * Only for a logged-in user; otherwise a toast asks them to log in first.
     */
    private void commit2() {
        if (application.user != null) {
            try {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("正在加载......");
                dialog.show();
                int number = Integer.parseInt(good_number.getText().toString());
                // 网络操作。。。
                AsyncHttpClient client = new AsyncHttpClient();
                // The request body is JSON text built by hand with act "join", userid, goodsid,
                // the selected attrid and the quantity, all as strings.
                StringBuffer buffer = new StringBuffer();
                buffer.append("{\n");
                buffer.append("\"act\":\"join\",\n");
                buffer.append("\"userid\":\"" + application.user.getUserid() + "\",\n");
                buffer.append("\"goodsid\":\"" + good.getGoodsid() + "\",\n");
                buffer.append("\"attrid\":\"" + attrtid + "\",\n");
                buffer.append("\"goodsnum\":\"" + number + "\"\n");
                buffer.append("\n}");
                // The body goes through DES3.encode, then toURLEncoded, and is sent as the json
                // query parameter of api_cart.php under the service_name address.
                client.get(this.getResources().getString(R.string.service_name) + "/api_cart.php?json=" + toURLEncoded(DES3.encode(buffer.toString())), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The reply carries its payload in a "json" field that is passed
                            // through DES3.decode and parsed again; only result "1" counts as
                            // success.
                            JSONObject object = new JSONObject(DES3.decode(response.getString("json")));
                            if (object.getString("result").equals("1")) {
                                Toast.makeText(WishesActivity.this, "添加到购物车成功", Toast.LENGTH_SHORT).show();
                                // application.clearCart is set to false before OrderActivity is
                                // started.
                                application.clearCart = false;
                                Intent intent = new Intent(WishesActivity.this, OrderActivity.class);
                                // OrderActivity receives a CartList holding one CartGood with the
                                // server's recid and this good's id, under the "cart" extra.
                                List<CartGood> CommitCartGoods = new ArrayList<CartGood>();
                                CartGood cartGood = new CartGood();
                                cartGood.setRecid(object.getString("recid"));
                                cartGood.setGoodsid(good.getGoodsid());
                                CommitCartGoods.add(cartGood);
                                CartList cartList = new CartList();
                                cartList.setCartGoods(CommitCartGoods);
                                intent.putExtra("cart", cartList);
                                WishesActivity.this.startActivity(intent);
                            } else {
                                Toast.makeText(WishesActivity.this, "添加到购物车失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits after the try, so the dialog closes whether the result was success,
                        // failure, or a parse exception.
                        dialog.cancel();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // On a network or parse failure the dialog just closes, with no toast.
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
     * Sends act "wish" with goodsid, username, userid and ssid to api_fav.php; JSONObject builds
     * the text, so values are quoted by the library.
     */
    public void zhoncao(View view){
        if (application.user != null) {
            try {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("正在加载......");
                dialog.show();
                // 网络操作。。。
                JSONObject object = new JSONObject();
                object.put("act", "wish");
                object.put("goodsid", good.getGoodsid());
                object.put("username", application.user.getUsername());
                object.put("userid", application.user.getUserid());
                object.put("ssid", application.user.getSsid());
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(this.getResources().getString(R.string.service_name) + "/api_fav.php?json=" + toURLEncoded(DES3.encode(object.toString())), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONObject object = new JSONObject(DES3.decode(response.getString("json")));
                            // Result "1" gives the success toast; any other result gives the
                            // already-done toast.
                            if (object.getString("result").equals("1")) {
                                Toast.makeText(WishesActivity.this, "种草成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WishesActivity.this, "你已经种过草了", Toast.LENGTH_SHORT).show();
                            }
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog is also closed here because a throw inside the try skips
                            // the cancel call above.
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Failures show a timeout toast before the dialog closes.
                        Toast.makeText(WishesActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this,"登录后才可以进行种草",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Local favourites: each user id has its own preferences file whose "good_list" key holds a
     * Gson-serialized List of Good.
     */
    public void addLove(View view) {
        if (application.user != null) {
            SharedPreferences love_good_list = getSharedPreferences("love_good_list" + application.user.getUserid(), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = love_good_list.edit();
            Gson gson = new Gson();
            String goodsjson = "";
            List<Good> goods = null;
            // The "empty" default marks that nothing is stored yet, so a one-item list with this
            // good is written.
            if (love_good_list.getString("good_list", "empty").equals("empty")) {
                goods = new ArrayList<Good>();
                goods.add(good);
                goodsjson = gson.toJson(goods);
                editor.putString("good_list", goodsjson);
                editor.commit();
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                goodsjson = love_good_list.getString("good_list", "empty");
                Type type = new TypeToken<List<Good>>() {
                }.getType();
                goods = gson.fromJson(goodsjson, type);
                boolean isfind = false;
                // Goods ids are compared with equals; a match only sets the flag, and the loop
                // still runs to the end.
                for (int i = 0; i < goods.size(); i++) {
                    if (goods.get(i).getGoodsid().equals(good.getGoodsid()))
                        isfind = true;
                }
                if (!isfind) {
                    goods.add(good);
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "你已经收藏过该商品了", Toast.LENGTH_SHORT).show();
                // The list is written back even when the good was already present, which stores
                // the same content again.
                goodsjson = gson.toJson(goods);
                editor.putString("good_list", goodsjson);
                editor.commit();
            }
        } else {
            Toast.makeText(this, "登录后才能收藏商品", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        // The good comes from the intent's Serializable "good" extra; its goods id is appended to
        // the goods_url resource to form the page address.
        good = (Good) getIntent().getSerializableExtra("good");
        url=getString(R.string.goods_url)+good.getGoodsid();
        // initCart runs here because it reads good, which must already be set.
        initCart();
        good_web = (WebView)findViewById(R.id.good_web);
        good_web.loadUrl(url);
        good_web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
        WebSettings settings = good_web.getSettings();
        settings.setJavaScriptEnabled(true);
        // A cached copy is shown whenever one exists, even if stale; the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        good_web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // The dialog is shown before any progress arrives; the chrome client below updates its
        // message and closes it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        good_web.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The dialog is dismissed once the page is at least 60% loaded
                if(progress>=60) {
                    dialog.setMessage("加载完成");
                    dialog.cancel();
                }else{
                    // Below the threshold the message shows the current percentage.
                    dialog.setMessage("已加载"+progress+"%");
                }
            }
        });
    }
    /**
     * Returns "" for null or empty input and for any exception; otherwise the result of
     * URLEncoder.encode with UTF-8, where spaces become "+".
     */
    public static String toURLEncoded(String unEncoded) {
        if (unEncoded == null || unEncoded.equals("")) {
            return "";
        }

        try {
            // Bytes from the default charset are decoded as UTF-8; with Android's UTF-8 default
            // this yields the same string before encoding.
            return URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
        }

        return "";
    }

}
