/*
 * Hands TextPageActivity the guan_yu title and text string resources for this page.
 */
package com.dorvalia;

import com.zennozo.R;

/**
 * 关于
 */
public class GuanYuActivity extends TextPageActivity {
	@Override
	protected int getPageTitle() {
		return R.string.guan_yu_title;
	}

	@Override
	protected int getPageBody() {
		return R.string.guan_yu_text;
	}
}
