package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Small working replacement for the PhotoView library's attacher (zoom for an ImageView; the
 * library is not served here), with only the members the app uses. The image is fitted into the
 * view, pinch zooms it (1x to 3x), double tap toggles 1x/2x at the tap point, a drag pans a zoomed
 * image, and a single tap on the photo is reported to the OnPhotoTapListener with the tap's
 * position as fractions (0..1) of the photo's width and height. While the image is not zoomed, or
 * is panned to its edge, a surrounding pager still gets the swipe.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	/** Fits the drawable into the view, centred. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan on top of the fit. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;

	private Drawable fittedDrawable;
	private int fittedDrawableWidth, fittedDrawableHeight, fittedViewWidth, fittedViewHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		Context context = imageView.getContext();
		imageView.setScaleType(ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = target / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX() - imageView.getPaddingLeft(),
						detector.getFocusY() - imageView.getPaddingTop());
				applyMatrix();
				return true;
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// A drag stops dead when the finger lifts, because this stub never handles onFling,
			// while the library keeps the image moving after a fast drag.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				RectF rect = getDisplayRect();
				if (rect != null) {
					// At the edge the drag is moving towards, the pager may take the swipe.
					int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
					boolean atEdge = (distanceX > 0 && rect.right <= viewWidth + 0.5f)
							|| (distanceX < 0 && rect.left >= -0.5f);
					if (atEdge && Math.abs(distanceX) > Math.abs(distanceY)) {
						disallowParentIntercept(false);
					}
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			// Jumps straight between 1x and 2x with no animation, unlike the library, which
			// animates the zoom and steps through its medium and maximum scales before returning
			// to the minimum.
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				if (scale < MID_SCALE - 0.01f) {
					float factor = MID_SCALE / scale;
					suppMatrix.postScale(factor, factor, x(e), y(e));
				} else {
					suppMatrix.reset();
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(x(e), y(e))) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
							(x(e) - rect.left) / rect.width(), (y(e) - rect.top) / rect.height());
					return true;
				}
				return false;
			}
		});

		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.photoTapListener = listener;
	}

	/** Fits the current drawable into the view again and drops any zoom (and takes the scale type back from an image loader). */
	public void update() {
		imageView.setScaleType(ScaleType.MATRIX);
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		fittedDrawable = drawable;
		fittedViewWidth = viewWidth;
		fittedViewHeight = viewHeight;
		fittedDrawableWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
		fittedDrawableHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;

		baseMatrix.reset();
		suppMatrix.reset();
		if (fittedDrawableWidth > 0 && fittedDrawableHeight > 0 && viewWidth > 0 && viewHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, fittedDrawableWidth, fittedDrawableHeight),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Re-fits when the drawable or the view size changed since the last fit. */
	@Override
	public boolean onPreDraw() {
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (drawable != fittedDrawable || viewWidth != fittedViewWidth || viewHeight != fittedViewHeight
				|| (drawable != null && (drawable.getIntrinsicWidth() != fittedDrawableWidth
						|| drawable.getIntrinsicHeight() != fittedDrawableHeight))) {
			update();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A zoomed image keeps the drag for panning; otherwise the pager may swipe.
			disallowParentIntercept(getScale() > 1.01f);
		} else if (event.getPointerCount() > 1) {
			disallowParentIntercept(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** Touch position inside the padding, where the matrix draws. */
	private float x(MotionEvent e) {
		return e.getX() - imageView.getPaddingLeft();
	}

	private float y(MotionEvent e) {
		return e.getY() - imageView.getPaddingTop();
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** Where the drawable is shown, in view coordinates (inside the padding), or null if there is none. */
	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/** Keeps the image centred where it is smaller than the view and edge-to-edge where larger, then shows it. */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			float dx = 0, dy = 0;
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(getDrawMatrix());
	}
}
