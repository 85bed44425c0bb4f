/*
 * Decodes the image at the path given in the intent, downsampled so its longer side is at most
 * 1280 pixels, and finishes with a toast if there is no path or decoding fails. ClipView, added to
 * the frame, fits the bitmap inside the view and overlays a square selection, 80% of the shorter
 * displayed side, that can only be dragged within the image. On confirm, clip maps the square back
 * to bitmap pixels and caps it at 300 pixels. The PNG bytes are returned under "bitmap" with
 * RESULT_OK.
 */
package com.cm.photocomb.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.utils.MethodUtils;

import java.io.ByteArrayOutputStream;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 裁剪模板头像：显示 IntentCom.Intent_data 指定的图片，用户拖动正方形选框，确定后把选中的部分以
 * PNG 字节放在结果的 "bitmap" 里返回
 */
public class ClipPictureActivity extends BaseFragmentActivity {

	@ViewInject(R.id.frame)
	private FrameLayout frame;

	/**
	 * Decoded once in initView and read by ClipView for both drawing and cropping; ClipView is
	 * only created once this is non-null.
	 */
	private Bitmap bitmap;
	private ClipView clipView;

	@Override
	protected int getCotentView() {
		return R.layout.activity_cut;
	}

	@Override
	protected void initView() {
		String path = getIntent().getStringExtra(IntentCom.Intent_data);
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// Doubles the sample size until the longer side fits. A 4000x3000 photo gives 4000,
			// then 2000, then 1000, so inSampleSize ends at 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		if (bitmap == null) {
			MethodUtils.showToast(getApplicationContext(), getString(R.string.sc_cut_fail));
			finish();
			return;
		}
		clipView = new ClipView(context);
		frame.addView(clipView);
	}

	@Event(value = { R.id.txt_back, R.id.txt_right })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_right:
			// clip returns null before the view has a size, so an early tap is ignored.
			Bitmap clip = clipView.clip();
			if (clip == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			clip.compress(Bitmap.CompressFormat.PNG, 100, out);
			Intent data = new Intent();
			data.putExtra("bitmap", out.toByteArray());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * 把图片居中缩放显示，上面盖一个可拖动的正方形选框
	 */
	private class ClipView extends View {
		private static final int OUT_SIZE = 300;// 返回头像的最大边长
		private final Paint paint = new Paint();
		private final RectF imgRect = new RectF();
		private final RectF clipRect = new RectF();
		private float lastX, lastY;

		public ClipView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fit-inside scale. A 1000x500 bitmap in a 1080x1600 view gives min(1.08, 3.2) = 1.08,
			// so it is drawn 1080x540 and centred vertically, and the square is 540*0.8 = 432
			// pixels.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float dw = bitmap.getWidth() * scale, dh = bitmap.getHeight() * scale;
			imgRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
			float side = Math.min(dw, dh) * 0.8f;
			clipRect.set(imgRect.centerX() - side / 2, imgRect.centerY() - side / 2, imgRect.centerX() + side / 2,
					imgRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// After drawing the bitmap into imgRect, the four bands of the image outside the
			// selection are dimmed: full-width strips above and below, and side strips level with
			// the selection.
			canvas.drawBitmap(bitmap, null, imgRect, null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawRect(imgRect.left, imgRect.top, imgRect.right, clipRect.top, paint);
			canvas.drawRect(imgRect.left, clipRect.bottom, imgRect.right, imgRect.bottom, paint);
			canvas.drawRect(imgRect.left, clipRect.top, clipRect.left, clipRect.bottom, paint);
			canvas.drawRect(clipRect.right, clipRect.top, imgRect.right, clipRect.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.WHITE);
			canvas.drawRect(clipRect, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// 选框只在图片范围内移动
				float dx = Math.max(imgRect.left - clipRect.left,
						Math.min(imgRect.right - clipRect.right, event.getX() - lastX));
				// Each delta is clamped so the selection's edge stops at the image's edge; the
				// vertical clamp mirrors the horizontal one.
				float dy = Math.max(imgRect.top - clipRect.top,
						Math.min(imgRect.bottom - clipRect.bottom, event.getY() - lastY));
				clipRect.offset(dx, dy);
				// The last position is updated even when the move was clamped, so dragging back
				// moves the square at once.
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}

		/**
		 * @return 选框下的图片，边长不超过 OUT_SIZE；视图还没有大小时为 null
		 */
		Bitmap clip() {
			if (imgRect.width() <= 0) {
				return null;
			}
			// View-to-bitmap factor. Width alone is enough because the fit keeps the aspect ratio.
			// In the example, 1000/1080 ≈ 0.926, so the 432-pixel square covers about 400 bitmap
			// pixels.
			float scale = bitmap.getWidth() / imgRect.width();
			int x = Math.max(0, Math.round((clipRect.left - imgRect.left) * scale));
			int y = Math.max(0, Math.round((clipRect.top - imgRect.top) * scale));
			// Limited to what remains of the bitmap from x and y, so rounding cannot push
			// createBitmap past an edge.
			int side = Math.min(Math.round(clipRect.width() * scale),
					Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
			Bitmap clip = Bitmap.createBitmap(bitmap, x, y, side, side);
			// Only downscales; a square of 300 pixels or less is returned at its own size.
			if (side > OUT_SIZE) {
				clip = Bitmap.createScaledBitmap(clip, OUT_SIZE, OUT_SIZE, true);
			}
			return clip;
		}
	}
}
