/*
 * Watches every touch event before the children get it. It records where the finger went down and
 * where it was last seen, and on release treats an upward drag longer than the touch slop as a
 * pull-up. The pull-up fires the load listener only when no load, end-of-data or refresh is active
 * and the content child cannot scroll further down. The loading flag it sets stays on until the
 * caller clears it with setLoading(false).
 */
package com.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 下拉刷新之外再加上拉加载: 子控件(ListView 或 ScrollView)已经滚到底时继续向上拉,
 * 在没有正在加载、也没有加载完的情况下调用一次 OnLoadListener.onLoad()。
 * 加载结束后调用方用 setLoading(false) 放开; setLoadover(true) 表示没有更多了, 不再加载。
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	private boolean loading;
	private boolean loadover;
	/**
	 * Smallest upward travel in pixels, taken from the system, before a release counts as a
	 * pull-up.
	 */
	private final int touchSlop;
	private float downY;
	private float lastY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/**
	 * 正在加载时不会再次调用 onLoad
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * true: 没有更多可加载的了, 上拉不再调用 onLoad
	 */
	public void setLoadover(boolean loadover) {
		this.loadover = loadover;
	}

	/**
	 * Tracking is done here rather than in onTouchEvent, so it also sees events the list consumes;
	 * every event is still passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastY = event.getY();
			// Y grows downward, so downY - lastY is positive for an upward move; for example, down
			// at 500 and up at 450 with a slop of 24 gives 50 > 24.
			if (downY - lastY > touchSlop) {
				loadIfAtBottom();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void loadIfAtBottom() {
		if (onLoadListener == null || loading || loadover || isRefreshing()) {
			return;
		}
		View content = findContent();
		// canScrollVertically(1) is false when the content is at its bottom or cannot scroll at
		// all.
		if (content != null && !content.canScrollVertically(1)) {
			// Set before the callback so a second release cannot fire onLoad again before the
			// caller resets it.
			loading = true;
			onLoadListener.onLoad();
		}
	}

	/**
	 * 找到被刷新的内容控件: 第一个列表或滚动视图, 没有时用最后一个子控件
	 */
	private View findContent() {
		View last = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			last = child;
		}
		return last;
	}
}
