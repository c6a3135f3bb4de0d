/*
 * Edits or deletes one delivery address passed in the launching Intent under "address". onCreate
 * fills the form from that Address and splits its stored text at the last newline into two fields.
 * showDialog parses the bundled area.json into a three-level province, city and county picker, and
 * a choice updates the first address field and the three region ids. saveAddress and deleteAddress
 * send DES3-encoded JSON with the logged-in user's name, ssid and id to api_address.php. A
 * successful delete returns to AddressActivity through back.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.entity.Address;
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

/**
 * 修改地址
*/
public class UpdateAddressActivity extends Activity {
	
	/**
	 * addressEditText holds the region text and address2EditText the street detail, which
	 * saveAddress joins with " \n".
	 */
	private EditText addressEditText,nameEditText,phoneEditText,
	address2EditText,youbianEditText;
	private LinearLayout rootview;
	private LinearLayout.LayoutParams layoutParams,layoutParams2;
	private ArrayList<String> list = new ArrayList<>();
	private ArrayList<String> list2 = new ArrayList<>();
	private ArrayList<String> list3 = new ArrayList<>();
	private ArrayList<String> nolist = new ArrayList<>();
	private ArrayList<String> nolist2 = new ArrayList<>();
	private ArrayList<String> nolist3 = new ArrayList<>();
	private int index1 = 0;
	/**
	 * These region ids are sent with addressedit; onCreate replaces the defaults from the passed
	 * Address, and each picker choice replaces them again.
	 */
	private String addressid1="2",addressid2="52",addressid3="500";
	/**
	 * Names of the last picked region; saveAddress uses local variables of the same names instead.
	 */
	private String address="北京",address2="北京",address3="东城区";
	private MyApplication application;
	/**
	 * The address being edited. It is required, since onCreate and deleteAddress read it without a
	 * null check.
	 */
	private Address address4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_address);
		addressEditText = (EditText) findViewById(R.id.address);
		nameEditText = (EditText) findViewById(R.id.name);
		phoneEditText = (EditText) findViewById(R.id.phone);
		address2EditText = (EditText) findViewById(R.id.address2);
		youbianEditText = (EditText) findViewById(R.id.youbian);
		application = (MyApplication) getApplication();
		address4 = (Address) getIntent().getSerializableExtra("address");
		addressid1 = address4.getProvinceid();
		addressid2 = address4.getCityid();
		addressid3 = address4.getCountyid();
		try {
			// Splitting at the last newline reverses the " \n" join in saveAddress: "A B C \nRoom
			// 3" gives "A B C " and "Room 3". A text of 5 characters or fewer leaves both fields
			// empty. A longer text with no newline makes substring(0,-1) throw, which also leaves
			// them empty.
			int length = address4.getAddress().lastIndexOf("\n");
			if (address4.getAddress().length()>5) {
				addressEditText.setText(address4.getAddress().substring(0,length));
				address2EditText.setText(address4.getAddress().substring(length+1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			nameEditText.setText("");
		}
		// Name, phone and zip are filled after the try, so they are set even when the split fails.
		nameEditText.setText(address4.getName());
		phoneEditText.setText(address4.getMobilenumber());
		youbianEditText.setText(address4.getZipcode());
	}
	
	/**
	 * Called by the back button, the hardware back key and a successful delete; it closes this
	 * screen and launches AddressActivity.
	 */
	public void back(View view){
		finish();
		Intent intent = new Intent(this,AddressActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 删除地址
	 * @param view
	 */
	public void delete(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setMessage("确定要删除该条收货地址吗?");
		// Confirm is on the negative button and cancel on the neutral one; only confirm runs
		// deleteAddress.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAddress();
			}
		});
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	
	private void deleteAddress(){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		StringBuffer params = new StringBuffer();
		params.append("{\n");
		// Needs a logged-in application.user; its name, ssid and id are placed between quotes
		// exactly as they are.
		params.append("\"username\":\""+application.user.getUsername()+"\",\n");
		params.append("\"ssid\":\""+application.user.getSsid()+"\",\n"); 
		params.append("\"userid\":\""+application.user.getUserid()+"\",\n");
		params.append("\"addressid\":\""+address4.getAddressid()+"\",\n");
		params.append("\"act\":\"addressdelete\"");
		params.append("\n}");
		try {
			asyncHttpClient.get(getResources().getString(R.string.service_name)+"/api_address.php?json="+
					RegeditActivity.toURLEncoded(DES3.encode(params.toString())), new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						JSONObject object = new JSONObject(DES3.decode(response.getString("json")));
						// Only result "1" navigates back; other results and decode errors leave
						// the screen open with no message.
						if (object.getString("result").equals("1")) {
							back(null);
						}
					} catch (Exception e) {
						e.printStackTrace(); 
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) { 
					Toast.makeText(UpdateAddressActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {}
	}
	
	//手机实体键按下时响应事件
	@Override
	/**
	 * keyCode----被按下的键值---按键对应的不同整数值,如1,2,3. .或a,b,c.
	 * event------封装了Key事件的详细信息，如事件的类型(ACTION_DOWN   ACTION_UP)  等信息
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {//这里由于按键过程为DOWN,UP,所以进行UP判断避免重复触发
			back(null);
        }
        // Returning true marks every key-up as handled, not only the back key.
        return true;
	}
	
	/**
	 * 保存收货地址
	 * @param view
	 */
	public void saveAddress(View view){
		final String address = addressEditText.getText().toString();
		final String name = nameEditText.getText().toString();
		final String phone = phoneEditText.getText().toString();
		final String address2 = address2EditText.getText().toString();
		final String youbian = youbianEditText.getText().toString();
		// All five fields are required. The check runs before the progress dialog appears, so a
		// rejected save leaves no dialog open.
		if (address.equals("")||name.equals("")||phone.equals("")||
				address2.equals("")||youbian.equals("")) {
			Toast.makeText(this, "添加失败！请注意填写是否规范", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(UpdateAddressActivity.this);
		dialog.setMessage("正在加载。。。。");
		dialog.setCanceledOnTouchOutside(false); // 点击外部不取消
		dialog.show();

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		StringBuffer params = new StringBuffer();
		params.append("{\n");
		params.append("\"username\":\""+application.user.getUsername()+"\",\n");
		params.append("\"ssid\":\""+application.user.getSsid()+"\",\n"); 
		params.append("\"userid\":\""+application.user.getUserid()+"\",\n");
		params.append("\"name\":"+JSONObject.quote(name)+",\n");
		params.append("\"act\":\"addressedit\",\n");
		params.append("\"mobilenumber\":"+JSONObject.quote(phone)+",\n");
		params.append("\"zipcode\":"+JSONObject.quote(youbian)+",\n");
		// These are the passed Address's region ids unless the picker has changed them.
		params.append("\"provinceid\":\""+addressid1+"\",\n");
		params.append("\"cityid\":\""+addressid2+"\",\n"); 
		params.append("\"countyid\":\""+addressid3+"\",\n");
		// The region text and street detail are joined with " \n", the separator onCreate splits
		// on when the address is edited again.
		params.append("\"address\":"+JSONObject.quote(address+" \n"+address2));
		params.append("\n}");
		try {
			asyncHttpClient.get(getResources().getString(R.string.service_name)+"/api_address.php?json="+
					RegeditActivity.toURLEncoded(DES3.encode(params.toString())), new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						JSONObject object = new JSONObject(DES3.decode(response.getString("json")));
						// On result "1" the edit is followed by deleteAddress for the same
						// addressid, whose own success returns to AddressActivity; other results
						// only close the dialog.
						if (object.getString("result").equals("1")) {
							Toast.makeText(UpdateAddressActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
							deleteAddress();
						}
						dialog.cancel();
					} catch (Exception e) {
						e.printStackTrace(); 
						dialog.cancel();
						Toast.makeText(UpdateAddressActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) { 
					dialog.cancel();
					Toast.makeText(UpdateAddressActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {}
	}
	
	/**
	 * 加载本地的城市信息
	 * @param view
	 */
	public void showDialog(View view){
		String str = null;
		try {
			// area.json is read from assets and parsed on every call; a JSON error is only logged,
			// and no picker appears.
			str = FileUtil.readAssets(UpdateAddressActivity.this, "area.json");
			// Passing addressEditText lets later taps on that field reopen the same picker without
			// reading the file again.
			initAddressSelect(addressEditText, str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据城市信息初始化地址选择框
	 */
	private  void initAddressSelect(View view, String area_str) throws JSONException {
		// The expected shape is a "json" array of provinces, each with "no", "name" and a "sub"
		// array of cities, and each city with its own "sub" array of counties. A missing key
		// throws JSONException back to showDialog.
		JSONObject object= new JSONObject(area_str);
		ArrayList<AddressBean> list1 = new ArrayList<>();
		ArrayList<ArrayList<AddressBean>> list2 = new ArrayList<>();
		ArrayList<ArrayList<ArrayList<AddressBean>>> list3 = new ArrayList<>();
		JSONArray array = object.getJSONArray("json");
		// list1[i] is province i, list2[i][j] is city j of that province, and list3[i][j][k] is
		// county k of that city, matching the picker's three column positions.
		for (int i = 0; i < array.length(); i++) {
			JSONObject job = array.getJSONObject(i);
			AddressBean bean = new AddressBean(job.getString("no"), job.getString("name"));
			list1.add(bean);
			ArrayList<AddressBean> beans = new ArrayList<>();
			ArrayList<ArrayList<AddressBean>> xiabeans2 = new ArrayList<>();
			JSONArray array2 = job.getJSONArray("sub");
			for (int j = 0; j < array2.length(); j++) {
				JSONObject job2 = array2.getJSONObject(j);
				AddressBean bean2 = new AddressBean(job2.getString("no"), job2.getString("name"));
				beans.add(bean2);
				ArrayList<AddressBean> xiabeans1 = new ArrayList<>();
				JSONArray array3 = job2.getJSONArray("sub");
				for (int k = 0; k < array3.length(); k++) {
					JSONObject job4 = array3.getJSONObject(k);
					AddressBean bean4 = new AddressBean(job4.getString("no"), job4.getString("name"));
					xiabeans1.add(bean4);
				}
				xiabeans2.add(xiabeans1);
			}
			list2.add(beans);
			list3.add(xiabeans2);
		}
		final OptionsPickerView pvOptions = new OptionsPickerView(this);
		//三级联动效果
		pvOptions.setPicker(list1, list2, list3,true);
		pvOptions.setTitle("选择城市");
		//设置是否循环滚动
		pvOptions.setCyclic(false, false, false);
		//设置默认选中的三级项目
		pvOptions.setSelectOptions(0,0,0);
		//监听确定选择按钮
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//返回的分别是三个级别的选中位置
				address = list1.get(options1).getName();
				address2 = list2.get(options1).get(option2).getName();
				address3 = list3.get(options1).get(option2).get(options3).getName();
				addressid1 = list1.get(options1).getNo();
				addressid2 = list2.get(options1).get(option2).getNo();
				addressid3 = list3.get(options1).get(option2).get(options3).getNo();
				addressEditText.setText(address+" "+address2+" "+address3);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pvOptions.show();
			}
		});
		// The picker opens at once on this first call.
		pvOptions.show();
	}

	
	/**
	 * Works the same way as RegeditActivity.toURLEncoded, which is the one the requests in this
	 * class call.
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

}
