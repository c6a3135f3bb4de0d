/*
 * Lets the signed-in user change their nickname on the server and keeps the local copies in step.
 * onCreate fills the text box from application.user. changeName sends the box's text in a
 * DES3-encoded, URL-encoded GET request. When the decoded reply's result is "1", it writes the new
 * name into application.user, saves the whole user as JSON in the login_info preferences and
 * closes the screen. The box is looked up again by id in each method instead of being kept in a
 * field.
 */
package com.dorvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangeNickNameActivity extends Activity {
	/**
	 * Set in onCreate; both onCreate and changeName dereference its user field, so a user must be
	 * signed in before this screen opens.
	 */
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_nick_name);

		application = (MyApplication) getApplication();

		
		
		final EditText user_nickname = (EditText) findViewById(R.id.user_nickname);
		
		// Pre-fills the current nickname, so the user edits it instead of typing it again.
		user_nickname.setText(application.user.getNickName());
		
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	/**
	 * 修改昵称
	 * 
	 * @param view
	 */
	public void changeName(View view) {
		// The try wraps both the JSON building and the request start, because JSONObject.put can
		// throw JSONException.
		try {

			final EditText user_nickname = (EditText) findViewById(R.id.user_nickname);
			
			final ProgressDialog dialog = new ProgressDialog(ChangeNickNameActivity.this);
			dialog.setMessage("正在加载。。。。");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// Because the body is built with JSONObject, the entered nickname is escaped when it
			// is serialized. The key here is "userName".
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", application.user.getUsername());
			jsonObject.put("userid", application.user.getUserid());
			jsonObject.put("nickName", user_nickname.getText().toString());
			jsonObject.put("ssid", application.user.getSsid());
			jsonObject.put("act", "changeNick");

			AsyncHttpClient httpClient = new AsyncHttpClient();

			httpClient
					.get(getResources().getString(R.string.service_name)
							+ "/api_user.php?json="
							+ toURLEncoded(DES3.encode(jsonObject.toString())),
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
									try {

										// The encrypted payload sits under "json"; once decoded, a
										// "result" of "1" means the server accepted the change.
										JSONObject jsonObject = new JSONObject(
												DES3.decode(response
														.getString("json")));
										String result = jsonObject
												.getString("result");

										if (result.equals("1")) {

											Toast.makeText(
													ChangeNickNameActivity.this,
													"修改成功!", Toast.LENGTH_SHORT)
													.show();

											// The nickname is read from the box again when the
											// reply arrives, so it is the box's text at that
											// moment that gets saved locally.
											application.user
													.setNickName(user_nickname
															.getText()
															.toString());

											// The updated user, serialized by Gson, replaces
											// "user_info". commit writes synchronously, so the
											// value is stored before finish closes the screen.
											SharedPreferences sharedPreferences = getSharedPreferences(
													"login_info",
													Context.MODE_PRIVATE
															| Context.MODE_MULTI_PROCESS);
											SharedPreferences.Editor editor = sharedPreferences
													.edit();

											editor.putString(
													"user_info",
													new Gson()
															.toJson(application.user));
											editor.commit();
											finish();
										}
										// Any result other than "1" only closes the dialog, with
										// no message, and the screen stays open.
										dialog.cancel();
									} catch (Exception e) {
										e.printStackTrace();
										// Decode errors, parse errors and a missing "json" or
										// "result" key all end here with a failure toast.
										dialog.cancel();
										Toast.makeText(ChangeNickNameActivity.this,
												"修改失败!", Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									// On a network failure the screen stays open so the user can
									// try again.
									Toast.makeText(ChangeNickNameActivity.this,
											"请检查网络连接", Toast.LENGTH_SHORT)
											.show();
									dialog.cancel();
								}
							});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * URL编码
	 * 
	 * @param unEncoded
	 *            编码前地址
	 * @return 编码后地址
	 */
	public static String toURLEncoded(String unEncoded) {
		// Returns "" for null or empty input and also when encoding throws; otherwise it returns
		// the UTF-8 percent-encoded text.
		if (unEncoded == null || unEncoded.equals("")) {
			return "";
		}
		String encoded = "";
		try {
			encoded = URLEncoder.encode(
					new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {

		}
		return encoded;

	}
}
