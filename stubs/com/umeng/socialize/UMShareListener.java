// Stand-in for the outside share service's SDK, which cannot be had here.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	/** platform is null when the user closed the list without picking one. */
	void onCancel(SHARE_MEDIA platform);
}
