/*
 * Registers a new account against the api_user.php service using a phone number, an SMS
 * verification code and a password. sendSMS checks the phone number, starts SMSthread to run a
 * countdown on the send button through handler, and asks the service for a code. regist checks the
 * two passwords, submits the registration and opens LoginActivity on success. Both requests build
 * JSON text by hand, DES3-encode it, URL-encode it with toURLEncoded and send it as the json
 * parameter of a GET. Each reply carries DES3-encoded JSON under "json", and a "result" of "1"
 * means success.
 */
package com.dorvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegeditActivity extends Activity {
	/**
	 * The button is disabled by sendSMS and enabled again only when handler receives 0.
	 */
	private Button send_sms;
	/**
	 * The two password fields must match, and only passwrod_2's value is sent.
	 */
	private EditText phone_number,sms_number,passwrod_1,passwrod_2;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_regedit);
		send_sms = (Button) findViewById(R.id.send_sms);
		phone_number = (EditText) findViewById(R.id.phone_number);
		sms_number = (EditText) findViewById(R.id.sms_number);
		passwrod_1 = (EditText) findViewById(R.id.passwrod_1);
		passwrod_2 = (EditText) findViewById(R.id.passwrod_2);
	}

	
	public void back(View view){
		finish();
	}
	
	/**
	 * This screen closes before LoginActivity opens, so going back from login does not return
	 * here.
	 */
	public void login(View view){ 
		finish();
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	public void regist(View view){
		// The dialog is shown before validation, so each early return below has to cancel it.
		final ProgressDialog dialog = new ProgressDialog(RegeditActivity.this);
		dialog.setMessage("正在加载。。。。");
		dialog.setCanceledOnTouchOutside(false); // 点击外部不取消
		dialog.show();
		// Only passwrod_2's length is checked, but the equality check that follows makes the rule
		// hold for both fields: "abc12"/"abc12" fails on length, and "abc123"/"abc124" fails on
		// mismatch.
		if (passwrod_2.getText().toString().length()<6||passwrod_1.getText().toString().equals("")||passwrod_2.getText().toString().equals("")) {
			Toast.makeText(RegeditActivity.this, "注册失败！密码不能少于6位", Toast.LENGTH_SHORT).show();
			dialog.cancel();
			return;
		}
		if (!passwrod_1.getText().toString().equals(passwrod_2.getText().toString())) {
			Toast.makeText(RegeditActivity.this, "注册失败！两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			dialog.cancel();
			return;
		}
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		StringBuffer params = new StringBuffer();
		params.append("{\n");
		// JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
		// characters in user text, so the hand-built JSON stays valid.
		params.append("\"userPhone\":"+JSONObject.quote(phone_number.getText().toString())+",\n");
		params.append("\"userVer\":"+JSONObject.quote(sms_number.getText().toString())+",\n"); 
		params.append("\"userPassword\":"+JSONObject.quote(passwrod_2.getText().toString())+",");
		params.append("\"act\":\"regist\"");
		params.append("\n}");
		try {
			// The base URL comes from the service_name string resource, and the encoded JSON
			// travels as the json query parameter.
			asyncHttpClient.get(getResources().getString(R.string.service_name)+"/api_user.php?json="+
					RegeditActivity.toURLEncoded(DES3.encode(params.toString())), new AsyncHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						// The reply body is a JSON object whose "json" string is itself
						// DES3-encoded JSON; any parse or decode error goes to the catch and
						// reports a failed registration.
						JSONObject object = new JSONObject(new String(responseBody));
						JSONObject object2 = new JSONObject(DES3.decode(object.getString("json")));
						if (object2.getString("result").equals("1")) {
							Intent intent = new Intent(RegeditActivity.this,LoginActivity.class);
							startActivity(intent);
							Toast.makeText(RegeditActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							finish();
							dialog.cancel();
							finish();
						}else {
							Toast.makeText(RegeditActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					} catch (Exception e) { 
						e.printStackTrace(); 
						dialog.cancel();
						Toast.makeText(RegeditActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
					}
				}
				
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(RegeditActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					finish();
					dialog.cancel();
				}
			});
		} catch (Exception e) {}
	}
	
	public void sendSMS(View view){				
		if (phone_number.getText().toString().equals("")) {
			Toast.makeText(RegeditActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Input shorter than 11 characters is rejected, for example the 10-digit "1380013800";
		// longer input passes.
		if (phone_number.getText().toString().length()<11) {
			Toast.makeText(RegeditActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts and the button is disabled before the request is sent, so the
		// button stays locked for the full countdown whatever the reply is.
		SMSthread thread = new SMSthread();
		thread.start();
		
		send_sms.setEnabled(false);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		StringBuffer params = new StringBuffer();
		params.append("{\n");
		params.append("\"userPhone\":"+JSONObject.quote(phone_number.getText().toString())+",\n");
		params.append("\"act\":\"verifycode\"\n");
		params.append("\n}");
		try {
			asyncHttpClient.get(getResources().getString(R.string.service_name)+"/api_user.php?json="+
					RegeditActivity.toURLEncoded(DES3.encode(params.toString())), new AsyncHttpResponseHandler(){
						
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONObject object2 = new JSONObject(DES3.decode(object.getString("json")));
						if (object2.getString("result").equals("1")) {
							Toast.makeText(RegeditActivity.this, "验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegeditActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(RegeditActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(RegeditActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}); 
		} catch (Exception e) {
		    e.printStackTrace(); 
		}		
	}
	
	
	/**
	 * Returns "" for null or empty input and for any encoding exception. Otherwise the text is
	 * turned into platform-default bytes, read back as UTF-8 and percent-encoded as UTF-8 form
	 * data, so "a+b=" becomes "a%2Bb%3D".
	 */
	public static String toURLEncoded(String unEncoded) {
		if (unEncoded == null || unEncoded.equals(""))
            return "";
        try
        {
            return URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
        }
        catch (Exception e)
        {
        }
		return "";
	}
	 
	
	/**
	 * Runs off the UI thread and only posts messages to handler. i starts at 30 and is decremented
	 * before each test, so it posts 29 down to 1 one second apart and then 0, about 29 seconds in
	 * all.
	 */
	class SMSthread extends Thread{
		@Override
		public void run() {
			int i = 30;
			while (--i>0) {
				handler.sendEmptyMessage(i);
				SystemClock.sleep(1000);
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	//创建消息处理器对象

	Handler handler = new Handler(){
//		计时器数字,动态改变
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so its messages run
			// there and may change the button. msg.what holds the seconds left, so 29 shows "29S".
			int i = msg.what;
			send_sms.setText(i+"S");
			// Zero ends the countdown: the label is reset and the button is enabled for another
			// request.
			if (i==0) {
				send_sms.setText("重新发送");
				send_sms.setEnabled(true);
			}
		};
	};

}
