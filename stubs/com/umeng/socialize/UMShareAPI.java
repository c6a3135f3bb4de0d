// Stand-in for the outside share service's SDK, which cannot be had here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/** Android's own share returns nothing to handle. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
