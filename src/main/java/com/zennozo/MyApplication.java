/*
 * Holds state shared between screens in public fields that other classes read and write directly,
 * and sets up the image loader once per process in onCreate. By default every image loaded through
 * it shows a placeholder while loading and on failure, and is cached in memory and on disk.
 * dropBadges hides the four order badges and clears the fields, so the next user does not reuse
 * them.
 */
package com.zennozo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.entity.Address;
import com.entity.MyUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.util.BadgeView;

import org.json.JSONObject;

/**
 * 全局状态: 登录用户, 图片加载器, 订单角标, 首页和男士页的缓存数据, 下单时选中的地址
 */
public class MyApplication extends Application {
	/** 登录用户, 未登录为null */
	public MyUser user;
	public ImageLoader imageLoader;
	/** 我的页面四个订单按钮上的角标 */
	public BadgeView badgeView;
	public BadgeView badgeView2;
	public BadgeView badgeView3;
	public BadgeView badgeView4;

	/** 退出登录: 隐藏并丢弃四个订单角标 */
	public void dropBadges() {
		// Skips badges that were never created, so it can be called in any state.
		for (BadgeView badge : new BadgeView[] { badgeView, badgeView2, badgeView3, badgeView4 }) {
			if (badge != null) badge.hide();
		}
		badgeView = badgeView2 = badgeView3 = badgeView4 = null;
	}
	/** 回到主页时打开购物车 */
	public boolean jumpCart;
	/** 购物车需要重新加载 */
	public boolean clearCart;
	/** api_index.php 的缓存 */
	public JSONObject IndexObject;
	/** api_man.php 的缓存 */
	public JSONObject manObject;
	/** 下单时选中的收货地址 */
	public Address address;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		// ImageLoader is a process-wide singleton; init has to run before any image is displayed
		// through it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * 当前是否连着WIFI
	 */
	public boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is null, which is reported as not WIFI.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
