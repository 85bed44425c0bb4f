/*
 * Measures as a normal ListView first. Unless the width is EXACTLY, it then measures every adapter
 * item with UNSPECIFIED specs and sets the width to the widest item plus horizontal padding. The
 * height the superclass chose is kept.
 */
package com.cm.photocomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView as wide as its widest item (album pop-up list).
 */
public class WrapWidthListView extends ListView {

	public WrapWidthListView(Context context) {
		super(context);
	}

	public WrapWidthListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapWidthListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			return;
		}
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int maxWidth = 0;
		View item = null;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// The previous item is passed back as the convert view, so the adapter can reuse one
			// view for all rows.
			item = adapter.getView(i, item, this);
			if (item.getLayoutParams() == null) {
				// Rows that arrive without layout params get WRAP_CONTENT ones before they are
				// measured.
				item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			item.measure(unspecified, unspecified);
			maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
		}
		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			// AT_MOST caps the width: a widest item of 200 px with padding 8 + 8 gives 216, which
			// is held to 180 under a 180 px limit.
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		setMeasuredDimension(width, getMeasuredHeight());
	}
}
