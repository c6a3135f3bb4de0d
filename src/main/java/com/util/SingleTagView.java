/*
 * Lays out tags in rows that wrap and keeps each tag's checked state in step with its Tag object.
 * setTags builds one TagView per Tag and remembers the first checked and the first unchecked
 * background it sees. A click goes through onTagViewClick, which updates the Tag, re-applies it to
 * the view and then calls the listener. onMeasure and onLayout break rows by the same rule and use
 * the same gap, so the measured size and the positions agree.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组: 把标签一个接一个排成行, 排不下就换行。单选模式下同时只有一个标签选中:
 * 点中一个时其余的取消选中并换上未选中的背景(取自 setTags 时未选中标签的背景),
 * 点中的换上选中的背景, 然后回调 OnTagClickListener。
 */
public class SingleTagView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag, boolean isSingle);
	}

	private final List<TagView> tagViews = new ArrayList<TagView>();
	private OnTagClickListener listener;
	private boolean isSingle;
	/**
	 * Backgrounds to use when a tag changes state. A value of 0 means the list had no such tag,
	 * and the tag then keeps its current background.
	 */
	private int checkedResId;
	private int uncheckedResId;
	/**
	 * Gap of 8dp, used both between tags in a row and between rows.
	 */
	private final int spacing;

	public SingleTagView(Context context) {
		this(context, null);
	}

	public SingleTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = DensityUtil.dip2px(context, 8);
	}

	public void setIsSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	public void setTags(List<Tag> tags) {
		// Replaces any earlier tags completely; both remembered backgrounds are reset, so they
		// come only from this list.
		removeAllViews();
		tagViews.clear();
		checkedResId = 0;
		uncheckedResId = 0;
		int paddingH = DensityUtil.dip2px(getContext(), 12);
		int paddingV = DensityUtil.dip2px(getContext(), 6);
		for (Tag tag : tags) {
			// Only the first checked tag and the first unchecked tag supply backgrounds. If no tag
			// starts checked, checking one later leaves its background unchanged.
			if (tag.isChecked() && checkedResId == 0) {
				checkedResId = tag.getBackgroundResId();
			} else if (!tag.isChecked() && uncheckedResId == 0) {
				uncheckedResId = tag.getBackgroundResId();
			}
			final TagView tagView = new TagView(getContext());
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tagView.setTagItem(tag);
			tagView.setPadding(paddingH, paddingV, paddingH, paddingV);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTagViewClick(tagView);
				}
			});
			tagViews.add(tagView);
			addView(tagView);
		}
	}

	private void onTagViewClick(TagView tagView) {
		// Single mode unchecks every other checked tag and then checks the clicked one, even if it
		// was already checked; multi mode toggles the clicked tag.
		if (isSingle) {
			for (TagView other : tagViews) {
				if (other != tagView && other.isChecked()) {
					setChecked(other, false);
				}
			}
			setChecked(tagView, true);
		} else {
			setChecked(tagView, !tagView.isChecked());
		}
		if (listener != null) {
			listener.onTagClick(tagView, tagView.getTagItem(), isSingle);
		}
	}

	/**
	 * Writes to the Tag first; setTagItem then redraws the text, background and selected state
	 * from it, so the view and the Tag stay in agreement.
	 */
	private void setChecked(TagView tagView, boolean checked) {
		Tag tag = tagView.getTagItem();
		tag.setChecked(checked);
		int resId = checked ? checkedResId : uncheckedResId;
		if (resId != 0) {
			tag.setBackgroundResId(resId);
		}
		tagView.setTagItem(tag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width leaves innerWidth at MAX_VALUE, so children are measured without a
		// limit and every tag lands in one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = maxWidth == Integer.MAX_VALUE ? maxWidth
				: maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(MeasureSpec.makeMeasureSpec(innerWidth == Integer.MAX_VALUE ? 0 : innerWidth,
					innerWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A row breaks only when it already holds a tag, so a tag wider than the row still
			// gets a row to itself.
			if (x > 0 && x + w > innerWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			// widest is taken before the trailing gap is added. Example: tags 100 and 80 wide with
			// spacing 16 make x 100, then 116, then 196, so widest is 196.
			widest = Math.max(widest, x);
			x += spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// Uses the exact width when the parent demands it; otherwise the widest row plus padding,
		// capped at the available width.
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With the width onMeasure chose, rows break at the same tags: every row ends within the
		// widest row, and any break in measure already went past a width at least that large.
		int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > innerWidth) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			child.layout(left, y, left + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
