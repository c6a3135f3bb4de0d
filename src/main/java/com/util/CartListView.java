package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动视图里的列表: 高度撑开到全部行, 自己不滚动
 */
public class CartListView extends ListView {

	public CartListView(Context context) {
		super(context);
	}

	public CartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CartListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
