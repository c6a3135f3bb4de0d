/*
 * Lets the user write a review for an order and submit it. A TextWatcher keeps a live "n/200"
 * counter and trims input past 200 characters. pinjia requires at least 10 characters before it
 * sends the text, the order id from the launching intent and the logged-in user's credentials to
 * the server. The request is JSON encoded with DES3 and URL-encoded into a GET query, and the
 * reply's "json" field is decoded the same way. On success the user's pingjia count is lowered by
 * one and saved to shared preferences, then back returns to the order list.
 */
package com.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.MyUser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class PinJiaActivity extends Activity {
	private MyApplication application;
	private EditText pingjia_text;
	 private TextView pinjia_text_length;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pin_jia);
		
		pingjia_text = (EditText)findViewById(R.id.pingjia_text);
		pinjia_text_length=(TextView)findViewById(R.id.pinjia_text_length);
		pingjia_text.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * Counts characters after each edit; temp is set by onTextChanged, which the framework calls
	 * before afterTextChanged.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;  
        private int editStart ;  
        private int editEnd ; 
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
                temp = s; 
        }  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        }  
        @Override  
        public void afterTextChanged(Editable s) {  
            editStart = pingjia_text.getSelectionStart();  
            editEnd = pingjia_text.getSelectionEnd();  
            pinjia_text_length.setText(temp.length() + "/200");  
            if (temp.length() > 200) {  
                Toast.makeText(PinJiaActivity.this,  
                        "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT)  
                .show();  
                // Removes the overflow just before the cursor: with 203 characters and the cursor
                // at 150, it deletes 147 to 150 and leaves 200. Setting the text again re-enters
                // this watcher, which then finds no overflow.
                s.delete(editStart - (temp.length() - 200), editEnd);  
                int tempSelection = editStart;  
                pingjia_text.setText(s);  
                pingjia_text.setSelection(tempSelection);  
            }  
        }  
    };
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		// Finishes this screen and opens OrderListActivity with order_type 4 instead of only
		// returning; view may be null because the callers below pass null.
		finish();
		Intent intent = new Intent(PinJiaActivity.this,OrderListActivity.class);
		intent.putExtra("order_type",4);
		PinJiaActivity.this.startActivity(intent);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Every key-up is consumed by returning true, and only the back key triggers navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				back(null);
		}
		return true;
	}
	
	
	/**
	 * 评价
	 * @param view
	 */
	public void pinjia(View view) {
		try {
			pingjia_text = (EditText)findViewById(R.id.pingjia_text);
			// Text under 10 characters only shows a warning and sends nothing.
			if (pingjia_text.getText().toString().length()>=10) {
				String orderid = this.getIntent().getStringExtra("orderid");
				application = (MyApplication)getApplication();
				// The dialog blocks touches outside it until one of the response callbacks cancels
				// it.
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage("正在加载.....");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// application.user must be set for these calls.
				JSONObject json = new JSONObject();
				json.put("username", application.user.getUsername());
				json.put("userid", application.user.getUserid());
				json.put("ssid", application.user.getSsid());
				json.put("detail",pingjia_text.getText().toString());
				json.put("orderid",orderid);
				json.put("act",  "appraise");
				AsyncHttpClient httpclient = new AsyncHttpClient();
				// The JSON is DES3-encoded, then URL-encoded, and sent as the json query parameter
				// of a GET to api_orders.php under service_name.
				httpclient.get(getResources().getString(R.string.service_name) + "/api_orders.php?json="
						+ toURLEncoded(DES3.encode(json.toString()) ), new JsonHttpResponseHandler() {
	
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									String str = DES3.decode(response.getString("json"));
									JSONObject j = new JSONObject(str);
									// Only result "1" counts as success; any other result closes
									// the dialog with no message.
									if (j.getString("result").equals("1")) {
										Toast.makeText(PinJiaActivity.this, "评价成功!", Toast.LENGTH_SHORT).show();
										// Pingjia is stored as a string, so it is parsed, lowered
										// by one and turned back into a string: "3" becomes "2".
										application.user.setPingjia(""+(Integer.parseInt(application.user.getPingjia())-1));
										updateLogininfo(application.user);
										back(null);
									}
								} catch (Exception e) {
									// Errors in decoding, parsing or updating the count all land
									// here and show a failure toast.
									e.printStackTrace();
									Toast.makeText(PinJiaActivity.this, "评价失败!", Toast.LENGTH_SHORT).show();
								}
	
								// Cancelled after both outcomes of the success handler.
								dialog.cancel();
							}
	
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								
								super.onFailure(statusCode, headers, throwable, errorResponse);
								// This overload handles failures that come with a JSON error body,
								// and each one is reported as a timeout.
								Toast.makeText(PinJiaActivity.this, "连接超时!", Toast.LENGTH_SHORT).show();
								dialog.cancel();
							}
						});
			}
			else {
				Toast.makeText(this, "评价不能少于10个字!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateLogininfo(MyUser user) {
		// Writes application.user, not the parameter, as Gson JSON under "user_info" in the
		// "login_info" preferences; commit writes synchronously.
		SharedPreferences info = getSharedPreferences("login_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = info.edit();
		String user_json = new Gson().toJson(application.user);
		editor.putString("user_info", user_json);
		editor.commit();
	}
	
	
	/**
	 * Null or empty input gives an empty string, as does any exception during encoding.
	 */
	public static String toURLEncoded(String unEncoded) {
		if (unEncoded == null || unEncoded.equals("")) {
			return "";
		}

		try {
			// Bytes come from the platform default charset and are read back as UTF-8 before being
			// URL-encoded as UTF-8.
			return URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {
		}

		return "";
	}

}
