/*
 * Shows an account page: a pull-to-zoom scroll view with a 16:9 header, either the user's masked
 * phone number or nickname or a login/register area, four order buttons with count badges, and
 * links to other screens. Each resume reads the saved user JSON from the "login_info" preferences,
 * where the string "2" means no user is stored. If a user is saved, it sends a DES3-encrypted
 * login request to refresh that user, then calls initView. initView rebuilds the badges and click
 * handlers from application.user, which it shares through the application object with the image
 * loader and four badge views. Sharing first fetches a links endpoint, then opens the share panel.
 */
package com.dorvalia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.MyUser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.order.OrderListActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.util.BadgeView;
import com.util.DES3;
import com.util.RoundImageView;
import com.util.pulltozoomview.PullToZoomScrollViewEx;
import com.lormetra.MyWishesActivity;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Page fragment; its state lives in the root view and in fields of the application object, so a
 * badge or user set here is seen by the rest of the app.
 */
public class DorvaLiaFragment extends Fragment{
	/**
	 * Root of the inflated layout; every findViewById in this class searches it, so it must be set
	 * in onCreateView before onResume or initView run.
	 */
	private View view;
	/**
	 * Shared holder for the current user, the image loader and the badge views.
	 */
	private MyApplication application;
	private PullToZoomScrollViewEx scrollView;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's own root layout params are not applied
		// here; the fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.my_romeo, null);
		// Cached once so later callbacks can read and replace application.user without casting
		// again.
		application = (MyApplication) getActivity().getApplication();
		// Only builds the scroll view structure; user data and click handlers are filled in later
		// by onResume and initView.
		loadViewForCode();
		return view;
	}

	/**
	 * Puts three separately inflated layouts into the pull-to-zoom view (fixed header, zoomable
	 * image area and scrolling content) and sizes the header from the screen width.
	 */
	private void loadViewForCode() {
		scrollView = (PullToZoomScrollViewEx)view.findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.dorvalia_headview_layout, null, false);
		View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.dorvalia_zoomview_layout, null, false);
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dorvalia_contentview_layout, null, false);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		// Header height is 9/16 of the screen width, cast down to int; for example a width of 1080
		// gives 9 × 67.5 = 607.5, which becomes 607 pixels.
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerLayoutParams);
	}
	/**
	 * Holds the last links response; it is written on each successful share fetch.
	 */
	private JSONObject shareobj;
	/**
	 * Shows a non-cancellable progress dialog, requests api_links.php under the configured service
	 * name, and only on success opens the share panel.
	 */
	public void initShare() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载......");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getResources().getString(R.string.service_name) + "/api_links.php", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Stored before the panel opens, so the field holds the response even if building
				// the share action throws.
				shareobj = response;
				try {
					// Limits the panel to four platforms of the share library.
					SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
							SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE,
							SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE
					};
					UMImage image = new UMImage(getActivity(), R.drawable.romeo_icon);
					new ShareAction(getActivity())
							.setDisplayList(displaylist)
							.withText("示例商城")
							.withTitle("欧洲尖货轻松购")
							.withMedia(image)
							.setCallback(umShareListener)
							.withTargetUrl("http://shop.example/app/index1.html")
							.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try/catch, so the dialog closes whether or not the panel opened.
				dialog.cancel();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// On a network or parse failure the panel is never shown; only a short toast
				// appears.
				dialog.cancel();
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Receives the share library's outcome for the panel opened in initShare. Success and error
	 * each show a toast, and cancel does nothing.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(getActivity(), "已成功分享啦!!!!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(getActivity(), "分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};
	/**
	 * Rebuilds the logged-in state: reloads the saved user into the application, loads the avatar
	 * and updates the four order badges. It also wires each button, checking login at click time
	 * rather than now.
	 */
	private void initView(){
		SharedPreferences login_info = getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// "2" is the sentinel used throughout for "no saved user"; jumplogin writes the same
		// value.
		String user_info = login_info.getString("user_info", "2");
		if (!user_info.equals("2")) {
			Gson gson = new Gson();
			MyUser user = gson.fromJson(user_info, MyUser.class);
			// Overwrites application.user on each call with the stored copy, which login refreshes
			// after a successful response.
			application.user = user;
			RoundImageView user_icon = (RoundImageView) view.findViewById(R.id.user_icon);
			if (application.user != null) {
				application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + application.user.getUserIcon(), user_icon);
			}
		}


		ImageButton order_type_1 = (ImageButton) view.findViewById(R.id.order_type_1);
		// Badges change only when a user exists; with no user, an existing badge is left as it
		// was, and jumplogin clears the badges through dropBadges.
		if (application.user != null) {
			// A count of "0" hides the badge; any other string is shown as is. The badge is
			// created once and stored in the application, then on later calls only gets new text.
			// The same pattern repeats for the other three buttons with their own count getters.
			if (!application.user.getFukuan().equals("0")) {
				if (application.badgeView == null) {
					application.badgeView = new BadgeView(getActivity(), order_type_1);
					application.badgeView.setText(application.user.getFukuan());
					application.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					application.badgeView.show();
				} else {
					application.badgeView.setText(application.user.getFukuan());
					application.badgeView.show();
				}
			} else if (application.badgeView != null) {
				application.badgeView.hide();
			}
		}
		order_type_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					// The list screen receives 1 through 4 for the four buttons; the all-orders
					// button below sends no order_type extra.
					intent.putExtra("order_type", 1);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton order_type_2 = (ImageButton) view.findViewById(R.id.order_type_2);
		if (application.user != null) {
			if (!application.user.getFanhuo().equals("0")) {
				if (application.badgeView2 == null) {
					application.badgeView2 = new BadgeView(getActivity(), order_type_2);
					application.badgeView2.setText(application.user.getFanhuo());
					application.badgeView2.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					application.badgeView2.show();
				} else {
					application.badgeView2.setText(application.user.getFanhuo());
					application.badgeView2.show();
				}
			} else if (application.badgeView2 != null) {
				application.badgeView2.hide();
			}
		}
		order_type_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					intent.putExtra("order_type", 2);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton order_type_3 = (ImageButton) view.findViewById(R.id.order_type_3);
		if (application.user != null) {
			if (!application.user.getShouhuo().equals("0")) {
				if (application.badgeView3 == null) {
					application.badgeView3 = new BadgeView(getActivity(), order_type_3);
					application.badgeView3.setText(application.user.getShouhuo());
					application.badgeView3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					application.badgeView3.show();
				} else {
					application.badgeView3.setText(application.user.getShouhuo());
					application.badgeView3.show();
				}
			} else if (application.badgeView3 != null) {
				application.badgeView3.hide();
			}
		}
		order_type_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					intent.putExtra("order_type", 3);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton order_type_4 = (ImageButton) view.findViewById(R.id.order_type_4);
		if (application.user != null) {
			if (!application.user.getPingjia().equals("0")) {
				if (application.badgeView4 == null) {
					application.badgeView4 = new BadgeView(getActivity(), order_type_4);
					application.badgeView4.setText(application.user.getPingjia());
					application.badgeView4.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					application.badgeView4.show();
				} else {
					application.badgeView4.setText(application.user.getPingjia());
					application.badgeView4.show();
				}
			} else if (application.badgeView4 != null) {
				application.badgeView4.hide();
			}
		}
		order_type_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					intent.putExtra("order_type", 4);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView default_address = (TextView) view.findViewById(R.id.default_address);
		default_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), AddressActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView my_wishes_btn = (TextView) view.findViewById(R.id.my_wishes_btn);
		my_wishes_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), MyWishesActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView allorder_btn = (TextView) view.findViewById(R.id.allorder_btn);
		allorder_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView love_good_btn = (TextView) view.findViewById(R.id.love_good_btn);
		love_good_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (application.user != null) {
					Intent intent = new Intent(getActivity(), LoveGoodsActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView share_weixin = (TextView) view.findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing needs no login, unlike the order, address, wishes and favourites
				// buttons.
				initShare();
			}
		});

		TextView regedit_btn = (TextView) view.findViewById(R.id.regedit_btn);
		regedit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), RegeditActivity.class);
				startActivity(intent);
			}
		});

		TextView login_btn = (TextView) view.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});

		TextView guan_yu = (TextView) view.findViewById(R.id.guan_yu);
		guan_yu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), GuanYuActivity.class);
				startActivity(intent);
			}
		});

		TextView give_haopin = (TextView) view.findViewById(R.id.give_haopin);
		give_haopin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the link in whatever app handles an ACTION_VIEW intent for it.
				Uri uri = Uri.parse("http://shop.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});


		ImageButton setting_btn = (ImageButton) view.findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Fragments switched by hide/show do not get onResume, so the view is refreshed here whenever
	 * the fragment becomes visible again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share library, which relies on them to finish a share
		// begun from this fragment.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses between the logged-in and logged-out header on every resume and then always calls
	 * initView, so the badges and handlers match the stored state.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences login_info = getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE);
		String user_info = login_info.getString("user_info", "2");


		TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
		LinearLayout linear_login_regist = (LinearLayout) view.findViewById(R.id.linear_login_regist);
		RoundImageView user_icon = (RoundImageView) view.findViewById(R.id.user_icon);
		if (!user_info.equals("2")) {
			Gson gson = new Gson();
			MyUser user = gson.fromJson(user_info, MyUser.class);

			// The saved password is stored DES3-encoded and is decoded just before sending; if
			// decoding throws, login is still attempted with an empty password.
			String user_password = login_info.getString("user_password", "");
			try{
				login(user.getUsername(), DES3.decode(user_password));
			}catch (Exception e){
				e.printStackTrace();
				login(user.getUsername(), "");
			}
			// 隐藏手机号中间四位
			String phone_number = application.user.getUsername();
			// Keeps the first three characters and the part from index 7 onward, with four
			// asterisks in between. For example, "13812345678" becomes "138" + "****" + "5678".
			// Assumes the username has at least seven characters.
			String temp = phone_number.substring(0, phone_number.length()-phone_number.substring(3).length());
			phone_number = temp + "****" + phone_number.substring(7);
			user_phone.setText(phone_number);
			// A non-empty nickname replaces the masked number.
			if (!application.user.getNickName().equals("")) {
				user_phone.setText(application.user.getNickName());
			}
			user_phone.setVisibility(View.VISIBLE);
			linear_login_regist.setVisibility(View.GONE);

			application.imageLoader.displayImage(getActivity().getResources().getString(R.string.service_name) + "/" + application.user.getUserIcon(), user_icon);
			user_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), UserInfoActivity.class);
					startActivity(intent);
				}
			});
			user_icon.setEnabled(true);

		} else {
			user_phone.setVisibility(View.GONE);
			linear_login_regist.setVisibility(View.VISIBLE);
			// When logged out the avatar is disabled and reset to the default drawable, so it
			// cannot open the user info screen.
			user_icon.setEnabled(false);
			user_icon.setImageResource(R.drawable.romeo_icon);
		}

		initView();
	}

	/**
	 * Builds a three-field JSON body, with userPhone and password escaped by JSONObject.quote. It
	 * DES3-encrypts that body, URL-encodes it and sends it as the json query parameter of
	 * api_user.php.
	 */
	public void login(String userphone, String password) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载。。。。");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final AsyncHttpClient client = new AsyncHttpClient();
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\n");
		buffer.append("\""+"userPhone"+"\":"+ JSONObject.quote(userphone) +",\n");
		buffer.append("\""+"act"+"\":\""+ "login" +"\",\n");
		buffer.append("\""+"password"+"\":"+ JSONObject.quote(password));
		buffer.append("\n}");
		try {
			// Encryption can throw before any request is sent; that is caught at the end of the
			// method and only logged, and the progress dialog stays open.
			client.get(getResources().getString(R.string.service_name) + "/api_user.php?json=" + toURLEncoded(DES3.encode(buffer.toString())), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						// The reply wraps an encrypted payload in its "json" field; after
						// decrypting, "result" equal to "1" means the login was accepted.
						JSONObject values = new JSONObject(DES3.decode(json.getString("json")));
						if (values.getString("result").equals("1")) {
							Gson gson = new Gson();
							MyUser user = gson.fromJson(values.toString(), MyUser.class);
							application.user = user;
							// Saves the whole decrypted reply as the new user_info, so the next
							// initView and resume read this refreshed user.
							getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("user_info", values.toString()).commit();
							initView();
							dialog.cancel();
						} else {
							dialog.cancel();
							Toast.makeText(getActivity(), "账号信息已过期,请重新登录", Toast.LENGTH_SHORT).show();
							// Any other result is treated as an expired session and clears the
							// saved login.
							jumplogin();
						}
					}catch (Exception e){
						e.printStackTrace();
						dialog.cancel();
						Toast.makeText(getActivity(), "账号信息已过期,请重新登录1", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialog.cancel();
					Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Logs out locally by clearing the application user and resetting the preferences to the "2"
	 * sentinel with an empty password. It then drops the shared badges and shows the
	 * login/register area.
	 */
	private void jumplogin() {
		application.user = null;
		// Opened with MODE_MULTI_PROCESS as well as MODE_PRIVATE, unlike the other reads of the
		// same preferences file in this class.
		SharedPreferences login = getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = login.edit();
		editor.putString("user_info", "2");
		editor.putString("user_password", "");
		editor.commit();
		application.dropBadges();
		view.findViewById(R.id.user_phone).setVisibility(View.GONE);
		view.findViewById(R.id.linear_login_regist).setVisibility(View.VISIBLE);
	}
	/**
	 * Returns "" for null or empty input and also when encoding throws. Otherwise it turns the
	 * string into bytes in the platform charset, reads them back as UTF-8, and URL-encodes the
	 * result as UTF-8 (spaces become "+").
	 */
	public static String toURLEncoded(String unEncoded) {
		if (unEncoded == null || unEncoded.equals("")) {
			return "";
		}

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
