/*
 * Subclasses name two string resources, and onCreate inflates the shared activity_text_page layout
 * and puts those resources into its title and body TextViews.
 */
package com.dorvalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zennozo.R;

/**
 * 只有标题, 一段文字和返回按钮的页面 (关于, 正品承诺, 消费者保障权益)
 */
public abstract class TextPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because the framework rejects window feature requests
		// once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.text_page_title)).setText(getPageTitle());
		((TextView) findViewById(R.id.text_page_body)).setText(getPageBody());
	}

	/**
	 * Returns a string resource id, read once in onCreate and passed to TextView.setText(int).
	 */
	protected abstract int getPageTitle();

	protected abstract int getPageBody();

	public void back(View view) {
		finish();
	}
}
