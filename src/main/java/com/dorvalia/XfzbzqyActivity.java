/*
 * Hands TextPageActivity the xfzbzqy title and text string resources for this page.
 */
package com.dorvalia;

import com.zennozo.R;

/**
 * 消费者保障权益
 */
public class XfzbzqyActivity extends TextPageActivity {
	@Override
	protected int getPageTitle() {
		return R.string.xfzbzqy_title;
	}

	@Override
	protected int getPageBody() {
		return R.string.xfzbzqy_text;
	}
}
