/*
 * Lets the user enter a new delivery address and sends it to the service. Region fields start with
 * fixed default names and ids; showDialog reads area.json from assets into a three-level province,
 * city and county picker whose choice replaces those names and ids. saveAddress checks the form,
 * builds a JSON string, passes it through DES3.encode and URL encoding as the json query parameter
 * of a GET to api_address.php, then decodes the reply's "json" field the same way. On success, and
 * on both back paths, it finishes and opens AddressActivity.
 */
package com.dorvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.entity.AddressBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.DES3;
import com.util.wheelviewdemo.FileUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity {

	private EditText addressEditText;
	private EditText nameEditText;
	private EditText phoneEditText;
	private EditText address2EditText;
	private EditText youbianEditText;
	private MyApplication application;
	/**
	 * Default region ids sent when no region has been picked; the selection listener in
	 * initAddressSelect overwrites them.
	 */
	private String addressid1 = "2";
	private String addressid2 = "52";
	private String addressid3 = "500";
	/**
	 * Default region names, kept in step with the id fields above; both sets are written together
	 * in onOptionsSelect.
	 */
	private String address = "北京";
	private String address2 = "北京";
	private String address3 = "东城区";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);
		addressEditText = (EditText) findViewById(R.id.address);
		nameEditText = (EditText) findViewById(R.id.name);
		phoneEditText = (EditText) findViewById(R.id.phone);
		address2EditText = (EditText) findViewById(R.id.address2);
		youbianEditText = (EditText) findViewById(R.id.youbian);
		application = (MyApplication) getApplication();
	}

	/**
	 * Closes this screen and starts a fresh AddressActivity; the view argument is unused, so the
	 * dialog passes null.
	 */
	public void back(View view){
		finish();
		Intent intent = new Intent(AddAddressActivity.this,
				AddressActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key's key-up shows the confirmation dialog. Because the method returns
		// true for every key, the default back handling never runs, and leaving happens only
		// through the dialog's confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("你确定要退出编辑吗？");
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					back(null);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
		return true;
	}

	public void saveAddress(View view) {
		String addressString = addressEditText.getText().toString();
		String nameString = nameEditText.getText().toString();
		String phoneString = phoneEditText.getText().toString();
		String address2String = address2EditText.getText().toString();
		String youbianString = youbianEditText.getText().toString();
		// Rejects the form if any field is empty or the phone text has fewer than 11 characters,
		// e.g. a 10-digit number fails.
		if (addressString.equals("") || nameString.equals("")
				|| phoneString.equals("") || address2String.equals("")
				|| youbianString.equals("") || phoneString.length() < 11) {
			Toast.makeText(AddAddressActivity.this, "添加失败！请注意填写是否规范", Toast.LENGTH_SHORT)
					.show();
		} else {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在加载。。。。");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			AsyncHttpClient client = new AsyncHttpClient();
			StringBuffer buffer = new StringBuffer();
			buffer.append("{\n");
			// The account fields come from the logged-in user held on the application object.
			buffer.append("\"username\":\""
					+ application.user.getUsername() + "\",\n");
			buffer.append("\"ssid\":\""
					+ application.user.getSsid() + "\",\n");
			buffer.append("\"userid\":\""
					+ application.user.getUserid() + "\",\n");
			// user input is quoted so it cannot break out of the JSON string
			buffer.append("\"name\":"+JSONObject.quote(nameString)+",\n");
			buffer.append("\"act\":\"addressadd\",\n");
			buffer.append("\"mobilenumber\":"+JSONObject.quote(phoneString)+",\n");
			buffer.append("\"zipcode\":"+JSONObject.quote(youbianString)+",\n");
			buffer.append("\"provinceid\":\""+addressid1+"\",\n");
			buffer.append("\"cityid\":\""+addressid2+"\",\n");
			buffer.append("\"countyid\":\""+addressid3+"\",\n");
			// Joins the three picker names with spaces, adds a newline, then the typed detail;
			// with the defaults this gives the three default names before the newline.
			buffer.append("\"address\":"+JSONObject.quote(address+" "+address2+" "+address3+"\n"+address2String));
			buffer.append("\n}");
			try {
				client.get(getResources()
						.getString(R.string.service_name)
						+ "/api_address.php?json="
						+ toURLEncoded(DES3.encode(buffer.toString())),
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									// The reply carries its payload in the "json" field, which is
									// decoded and parsed as a second JSON object.
									JSONObject object = new JSONObject(DES3
											.decode(response.getString("json")));
									// Only result "1" counts as success; any other result just
									// closes the dialog and keeps the form open.
									if (object.getString("result").equals("1")) {
										Toast.makeText(AddAddressActivity.this,
												"添加成功！", Toast.LENGTH_SHORT)
												.show();
										AddAddressActivity.this.finish();
										Intent intent = new Intent(
												AddAddressActivity.this,
												AddressActivity.class);
										startActivity(intent);
									}
									dialog.cancel();
								} catch (Exception e) {
									e.printStackTrace();
									dialog.cancel();
									Toast.makeText(AddAddressActivity.this,
											"添加失败！", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								dialog.cancel();
								Toast.makeText(AddAddressActivity.this,
										"请检查网络连接", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Percent-encodes the text as UTF-8 for use in a query string; null, empty input or an
	 * encoding error all give an empty string.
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
	
	/**
	 * Parses the area JSON, whose "json" array holds provinces with "no" and "name", each with a
	 * "sub" array of cities holding their own "sub" array of counties. It builds the parallel
	 * nested lists the picker needs: cities.get(i) holds province i's cities, and
	 * counties.get(i).get(j) holds city j's counties. It then binds the picker to the given view
	 * and opens it at once.
	 */
	private void initAddressSelect(View view, String area_str) throws JSONException{
		final JSONObject object = new JSONObject(area_str);
		final ArrayList<AddressBean> provinces = new ArrayList<AddressBean>();
		final ArrayList<ArrayList<AddressBean>> cities = new ArrayList<ArrayList<AddressBean>>();
		final ArrayList<ArrayList<ArrayList<AddressBean>>> counties = new ArrayList<ArrayList<ArrayList<AddressBean>>>();
		JSONArray provinceJson = object.getJSONArray("json");
		for (int i = 0; i < provinceJson.length(); i++) {
			JSONObject province = provinceJson.getJSONObject(i);
			AddressBean provincebean = new AddressBean(province.getString("no"),province.getString("name"));
			provinces.add(provincebean);
			final ArrayList<AddressBean> cityBeans = new ArrayList<AddressBean>();
			ArrayList<ArrayList<AddressBean>> countyLists = new ArrayList<ArrayList<AddressBean>>();
			JSONArray cityJson = province.getJSONArray("sub");
			for (int j = 0; j < cityJson.length(); j++) {
				JSONObject city = cityJson.getJSONObject(j);
				AddressBean citybean = new AddressBean(city.getString("no"),city.getString("name"));
				cityBeans.add(citybean);
				ArrayList<AddressBean> countyBeans = new ArrayList<AddressBean>();
				JSONArray countyJson = city.getJSONArray("sub");
				for (int k = 0; k < countyJson.length(); k++) {
					JSONObject county = countyJson.getJSONObject(k);
					AddressBean countybean = new AddressBean(county.getString("no"),county.getString("name"));
					countyBeans.add(countybean);
				}
				countyLists.add(countyBeans);
			}
			cities.add(cityBeans);
			counties.add(countyLists);
		}
		final OptionsPickerView pvOptions = new OptionsPickerView(this);
		pvOptions.setPicker(provinces, cities, counties, true);
		pvOptions.setTitle("选择城市");
		pvOptions.setCyclic(false, false, false);
		// The wheels start on the first province, its first city and that city's first county, and
		// none of the three wheels wrap around.
		pvOptions.setSelectOptions(0, 0, 0);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// The three wheel indices look up the same nested lists, so each name and its id
				// come from the same entry.
				address =provinces.get(options1).getName();
				address2 = cities.get(options1).get(option2).getName();
				address3 = counties.get(options1).get(option2).get(options3).getName();
				addressid1 = provinces.get(options1).getNo();
				addressid2 = cities.get(options1).get(option2).getNo();
				addressid3 = counties.get(options1).get(option2).get(options3).getNo();
				addressEditText.setText(address+" "+address2+" "+address3);
			}
		});
		// Tapping the view later reopens the same picker without parsing again.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pvOptions.show();
			}
		});
		pvOptions.show();
	}
	
	/**
	 * Rereads and reparses area.json on every call, then attaches a new picker to the address
	 * field; only JSON errors are caught here.
	 */
	public void showDialog(View view){
		try {
			String area_str = FileUtil.readAssets(this, "area.json");
			initAddressSelect(addressEditText, area_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
