/*
 * Draws a coloured indicator under the selected child tab, plus a line along the bottom edge, for
 * SlidingTabLayout. The layout passes the pager's position and scroll fraction to
 * onViewPagerPageChanged, and onDraw then slides the indicator between the current tab and the
 * next one and blends their colours by that fraction. Indicator colours come from a custom
 * colorizer when one is set, otherwise from a default colorizer that cycles through an array of
 * colours.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {
	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] colors;

		@Override
		public final int getIndicatorColor(final int position) {
			// Cycles through the array by position; with 3 colours, position 4 gets colors[1].
			return this.colors[position % this.colors.length];
		}

		void setIndicatorColors(final int... colors) {
			this.colors = colors;
		}
	}
	private SlidingTabLayout.TabColorizer customTabColorizer;
	private final SimpleTabColorizer defaultColorizer;
	private final int bottomBorderThickness;
	private final int defaultBottomBorderColor;
	private final Paint bottomBorderPaint;
	private final int selectedIndicatorThickness;
	private final Paint selectedIndicatorPaint;
	private int selectedPosition;
	private float selectionOffset;

	SlidingTabStrip(final Context context) {
		this(context, null);
	}

	SlidingTabStrip(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw by default, so this is needed for the indicator and border
		// to be drawn.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;
		// The default border colour keeps the theme foreground's RGB and sets its alpha to 38 of
		// 255.
		this.defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 38);

		this.defaultColorizer = new SimpleTabColorizer();
		this.defaultColorizer.setIndicatorColors(0xFF33B5E5);
		this.bottomBorderThickness = (int) (0 * density);
		this.bottomBorderPaint = new Paint();
		this.bottomBorderPaint.setColor(this.defaultBottomBorderColor);
		// 3dp in pixels; the indicator fills this much height at the bottom of the strip.
		this.selectedIndicatorThickness = (int) (3 * density);
		this.selectedIndicatorPaint = new Paint();
	}

	/**
	 * Keeps the red, green and blue of the colour and replaces its alpha.
	 */
	private static int withAlpha(final int color, final byte alpha) {
		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);
		return Color.argb(alpha, r, g, b);
	}

	/**
	 * Weights color1 by ratio and color2 by the rest; for example, ratio 0.25 with red channels
	 * 200 and 0 gives 50. The result is always opaque because Color.rgb drops alpha.
	 */
	private static int blendColors(final int color1, final int color2, final float ratio) {
		final float inverseRatio = 1.0f - ratio;
		final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	/**
	 * Stores the position and fraction that onDraw reads, and invalidates so the indicator is
	 * redrawn.
	 */
	void onViewPagerPageChanged(final int position, final float positionOffset) {
		this.selectedPosition = position;
		this.selectionOffset = positionOffset;
		invalidate();
	}

	void setCustomTabColorizer(final SlidingTabLayout.TabColorizer customTabColorizer) {
		this.customTabColorizer = customTabColorizer;
		invalidate();
	}

	void setSelectedIndicatorColors(final int... colors) {
		// Make sure that the custom colorizer is removed
		this.customTabColorizer = null;
		this.defaultColorizer.setIndicatorColors(colors);
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		final SlidingTabLayout.TabColorizer tabColorizer = this.customTabColorizer != null? this.customTabColorizer: this.defaultColorizer;

		// Thick colored underline below the current selection
		if (childCount > 0) {
			// Assumes selectedPosition is a valid child index; it starts at 0, and the layout
			// passes only in-range positions.
			final View selectedTitle = getChildAt(this.selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(this.selectedPosition);

			// Blends only while partly scrolled toward an existing next tab; for the last tab, or
			// at rest, the current tab's colour and bounds are used as they are.
			if (this.selectionOffset > 0f && this.selectedPosition < (getChildCount() - 1)) { // "Scrolled" to a degree.
				final int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
				if (color != nextColor) {
					// nextColor is passed first, so an offset of 0 gives the current colour and an
					// offset of 1 gives the next one.
					color = blendColors(nextColor, color, this.selectionOffset);
				}
				// Draw the selection partway between the tabs
				final View nextTitle = getChildAt(this.selectedPosition + 1);
				// Linear interpolation between the two tabs; at offset 0.5 with lefts 0 and 200,
				// the indicator's left is 100.
				left = (int) ((this.selectionOffset * nextTitle.getLeft()) + ((1.0f - this.selectionOffset) * left));
				right = (int) ((this.selectionOffset * nextTitle.getRight()) + ((1.0f - this.selectionOffset) * right));
			}
			this.selectedIndicatorPaint.setColor(color);
			canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.selectedIndicatorPaint);
		}
		canvas.drawRect(0, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint); // Thin underline along the entire bottom edge
	}
}
