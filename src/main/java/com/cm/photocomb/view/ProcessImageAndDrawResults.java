package com.cm.photocomb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cm.photocomb.dao.UICallBackDao;
import com.luxand.FSDK;

/**
 * Overlay on the camera preview of the face-password screen. Each invalidate() after a new
 * preview frame (NV21 in mYUVData) converts the frame to 24-bit RGB, feeds it to the Luxand
 * tracker and draws a frame around every tracked face. When one face ID has been tracked for
 * LOCK_TIME ms it is handed to the callback as the face password.
 */
public class ProcessImageAndDrawResults extends View {

	private static final int MAX_FACES = 5;
	/** How long the same face must stay in view before it is reported. */
	private static final long LOCK_TIME = 2000;

	/**
	 * Set by the screen. onDraw does nothing until the tracker and both buffers are set.
	 */
	public FSDK.HTracker mTracker;
	public byte[] mYUVData;
	/**
	 * Must hold mImageWidth * mImageHeight * 3 bytes. mYUVData must hold at least width * height *
	 * 3 / 2 bytes, the NV21 size.
	 */
	public byte[] mRGBData;
	public int mImageWidth;
	public int mImageHeight;
	/** The preview is shown turned by 90 degrees (portrait), so the frame is turned the same way. */
	public boolean rotated;
	/** Set to 1 by the screen to stop processing; answered with mStopped = 1 at the next frame. */
	public int mStopping;
	public int mStopped;

	private final UICallBackDao callBack;
	private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private byte[] mRotatedData;
	private long lockedId = -1;
	private long lockedSince;

	public ProcessImageAndDrawResults(Context context, UICallBackDao callBack) {
		super(context);
		this.callBack = callBack;
		mStopping = 0;
		mStopped = 0;
		rotated = false;
		facePaint.setStyle(Paint.Style.STROKE);
		facePaint.setColor(Color.GREEN);
		facePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once stopping is asked for, no frame is processed and the stop is acknowledged.
		if (mStopping == 1) {
			mStopped = 1;
			super.onDraw(canvas);
			return;
		}
		if (mYUVData == null || mRGBData == null || mTracker == null) {
			super.onDraw(canvas);
			return;
		}

		decodeYUV420SP(mRGBData, mYUVData, mImageWidth, mImageHeight);
		byte[] rgb = mRGBData;
		int width = mImageWidth;
		int height = mImageHeight;
		if (rotated) {
			// The buffer is reused between frames and reallocated only when the frame size
			// changes.
			if (mRotatedData == null || mRotatedData.length != mRGBData.length) {
				mRotatedData = new byte[mRGBData.length];
			}
			rotateClockwise(mRGBData, mRotatedData, mImageWidth, mImageHeight);
			rgb = mRotatedData;
			// After turning, the frame's width and height swap.
			width = mImageHeight;
			height = mImageWidth;
		}

		FSDK.HImage image = new FSDK.HImage();
		FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
		imageMode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
		// The row stride is width * 3 because the RGB pixels are packed with no row padding. A
		// frame that fails to load is skipped.
		if (FSDK.LoadImageFromBuffer(image, rgb, width, height, width * 3, imageMode) != FSDK.FSDKE_OK) {
			super.onDraw(canvas);
			return;
		}
		long[] ids = new long[MAX_FACES];
		long[] faceCount = new long[1];
		int res = FSDK.FeedFrame(mTracker, 0, image, faceCount, ids);
		// Freed whether or not FeedFrame succeeded.
		FSDK.FreeImage(image);
		if (res != FSDK.FSDKE_OK) {
			// A failed feed counts as no faces, which also resets the lock below.
			faceCount[0] = 0;
		}

		// the frame is stretched over the whole view
		float scaleX = (float) getWidth() / width;
		float scaleY = (float) getHeight() / height;
		// Capped at the length of ids.
		long count = Math.min(faceCount[0], MAX_FACES);
		for (int i = 0; i < count; i++) {
			FSDK.TFacePosition face = new FSDK.TFacePosition();
			if (FSDK.GetTrackerFacePosition(mTracker, 0, ids[i], face) != FSDK.FSDKE_OK) {
				continue;
			}
			// The box side is 1.2 times the face width, centred on (xc, yc) in frame pixels before
			// scaling.
			float half = face.w * 0.6f;
			canvas.drawRect((face.xc - half) * scaleX, (face.yc - half) * scaleY,
					(face.xc + half) * scaleX, (face.yc + half) * scaleY, facePaint);
		}

		if (count > 0) {
			long now = System.currentTimeMillis();
			// Only the first tracked face counts. A new ID restarts the timer. The same ID is
			// reported after LOCK_TIME, and again every LOCK_TIME while it stays.
			if (ids[0] != lockedId) {
				lockedId = ids[0];
				lockedSince = now;
			} else if (now - lockedSince >= LOCK_TIME) {
				lockedSince = now;
				callBack.callBack(lockedId);
			}
		} else {
			// With no face in view, the next face starts a fresh wait.
			lockedId = -1;
		}
		super.onDraw(canvas);
	}

	/**
	 * NV21 (camera preview) to packed 24-bit RGB.
	 */
	private static void decodeYUV420SP(byte[] rgb, byte[] yuv420sp, int width, int height) {
		// NV21 holds width * height Y bytes, then one interleaved V,U pair per 2 x 2 block, so
		// each chroma row serves two Y rows.
		final int frameSize = width * height;
		int yp = 0;
		for (int j = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				// Y is offset by 16 and clamped at 0.
				int y = (0xff & ((int) yuv420sp[yp])) - 16;
				if (y < 0) {
					y = 0;
				}
				// V and U are read on even columns and reused for the odd column after them.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				// Fixed-point BT.601 with coefficients times 1024, for example 1.164 becomes 1192.
				// Clamping to 262143 (2^18 - 1) and shifting right by 10 gives 0..255.
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				rgb[yp * 3] = (byte) (r >> 10);
				rgb[yp * 3 + 1] = (byte) (g >> 10);
				rgb[yp * 3 + 2] = (byte) (b >> 10);
			}
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}

	/**
	 * Turns a packed RGB frame 90 degrees clockwise: a width x height frame becomes height x width.
	 */
	private static void rotateClockwise(byte[] src, byte[] dst, int width, int height) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int from = (y * width + x) * 3;
				// Pixel (x, y) goes to row x, column height - 1 - y. Example: in a 4 x 3 frame,
				// (0, 0) lands at row 0, column 2, the top-right of the 3-wide result.
				int to = (x * height + (height - 1 - y)) * 3;
				dst[to] = src[from];
				dst[to + 1] = src[from + 1];
				dst[to + 2] = src[from + 2];
			}
		}
	}
}
