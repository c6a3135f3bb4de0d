/*
 * Shows the current user's saved goods, read as a JSON list of Good from a per-user
 * SharedPreferences file into the goods field, which the inner adapter reads for every row. Each
 * row loads a thumbnail, opens GoodActivity when the image is tapped, and offers a confirmed
 * delete. The delete removes the good from the shared goods list, writes the whole list back as
 * JSON under the same key and refreshes the adapter.
 */
package com.dorvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.Good;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;

import java.lang.reflect.Type;
import java.util.List;

public class LoveGoodsActivity extends Activity {

	private List<Good> goods;
	
	private goodlistAdapter adapter = new goodlistAdapter();
	
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_love_goods);
		init();
	}
	
	private void init(){
		this.application = (MyApplication) getApplication();
		
		// The file name joins a fixed prefix with the user id, so each user has a separate list; a
		// "test" entry is committed here before anything is read.
		SharedPreferences love_good_list = getSharedPreferences("love_good_list"+application.user.getUserid(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = love_good_list.edit();
		editor.putString("test", "1");
		editor.commit();
		
		ListView goodlist = (ListView) this.findViewById(R.id.love_good_list);
		SharedPreferences sp = this.getSharedPreferences("love_good_list"+application.user.getUserid(), 
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		if(sp != null){
			// "empty" is the fallback when no list has been stored yet.
			String goodsjson = love_good_list.getString("good_list", "empty");
			// In this branch goods stays null and no adapter is set, so getCount is never reached
			// with a null list.
			if(goodsjson.equals("[]") || goodsjson.equals("empty")){
				goodlist.setBackgroundResource(R.drawable.love_empty);
			}else{
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the element type Good, so Gson builds
				// Good objects for the list.
				Type type = new TypeToken<List<Good>>(){}.getType();
				goods = gson.fromJson(goodsjson, type);
				goodlist.setAdapter(adapter);
			}
		}
	}
	
	public void back(View view){
		finish();
	}
	
	class goodlistAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goods.size();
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
			// A fresh row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.love_good_item, null);
			
			final Good good = goods.get(position);

			ImageButton good_img = (ImageButton) view.findViewById(R.id.good_img);
			// The image address is the service_name string, then "/", then the good's thumbnail
			// path.
			application.imageLoader.displayImage(getResources().getString(R.string.service_name)
		   			    		+ "/" + good.getThumbpicture() , good_img);
			good_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoveGoodsActivity.this,GoodActivity.class);
					// Passing good as an extra compiles only because Good is Serializable or
					// Parcelable.
					intent.putExtra("good", good);
					startActivity(intent);
				}
			});
			
			TextView good_name = (TextView) view.findViewById(R.id.good_name);
			good_name.setText(good.getGoodsname());
			
			TextView good_price = (TextView) view.findViewById(R.id.good_price);
			good_price.setText("￥"+good.getGoodsprice());
			
			Button good_delete = (Button) view.findViewById(R.id.good_delete);
			good_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoveGoodsActivity.this);
					builder.setTitle("警告");
					builder.setMessage("确定要删除?");
					// "确定" is the confirming action even though it sits on the negative button;
					// the neutral "取消" button has no listener and only closes the dialog.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences love_good_list = getSharedPreferences("love_good_list"+application.user.getUserid(), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = love_good_list.edit();
							Gson gson = new Gson();
							boolean isfind = false;
							for(int i=0;i<goods.size();i++){
								if(goods.get(i).getGoodsid().equals(good.getGoodsid())){
									isfind = true;
								}
							}
							if(isfind){
								// remove(good) drops the first element equal to good, which was
								// taken from this same list at position.
								goods.remove(good);
								Toast.makeText(LoveGoodsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							}
							// The list is saved even when nothing was removed; after the last
							// deletion "[]" is stored, which init treats as empty on the next
							// load.
							String goodsjson = gson.toJson(goods);
							editor.putString("good_list",goodsjson);
							editor.commit();
							adapter.notifyDataSetChanged();
						}
					});
					builder.setNeutralButton("取消", null);
					builder.show();
				}
			});
			
			return view;
		}
		
	}

}
