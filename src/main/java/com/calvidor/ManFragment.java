/*
 * Shows a shopping home screen filled from one JSON response fetched from the service's
 * api_man.php endpoint. onCreateView inflates the layout and calls initData, whose success handler
 * does the rest in order: it fills the "new" goods list, stores the whole response on the
 * application object, builds a two-slide banner, sets up an endlessly scrolling gallery, and
 * appends three goods sections read back from that stored response. Every tappable item opens
 * GoodActivity with the chosen Good as the "good" extra. The goods and images lists are shared
 * between the network callback and the gallery adapter.
 */
package com.calvidor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.Good;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.BannerLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManFragment extends Fragment {

	private View view;
	private MyApplication application;
	private LinearLayout main_linear;
	/**
	 * Goods from the response's "new" array; the gallery adapter reads it on every getCount and
	 * getView call.
	 */
	private List<Good> goods = new ArrayList<Good>();
	/**
	 * Full banner image URLs, each prefixed with the service_name base address.
	 */
	private List<String> images = new ArrayList<String>();
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// The application object carries the shared image loader and manObject, which initGoods
		// reads later.
		application = (MyApplication) getActivity().getApplication();
		view = getActivity().getLayoutInflater().inflate(R.layout.man_fragment, null);
		main_linear = (LinearLayout)view.findViewById(R.id.main_linear);
		initData();
		return view;
	}

	/**
	 * Builds a local list from the named category array, leaving the goods field untouched, then
	 * draws one section whose promo image is entry postion of the response's "image" array, e.g.
	 * postion 1 picks the second URL; a JSON error is only printed and no section is added.
	 */
	private void initGoods(String catename, int postion, String title){
		try {
			// Reads application.manObject, so it only works after initData has stored the response
			// there.
			JSONArray array = application.manObject.getJSONArray(catename);
			List<Good> goods = new ArrayList<Good>();
			for (int i = 0; i < array.length(); i++) {
				goods.add(new Gson().fromJson(array.getJSONObject(i).toString(), Good.class));
			}
			initView(goods, application.manObject.getJSONArray("image").getString(postion), title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates one section, fills four product slots from goods 0 to 3, and links the promo button
	 * to goods 4, so the list needs at least five entries. Each call appends to main_linear, so
	 * call order sets on-screen order.
	 */
	private void initView(List<Good> goods, String url, String title){
		View man_goods_item = getActivity().getLayoutInflater().inflate(R.layout.man_goods_item, null);
		TextView man_title = (TextView)man_goods_item.findViewById(R.id.man_title);
		// Concatenating with an empty string turns the title into a String before it is set.
		man_title.setText(title + "");
		
		//商品1
		ImageView man_good0_img = (ImageView)man_goods_item.findViewById(R.id.man_good0_img);
		TextView man_good0_name = (TextView)man_goods_item.findViewById(R.id.man_good0_name);
		TextView man_good0_price = (TextView)man_goods_item.findViewById(R.id.man_good0_price);
		// Image paths in the data are relative and are joined to the service_name base address
		// with a slash.
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + goods.get(0).getPicture(), man_good0_img);
		man_good0_name.setText(goods.get(0).getGoodsname());
		man_good0_price.setText("￥" + goods.get(0).getGoodsprice() + "");
		setClick(man_good0_img, goods.get(0));
		setClick(man_good0_name,goods.get(0));
		setClick(man_good0_price, goods.get(0));
		
		//商品2
		ImageView man_good1_img = (ImageView)man_goods_item.findViewById(R.id.man_good1_img);
		TextView man_good1_name = (TextView)man_goods_item.findViewById(R.id.man_good1_name);
		TextView man_good1_price = (TextView)man_goods_item.findViewById(R.id.man_good1_price);
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + goods.get(1).getPicture(), man_good1_img);
		man_good1_name.setText(goods.get(1).getGoodsname());
		man_good1_price.setText("￥" + goods.get(1).getGoodsprice() + "");
		setClick(man_good1_img, goods.get(1));
		setClick(man_good1_name, goods.get(1));
		setClick(man_good1_price, goods.get(1));
		
		//商品3
		ImageView man_good2_img = (ImageView)man_goods_item.findViewById(R.id.man_good2_img);
		TextView man_good2_name = (TextView)man_goods_item.findViewById(R.id.man_good2_name);
		TextView man_good2_price = (TextView)man_goods_item.findViewById(R.id.man_good2_price);
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + goods.get(2).getPicture(), man_good2_img);
		man_good2_name.setText(goods.get(2).getGoodsname());
		man_good2_price.setText("￥" + goods.get(2).getGoodsprice() + "");
		setClick(man_good2_img, goods.get(2));
		setClick(man_good2_name, goods.get(2));
		setClick(man_good2_price, goods.get(2));
		
		//商品4
		ImageView man_good3_img = (ImageView)man_goods_item.findViewById(R.id.man_good3_img);
		TextView man_good3_name = (TextView)man_goods_item.findViewById(R.id.man_good3_name);
		TextView man_good3_price = (TextView)man_goods_item.findViewById(R.id.man_good3_price);
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + goods.get(3).getPicture(), man_good3_img);
		man_good3_name.setText(goods.get(3).getGoodsname());
		man_good3_price.setText("￥" + goods.get(3).getGoodsprice() + "");
		setClick(man_good3_img, goods.get(3));
		setClick(man_good3_name, goods.get(3));
		setClick(man_good3_price, goods.get(3));

		//商品推广
		ImageButton man_good4_img = (ImageButton)man_goods_item.findViewById(R.id.man_good4_img);
		// The promo button shows the section-wide url passed in, not a picture from any good, but
		// a tap on it opens goods 4.
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + url, man_good4_img);
		setClick(man_good4_img, goods.get(4));
		
		main_linear.addView(man_goods_item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	
	private void initNewGood(){
		final Gallery man_new_good = (Gallery)view.findViewById(R.id.man_new_good);
		man_new_good.setAdapter(new ManNewGoodAdapter());
		// Starting in the middle of the huge virtual range lets the user scroll either way. For
		// example, with 3 goods the position is 1073741823, and 1073741823 % 3 = 0, so the first
		// good is centred.
		man_new_good.setSelection(Integer.MAX_VALUE/2);
		man_new_good.setUnselectedAlpha(0.4f);
		man_new_good.setSpacing(10);
		
		man_new_good.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int selected = man_new_good.getSelectedItemPosition();
				// Only a tap on the item already selected opens the detail screen; this handler
				// does nothing for taps on other items.
				if (selected == position) {
					Good good  = goods.get(position % goods.size());
					Intent intent = new Intent(getActivity(), GoodActivity.class);
					intent.putExtra("good", good);
					startActivity(intent);
				} 
			}
		});
	}
	
	/**
	 * Gives a view a click handler that opens GoodActivity for this good; putExtra with a Good
	 * compiles only because Good is Serializable or Parcelable.
	 */
	private void setClick(View view,final Good good){
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GoodActivity.class);
				intent.putExtra("good", good);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Presents goods as an effectively endless strip by reporting Integer.MAX_VALUE items and
	 * mapping each position back with modulo.
	 */
	class ManNewGoodAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returning 0 when the list is empty keeps getView from doing position % 0.
			return goods.isEmpty() ? 0 : Integer.MAX_VALUE;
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
			// Maps the virtual position onto a real good, e.g. position 7 with 3 goods gives index
			// 1.
			Good good = goods.get(position % goods.size());
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ozms_food_item,null);
				ImageView ozms_food_img = (ImageView)convertView.findViewById(R.id.ozms_food_img);
				application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + good.getThumbpicture(), ozms_food_img);
				ozms_food_img.setAdjustViewBounds(true);
				
				TextView ozms_food_name = (TextView)convertView.findViewById(R.id.ozms_food_name);
				ozms_food_name.setText(good.getGoodsname());
				
				TextView ozms_food_price = (TextView)convertView.findViewById(R.id.ozms_food_price);
				ozms_food_price.setText("￥" + good.getGoodsprice());
			} 
			return convertView;
		}
		
	}

	
	/**
	 * Shows a non-dismissable progress dialog, then starts an asynchronous GET; each callback
	 * first returns if the fragment is no longer attached, and otherwise closes the dialog.
	 */
	private void initData(){
		try {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getResources().getString(
				R.string.service_name)
				+ "/api_man.php", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Once the screen is gone, its dialog has gone with it and there is nothing to fill.
				if (getActivity() == null) {
					return;
				}
				try {
					// Both lists are cleared first, so a repeated successful load replaces their
					// contents rather than adding to them.
					images.clear();
					goods.clear();
					JSONArray array = response.getJSONArray("new");
					for (int i = 0; i < array.length(); i++) {
						JSONObject good = array.getJSONObject(i);
						goods.add(new Gson().fromJson(good.toString(), Good.class));
					}
					// Stored before the sections are built, because initGoods reads the category
					// arrays and the "image" array from here.
					application.manObject = response;
					
					// A separate try keeps a bad or short "sdc" array from stopping the gallery
					// and the goods sections below.
					try {
						final JSONObject object = application.manObject;
						// The first two "sdc" entries are turned into the goods behind banner
						// slides 0 and 1; the click listener maps each position to its good.
						final Good good = new Gson().fromJson(object.getJSONArray("sdc").getJSONObject(0).toString(), Good.class);
						final Good good2 = new Gson().fromJson(object.getJSONArray("sdc").getJSONObject(1).toString(), Good.class);
						images.add(getActivity().getResources().getString(R.string.service_name)+"/"+object.getJSONArray("sdc").getJSONObject(0).getString("image"));
						images.add(getActivity().getResources().getString(R.string.service_name)+"/"+object.getJSONArray("sdc").getJSONObject(1).getString("image"));
						BannerLayout bannerLayout = (BannerLayout) view.findViewById(R.id.banner);
						bannerLayout.setViewUrls(images);
						bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
							
							@Override
							public void onItemClick(int position) {
								if (position == 0 ) {
									Intent intent = new Intent(getActivity(), GoodActivity.class);
									intent.putExtra("good",good);
									getActivity().startActivity(intent);
								}else if(position == 1){
									Intent intent = new Intent(getActivity(), GoodActivity.class);
									intent.putExtra("good",good2);
									getActivity().startActivity(intent);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after goods is filled, so the adapter reports a non-zero count.
					initNewGood();
					// Each call passes a category key, an index into the "image" array and a
					// section title; sections appear in this order.
					initGoods("digital",0,"节日礼物");
					initGoods("cleaning",1,"洗护清洁");
					initGoods("furniture",2,"家居数码");
					
					dialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				// Any failed request, not just a timeout, shows this message before the dialog is
				// closed.
				Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
