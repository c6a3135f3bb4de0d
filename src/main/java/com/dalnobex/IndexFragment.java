/*
 * Builds a shop home screen from one JSON object cached in MyApplication.IndexObject, with banner,
 * brand, limited-time, office, country, beauty, infant, health, figure, video and food sections.
 * With no cached object, onCreateView starts a refresh: a worker thread posts message 1 to a
 * Handler, which fetches the JSON with AsyncHttpClient, caches it and, while the view exists,
 * reruns every init method. Each init method reads one key of the cache and fills views found
 * through the root view field. Taps open GoodActivity with a Good or ask MainActivity to switch to
 * a video or category page.
 */
package com.dalnobex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.Good;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zennozo.GoodActivity;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.BannerLayout;
import com.util.DensityUtil;
import com.util.MyGridView;
import com.util.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both listeners of its RefreshLayout: a pull down calls onRefresh, which reloads the
 * whole page, and a pull up calls onLoad, which only clears the loading state after a delay.
 */
public class IndexFragment extends Fragment implements RefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Banner image URLs, cleared and refilled before each call to setViewUrls, first with one seed
	 * image and later with three from the "sdc" array.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Shared application object; its IndexObject outlives this fragment, so a recreated view is
	 * filled without a request, and its imageLoader loads every picture here.
	 */
	private MyApplication application;
	/**
	 * Goods of the food section, refilled by initOzms and read by IndexozmsAdapter and the food
	 * gallery's click listener, which both index it with position modulo its size.
	 */
	private List<Good> ozmsgoods = new ArrayList<Good>();
	private BannerLayout bannerLayout;
	private RefreshLayout swipeRefreshLayout;	
	/**
	 * Root of the inflated layout; every init and binding method looks its widgets up through this
	 * field, and the refresh callback checks it for null to skip binding after the view is gone.
	 */
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (MyApplication) getActivity().getApplication();		
		view = getActivity().getLayoutInflater().inflate(R.layout.index,null);
		//实例化刷新控件
		swipeRefreshLayout = (RefreshLayout)view.findViewById(R.id.swipeLayout);
		//设置刷新滚动控件
		swipeRefreshLayout.setColorSchemeResources(R.color.blue ,
				R.color.green , R.color.black ,R.color.red);
		//设置刷新监听
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);		
		bannerLayout = (BannerLayout) view.findViewById(R.id.banner);
		// The seed image gives the banner something to show before any JSON has been parsed;
		// initBanner later replaces the list contents.
		images.clear();
		images.add("http://pic2.ooopic.com/01/05/52/06b1OOOPICf5.jpg");
		bannerLayout.setViewUrls(images);		
		// A cached object from an earlier load is bound at once; otherwise the first load goes
		// through the same path as a pull to refresh, and the sections keep their layout defaults
		// until the answer arrives.
		if (application.IndexObject == null) {
			this.onRefresh();
		} else {
			initBanner();
			initBrand();
			initlimited();
			initOffice();
			initGuojiaguan();
			initBeauty();
			initInfant();
			initHealth();
			initFigure();
			initVideo();
			initOzms();
		}
		TextView mzgh_category = (TextView) view.findViewById(R.id.mzgh_category);
		TextView myyp_category = (TextView) view.findViewById(R.id.myyp_category);
		TextView yybj_category = (TextView) view.findViewById(R.id.yybj_category);
		TextView jjsm_category = (TextView) view.findViewById(R.id.jjsm_category);
		// The category ids and names are fixed here and passed unchanged to
		// MainActivity.jumpCategory when a label is tapped.
		setClick(mzgh_category,"282", "美妆个护");
		setClick(myyp_category,"301", "母婴优品");
		setClick(yybj_category,"309", "营养保健");
		setClick(jjsm_category,"285", "家居数码");
	
		return view;
	}
	/**初始化轮播
	 * 
	 */
	private void initBanner() {
		try {
			JSONObject object = application.IndexObject;
			images.clear();
			// Only the first banner entry becomes a Good, because only page 0 opens a product;
			// pages 1 and 2 switch pages in MainActivity.
			final Good good = new Gson().fromJson(object.getJSONArray("sdc").getJSONObject(0).toString(),Good.class);
			// substring(1) drops the first character of each stored path before the service_name
			// prefix is added, so an image value of "./a.jpg" becomes the prefix followed by
			// "/a.jpg". The array needs at least three entries; with fewer, getJSONObject throws,
			// the exception is printed and setViewUrls is not reached.
			images.add(getActivity().getResources().getString(R.string.service_name) + object.getJSONArray("sdc").getJSONObject(0).getString("image").substring(1));
			images.add(getActivity().getResources().getString(R.string.service_name) +object.getJSONArray("sdc").getJSONObject(1).getString("image").substring(1));
			images.add(getActivity().getResources().getString(R.string.service_name) +object.getJSONArray("sdc").getJSONObject(2).getString("image").substring(1));
			bannerLayout.setViewUrls(images);
			bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
				@Override
				public void onItemClick(int position) {
					if (position == 0) {
						Intent intent = new Intent(getActivity(), GoodActivity.class);
						intent.putExtra("good", good);
						getActivity().startActivity(intent);
					}else if (position == 1) {
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.jumpVideo(2);
					}else if (position == 2) {
						((MainActivity) getActivity()).jumpCategory("9999", "全部");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Binds a tap on the given view to MainActivity.jumpCategory with a fixed id and name;
	 * getActivity() is cast to MainActivity, so this fragment must be hosted by that activity.
	 */
	private void setClick(View view , final String cid, final String cname) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.jumpCategory(cid, cname);
			}
		});
		
	}
	
	/**
	 * 初始化母婴板块
	 */
	private void initInfant(){
		try {
			// All five entries are fetched before any is bound, so an "arr" with fewer than five
			// makes getJSONObject throw before any view changes, and the whole infant section
			// keeps its old contents.
			JSONArray arr = application.IndexObject.getJSONObject("infant").getJSONArray("arr");
			JSONObject object1 = arr.getJSONObject(0);
			JSONObject object2 = arr.getJSONObject(1);			
			JSONObject object3 = arr.getJSONObject(2);
			JSONObject object4 = arr.getJSONObject(3);
			JSONObject object5 = arr.getJSONObject(4);			
			Infantadapter(object1, R.id.infant0_img, R.id.infant0_text, R.id.infant0_price);
			Infantadapter(object2, R.id.infant1_img, R.id.infant1_text, R.id.infant1_price);
			Infantadapter(object3, R.id.infant2_img, R.id.infant2_text, R.id.infant2_price);
			Infantadapter(object4, R.id.infant3_img, R.id.infant3_text, R.id.infant3_price);
			Infantadapter(object5, R.id.infant4_img, R.id.infant4_text, R.id.infant4_price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The root view is dropped here; the init methods read it through findViewById, so they
		// need a live view, and an answer that comes later only keeps its data.
		view = null;
	}
	
	/**
	 * 初始化figure板块
	 */
	private void initFigure(){
		try {
			// Same pattern as the infant section with three entries; a shorter array leaves all
			// three slots unchanged.
			JSONArray arr = application.IndexObject.getJSONObject("figure").getJSONArray("arr");
			JSONObject object1 = arr.getJSONObject(0);
			JSONObject object2 = arr.getJSONObject(1);			
			JSONObject object3 = arr.getJSONObject(2);			
			Infantadapter(object1, R.id.figure0_img, R.id.figure0_text, R.id.figure0_price);
			Infantadapter(object2, R.id.figure1_img, R.id.figure1_text, R.id.figure1_price);
			Infantadapter(object3, R.id.figure2_img, R.id.figure2_text, R.id.figure2_price);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 初始化健康保健
	 */
	private void initHealth(){
		try {
			// Five slots, bound only after all five entries are fetched, as in initInfant.
			JSONArray arr = application.IndexObject.getJSONObject("health").getJSONArray("arr");
			JSONObject object1 = arr.getJSONObject(0);
			JSONObject object2 = arr.getJSONObject(1);			
			JSONObject object3 = arr.getJSONObject(2);
			JSONObject object4 = arr.getJSONObject(3);
			JSONObject object5 = arr.getJSONObject(4);		
			Infantadapter(object1, R.id.health0_img, R.id.health0_text, R.id.health0_price);
			Infantadapter(object2, R.id.health1_img, R.id.health1_text, R.id.health1_price);
			Infantadapter(object3, R.id.health2_img, R.id.health2_text, R.id.health2_price);
			Infantadapter(object4, R.id.health3_img, R.id.health3_text, R.id.health3_price);
			Infantadapter(object5, R.id.health4_img, R.id.health4_text, R.id.health4_price);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Shared binder for the infant, health and figure slots: the entry becomes a Good, its picture
	 * is loaded into imgid with a tap that opens GoodActivity, and its name and price go into the
	 * two text views, the price prefixed with the yuan sign.
	 */
	private void Infantadapter(JSONObject object, int imgid, int textid, int priceid) {
		final Good good = new Gson().fromJson(object.toString(),
				Good.class);
		imgjumpGood2(imgid, good);
		TextView infant0_text = (TextView) view.findViewById(textid);
		infant0_text.setText(good.getGoodsname());
		TextView infant0_price = (TextView) view.findViewById(priceid);
		infant0_price.setText("￥" + good.getGoodsprice());
	}
	
	/**
	 * 初始化美容个护
	 */
	private void initBeauty(){
		try {
			// Unlike the shared binder, each beauty slot is fetched and bound in turn, and its
			// price has "<span>" and "</span>" removed, so "<span>99</span>" shows as "￥99". With
			// a short "arr" the slots before the missing entry are filled and the rest keep their
			// old contents.
			JSONObject beauty = application.IndexObject.getJSONObject("beauty");
			JSONArray arr = beauty.getJSONArray("arr");
			JSONObject object1 = arr.getJSONObject(0);
			final Good good1 = new Gson().fromJson(object1.toString(),
					Good.class);
			imgjumpGood2(R.id.beauty0_img, good1);
			TextView beauty0_text = (TextView) view.findViewById(R.id.beauty0_text);
			beauty0_text.setText(good1.getGoodsname());
			TextView beauty0_price = (TextView) view.findViewById(R.id.beauty0_price);
			beauty0_price.setText("￥" + good1.getGoodsprice().replace("<span>", "").replace("</span>",""));
			
			JSONObject object2 = arr.getJSONObject(1);
			final Good good2 = new Gson().fromJson(object2.toString(),
					Good.class);
			imgjumpGood2(R.id.beauty1_img, good2);
			TextView beauty1_text = (TextView) view.findViewById(R.id.beauty1_text);
			beauty1_text.setText(good2.getGoodsname());
			TextView beauty1_price = (TextView) view.findViewById(R.id.beauty1_price);
			beauty1_price.setText("￥" + good2.getGoodsprice().replace("<span>", "").replace("</span>",""));
			
			JSONObject object3 = arr.getJSONObject(2);
			final Good good3 = new Gson().fromJson(object3.toString(),
					Good.class);
			imgjumpGood2(R.id.beauty2_img, good3);
			TextView beauty2_text = (TextView) view.findViewById(R.id.beauty2_text);
			beauty2_text.setText(good3.getGoodsname());
			TextView beauty2_price = (TextView) view.findViewById(R.id.beauty2_price);
			beauty2_price.setText("￥" + good3.getGoodsprice().replace("<span>", "").replace("</span>",""));
			
			JSONObject object4 = arr.getJSONObject(3);
			final Good good4 = new Gson().fromJson(object4.toString(),
					Good.class);
			imgjumpGood2(R.id.beauty3_img, good4);
			TextView beauty3_text = (TextView) view.findViewById(R.id.beauty3_text);
			beauty3_text.setText(good4.getGoodsname());
			TextView beauty3_price = (TextView) view.findViewById(R.id.beauty3_price);
			beauty3_price.setText("￥" + good4.getGoodsprice().replace("<span>", "").replace("</span>",""));
			
			JSONObject object5 = arr.getJSONObject(4);
			final Good good5 = new Gson().fromJson(object5.toString(),
					Good.class);
			imgjumpGood2(R.id.beauty4_img, good5);
			TextView beauty4_text = (TextView) view.findViewById(R.id.beauty4_text);
			beauty4_text.setText(good5.getGoodsname());
			TextView beauty4_price = (TextView) view.findViewById(R.id.beauty4_price);
			beauty4_price.setText("￥" + good5.getGoodsprice().replace("<span>", "").replace("</span>",""));			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化BRAND板块	 
	 */
	private void initBrand() {
		try {
			// Entry 0 of "brand" supplies the image and entry 1 the caption text, so the array
			// needs two entries.
			JSONArray brand = application.IndexObject.getJSONArray("brand");
			ImageView index_brand_img = (ImageView) view.findViewById(R.id.index_brand_img);
			application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + brand.getJSONObject(0).getString("image").substring(1), index_brand_img);
			TextView index_brand_text = (TextView) view.findViewById(R.id.index_brand_text);
			index_brand_text.setText(brand.getJSONObject(1).getString("detail"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 初始化限时购板块
	 */
	private void initlimited() {
		try {
			// Entries 0 and 2 of "limited" become tappable goods in slots 1 and 3, entry 1 only an
			// image in slot 2. Their Good pictures lose their first character, while the image
			// strings passed for display are appended to the prefix whole.
			JSONArray limited = application.IndexObject.getJSONArray("limited");
			ImageView imageView = (ImageView) view.findViewById(R.id.index_xianshigou_2);
			Good good = new Gson().fromJson(limited.getJSONObject(0).toString(),
					Good.class);
			Good good2 = new Gson().fromJson(limited.getJSONObject(2).toString(),
					Good.class);
			good.setPicture(good.getPicture().substring(1));
			good2.setPicture(good2.getPicture().substring(1));
			application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + limited.getJSONObject(1).getString("image"), imageView);
			imgjumpGood(R.id.index_xianshigou_1, good,limited.getJSONObject(0).getString("image"));
			imgjumpGood(R.id.index_xianshigou_3, good2,limited.getJSONObject(2).getString("image"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化office板块
	 */
	private void initOffice() {
		try {
			// Entry 0 gives the first image, entry 1 the caption and entry 2 a product with image,
			// name and price; the second image is set from the stripped path and then again by
			// imgjumpGood from the unstripped one, which also adds the tap.
			JSONArray office = application.IndexObject.getJSONArray("office");
			ImageView imageView = (ImageView) view.findViewById(R.id.index_office_img);
			ImageView imageView2 = (ImageView) view.findViewById(R.id.index_office_img2);
			TextView index_office_text = (TextView) view.findViewById(R.id.index_office_text);
			TextView index_office_text2= (TextView) view.findViewById(R.id.index_office_text2);
			TextView index_office_price2= (TextView) view.findViewById(R.id.index_office_price2);
			index_office_text.setText(office.getJSONObject(1).getString("detail"));
			application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + office.getJSONObject(0).getString("image").substring(1), imageView);
			application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + office.getJSONObject(2).getString("image").substring(1), imageView2);
			final Good good = new Gson().fromJson(office.getJSONObject(2).toString(),
					Good.class);
			imgjumpGood(R.id.index_office_img2, good,office.getJSONObject(2).getString("image"));
			index_office_text2.setText(good.getGoodsname());
			index_office_price2.setText("￥" + good.getGoodsprice());	
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
	}

	/**
	 * 初始化国家板块
	 */
	public void initGuojiaguan() {
		try {
			// The grid cells take their flags, names and category ids from the adapter's own fixed
			// arrays.
			MyGridView index_guojiaguan_list = (MyGridView) view.findViewById(R.id.index_guojiaguan_list);
			JSONArray country = application.IndexObject.getJSONArray("country");
			index_guojiaguan_list.setAdapter(new guojiaguanAdapter(country));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 图片绑定跳转
	 * @param id
	 * @param good
	 * @param imgurl
	 */
	
	
	private void imgjumpGood(int id, final Good good,String imgurl) {
		// imgurl is appended to the prefix unchanged, unlike imgjumpGood2, which inserts "/"
		// before the Good's picture; the listener keeps the Good passed in at bind time.
		ImageView imageView = (ImageView) view.findViewById(id);
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + imgurl,imageView);		
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GoodActivity.class);
				intent.putExtra("good", good);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 图片绑定跳转
	 * @param id
	 * @param good
	 */
	private void imgjumpGood2(int id, final Good good) {
		ImageView imageView = (ImageView) view.findViewById(id);
		// For a picture "img/1.jpg" the URL is the prefix followed by "/img/1.jpg".
		application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/"+good.getPicture(),imageView);		
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GoodActivity.class);
				intent.putExtra("good", good);
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化视频模块
	 */
	 public void initVideo(){
		 try {
			JSONArray video = application.IndexObject.getJSONArray("video");
			final Gallery index_video = (Gallery) view.findViewById(R.id.index_video);
			index_video.setAdapter(new IndexVideoAdapter(video));
			// Integer.MAX_VALUE/2 is 1073741823, so the gallery starts far from both ends; with
			// three videos 1073741823 % 3 is 0, so the first video is centred.
			index_video.setSelection(Integer.MAX_VALUE/2);//定位到中间
			index_video.setUnselectedAlpha(0.4f);
			index_video.setSpacing(10);
			
			index_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only a tap on the centred item acts, asking MainActivity for video page 1;
					// taps on side items do nothing in this listener.
					int selected = index_video.getSelectedItemPosition();			
					if(selected == position){
						MainActivity mainActivity  = (MainActivity) getActivity();
						mainActivity.jumpVideo(1);				
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		 
	 }
	 
	 class IndexVideoAdapter extends BaseAdapter{
		 private JSONArray array;
		 /**
		  * Keeps the "video" array as it was when initVideo ran; a later refresh builds a new
		  * adapter.
		  */
		 public IndexVideoAdapter(JSONArray array) {
			 this.array = array;
		 }
		 
		@Override
		public int getCount() {		
			// The reported count is Integer.MAX_VALUE rather than the array length, so positions
			// run far past the data; getView maps each position back onto the array with a modulo.
			// An empty array shows nothing.
			return array.length() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// The position itself is the item, with no lookup into the array.
			return position;
		}

		@Override
		public long getItemId(int position) {		
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Only a new view gets an image; a passed-in convertView is returned unchanged and
			// keeps the picture it was built with. The drawable set first shows until the
			// imageLoader finishes.
			if (convertView == null) {
				try {						
					ImageView imageView = new ImageView(getActivity());
					imageView.setImageResource(R.drawable.logding_img);
					// The position wraps onto the entries of "video", however many there are.
					application.imageLoader.displayImage(getResources().getString(R.string.service_name) + array.getJSONObject(position%array.length()).getString("image"), imageView);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(new Gallery.LayoutParams(
							DensityUtil.dip2px(getActivity(), 289),
							DensityUtil.dip2px(getActivity(), 178)));
					convertView = imageView;
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}				
			return convertView;
		}		 
	 }
	
	/**
	 * 初始化food板块
	 */
	public void initOzms() {
		try {
			JSONArray array = application.IndexObject.getJSONObject("food").getJSONArray("arr");
			// Clearing first keeps a refresh from appending to the goods of the previous load;
			// entries parsed before a JSON error stay in the list.
			ozmsgoods.clear();
			for(int i=0;i<array.length();i++){
				Good good = new Gson().fromJson(array.getJSONObject(i).toString(),Good.class);
				ozmsgoods.add(good);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The gallery is set up outside the try, so it is rebuilt even when parsing stopped early,
		// with whatever goods were parsed.
		final Gallery index_ozms = (Gallery) view.findViewById(R.id.index_ozms);
		index_ozms.setAdapter(new IndexozmsAdapter());
		// With five goods, 1073741823 % 5 is 3, so the gallery opens centred on the fourth good.
		index_ozms.setSelection(Integer.MAX_VALUE/2);//定位到中间
		index_ozms.setUnselectedAlpha(0.4f);
		index_ozms.setSpacing(10);
		
		index_ozms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int selected = index_ozms.getSelectedItemPosition();			
				if(selected == position){
					// The same modulo as the adapter maps the tapped position to the good shown
					// there.
					Good good = ozmsgoods.get((position%ozmsgoods.size()));
					Intent intent = new Intent(getActivity(), GoodActivity.class);
					intent.putExtra("good", good);
					startActivity(intent);			
				}
			}
		});		
	}
	
	/**
	 * 国家模块的adapter
	 *
	 */	
	class guojiaguanAdapter extends BaseAdapter{
 
		/**
		 * Three parallel arrays of eight entries each, all indexed by position, and getCount
		 * returns their length; the last entry has an empty category id. This images array shadows
		 * the fragment's banner list inside the adapter.
		 */
		int[] images = new int[]{R.drawable.guojia_1,R.drawable.guojia_2,R.drawable.guojia_3,R.drawable.guojia_4,
				                R.drawable.guojia_5,R.drawable.guojia_6,R.drawable.guojia_7,R.drawable.guojia_8};
		String[] titles = new String[]{"德国","瑞士","英国","法国","意大利","荷兰","丹麦","更多"};
		String[] cids = new String[]{"1","10","6","4","5","7","12",""};
		
		private JSONArray array;
		public guojiaguanAdapter(JSONArray array) {
			this.array = array;
		}
		 
		@Override
		public int getCount() {
			return images.length;
			
		}

		@Override
		public Object getItem(int position) {		
			// getItem and getItemId return null and 0; the grid relies only on getCount and
			// getView.
			return null;
		}

		@Override
		public long getItemId(int position) {		
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
				
			// A view is built and its click bound only when convertView is null, so a reused view
			// keeps the flag, name and click target of the position it was built for.
			if (convertView == null) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.guojia_item,null);
				ImageView imageView = (ImageView) view.findViewById(R.id.guojia_img);
				TextView textView = (TextView) view.findViewById(R.id.guojia_name);
				imageView.setImageResource(images[position]);
				textView.setText(titles[position]);
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							MainActivity mainActivity = (MainActivity) getActivity();
							// Any exception here, including a failed cast to MainActivity, is
							// printed and the tap is ignored.
							mainActivity.jumpCategory(cids[position], titles[position]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});				
				convertView = view;
			}				
			return convertView;
		}	
	}

	/**
	 * food板块的adapter
	 */
	class IndexozmsAdapter extends BaseAdapter{

		@Override
		public int getCount() {			
			// The count is Integer.MAX_VALUE so the food gallery can be scrolled in both
			// directions from the middle; positions are folded back onto ozmsgoods with a modulo.
			// With no goods it shows nothing.
			return ozmsgoods.isEmpty() ? 0 : Integer.MAX_VALUE;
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
			// The modulo wraps the virtual position onto the loaded goods, for example position 12
			// with 5 goods shows item 2.
			Good good = ozmsgoods.get((position%ozmsgoods.size()));
			// As in the video adapter, only a new view is filled; the good looked up above is used
			// only then.
			if (convertView == null) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.ozms_food_item,null);
				ImageView imageView = (ImageView) view.findViewById(R.id.ozms_food_img);
				// Food images use the Good's thumbnail picture rather than the picture field used
				// by imgjumpGood2.
				application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + good.getThumbpicture(), imageView);
				imageView.setAdjustViewBounds(true);
				TextView textView = (TextView) view.findViewById(R.id.ozms_food_name);
				textView.setText(good.getGoodsname());
				TextView ozms_food_price = (TextView) view.findViewById(R.id.ozms_food_price);
				ozms_food_price.setText("￥" + good.getGoodsprice());	
				convertView = view;
			}				
			return convertView;			
		}
		
	}
	
	
	/*上拉加载结束*/
	@Override
	public void onLoad() {
		// 延时后结束加载
			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {			
					// Nothing is fetched on pull up; after 1500 ms only the layout's loadover and
					// loading flags are cleared.
					swipeRefreshLayout.setLoadover(false);
					swipeRefreshLayout.setLoading(false);
				}
			},1500);		
	}
	
	/*下拉刷新*/
	 Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {			
			case 1:
				AsyncHttpClient client = new AsyncHttpClient();
				// The whole home JSON comes from one GET to the service_name prefix plus
				// "/api_index.php".
				client.get(getResources().getString(R.string.service_name) + "/api_index.php", new JsonHttpResponseHandler(){			
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {	
						super.onSuccess(statusCode, headers, response);
						// The cache is written before the view check, so this order lets the next
						// onCreateView bind the data even when no view exists now.
						application.IndexObject = response;
						if (view == null) {
							return;
						}
						Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
						swipeRefreshLayout.setRefreshing(false);
						// Each init catches its own JSON errors, so one malformed section does not
						// stop the ones after it.
						initBanner();
						initBrand();
						initlimited();
						initOffice();
						initGuojiaguan();
						initBeauty();
						initInfant();
						initHealth();
						initFigure();
						initVideo();
						initOzms();
						
					}				
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// The toast uses the application context, and refreshing is turned off so
						// the spinner stops after a failed request.
						Toast.makeText(application, "连接超时,请检查你的网络重新运行程序", Toast.LENGTH_SHORT).show();
						swipeRefreshLayout.setRefreshing(false);
					}
				});				
				break;
			default:
				break;
			}		
		}	
	 };

	@Override
	public void onRefresh() {		
		// The thread only posts message 1; all work happens in the handler, and each pull starts a
		// new thread and request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);							
			}
		}).start();
	}
	
}
