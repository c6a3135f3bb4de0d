/*
 * Resets a password using the phone number and an SMS verification code. sendSMS checks the phone
 * field, starts SMSthread to count the button down and asks the server to send a code.
 * changePassword checks the two password fields and sends the phone, the code and the new
 * password. Both requests are JSON text, DES3-encoded and URL-encoded into a GET to api_user.php,
 * and both replies carry an encoded "json" field whose "result" of "1" means success. After a
 * successful reset the application's user is cleared and the stored user_info is overwritten, so
 * the user has to log in again.
 */
package com.dorvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends Activity {
	/** 手机号码 */
	private EditText phone_number;
	/** 验证码 */
	private EditText sms_number;
	/** 密码 */
	private EditText passwrod_1;
	/** 确认密码 */
	private EditText passwrod_2;
	/** 发送验证码 */
	private Button send_sms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);

		send_sms = (Button) findViewById(R.id.send_sms);
		phone_number = (EditText) findViewById(R.id.phone_number);
		sms_number = (EditText) findViewById(R.id.sms_number);
		passwrod_1 = (EditText) findViewById(R.id.passwrod_1);
		passwrod_2 = (EditText) findViewById(R.id.passwrod_2);
		// The phone field is pre-filled with the signed-in user's username only when someone is
		// signed in; otherwise it stays blank.
		MyApplication application = (MyApplication)getApplication();
		if(application.user !=null){
			phone_number.setText(application.user.getUsername());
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
	 * 返回登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// This screen finishes before LoginActivity starts, so it is not left underneath.
		this.finish();
		Intent intent = new Intent(ChangePasswordActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 修改密码
	 * 
	 * @param view
	 */
	public void changePassword(View view) {
		
		// The dialog is shown before validation, so every early return below has to cancel it.
		final ProgressDialog dialog = new ProgressDialog(ChangePasswordActivity.this);
		dialog.setMessage("正在加载。。。。");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// Only the second field's length is checked; the equality check that follows then holds
		// the first field to the same length. For example, "abc12" fails as too short, and
		// "abcdef" against "abcdeg" fails as a mismatch.
		if (passwrod_2.getText().toString().length()<6||
				passwrod_1.getText().toString().equals("")
				|| passwrod_2.getText().toString().equals("")) {
			Toast.makeText(ChangePasswordActivity.this, "修改密码失败！密码不能少于6位", Toast.LENGTH_SHORT).show();
			dialog.cancel();
			return;
		}
		if (!passwrod_1.getText().toString().equals(passwrod_2.getText().toString())) {
			Toast.makeText(ChangePasswordActivity.this, "修改密码失败！两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			dialog.cancel();
			return;
		}
		
		
		/** 异步请求数据 */
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// JSONObject.quote adds the surrounding quotes and escapes special characters, so the
		// hand-built text stays valid JSON. The "forget" act selects the reset operation.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{\n");
		stringBuffer.append("\"userPhone\":" + JSONObject.quote(phone_number.getText().toString())
				+ ",\n");
		stringBuffer.append("\"ver\":" + JSONObject.quote(sms_number.getText().toString())
				+ ",\n");
		stringBuffer.append("\"password\":" + JSONObject.quote(passwrod_2.getText().toString())
				+ ",");
		stringBuffer.append("\"act\":\"forget\"");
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
								// from the body first and then decodes its "json" field.
								JSONObject jsonObject_1 = new JSONObject(
										new String(responseBody));

								JSONObject jsonObject = new JSONObject(DES3
										.decode(jsonObject_1
												.getString("json")));
								Toast.makeText(ChangePasswordActivity.this, jsonObject.toString(),
										Toast.LENGTH_SHORT).show();

								String result = jsonObject.getString("result");
								if (result.equals("1")) {
									MyApplication application = (MyApplication)getApplication();
									
									// Clearing the in-memory user and dropping badges leaves the
									// app with no signed-in user.
									application.user = null;
									application.dropBadges();
									
									SharedPreferences sharedPreferences = getSharedPreferences(
											"login_info",
											Context.MODE_PRIVATE
													| Context.MODE_MULTI_PROCESS);
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									// "user_info" is overwritten with the literal "2" instead of
									// user JSON.
									editor.putString("user_info", "2");
									editor.commit();
									
									Toast.makeText(ChangePasswordActivity.this,
											"修改成功,请重新登录", Toast.LENGTH_SHORT)
											.show();
									finish();
									dialog.cancel();
									finish();
								} else {
									// Any result other than "1" is reported as a wrong
									// verification code, and the screen stays open.
									Toast.makeText(ChangePasswordActivity.this,
											"验证码错误", Toast.LENGTH_SHORT)
											.show();
									dialog.cancel();
								}
							} catch (Exception e) {
								e.printStackTrace();
								dialog.cancel();
								Toast.makeText(ChangePasswordActivity.this, "修改密码失败！",
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Unlike the other failure paths here, a network failure also closes
							// the screen.
							Toast.makeText(ChangePasswordActivity.this, "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							finish();
							dialog.cancel();
						}
					});
		} catch (Exception e) {
		}

	}
	
	/**
	 * The handler is created on the main thread, so handleMessage runs there and can update
	 * send_sms. msg.what carries the seconds remaining.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int time = msg.what;
			send_sms.setText(time+"S");
			// Zero is the last message sent; it restores the button's label and enables it again.
			if(time == 0){
				send_sms.setText("重新发送");
				send_sms.setEnabled(true);
			}
		};
	};

	/**
	 * 发送验证码
	 * 
	 * @param view
	 */
	public void sendSMS(View view) {
		
		if(phone_number.getText().toString().equals("")){
			Toast.makeText(ChangePasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only a minimum of 11 characters is enforced; longer input and input that is not all
		// digits both pass.
		if(phone_number.getText().toString().length()<11){
			Toast.makeText(ChangePasswordActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The countdown starts and the button is disabled before the request goes out, so the
		// button stays locked for the whole countdown whatever the reply is.
		SMSthread smsthread = new SMSthread();
		smsthread.start();
		send_sms.setEnabled(false);
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("{\n");
		stringBuffer.append("\"userPhone\":" + JSONObject.quote(phone_number.getText().toString())
				+ ",\n");
		// Only the phone number and the "forgetVer" act are sent; the code reaches the user by
		// SMS, not in this reply.
		stringBuffer.append("\"act\":\"forgetVer\"\n");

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
								JSONObject jsonObject_1 = new JSONObject(
										new String(responseBody));

								JSONObject jsonObject = new JSONObject(DES3
										.decode(jsonObject_1
												.getString("json")));
								if (jsonObject.getString("result").equals("1")) {
									Toast.makeText(ChangePasswordActivity.this,
											"验证码已经发送,请注意查收", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(ChangePasswordActivity.this,
											"验证码发送失败", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								// A decode or parse error shows the same message as a result other
								// than "1", and the countdown keeps running.
								Toast.makeText(ChangePasswordActivity.this,
										"验证码发送失败", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ChangePasswordActivity.this, "请检查网络连接",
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
		// Null or empty input, or any encoding exception, gives ""; otherwise the text is
		// percent-encoded as UTF-8.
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
	
	
	/**
	 * Because the loop pre-decrements from 30, it sends 29 down to 1, one per second, and then
	 * sends 0. The button shows "29S", "28S" … "1S" and then the resend label, about 29 seconds
	 * after the tap.
	 */
	class SMSthread extends Thread{
		@Override
		public void run() {
			int time = 30;
			while (--time >0) {
				handler.sendEmptyMessage(time);
				SystemClock.sleep(1000);
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	
}
