/*
 * Shows the settings screen. It has an exit-login button shown only while the application holds a
 * user, an update-check row labelled with the installed version name, and rows that open
 * ZpcnActivity and XfzbzqyActivity. Checking for updates hands control to the Umeng update agent,
 * and its listener picks a dialog or a toast by status. exit_login clears the in-memory user and
 * the saved login preferences before closing the screen.
 */
package com.dorvalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zennozo.MyApplication;
import com.zennozo.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置
 */
public class SettingActivity extends Activity {
	/**
	 * Holds the shared login state; a null user means no one is logged in.
	 */
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		application = (MyApplication) getApplication();
		Button exit_login = (Button) findViewById(R.id.exit_login);
		// Visibility is decided once in onCreate from the current user and is not checked again
		// later.
		if (application.user==null) {
			exit_login.setVisibility(View.GONE);
		}else { 
			exit_login.setVisibility(View.VISIBLE);
		}
		TextView tuisong_btn = (TextView) findViewById(R.id.tuisong_btn);
		PackageInfo info;
		try {
			// If the package lookup fails, the row keeps its layout text and the click listener is
			// still set.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			tuisong_btn.setText("检查更新   " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//检查更新
		tuisong_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto popup is turned off so the listener below decides what to show; the
				// listener is registered again on each click before update starts the check.
				UmengUpdateAgent.setUpdateAutoPopup(false);
		        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		            @Override
		            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		                // Status values other than the four handled cases show nothing.
		                switch (updateStatus) {
		                case 0: // has update
		                    UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);          
		                    break;
		                case 1: // has no update
		                    Toast.makeText(SettingActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT)
		                            .show();
		                    break;
		                case 2: // none wifi
		                    Toast.makeText(SettingActivity.this, "没有wifi连接， 建议在wifi下更新", Toast.LENGTH_SHORT)
		                            .show();
		                    break;
		                case 3: // time out
		                    Toast.makeText(SettingActivity.this, "连接超时", Toast.LENGTH_SHORT)
		                            .show();
		                    break;
		                }
		            }
		        });
		        UmengUpdateAgent.update(SettingActivity.this);
			}
		});
		
		TextView zpcn_btn = (TextView) findViewById(R.id.zpcn_btn);
		zpcn_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,ZpcnActivity.class);
				startActivity(intent);
			}
		});
		
		TextView xfzbzqy_btn = (TextView) findViewById(R.id.xfzbzqy_btn);
		xfzbzqy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,XfzbzqyActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Clears the in-memory user first, then overwrites the saved login: user_info is set to the
	 * string "2" and the password is emptied. commit writes synchronously, so the change is stored
	 * before dropBadges runs and the screen closes.
	 */
	public void exit_login(View view){
		application.user = null;
		// MODE_MULTI_PROCESS asks the platform to re-read this preferences file from disk when
		// another process has changed it.
		SharedPreferences  data = getSharedPreferences("login_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = data.edit();
		editor.putString("user_info", "2");
		editor.putString("user_password", "");
		editor.commit();

		application.dropBadges();
        finish();
    }

}
