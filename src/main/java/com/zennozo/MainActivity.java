/*
 * Hosts four tab fragments in one container, showing one and hiding the others. initView restores
 * the saved user from the login_info preferences into the application, builds the fragment list
 * and shows tab 0. Each fragment is added once with its list index as its tag and afterwards only
 * shown or hidden. MyOnClick maps each tab button and its label to an index, and onResume acts on
 * the jumpCart flag raised by GoodActivity. Back must be pressed twice within two seconds to exit.
 */
package com.zennozo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrorio.CateGoryFragment;
import com.entity.MyUser;
import com.google.gson.Gson;
import com.dorvalia.DorvaLiaFragment;
import com.garvolin.OfeActivity;
import com.shopping.cart.ShoppingCartFragment2;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private ImageButton tab_0;
	private ImageButton tab_1;
	private ImageButton tab_2;
	private ImageButton tab_3;
	private List<Fragment> fragments;
	/**
	 * Time of the last back press that showed the exit prompt; 0 means none yet.
	 */
	private long exitTime = 0;
	private MyApplication application;
	private ImageView loding_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew in initView, so the saved ones are not brought back.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		initView();
	}

	private void initView() {
		application = (MyApplication) getApplication();
		SharedPreferences spf = getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		// The default "2" means no user was saved, so application.user is left untouched.
		String json = spf.getString("user_info", "2");
		if (!json.equals("2")) {
			Gson gson = new Gson();
			MyUser user = gson.fromJson(json, MyUser.class);
			application.user = user;
		}
		tab_0 = (ImageButton) findViewById(R.id.tab_0);
		tab_1 = (ImageButton) findViewById(R.id.tab_1);
		tab_2 = (ImageButton) findViewById(R.id.tab_2);
		tab_3 = (ImageButton) findViewById(R.id.tab_3);

		loding_main = (ImageView) findViewById(R.id.loding_main);
		AnimationDrawable anim = (AnimationDrawable) loding_main
				.getBackground();
		anim.start();
		fragments = new ArrayList<Fragment>();
		// List order fixes each tab's index; the tags "0" to "3" passed to changeFragment match
		// these positions, and jumpVideo looks up "0".
		MainFragment mf = new MainFragment(getSupportFragmentManager());
		CateGoryFragment cf = new CateGoryFragment("9999", "全部");
		ShoppingCartFragment2 scf2 = new ShoppingCartFragment2();
		DorvaLiaFragment mrf = new DorvaLiaFragment();
		fragments.add(mf);
		fragments.add(cf);
		fragments.add(scf2);
		fragments.add(mrf);
		changeFragment(fragments.get(0), "0");
		loding_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, OfeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Marks the first tab as selected and forwards positions 1 and 2 to MainFragment.PagerChange;
	 * other values only update the tab buttons. It relies on the fragment tagged "0", which
	 * initView adds.
	 */
	public void jumpVideo(int postion) {
		resetImg();
		MainFragment mf = (MainFragment) getSupportFragmentManager()
				.findFragmentByTag("0");
		if (postion == 2) {
			mf.PagerChange(postion);
		} else if (postion == 1) {
			mf.PagerChange(postion);
		}
		tab_0.setBackgroundResource(R.drawable.tab_0_p);
		tab_0.setEnabled(false);
	}

	/**
	 * Swaps slot 1 for a new category fragment for cid: the old one is removed from both the
	 * manager and the list, so the new one is added under tag "1" on display.
	 */
	public void jumpCategory(String cid, String name) {
		resetImg();
		CateGoryFragment cf = new CateGoryFragment(cid, name);
		getSupportFragmentManager().beginTransaction().remove(fragments.remove(1)).commit();
		fragments.add(1, cf);
		changeFragment(fragments.get(1), "1");
		tab_1.setBackgroundResource(R.drawable.tab_1_p);
		tab_1.setEnabled(false);
	}

	protected void onResume() {
		super.onResume();
		// Reuses MyOnClick with a throwaway view carrying the tab_2 id, then clears the flag so
		// the switch happens once per request.
		if (application.jumpCart) {
			View view = new View(MainActivity.this);
			view.setId(R.id.tab_2);
			MyOnClick(view);
			application.jumpCart = false;
		}
	}

	public void MyOnClick(View v) {
		switch (v.getId()) {
		case R.id.tab_0:
		case R.id.tab_0_t:
			resetImg();
			changeFragment(fragments.get(0), "0");
			tab_0.setBackgroundResource(R.drawable.tab_0_p);
			tab_0.setEnabled(false);
			break;
		case R.id.tab_1:
		case R.id.tab_1_t:
			resetImg();
			changeFragment(fragments.get(1), "1");
			tab_1.setBackgroundResource(R.drawable.tab_1_p);
			tab_1.setEnabled(false);
			break;
		case R.id.tab_2:
		case R.id.tab_2_t:
			resetImg();
			changeFragment(fragments.get(2), "2");
			tab_2.setBackgroundResource(R.drawable.tab_2_p);
			tab_2.setEnabled(false);
			break;
		case R.id.tab_3:
		case R.id.tab_3_t:
			resetImg();
			changeFragment(fragments.get(3), "3");
			tab_3.setBackgroundResource(R.drawable.tab_4_p);
			tab_3.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Re-enables every tab and restores its unselected image; callers then disable and highlight
	 * the chosen one so it can't be tapped again.
	 */
	private void resetImg() {
		tab_0.setEnabled(true);
		tab_1.setEnabled(true);
		tab_2.setEnabled(true);
		tab_3.setEnabled(true);
		tab_0.setBackgroundResource(R.drawable.tab_0_s);
		tab_1.setBackgroundResource(R.drawable.tab_1_s);
		tab_2.setBackgroundResource(R.drawable.tab_2_s);
		tab_3.setBackgroundResource(R.drawable.tab_3_s);
	}

	/**
	 * In one transaction, hides every added fragment, adds the target under the given tag on first
	 * use, and shows it.
	 */
	private synchronized void changeFragment(Fragment fragment, String potion) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		hideFragments(ft);
		if (!fragment.isAdded()) {
			ft.add(R.id.main_fragment, fragment, potion);
		}
		ft.show(fragment);
		ft.commit();
	}

	private void hideFragments(FragmentTransaction ft) {
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i).isAdded()) {
				ft.hide(fragments.get(i));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A press more than two seconds after the last prompt only prompts again and restarts
			// the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing this activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
