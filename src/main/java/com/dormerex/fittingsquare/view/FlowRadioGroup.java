/*
 * onMeasure and onLayout walk the children in the same order with the same wrapping rule, so the
 * laid-out rows match the measured size. A child starts a new row when it would cross the width
 * inside the padding, unless it is already first in its row. Gone children take no space.
 * setTextColor recolours TextView children, RadioButtons included.
 */
package com.dormerex.fittingsquare.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 自动换行的RadioGroup：子控件从左到右排列，一行放不下时换到下一行
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width means no row ever wraps.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// measureChild does not subtract margins from the space it offers, while w and h below
			// add them to the measured size.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// This LayoutParams is RadioGroup's, a margin-carrying type, which is why the margins
			// can be read.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Example: with maxWidth 300 and three children 120 wide, the third gives 240 + 120 =
			// 360 > 300 and opens a second row. The x > 0 test keeps a child wider than the row
			// from leaving an empty row above it.
			if (x > 0 && x + w > maxWidth) {
				// 换行
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
			// widest keeps the longest row so a non-exact width can shrink to fit it.
			widest = Math.max(widest, x);
		}
		// Adds the last row; with no visible children the height is just the padding.
		height += rowHeight;

		// An exact width is used as given; otherwise resolveSize caps the longest row at an
		// AT_MOST limit.
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The rows split the same way as in onMeasure only while the final width equals the width
		// measured.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			// Each child sits at its measured size, shifted by its left and top margins.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	/**
	 * 选中的子控件文字标红，其余恢复为黑色
	 */
	public void setTextColor(View selected) {
		// Children that are not TextViews keep their colours; the selected view is matched by
		// identity.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(child == selected ? Color.RED : Color.BLACK);
			}
		}
	}
}
