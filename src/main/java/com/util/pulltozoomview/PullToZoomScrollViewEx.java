/*
 * Builds its own child tree in the constructor: a vertical LinearLayout holding a header
 * FrameLayout, with the zoom view under the header view, and then a content FrameLayout. While the
 * view is scrolled to the top, a downward move grows the header's layout height by half the finger
 * distance, and releasing animates it back to headerHeight. onScrollChanged moves the zoom view by
 * half the scroll offset. The resting height comes from setHeaderLayoutParams, or from the
 * header's measured height the first time it is needed during a move.
 */
package com.util.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大的滚动视图: 顶部是一块头部(缩放图在下, 头部视图盖在上面), 下面是内容视图。
 * 已经在顶部时继续下拉, 头部随手指变高, 缩放图跟着变大; 松手后弹回原来的高度。
 * 向上滚动时缩放图以一半的速度移动(视差)。它自己建好子控件, 布局里不要给它放子控件。
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<ScrollView> {

	/** 手指移动距离与头部增高的比例 */
	private static final float FRICTION = 2.0f;
	/**
	 * Length of the return animation in milliseconds.
	 */
	private static final long SPRING_BACK_MILLIS = 200;

	private final LinearLayout rootContainer;
	private final FrameLayout headerContainer;
	private final FrameLayout contentContainer;
	private View headerView;
	private View zoomView;
	private final boolean parallax = true;
	private final boolean pullToZoomEnabled = true;
	/**
	 * True while a pull is enlarging the header; cleared when the height drops back to rest or the
	 * finger lifts.
	 */
	private boolean zooming;
	/**
	 * Resting header height in pixels. A value of 0 or less, such as WRAP_CONTENT passed through
	 * setHeaderLayoutParams, is replaced by the measured height on the next move.
	 */
	private int headerHeight;
	/** 放大时头部的高度 */
	private float zoomHeight;
	/**
	 * Y of the previous event, used to work out the change for each move.
	 */
	private float lastY;
	/**
	 * The running return animation, kept so that a new pull can cancel it.
	 */
	private ValueAnimator springBack;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootContainer = new LinearLayout(context);
		rootContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer = new FrameLayout(context);
		contentContainer = new FrameLayout(context);
		rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootContainer.addView(contentContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(rootContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 盖在缩放图上面的头部视图, 铺满头部
	 */
	public void setHeaderView(View headerView) {
		if (this.headerView != null) {
			headerContainer.removeView(this.headerView);
		}
		this.headerView = headerView;
		if (headerView != null) {
			headerContainer.addView(headerView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 头部底下随下拉变大的视图, 铺满头部
	 */
	public void setZoomView(View zoomView) {
		if (this.zoomView != null) {
			headerContainer.removeView(this.zoomView);
		}
		this.zoomView = zoomView;
		if (zoomView != null) {
			// Index 0 puts the zoom view first in the FrameLayout, so it is drawn beneath the
			// header view.
			headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 头部下面的内容
	 */
	public void setScrollContentView(View contentView) {
		contentContainer.removeAllViews();
		if (contentView != null) {
			contentContainer.addView(contentView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 头部的大小; 它的高度就是不下拉时头部的高度
	 */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		// Installs a copy of the given params, so later changes to the caller's object do not
		// reach the header.
		headerContainer.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
		headerHeight = layoutParams.height;
	}

	@Override
	public boolean isParallax() {
		return parallax;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return pullToZoomEnabled;
	}

	@Override
	public boolean isZooming() {
		return zooming;
	}

	@Override
	public boolean isHideHeader() {
		return headerContainer.getVisibility() != VISIBLE;
	}

	@Override
	public ScrollView getPullRootView() {
		return this;
	}

	@Override
	public View getZoomView() {
		return zoomView;
	}

	@Override
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * 这个视图没有自己的XML属性, 所有设置都通过上面的方法完成, 这里没有要读的
	 */
	@Override
	public void handleStyledAttributes(TypedArray typedArray) {
	}

	/**
	 * Recording Y here as well gives the first move a baseline when a child took the DOWN and
	 * onTouchEvent never saw it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastY = ev.getY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With the header hidden, the view behaves as a plain ScrollView.
		if (!pullToZoomEnabled || isHideHeader()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// The ScrollView scrolls first; any zoom is then applied on top of that scroll.
			boolean handled = super.onTouchEvent(ev);
			if (headerHeight <= 0) {
				headerHeight = headerContainer.getHeight();
			}
			// Zooms only at the top. Once zooming, upward moves are handled here too, so the
			// header shrinks back before the content scrolls.
			if (headerHeight > 0 && getScrollY() == 0 && (zooming || dy > 0)) {
				if (!zooming) {
					// 接着当前高度放大(可能正在弹回)
					if (springBack != null) {
						springBack.cancel();
					}
					// Starting from the current layout height lets a pull made during a running
					// spring-back continue from where the animation stopped.
					zoomHeight = Math.max(headerHeight, headerContainer.getLayoutParams().height);
				}
				// Example: with FRICTION at 2, a 40px downward move adds 20px, so a 300px header
				// becomes 320px.
				zoomHeight += dy / FRICTION;
				// Pushing back down to or below rest ends the zoom and snaps to the resting
				// height; scrolling then works normally again.
				if (zoomHeight > headerHeight) {
					zooming = true;
					setHeaderHeight((int) zoomHeight);
					// Undoes any scroll the super call made during this move, so the header grows
					// instead of the content moving.
					scrollTo(0, 0);
				} else if (zooming) {
					zooming = false;
					setHeaderHeight(headerHeight);
				}
			}
			return handled;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an active zoom springs back; a zoom already ended by pushing up needs nothing
			// more.
			if (zooming) {
				zooming = false;
				springBack();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallax && zoomView != null) {
			// Example: at a scroll of 100px the zoom view shifts down 50px, so it appears to move
			// at half speed; negative overscroll offsets are clamped to 0.
			zoomView.setTranslationY(Math.max(0, t) / 2f);
		}
	}

	/**
	 * Reuses the header's own params object and sets it back, so the new height takes effect on
	 * the next layout.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}

	private void springBack() {
		int from = (int) zoomHeight;
		// There is nothing to animate if the resting height is unknown or the header is not above
		// it.
		if (headerHeight <= 0 || from <= headerHeight) {
			return;
		}
		// Animates whole-pixel heights from the current height down to rest, applying each one
		// through setHeaderHeight.
		springBack = ValueAnimator.ofInt(from, headerHeight);
		springBack.setDuration(SPRING_BACK_MILLIS);
		springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		springBack.start();
	}
}
