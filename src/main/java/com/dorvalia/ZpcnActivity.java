/*
 * Hands TextPageActivity the zpcn title and text string resources for this page.
 */
package com.dorvalia;

import com.zennozo.R;

/**
 * 正品承诺
 */
public class ZpcnActivity extends TextPageActivity {
	@Override
	protected int getPageTitle() {
		return R.string.zpcn_title;
	}

	@Override
	protected int getPageBody() {
		return R.string.zpcn_text;
	}
}
