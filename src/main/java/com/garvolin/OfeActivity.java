/*
 * Hosts a VideoListFragment in ofe_content, with a back button.
 */
package com.garvolin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.zennozo.R;

/**
 * 视频列表页 (首页动画图标打开)
 */
public class OfeActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ofe);
		// Only on a fresh start, since after recreation the fragment manager restores the
		// fragment, and adding another would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ofe_content, new VideoListFragment()).commit();
		}
	}

	public void back(View view) {
		finish();
	}
}
