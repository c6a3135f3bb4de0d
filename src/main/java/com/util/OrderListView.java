/*
 * Measures the list against an almost unbounded AT_MOST height, so it reports the height of every
 * row and the parent does any scrolling.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 订单里的商品列表: 高度撑开到全部行, 可以放在滚动视图或列表行里
 */
public class OrderListView extends ListView {

	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the value inside the 30 size bits a MeasureSpec can hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
