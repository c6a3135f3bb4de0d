// Stand-in for the outside swipe menu library, which cannot be had here.
package com.baoyz.swipemenulistview;

import android.content.Context;

/** One button of a swipe menu: a plain holder. */
public class SwipeMenuItem {

	private final Context context;
	private int background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int resId) {
		background = resId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int size) {
		titleSize = size;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}
}
