/*
 * Shows the user's avatar, the username in the phone field and the nickname, and opens the screens
 * for changing the nickname or password. The fields are filled in onResume, not onCreate, so a
 * nickname changed on the other screen shows up on return. If the application's user is null, the
 * page closes instead of drawing anything.
 */
package com.dorvalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.util.RoundImageView;
import com.zennozo.MyApplication;
import com.zennozo.R;

/**
 * 个人信息: 头像, 手机号, 昵称; 修改昵称和修改密码的入口
 */
public class UserInfoActivity extends Activity {
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		application = (MyApplication) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (application.user == null) {
			finish();
			return;
		}
		RoundImageView user_info_icon = (RoundImageView) findViewById(R.id.user_info_icon);
		// The avatar URL is the service_name string resource, then a slash, then the user's icon
		// path.
		application.imageLoader.displayImage(getResources().getString(R.string.service_name)
				+ "/" + application.user.getUserIcon(), user_info_icon);
		((TextView) findViewById(R.id.user_info_phone)).setText(application.user.getUsername());
		((TextView) findViewById(R.id.user_info_nickname)).setText(application.user.getNickName());
	}

	public void changeNickName(View view) {
		startActivity(new Intent(this, ChangeNickNameActivity.class));
	}

	public void changePassword(View view) {
		startActivity(new Intent(this, ChangePasswordActivity.class));
	}

	public void back(View view) {
		finish();
	}
}
