/*
 * Draws the wish bar: a grey track with a red fill up to the clamped progress, and up to three
 * stage dots at one third, two thirds and the right end, each with a price and a count beneath it.
 * The constructor converts all sizes from dp and sp. onMeasure asks for the padding, the dot
 * diameter, the gap and two text lines. onDraw centres that block vertically in whatever height it
 * is given.
 */
package com.lormetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * 种草进度条: 一条横条按进度填色, 上面三个阶段点(100、200、300根),
 * 每个点下面写着那个阶段的价格和根数。进度以整条为1: 1及以上填满, 三个阶段都已达到。
 */
public class WishesProgressbar extends View {

	private static final int COLOR_DONE = Color.rgb(0xFF, 0x55, 0x55);
	private static final int COLOR_PENDING = Color.rgb(0xDD, 0xDD, 0xDD);
	private static final int COLOR_TEXT = Color.rgb(0x66, 0x66, 0x66);

	private final float fraction;
	private final String[] prices;
	private final String[] numbers;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;
	private final float radius;
	private final float gap;

	/**
	 * @param progress 进度, 整条为1
	 * @param prices 三个阶段的价格
	 * @param numbers 三个阶段的根数
	 */
	public WishesProgressbar(Context context, float progress, String[] prices, String[] numbers) {
		super(context);
		// Clamped to 0..1, so 1.4 draws a full bar and -0.2 an empty one.
		this.fraction = Math.max(0, Math.min(1, progress));
		this.prices = prices;
		this.numbers = numbers;
		barHeight = dp(4);
		radius = dp(6);
		gap = dp(4);
		pricePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		pricePaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setColor(COLOR_TEXT);
		int padding = (int) dp(8);
		setPadding(padding, padding, padding, padding);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private float textHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the top padding plus 2×radius plus the gap, both text line heights and the
		// bottom padding, rounded up; resolveSize keeps an EXACTLY size and caps at an AT_MOST
		// limit.
		int height = (int) Math.ceil(getPaddingTop() + radius * 2 + gap
				+ textHeight(pricePaint) + textHeight(numberPaint) + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At most three stages, never past the shorter of the two arrays; with zero stages only
		// the bar is drawn.
		int stages = Math.min(3, Math.min(prices.length, numbers.length));
		float lastHalf = radius;
		if (stages > 0) {
			// The last stage sits at the right end, so the track stops short by half its widest
			// label, or by the radius if that is larger, to keep the label inside the view.
			lastHalf = Math.max(lastHalf, Math.max(
					pricePaint.measureText(prices[stages - 1]),
					numberPaint.measureText(numbers[stages - 1])) / 2);
		}
		float left = getPaddingLeft() + radius;
		float right = getWidth() - getPaddingRight() - lastHalf;
		// A view too narrow for this draws nothing at all.
		if (right <= left) {
			return;
		}
		float content = getHeight() - getPaddingTop() - getPaddingBottom();
		float used = radius * 2 + gap + textHeight(pricePaint) + textHeight(numberPaint);
		// Spare height is split above and below the block; if the view is shorter than needed,
		// drawing starts right at the top padding.
		float cy = getPaddingTop() + Math.max(0, (content - used) / 2) + radius;

		// 横条: 先画底色, 再按进度画已达到的部分
		float fillX = left + (right - left) * fraction;
		paint.setColor(COLOR_PENDING);
		canvas.drawRect(left, cy - barHeight / 2, right, cy + barHeight / 2, paint);
		if (fraction > 0) {
			paint.setColor(COLOR_DONE);
			canvas.drawRect(left, cy - barHeight / 2, fillX, cy + barHeight / 2, paint);
		}

		// 三个阶段点和下面的价格、根数
		float priceY = cy + radius + gap - pricePaint.getFontMetrics().ascent;
		float numberY = priceY + pricePaint.getFontMetrics().descent
				- numberPaint.getFontMetrics().ascent;
		for (int i = 0; i < stages; i++) {
			// Stage i sits at (i+1)/3 of the track; with fraction 0.5, stage one (1/3) is reached
			// and stages two and three are not.
			float stageFraction = (i + 1) / 3f;
			float x = left + (right - left) * stageFraction;
			boolean reached = fraction >= stageFraction;
			paint.setColor(reached ? COLOR_DONE : COLOR_PENDING);
			canvas.drawCircle(x, cy, radius, paint);
			// Reached prices turn red, while counts always stay grey.
			pricePaint.setColor(reached ? COLOR_DONE : COLOR_TEXT);
			canvas.drawText(prices[i], x, priceY, pricePaint);
			canvas.drawText(numbers[i], x, numberY, numberPaint);
		}
	}
}
