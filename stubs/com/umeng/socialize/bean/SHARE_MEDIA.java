// Stand-in for the outside share service's SDK, which cannot be had here.
package com.umeng.socialize.bean;

/**
 * Only four platforms here; the Umeng enum has many more.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
