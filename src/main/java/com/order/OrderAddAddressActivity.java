/*
 * Collects a new delivery address and sends it to the server as an "addressadd" request.
 * showDialog reads the bundled area.json and opens a three-level picker, whose choice sets both
 * the display names and the ids later sent. saveAddress checks the form, builds the request JSON
 * by hand, passes it through DES3.encode and URL encoding into a GET query, and reads the reply by
 * DES3-decoding its "json" field. A reply whose "result" is "1" shows a toast and closes the
 * screen.
 */
package com.order;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class OrderAddAddressActivity extends Activity{

	private MyApplication application;
	private EditText addressEditText;
	private EditText nameEditText;
	private EditText phoneEditText;
	private EditText address2EditText;
	private EditText youbianEditText;

	/**
	 * Ids sent when the picker is never used; the picker listener overwrites them together with
	 * the three names below.
	 */
	private String addressid1="2";
	private String addressid2="52";
	private String addressid3="500";

	/**
	 * Default names for the three levels, joined into the address text sent with the request.
	 */
	private String address="北京";
	private String address2="北京";
	private String address3="东城区";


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
		application  = (MyApplication) getApplication();
	}

	/**
	 * 点击返回按钮
	 * @param view
	 */
	public void back(View view)
	{
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Back is routed through back(null); back ignores its argument, so null is accepted.
			back(null);
		}
		return true;
	}

	/**
	 * 保存地址
	 * @param view
	 */
	public void saveAddress(View view){
		String addressString = addressEditText.getText().toString();
		String name = nameEditText.getText().toString();
		String phone = phoneEditText.getText().toString();
		String detailAddress = address2EditText.getText().toString();
		String youbian = youbianEditText.getText().toString();
		// All five fields must be non-empty and the phone at least 11 characters; a 10-digit phone
		// fails here and only the warning toast is shown.
		if (!addressString.equals("") && !name.equals("") && !phone.equals("") && !detailAddress.equals("") && !youbian.equals("") && phone.length() >=11)
		{
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在加载。。。。");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			AsyncHttpClient client = new AsyncHttpClient();
			StringBuffer json = new StringBuffer();
			json.append("{\n");
			// User fields are inserted without quoting, while the form fields use JSONObject.quote
			// so quotes or newlines in user input stay valid JSON.
			json.append("\"username\":\""+application.user.getUsername()+"\",\n");
			json.append("\"ssid\":\""+application.user.getSsid()+"\",\n");
			json.append("\"userid\":\""+application.user.getUserid()+"\",\n");
			json.append("\"name\":"+JSONObject.quote(name)+",\n");

			json.append("\"act\":\"addressadd\",\n");
			json.append("\"mobilenumber\":"+JSONObject.quote(phone)+",\n");
			json.append("\"zipcode\":"+JSONObject.quote(youbian)+",\n");
			json.append("\"provinceid\":\""+addressid1+"\",\n");
			json.append("\"cityid\":\""+addressid2+"\",\n");
			json.append("\"countyid\":\""+addressid3+"\",\n");
			// With the defaults and a detail of "X", the value is "北京 北京 东城区" followed by a
			// newline and "X".
			json.append("\"address\":"+JSONObject.quote(address+" "+address2+" "+address3+"\n"+detailAddress));
			json.append("\n}");
			try {
				// The whole JSON is passed through DES3.encode and then URL-encoded, so it can
				// travel as the single "json" query parameter.
				client.get(getResources().getString(R.string.service_name)+"/api_address.php?json="+toURLEncoded(DES3.encode(json.toString())), new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							JSONObject jsonObject = new JSONObject(DES3.decode(json.getString("json")));
							// Any other result only closes the progress dialog, leaving the form
							// open with no message.
							if (jsonObject.getString("result").equals("1")) {
								Toast.makeText(OrderAddAddressActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
								finish();
							}
							// Cancelled after finish() as well, so the dialog does not outlive the
							// success path.
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.cancel();
							Toast.makeText(OrderAddAddressActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dialog.cancel();
						Toast.makeText(OrderAddAddressActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
			}
		}else {
			Toast.makeText(this, "添加失败！请注意填写是否规范", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 选择城市
	 * @param view
	 */
	public void showDialog(View view){
		/**
		 *读取城市json
		 */
		try {
			// Only JSONException is caught here; a failure in readAssets of another kind
			// propagates.
			String gsons = FileUtil.readAssets(this, "area.json"); // 需要解析的json
			initAddressSelect(addressEditText, gsons);
		} catch (JSONException e) {
			e.printStackTrace();
		}        // 从asset文件夹中读取json文件
	}
	private void initAddressSelect(View view,String jsonstr) throws JSONException{

		JSONObject json = new JSONObject(jsonstr);
		final ArrayList<AddressBean> list1= new ArrayList<AddressBean>();
		// list2 holds the second-level entries for each first-level index, and list3 holds the
		// third-level entries for each pair of indices; the picker and the listener index all
		// three with the same positions.
		final ArrayList<ArrayList<AddressBean>> list2 = new ArrayList<ArrayList<AddressBean>>();
		final ArrayList<ArrayList<ArrayList<AddressBean>>> list3 = new ArrayList<ArrayList<ArrayList<AddressBean>>>();

		JSONArray sheng = json.getJSONArray("json");
		for (int i = 0; i < sheng.length(); i++) {
			JSONObject shengJson = sheng.getJSONObject(i);
			AddressBean bean = new AddressBean(shengJson.getString("no"), shengJson.getString("name"));
			list1.add(bean);
			ArrayList<AddressBean> shiList = new ArrayList<AddressBean>();
			ArrayList<ArrayList<AddressBean>> shiList2 = new ArrayList<ArrayList<AddressBean>>();
			JSONArray shiJSONARRAY = shengJson.getJSONArray("sub");
			for (int j = 0; j < shiJSONARRAY.length(); j++) {
				JSONObject shiJson = shiJSONARRAY.getJSONObject(j);
				AddressBean shibean = new AddressBean(shiJson.getString("no"), shiJson.getString("name"));
				shiList.add(shibean);
				ArrayList<AddressBean> quList = new ArrayList<AddressBean>();
				JSONArray quJSONAraay = shiJson.getJSONArray("sub");
				for (int k = 0; k < quJSONAraay.length(); k++) {
					JSONObject quJson = quJSONAraay.getJSONObject(k);
					AddressBean quBean = new AddressBean(quJson.getString("no"), quJson.getString("name"));
					quList.add(quBean);
				}
				shiList2.add(quList);
			}
			// Both lists are appended once per first-level entry, keeping their indices aligned
			// with list1.
			list2.add(shiList);
			list3.add(shiList2);
		}
		/**
		 * 初始化城市选择弹出框
		 */
		final OptionsPickerView pvOptions = new OptionsPickerView(this);
		pvOptions.setPicker(list1, list2, list3, true);
		pvOptions.setTitle("选择城市");
		pvOptions.setCyclic(false, false, false);
		// Selection starts at the first entry of each level, whatever the current field values
		// are.
		pvOptions.setSelectOptions(0, 0, 0);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//返回的分别是三个级别的选中位置
				address = list1.get(options1).getName();
				address2 = list2.get(options1).get(option2).getName();
				address3= list3.get(options1).get(option2).get(options3).getName();

				// Ids are taken from the same positions as the names, so the ids sent always
				// belong to the names shown.
				addressid1 = list1.get(options1).getNo();
				addressid2 = list2.get(options1).get(option2).getNo();
				addressid3= list3.get(options1).get(option2).get(options3).getNo();

				addressEditText.setText(address+" "+address2+" "+address3);
			}
		});
		//点击弹出选项选择器
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pvOptions.show();
			}
		});
		// The picker also opens right away, not only on the next tap.
		pvOptions.show();
	}
	/**
	 * Returns "" for null, empty input or any exception; otherwise the UTF-8 URL encoding, so "a
	 * b" becomes "a+b".
	 */
	public static String toURLEncoded(String unEncoded) {
		String encoded = "";
		if (unEncoded == null || unEncoded.equals("")) {
			return encoded;
		}
		try {
			encoded = URLEncoder.encode(new String(unEncoded.getBytes(), "UTF-8"), "UTF-8");
			return encoded;
		} catch (Exception e) {
		}
		return encoded;
	}
}
