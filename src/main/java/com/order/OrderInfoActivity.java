/*
 * Shows the details of one order passed in through the launching intent under "order": status with
 * a matching action button label, number, logistics number, freight, tax, time, consignee address
 * and total price. The order's goods are split by section into an FTZ list and an ODM list, each
 * bound through its own OrderGoodAdapter, and a section's container is hidden when it has no
 * goods. Rows reuse the shopping-cart item layout with its editing controls hidden, and tapping a
 * row opens GoodActivity for that good. Numeric fields arrive as strings and are parsed with
 * paseDouble before they are formatted.
 */
package com.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.Good;
import com.entity.Order;
import com.entity.OrderGood;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennozo.GoodActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.util.OrderListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderInfoActivity extends Activity {
	private Order order;
	 /**
	  * Formats money and percentages with at least one integer digit and exactly one decimal, so
	  * 12.345 gives "12.3" and 7 gives "7.0".
	  */
	 private DecimalFormat df; 
	 /**
	  * Holds the shared imageLoader that the adapter rows use for product pictures.
	  */
	 private MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_info);
		  Intent intent = OrderInfoActivity.this.getIntent();  
		  application = (MyApplication)getApplication();
		  // initView reads this straight away, so callers must put a serialized Order under the
		  // "order" key.
		  order=(Order) intent.getSerializableExtra("order");
		  df = new DecimalFormat("######0.0"); 
		  initView();
	}

	/**
	 * 处理界面
	 */
	private void initView() {
		TextView order_state = (TextView)findViewById(R.id.order_state);
		TextView order_no = (TextView)findViewById(R.id.order_no);
		TextView order_wuliu = (TextView)findViewById(R.id.order_wuliu);
		TextView order_triff = (TextView)findViewById(R.id.order_triff);
		TextView order_franking = (TextView)findViewById(R.id.order_franking);
		TextView order_time = (TextView)findViewById(R.id.order_time);
		
		// Status codes "1" to "4" map to awaiting payment, awaiting shipment, awaiting receipt and
		// awaiting review, each with its own button label; any other code leaves the layout's
		// default texts in place.
		Button order_btn = (Button)findViewById(R.id.order_btn);
		//未付款
		if (order.getOrderClass().equals("1")) {
			order_state.setText("订单状态:"+"待付款");
			order_btn.setText("付款");
		}else if (order.getOrderClass().equals("2")) {
			order_state.setText("订单状态:"+"待发货");
			order_btn.setText("提醒发货");
		}
		else if (order.getOrderClass().equals("3")) {
			order_state.setText("订单状态:"+"待收货");
			order_btn.setText("确认收货");
		}
		else if (order.getOrderClass().equals("4")) {
			order_state.setText("订单状态:"+"待评价");
			order_btn.setText("评价");
		}
		order_time.setText("下单时间:"+order.getAddtime());
		order_franking.setText("￥"+order.getFreight());
		order_no.setText("订单编号:"+order.getOrderid());
		// An empty logistics id shows a fallback message instead of a number.
		if (!order.getLogisticsid().equals("")) {
			order_wuliu.setText("物流编号:"+order.getLogisticsid());
		}else
		{
			order_wuliu.setText("物流编号:"+"暂无,如有问题请拨打000-00000000");
		}
		
		TextView address_name = (TextView)findViewById(R.id.address_name);
		TextView address_phone = (TextView)findViewById(R.id.address_phone);
		TextView address_context = (TextView)findViewById(R.id.address_context);
		
		address_name.setText("名字:"+order.getConsignee());
		address_phone.setText(order.getMobile());
		address_context.setText("  地址:"+order.getAddress());
		
		OrderListView order_ftz_list = (OrderListView)findViewById(R.id.order_ftz_list);
		OrderListView order_odm_list = (OrderListView)findViewById(R.id.order_odm_list);
		//订单商品
		List<OrderGood> ftzorderGoods=new ArrayList<OrderGood>();
		List<OrderGood> odmorderGoods=new ArrayList<OrderGood>();
		// Goods whose section is neither "FTZ" nor "ODM" go into neither list and are not shown.
		for (int i = 0; i < order.getOrderGoods().size(); i++) {
			if (order.getOrderGoods().get(i).getSection().equals("FTZ")) {
				ftzorderGoods.add(order.getOrderGoods().get(i));
			}
			else if (order.getOrderGoods().get(i).getSection().equals("ODM")) {
				odmorderGoods.add(order.getOrderGoods().get(i));
			}
		}
		// Sumtax is parsed and then formatted to one decimal, e.g. "12.345" shows as "￥12.3".
		order_triff.setText("￥"+df.format(paseDouble(order.getSumtax())));
		TextView order_prices = (TextView)findViewById(R.id.order_prices);
		LinearLayout odm_linear = (LinearLayout)findViewById(R.id.odm_linear);
		LinearLayout ftz_linear = (LinearLayout)findViewById(R.id.ftz_linear);
		order_ftz_list.setAdapter(new OrderGoodAdapter(ftzorderGoods, order));
		order_odm_list.setAdapter(new OrderGoodAdapter(odmorderGoods, order));
		// Adapters are set before the hiding, so an empty section keeps an empty adapter but its
		// whole container is removed from the layout.
		if (ftzorderGoods.size()==0) {
			ftz_linear.setVisibility(View.GONE);
		}
		if (odmorderGoods.size()==0) {
			odm_linear.setVisibility(View.GONE);
		}
		order_prices.setText("￥"+df.format(paseDouble(order.getSumprice())));
		order_prices.setTextColor(Color.RED);
	}
	
	/**
	 * Click handler named in the layout; it only closes this screen.
	 */
	public void back(View view) {
			finish();
	}
	
	
	
	//=======================================商品列表============================================
	
	
	class OrderGoodAdapter extends BaseAdapter {
		/**
		 * Goods of one section; the row count equals the size of the list given to the
		 * constructor.
		 */
		List<OrderGood> orderGoods;
		Order order;
		
		public OrderGoodAdapter (List<OrderGood> orderGoods,Order order) {
			
			this.orderGoods=orderGoods;
			this.order=order;
		}
		@Override
		public int getCount() {
			return orderGoods.size();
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
			final OrderGood orderGood = orderGoods.get(position);
			
			// The row and its holder are built only for a fresh view; the gray background and the
			// hidden postage field are set once here and carry over when the row is recycled.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shopping_cart_item, null);
				convertView.setBackgroundColor(Color.GRAY);
				cartItem view = new cartItem();
				
				view.cart_good_check = (CheckBox)convertView.findViewById(R.id.cart_good_check);
				view.cart_good_img = (ImageView)convertView.findViewById(R.id.cart_good_img);
				view.cart_good_name = (TextView)convertView.findViewById(R.id.cart_good_name);
				view.cart_good_price = (TextView)convertView.findViewById(R.id.cart_good_price);
				view.cart_good_tariff = (TextView)convertView.findViewById(R.id.cart_good_tariff);
				view.cart_good_number = (TextView)convertView.findViewById(R.id.cart_good_number);
				view.cart_good_youfei = (TextView)convertView.findViewById(R.id.cart_good_youfei);
				view.cart_good_number2 = (TextView)convertView.findViewById(R.id.cart_good_number2);
				view.cart_good_price2 = (TextView)convertView.findViewById(R.id.cart_good_price2);
				view.cart_good_delete =  (Button)convertView.findViewById(R.id.cart_good_delete);
				view.add_cart_good =  (Button)convertView.findViewById(R.id.add_cart_good);
				view.delete_cart_good =  (Button)convertView.findViewById(R.id.delete_cart_good);
				view.cart_good_youfei.setVisibility(View.GONE);
				convertView.setTag(view);
				
			}
			
			// Recycled rows reuse the holder stored in the tag, so every field below is reset on
			// each bind.
			cartItem view = (cartItem)convertView.getTag();
			
			//先不显示
			view.cart_good_check.setVisibility(View.GONE);
			view.cart_good_delete.setVisibility(View.GONE);
			view.cart_good_number.setVisibility(View.GONE);
			view.add_cart_good.setVisibility(View.GONE);
			view.delete_cart_good.setVisibility(View.GONE);
			ImageLoader imageLoader = application.imageLoader;
			// The image URL is the service_name string resource, a slash and the good's picture
			// path.
			imageLoader.displayImage(getResources().getString(R.string.service_name)+"/"+orderGood.getGoodspicture(), view.cart_good_img);
			
			view.cart_good_name.setText(orderGood.getGoodsname());
			// Shown unit price is goodsprice divided by goodsnum, without df: "30" and "3" give
			// "￥10.0"; a quantity of "0" gives Infinity rather than an exception.
			view.cart_good_price.setText("￥"+(paseDouble(orderGood.getGoodsprice())/paseDouble(orderGood.getGoodsnum())));
			// Tariff as a percentage of goodsprice: tariff "3" on price "30" gives 3/30*100, shown
			// as "10.0%".
			view.cart_good_tariff.setText("关税: "+df.format((paseDouble(orderGood.getTariff())/paseDouble(orderGood.getGoodsprice()))*100)+"%");
			view.cart_good_number2.setText("X"+orderGood.getGoodsnum());
			view.cart_good_number.setText(orderGood.getGoodsnum());
			// The right-hand amount shows the tariff value itself.
			view.cart_good_price2.setText("￥"+paseDouble(orderGood.getTariff()));
			view.cart_good_price2.setTextColor(Color.BLACK);
			
			
			// A new listener is attached on every bind, so a recycled row always opens the good it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderInfoActivity.this, GoodActivity.class);
					 // Builds a Good from the row data, passing the computed unit price as a
					 // string and the picture path twice.
					 Good good = new Good(orderGood.getGoodsid(), orderGood.getGoodsname(), orderGood.getGoodsprice(),
							 ""+(paseDouble(orderGood.getGoodsprice())/paseDouble(orderGood.getGoodsnum())), 
							 orderGood.getGoodspicture(), orderGood.getGoodspicture(), orderGood.getGoodattr());
					  intent.putExtra("good", good);  
					  startActivity(intent);
				}
			});
			return convertView;
		}

	}
	/**
	 * View holder kept in each row's tag so the findViewById lookups run once per inflated row.
	 */
	class cartItem{
		CheckBox cart_good_check;
		ImageView cart_good_img;
		TextView cart_good_name;
		TextView cart_good_youfei;
		TextView cart_good_price;
		TextView cart_good_tariff;
		TextView cart_good_number;
		TextView cart_good_number2;
		TextView cart_good_price2;
		Button cart_good_delete;
		Button add_cart_good;
		Button delete_cart_good;
	}
	
	/**
	 * Parses a numeric string; null throws NullPointerException and non-numeric text throws
	 * NumberFormatException, and no caller in this class catches either.
	 */
	private double paseDouble(String str) {
		return Double.parseDouble(str);
	}
}
