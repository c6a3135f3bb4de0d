// Stand-in for the outside video view library, which cannot be had here.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The layer over the video: shows the title; a tap plays or pauses (see UniversalVideoView). */
public class UniversalMediaController extends FrameLayout {

	private final TextView titleView;

	/**
	 * Title only; the library's controller also has play and seek controls.
	 */
	public UniversalMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		titleView.setPadding(padding, padding, padding, padding);
		addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
