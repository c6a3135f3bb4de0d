/*
 * Contract for a pull-to-zoom container over a root view of type T, exposing its zoom and header
 * views, mode flags and styled-attribute setup.
 */
package com.util.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom <T extends View>{

	boolean isParallax();

	boolean isPullToZoomEnabled();

	boolean isZooming();

	boolean isHideHeader();

	T getPullRootView();

	View getZoomView();

	View getHeaderView();

	void handleStyledAttributes(TypedArray typedArray);

}
