/*
 * A centred, single-line TextView bound to one Tag. setTagItem copies the Tag's title, background
 * and checked state onto the view.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 一个标签的视图: 显示标签文字的 TextView, 记着它的标签和选中状态
 */
public class TagView extends TextView {

	private Tag tag;
	private boolean checked;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}

	public Tag getTagItem() {
		return tag;
	}

	/**
	 * 显示这个标签: 文字, 背景和选中状态
	 */
	public void setTagItem(Tag tag) {
		this.tag = tag;
		setText(tag.getTitle());
		if (tag.getBackgroundResId() != 0) {
			setBackgroundResource(tag.getBackgroundResId());
		}
		setChecked(tag.isChecked());
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// setSelected drives the view's selected drawable state, so a selector background can show
		// checked tags.
		setSelected(checked);
	}
}
