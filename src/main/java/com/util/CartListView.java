/*
 * Adds nothing to OrderListView beyond the (Context, AttributeSet) constructor used for layout
 * inflation.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 购物车的全高列表, 与 OrderListView 相同
 */
public class CartListView extends OrderListView {

	public CartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
