// Stand-in for the outside share service's SDK, which cannot be had here.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share; Android's own share takes text only, so the stand-in keeps nothing of it. */
public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
