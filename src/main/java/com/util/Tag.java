/*
 * Plain mutable holder for one tag. SingleTagView and TagView read its title, background and
 * checked state, and a click writes back the checked state and the background.
 */
package com.util;

/**
 * 一个标签(商品的一种规格): 显示的文字, 规格id和价格, 背景图, 是否选中
 */
public class Tag {

	private int id;
	private String title;
	private String attrid;
	private String attrprice;
	/**
	 * 0 means no background resource; TagView then keeps whatever background it already has.
	 */
	private int backgroundResId;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAttrid() {
		return attrid;
	}

	public void setAttrid(String attrid) {
		this.attrid = attrid;
	}

	public String getAttrprice() {
		return attrprice;
	}

	public void setAttrprice(String attrprice) {
		this.attrprice = attrprice;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
