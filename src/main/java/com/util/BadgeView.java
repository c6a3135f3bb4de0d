/*
 * A small red, rounded TextView laid over a corner of a target view. The constructor styles it,
 * hides it and attaches it. If the target's parent is a FrameLayout, the badge goes straight in;
 * otherwise the target is swapped for a new FrameLayout at the same index that holds both.
 * setBadgePosition later moves the badge by changing the gravity in its FrameLayout params, and
 * show and hide toggle visibility.
 */
package com.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 盖在目标控件一角的小红色数字。目标的父控件是 FrameLayout 时直接加进去,
 * 否则在原位置用一个 FrameLayout 把目标包起来。创建后先隐藏, show() 才显示。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	/**
	 * Read once by attach during construction, so the first gravity is always top right; later
	 * changes go through setBadgePosition.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(context, 5);
		setPadding(padding, 0, padding, 0);
		// Eight equal radii round all four corners alike.
		float r = DensityUtil.dip2px(context, 8);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		// GONE takes no space, so an unshown badge leaves the layout untouched.
		setVisibility(View.GONE);
		attach(context, target);
	}

	private void attach(Context context, View target) {
		// With a null target the badge is styled but never added to any parent.
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(badgePosition));
		// A target with no parent matches neither branch, and the badge stays detached.
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this, lp);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			// Removing the target first lets the wrapper take exactly its old index, and the
			// wrapper inherits the target's old layout params.
			group.removeView(target);
			FrameLayout container = new FrameLayout(context);
			group.addView(container, index, targetParams);
			// 包装层接过目标原来的布局参数; 目标在包装层里按原来是否自适应决定是否铺满
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Only WRAP_CONTENT stays wrapped; fixed sizes, 0 and MATCH_PARENT become
			// MATCH_PARENT, so the target fills the wrapper that now carries those sizes.
			if (targetParams != null && targetParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (targetParams != null && targetParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			container.addView(target, new FrameLayout.LayoutParams(width, height));
			// Added after the target so it draws on top.
			container.addView(this, lp);
		}
	}

	private static int gravityOf(int position) {
		switch (position) {
		case POSITION_TOP_LEFT:
			return Gravity.LEFT | Gravity.TOP;
		case POSITION_BOTTOM_LEFT:
			return Gravity.LEFT | Gravity.BOTTOM;
		case POSITION_BOTTOM_RIGHT:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case POSITION_CENTER:
			return Gravity.CENTER;
		default:
			// Any unknown position falls back to top right.
			return Gravity.RIGHT | Gravity.TOP;
		}
	}

	/**
	 * 角标位置: 1左上 2右上 3左下 4右下 5居中
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Takes effect only once the badge sits in a FrameLayout; otherwise only the field
		// changes.
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = gravityOf(position);
			setLayoutParams(lp);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
