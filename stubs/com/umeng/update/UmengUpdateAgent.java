// Stand-in for the outside update service's SDK, which cannot be had here.
package com.umeng.update;

import android.content.Context;

/** Knows no newer version: update() tells the listener, if any, "has no update" (status 1). */
public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	/** No download ever starts here, so the network choice does not matter. */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	/**
	 * Ignored here; Umeng's agent would show its own update dialog.
	 */
	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Never reached here: update() reports no newer version, so there is nothing to offer. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
