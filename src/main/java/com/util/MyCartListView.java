/*
 * Adds nothing to CartListView beyond the (Context, AttributeSet) constructor used for layout
 * inflation.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 购物车(第二版)的全高列表, 与 CartListView 相同
 */
public class MyCartListView extends CartListView {

	public MyCartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
