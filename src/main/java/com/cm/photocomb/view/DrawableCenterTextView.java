/*
 * At each draw, the text and its side drawable are measured as one block. Gravity pushes that
 * block to the drawable's side, and the canvas is shifted by half the leftover width so the block
 * lands centered.
 */
package com.cm.photocomb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that draws its left (or right) drawable and its text together in the middle of the
 * view instead of at the edge.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable side = drawables[0] != null ? drawables[0] : drawables[2];
		if (side != null) {
			float textWidth = getPaint().measureText(getText().toString());
			int drawableWidth = side.getIntrinsicWidth();
			// The block is the text, the drawable and the gap between them. With inner width 200,
			// text 100, drawable 40 and gap 10, 50 pixels are left over, so the canvas moves 25.
			float bodyWidth = textWidth + drawableWidth + getCompoundDrawablePadding();
			int inner = getWidth() - getPaddingLeft() - getPaddingRight();
			setGravity(Gravity.CENTER_VERTICAL | (drawables[0] != null ? Gravity.LEFT : Gravity.RIGHT));
			float offset = (inner - bodyWidth) / 2;
			// With a right drawable the block starts against the right edge, so the shift goes
			// left.
			canvas.translate(drawables[0] != null ? offset : -offset, 0);
		}
		super.onDraw(canvas);
	}
}
