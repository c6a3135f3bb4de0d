/*
 * Draws the image offscreen and then stamps it onto the real canvas as a circle. ImageView renders
 * into a view-sized ARGB bitmap, and the paint's BitmapShader samples that bitmap while drawCircle
 * fills the centred circle of the padded content area.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 图片照常按 scaleType 画好, 再只把内容区内最大的圆显示出来
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;
	private Canvas bitmapCanvas;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width <= 0 || height <= 0) {
			return;
		}
		// The bitmap, its canvas and the shader are rebuilt together, and only when the view size
		// changes, because the shader is bound to that one bitmap.
		if (bitmap == null || bitmap.getWidth() != width
				|| bitmap.getHeight() != height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		// Clears the previous frame, so transparent parts of a new image do not show old pixels.
		bitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(bitmapCanvas);
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();
		// Example: a 200x120 view with 10px padding on every side gives content of 180x100, radius
		// 50 and centre (100, 60).
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
