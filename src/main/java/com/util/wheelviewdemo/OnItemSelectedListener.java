/*
 * Callback that receives the index of the item chosen as selected.
 */
package com.util.wheelviewdemo;

public interface OnItemSelectedListener 
{
	void onItemSelected (int index);
}
