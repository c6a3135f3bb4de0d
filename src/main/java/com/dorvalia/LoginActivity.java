/*
 * Signs a user in with a phone number and password. onCreate pre-fills the phone box from the last
 * saved user_name. login checks that both boxes are filled and sends a DES3-encoded JSON request.
 * When the decoded result is "1", it maps the reply to a MyUser, sets it on the application and
 * saves the name, the reply JSON, the encoded password and a time one day ahead to login_info,
 * then closes. updatePass opens the password-reset screen and leaves this one in place.
 */
package com.dorvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.entity.MyUser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		EditText user_phone = (EditText) findViewById(R.id.user_phone);

		// This is the same login_info file the other screens write; user_name is written only
		// after a successful login on this screen.
		SharedPreferences sharedPreferences = getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		// If no name is saved, the box keeps its layout default.
		if (!sharedPreferences.getString("user_name", "").equals("")) {
			user_phone.setText(sharedPreferences.getString("user_name", ""));
		}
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
	 * 修改密码
	 * 
	 * @param view
	 */
	public void updatePass(View view) {
		Intent intent = new Intent(LoginActivity.this,
				ChangePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	public void login(View view) {

		EditText user_phone = (EditText) findViewById(R.id.user_phone);
		final EditText user_pass = (EditText) findViewById(R.id.user_pass);

		// Both boxes only have to be non-empty; this screen applies no length rule.
		if (user_phone.getText().toString().equals("")
				|| user_pass.getText().toString().equals("")) {
			Toast.makeText(LoginActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is shown only after validation passes, so the early return above does not
		// need to cancel it.
		final ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在加载。。。。");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		/** 异步请求数据 */
		AsyncHttpClient httpClient = new AsyncHttpClient();

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{\n");
		// JSONObject.quote escapes the phone and the password, so any characters in them keep the
		// text valid JSON. The "login" act selects the operation.
		stringBuffer.append("\"userPhone\":" + JSONObject.quote(user_phone.getText().toString())
				+ ",\n");
		stringBuffer.append("\"act\":\"login\",\n");
		stringBuffer.append("\"password\":" + JSONObject.quote(user_pass.getText().toString()));
		stringBuffer.append("\n}");

		try {
			httpClient.get(getResources().getString(R.string.service_name)
					+ "/api_user.php?json="
					+ toURLEncoded(DES3.encode(stringBuffer.toString())),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								// This handler receives raw bytes, so it parses the outer object
								// first and then decodes its "json" field.
								JSONObject jsonObject_1 = new JSONObject(
										new String(responseBody));

								JSONObject jsonObject = new JSONObject(DES3
										.decode(jsonObject_1
												.getString("json")));

								String result = jsonObject.getString("result");
								if (result.equals("1")) {
									// 登陆成功！

									Gson gson = new Gson();

									// Gson maps the whole decoded reply, including "result", onto
									// MyUser, so the user's fields come from the same object that
									// carries the status.
									MyUser user = gson.fromJson(
											jsonObject.toString(), MyUser.class);

									MyApplication application = (MyApplication) getApplication();
									application.user = user;

									SharedPreferences sharedPreferences = getSharedPreferences(
											"login_info", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putString("user_name",
											user.getUsername());
									editor.putString("user_info",
											jsonObject.toString());
									// The password is stored only in its DES3-encoded form.
									editor.putString("user_password",
											DES3.encode(user_pass.getText()
													.toString()));
									// Stores the current time plus 86,400,000 ms (1000·60·60·24),
									// which is a timestamp one day after this login.
									editor.putLong("user_date", new Date()
											.getTime() + 1000 * 60 * 60 * 24);
									// commit writes synchronously, so the stored values are in
									// place before finish closes the screen.
									editor.commit();
									dialog.cancel();
									finish();
								} else {
									// A result other than "1" and a parse error in the catch both
									// report wrong credentials.
									dialog.cancel();
									Toast.makeText(LoginActivity.this,
											"账号或者密码错误", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
								Toast.makeText(LoginActivity.this, "账号或者密码错误!",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On a network failure the screen stays open so the user can retry.
							dialog.cancel();
							Toast.makeText(LoginActivity.this, "请检查网络连接",
									Toast.LENGTH_SHORT).show();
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
		// Returns "" for null or empty input and also when encoding throws; otherwise the text is
		// percent-encoded as UTF-8, so "a b" becomes "a+b".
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
