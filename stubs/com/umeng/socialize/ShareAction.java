// Stand-in for the outside share service's SDK, which cannot be had here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * open() lists the display list in a dialog; picking one hands the text, title and link to
 * Android's own share (ACTION_SEND) and reports onResult, closing the list reports onCancel.
 */
public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private String text;
	private String title;
	private String targetUrl;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * The image is ignored in this stub, while the Umeng SDK attaches it to the shared content.
	 */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			names[i] = label(displayList[i]);
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(displayList[which]);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel(null);
						}
					}
				})
				.show();
	}

	private void share(SHARE_MEDIA platform) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (targetUrl != null) {
			if (body.length() > 0) {
				body.append(' ');
			}
			body.append(targetUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		try {
			activity.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
			return;
		}
		// onResult fires as soon as the chooser opens, whatever the user then does; the Umeng SDK
		// reports it only after the platform confirms the share.
		if (listener != null) {
			listener.onResult(platform);
		}
	}

	private static String label(SHARE_MEDIA platform) {
		switch (platform) {
		case WEIXIN:
			return "微信";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		case QQ:
			return "QQ";
		default:
			return "QQ空间";
		}
	}
}
