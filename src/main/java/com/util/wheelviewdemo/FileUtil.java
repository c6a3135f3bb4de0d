/*
 * Reads an asset into memory in 4 KB chunks and decodes the whole content as UTF-8; the stream is
 * closed in finally, and any failure to close is ignored.
 */
package com.util.wheelviewdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 里的文本文件
 */
public class FileUtil {

	/**
	 * 返回文件的全部文字(UTF-8); 读不到时返回空字符串, 调用方解析JSON时会得到 JSONException
	 */
	public static String readAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding happens once at the end, so a multi-byte character split across two chunks
			// is still read correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
