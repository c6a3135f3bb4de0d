/*
 * Stacks a ViewPager of image pages and a row of dots at the bottom centre, auto-advancing every
 * INTERVAL ms. setViewUrls rebuilds the pages, dots and adapter, marks page 0 and restarts the
 * timer. Swipes and automatic turns both recolour the dots through the page listener. Turning runs
 * only while the window is visible: visibility changes and detaching stop or restart it, and the
 * turning flag prevents a redundant restart.
 */
package com.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennozo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: 一个 ViewPager 显示网络图片, 每隔几秒自动翻到下一张, 底部小圆点标出当前页。
 * 图片通过 ImageLoader(应用里初始化的那个)加载, 点击某张时回调它的位置。
 */
public class BannerLayout extends FrameLayout {

	/** 自动翻页的间隔, 毫秒 */
	private static final int INTERVAL = 4000;

	public interface OnBannerItemClickListener {
		void onItemClick(int position);
	}

	private final ViewPager pager;
	private final LinearLayout indicator;
	private final List<ImageView> images = new ArrayList<ImageView>();
	private OnBannerItemClickListener listener;
	/**
	 * Tied to the main looper, so turn always touches the pager on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean turning;

	/**
	 * Reposts itself on every run, so one post keeps a chain going until removeCallbacks; with 3
	 * pages the index runs 0, 1, 2, 0 through the modulo.
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing moves, but the chain keeps ticking.
			if (images.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size(), true);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public BannerLayout(Context context) {
		this(context, null);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		int margin = DensityUtil.dip2px(context, 8);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = margin;
		addView(indicator, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	/**
	 * 换上一组图片地址, 从第一张开始显示
	 */
	public void setViewUrls(List<String> urls) {
		// Old pages are dropped; the new adapter set below makes the pager rebuild from this list.
		images.clear();
		ImageLoader imageLoader = ImageLoader.getInstance();
		for (int i = 0; i < urls.size(); i++) {
			// Each page reports its own index, given to whichever listener is set at click time.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.placeholder);
			// If the global ImageLoader is not initialised, pages keep the placeholder.
			if (imageLoader.isInited()) {
				imageLoader.displayImage(urls.get(i), imageView);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			images.add(imageView);
		}
		pager.setAdapter(new BannerAdapter());
		indicator.removeAllViews();
		int size = DensityUtil.dip2px(getContext(), 6);
		int margin = DensityUtil.dip2px(getContext(), 3);
		// Dots appear only for two or more images; otherwise the indicator stays empty and
		// updateIndicator does nothing.
		for (int i = 0; images.size() > 1 && i < images.size(); i++) {
			View dot = new View(getContext());
			// Each dot owns its ShapeDrawable, so its paint colour changes independently.
			ShapeDrawable shape = new ShapeDrawable(new OvalShape());
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			indicator.addView(dot, lp);
		}
		updateIndicator(0);
		startTurning();
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		this.listener = listener;
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			ShapeDrawable shape = (ShapeDrawable) indicator.getChildAt(i).getBackground();
			// The current page is opaque white; the others are white at half alpha.
			shape.getPaint().setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			indicator.getChildAt(i).invalidate();
		}
	}

	private void startTurning() {
		// Clearing pending posts first stops a second call from starting a parallel chain.
		handler.removeCallbacks(turn);
		// Starts only if the window is already visible; otherwise onWindowVisibilityChanged starts
		// it later.
		turning = getWindowVisibility() == VISIBLE;
		if (turning) {
			handler.postDelayed(turn, INTERVAL);
		}
	}

	private void stopTurning() {
		turning = false;
		handler.removeCallbacks(turn);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			// When already turning, the pending turn keeps its time instead of being pushed back a
			// full interval.
			if (!turning) {
				startTurning();
			}
		} else {
			stopTurning();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes pending turns so nothing advances a detached pager.
		stopTurning();
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = images.get(position);
			// Reuses the same ImageView objects; destroyItem removes each from the container, so
			// it has no parent when added again.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
