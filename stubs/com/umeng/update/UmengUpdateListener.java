// Stand-in for the outside update service's SDK, which cannot be had here.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 has update, 1 has no update, 2 no wifi, 3 time out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
