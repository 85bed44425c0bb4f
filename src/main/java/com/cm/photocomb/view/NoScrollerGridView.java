package com.cm.photocomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of all its rows, so it can sit inside a list item.
 */
public class NoScrollerGridView extends GridView {

	public NoScrollerGridView(Context context) {
		super(context);
	}

	public NoScrollerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This large AT_MOST bound lets the grid measure all its rows, so it never scrolls. The
		// shift keeps the value within MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
