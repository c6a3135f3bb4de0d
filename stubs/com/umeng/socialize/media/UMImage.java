// Stand-in for the outside share service's SDK, which cannot be had here.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given as a drawable resource. */
public class UMImage {

	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
