/*
 * Lets the user pick a delivery address during checkout. Each onResume reloads the list from
 * api_address.php with act "addresslist", sending the user id and ssid as DES3-encrypted,
 * URL-encoded JSON. The reply's "json" field is decrypted into Address objects through Gson, so an
 * address added in OrderAddAddressActivity appears on return. A tap stores the address in the
 * application's address field, starts OrderActivity with the same "cart" extra this screen
 * received, and closes.
 */
package com.shopping.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.AddressActivity;
import com.entity.Address;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.order.OrderActivity;
import com.order.OrderAddAddressActivity;
import com.util.DES3;
import com.zennozo.MyApplication;
import com.zennozo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下单时选择收货地址: 选中后带着同一个"cart"回到订单页
 */
public class SelectAddressActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<Address> addresses = new ArrayList<Address>();
	private ListView select_address_list;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_address);
		application = (MyApplication) getApplication();
		select_address_list = (ListView) findViewById(R.id.select_address_list);
		select_address_list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		try {
			JSONObject object = new JSONObject();
			// Reads application.user directly; any exception here, including a null user, is only
			// logged, and the list keeps its old rows.
			object.put("userid", application.user.getUserid());
			object.put("ssid", application.user.getSsid());
			object.put("act", "addresslist");
			new AsyncHttpClient().get(getResources().getString(R.string.service_name)
					+ "/api_address.php?json="
					+ AddressActivity.toURLEncoded(DES3.encode(object.toString())),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								JSONArray array = new JSONArray(DES3.decode(response.getString("json")));
								// Cleared only after the reply has decrypted and parsed as an
								// array, so an earlier failure leaves the old rows in place.
								addresses.clear();
								for (int i = 0; i < array.length(); i++) {
									addresses.add(new Gson().fromJson(array.getJSONObject(i).toString(), Address.class));
								}
								// An empty list shows the address_empty drawable as the list
								// background.
								select_address_list.setBackgroundResource(addresses.isEmpty()
										? R.drawable.address_empty : R.drawable.bgnull);
								select_address_list.setAdapter(new AddressAdapter());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(SelectAddressActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The choice goes through the application object, not the intent; only the cart travels as
		// an extra.
		application.address = addresses.get(position);
		Intent intent = new Intent(this, OrderActivity.class);
		// Forwards the incoming Serializable "cart" unchanged; if none came in, null is put.
		intent.putExtra("cart", getIntent().getSerializableExtra("cart"));
		startActivity(intent);
		// Finishing drops this picker, so going back from the order page skips it.
		finish();
	}

	public void addAddress(View view) {
		startActivity(new Intent(this, OrderAddAddressActivity.class));
	}

	public void back(View view) {
		finish();
	}

	class AddressAdapter extends BaseAdapter {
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
			// Every row reports id 0; onItemClick works by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Address address = addresses.get(position);
			// Inflated with a null root, so the layout's root params are dropped and the ListView
			// supplies defaults.
			View view = getLayoutInflater().inflate(R.layout.address_item, null);
			((TextView) view.findViewById(R.id.address_name)).setText(address.getName());
			((TextView) view.findViewById(R.id.address_phone)).setText(address.getMobilenumber());
			((TextView) view.findViewById(R.id.address_context)).setText("  " + address.getAddress());
			return view;
		}
	}
}
