/*
 * Shows the signed-in user's addresses, loaded from the server, and leads to the add and edit
 * screens. onCreate wires up the list and then calls initData. initData builds a JSON request from
 * the user fields held on the application object, DES3-encodes and URL-encodes it into a GET
 * query, and decodes the reply's "json" field into Address objects. Those objects fill the
 * addresses list, which the inner adapter reads by position. onItemClick hands the chosen address
 * to the edit screen.
 */
package com.dorvalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.Address;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址管理
 */
public class AddressActivity extends Activity implements OnItemClickListener{
	/** 地址列表 */
	private List<Address> addresses = new ArrayList<Address>();
	/** 显示地址布局 */
	private ListView address_list;
	/**
	 * Set in onCreate before initData runs; its user field supplies the username, ssid and userid
	 * for the request, so it must not be null here.
	 */
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		
		address_list = (ListView)findViewById(R.id.address_list);
		
		application = (MyApplication)getApplication();
		
		address_list.setOnItemClickListener(this);
		
		
		initData();
	}
	
	private void initData(){
		
		// The dialog blocks the screen until one of the response callbacks cancels it; touching
		// outside does not dismiss it.
		final ProgressDialog dialog = new ProgressDialog(AddressActivity.this);
		dialog.setMessage("正在加载。。。。");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		/** 异步加载数据 */
		AsyncHttpClient httpClient = new AsyncHttpClient();

		// The request body is built by string concatenation, so the user values are placed between
		// quotes as they are; "act" selects the address-list operation.
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("{\n");
		stringBuffer.append("\"username\":\"" + application.user.getUsername()
				+ "\",\n");
		stringBuffer.append("\"ssid\":\"" + application.user.getSsid()
				+ "\",\n");
		stringBuffer.append("\"userid\":\"" + application.user.getUserid()
				+ "\",\n");
		stringBuffer.append("\"act\":\"addresslist\"");
		stringBuffer.append("\n}");
		
		try {
			// The body is encoded with DES3 and then URL-encoded, so the result can travel as the
			// json query parameter after the service base URL taken from resources.
			httpClient.get(getResources().getString(R.string.service_name)
					+ "/api_address.php?json="
					+ toURLEncoded(DES3.encode(stringBuffer.toString())),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							try {

								// The reply carries its payload under the "json" key; decoding
								// that gives the text of a JSON array, and Gson maps each element
								// onto one Address.
								JSONArray jsonArray = new JSONArray(DES3
										.decode(response.getString("json")));
								for (int i = 0; i < jsonArray.length(); i++) {
									Address address = new Gson().fromJson(
											jsonArray.getJSONObject(i).toString(),
											Address.class);
									addresses.add(address);
								}
								// An empty array sets the empty-address background; the adapter is
								// still attached, with a count of zero.
								if (jsonArray.length() == 0) {
									address_list
											.setBackgroundResource(R.drawable.address_empty);
								}
								// The adapter is attached only after the loop finishes, so
								// getCount sees every parsed address.
								address_list.setAdapter(new address_listAdapter());
								dialog.cancel();
							} catch (Exception e) {
								// A decode or parse error skips setAdapter, so no rows appear even
								// if some addresses were added before the error.
								e.printStackTrace();
								dialog.cancel();
								Toast.makeText(AddressActivity.this, "加载失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							// On a network or HTTP failure the list stays empty and the user is
							// asked to check the connection.
							dialog.cancel();
							Toast.makeText(AddressActivity.this, "请检查网络连接",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
	
	
	/** 地址列表 */
	@SuppressLint("InflateParams") 
	class address_listAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return addresses.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row; convertView is not reused.
			Address address = addresses.get(position);
			
			View view = getLayoutInflater().inflate(R.layout.address_item, null);
			
			TextView address_name = (TextView)view.findViewById(R.id.address_name);
			TextView address_phone = (TextView)view.findViewById(R.id.address_phone);
			TextView address_context = (TextView)view.findViewById(R.id.address_context);
			
			address_name.setText(address.getName());
			address_phone.setText(address.getMobilenumber());
			// Rows other than the first are indented by two spaces. Position 0 gets the
			// default-address marker and red text, so the first entry the server returns is the
			// one shown as the default.
			address_context.setText("  "+address.getAddress());
			if(position==0){
				address_context.setText("【默认】"+address.getAddress());
				address_context.setTextColor(Color.RED);
			}
			
			return view;
		}
		
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		this.finish();
	}
	
	/**
	 * 添加地址
	 * @param view
	 */
	public void addAddress(View view){
		// This list finishes before the add screen opens, so going back from the add screen does
		// not return here.
		this.finish();
		Intent intent = new Intent(AddressActivity.this,AddAddressActivity.class);
		startActivity(intent);
		
	}
	
	
	
	/**
	 * URL编码
	 * @param unEncoded
	 * 编码前地址
	 * @return
	 * 编码后地址
	 */
	public static String toURLEncoded(String unEncoded) {
		// Null or empty input returns an empty string.
		if (unEncoded == null || unEncoded.equals("")) {
			return "";
		}
		String encoded = "";
		try {
			// Any exception is swallowed and leaves "" as the result. Otherwise the text is
			// percent-encoded as UTF-8, so "a b+" becomes "a+b%2B".
			encoded = URLEncoder.encode(
					new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {

		}
		return encoded;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 进入修改页面
		Intent intent = new Intent(AddressActivity.this,UpdateAddressActivity.class);
		// The Address goes into the intent as an extra, so the type must be Serializable or
		// Parcelable. This screen then finishes, and the edit screen takes its place.
		intent.putExtra("address", addresses.get(position));
		startActivity(intent);
		
		this.finish();
		
	}
	
	
}
