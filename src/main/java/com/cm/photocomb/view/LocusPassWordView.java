package com.cm.photocomb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-dot gesture input. The user draws a path through the dots; when the finger lifts, the
 * dots passed are reported in order as a string of their indexes 0-8 (row by row), for example
 * "0125". markError shows the drawn path in red until it is cleared.
 */
public class LocusPassWordView extends View {

	/**
	 * Called once per gesture, when the finger lifts, and only if at least one dot was passed.
	 */
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	/** How long an error path stays on screen before it is cleared. */
	private static final long ERROR_CLEAR_DELAY = 1000;

	private static final int COLOR_NORMAL = Color.rgb(0xcc, 0xcc, 0xcc);
	private static final int COLOR_SELECTED = Color.rgb(0x33, 0x99, 0xff);
	private static final int COLOR_ERROR = Color.rgb(0xff, 0x44, 0x44);

	/**
	 * Centre x and y of each dot, indexed 0-8 row by row; set in onSizeChanged.
	 */
	private final float[][] points = new float[9][2];
	private float dotRadius;
	private final List<Integer> selected = new ArrayList<Integer>();
	/**
	 * Finger position for the trailing line to the last dot; -1 means there is no trailing line.
	 */
	private float moveX = -1, moveY = -1;
	private boolean drawing;
	private boolean error;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.mCompleteListener = listener;
	}

	/**
	 * Shows the current path as wrong; it is cleared after a short delay or at the next touch.
	 */
	public void markError() {
		error = true;
		invalidate();
		// Removing first keeps at most one pending clear, so repeated calls restart the delay
		// instead of stacking.
		removeCallbacks(clearTask);
		postDelayed(clearTask, ERROR_CLEAR_DELAY);
	}

	public void clearPassword() {
		removeCallbacks(clearTask);
		selected.clear();
		error = false;
		drawing = false;
		moveX = moveY = -1;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is the largest square inside the padding, centred along the longer side.
		// Example: 300 x 400 with no padding gives side 300, cell 100, top 50 and dot radius 25.
		float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float cell = side / 3;
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2;
		dotRadius = cell / 4;
		for (int i = 0; i < 9; i++) {
			// Dot i sits in column i % 3 and row i / 3, so dot 5 is in the middle row, right
			// column.
			points[i][0] = left + cell * (i % 3) + cell / 2;
			points[i][1] = top + cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int pathColor = error ? COLOR_ERROR : COLOR_SELECTED;
		// lines first, so the dots are drawn over them
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dotRadius / 5);
		paint.setColor(pathColor);
		for (int i = 1; i < selected.size(); i++) {
			float[] a = points[selected.get(i - 1)];
			float[] b = points[selected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], paint);
		}
		// The line to the finger is drawn only during a gesture and after at least one move.
		if (drawing && !selected.isEmpty() && moveX >= 0) {
			float[] last = points[selected.get(selected.size() - 1)];
			canvas.drawLine(last[0], last[1], moveX, moveY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dotRadius / 8);
			paint.setColor(on ? pathColor : COLOR_NORMAL);
			canvas.drawCircle(points[i][0], points[i][1], dotRadius, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(points[i][0], points[i][1], dotRadius / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch drops any earlier path, including an error path still on screen.
			clearPassword();
			drawing = true;
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!drawing) {
				return true;
			}
			moveX = x;
			moveY = y;
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (!drawing) {
				return true;
			}
			drawing = false;
			moveX = moveY = -1;
			invalidate();
			// A touch that passed no dot reports nothing. Example: dots 0, 1, 2, 5 give "0125".
			if (!selected.isEmpty() && mCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				for (int index : selected) {
					password.append(index);
				}
				mCompleteListener.onComplete(password.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		return true;
	}

	/**
	 * Adds the dot under (x, y) if it is not in the path yet; a dot lying straight between the
	 * last one and the new one is added first, as the finger crossed it.
	 */
	private void addPointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - points[i][0];
			float dy = y - points[i][1];
			// A dot counts as hit within the square root of 1.5 times its radius, about 1.22
			// radii. Dots already in the path are skipped, so each index appears at most once.
			if (dx * dx + dy * dy <= dotRadius * dotRadius * 1.5f && !selected.contains(i)) {
				if (!selected.isEmpty()) {
					int last = selected.get(selected.size() - 1);
					// Even column and row sums mean the two dots are two steps apart in a line, so
					// the centre dot lies between them. Example: 0 then 8 adds 4, 0 then 6 adds 3,
					// and 0 then 1 adds nothing.
					if ((last % 3 + i % 3) % 2 == 0 && (last / 3 + i / 3) % 2 == 0) {
						int middle = (last + i) / 2;
						if (!selected.contains(middle)) {
							selected.add(middle);
						}
					}
				}
				selected.add(i);
				// At most one new dot per call, plus the one crossed on the way.
				break;
			}
		}
		invalidate();
	}
}
