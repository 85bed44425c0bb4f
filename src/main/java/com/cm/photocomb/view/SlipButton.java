/*
 * A two-state toggle view. The checked field alone decides the track colour and which end the knob
 * sits at in onDraw, and every change to it is followed by invalidate so the drawing keeps up. A
 * finished tap flips the state and then reports it to the listener, while setCheck changes it
 * without any callback.
 */
package com.cm.photocomb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob; a tap flips it and reports the new
 * state.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the touch path notifies the listener; a change made here does not.
	 */
	public void setCheck(boolean isChecked) {
		checked = isChecked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 x 30 dp, which is 104 x 60 px at density 2, unless the parent's spec imposes
		// a size.
		int w = resolveSize((int) (52 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Half the height makes the track's ends semicircles. With h = 60 the knob radius is 28,
		// leaving a 2 px rim, and its centre sits 30 px in from the left or right end.
		float radius = h / 2;
		rect.set(0, 0, w, h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xdd, 0xdd, 0xdd));
		canvas.drawRoundRect(rect, radius, radius, paint);
		float knobRadius = radius - 2;
		float cx = checked ? w - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN is what makes the UP of the same gesture arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			checked = !checked;
			invalidate();
			if (listener != null) {
				listener.OnChanged(checked);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
