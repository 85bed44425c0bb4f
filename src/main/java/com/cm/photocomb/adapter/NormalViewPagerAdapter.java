/*
 * Creates one zoomable ImageView per pager page. Normal photos are loaded straight from their file
 * path by the app's bitmap loader. Private ones go through showPrivate, which decodes on a worker
 * thread and posts the bitmap back to the view. getItemPosition returns POSITION_NONE, so every
 * page is rebuilt after notifyDataSetChanged and removed or changed photos show up.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPhoto;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable full-screen pages of local photos. With isPrivate the photos are private-album files
 * (getFile_name, stored encrypted): each page decodes a decrypted temporary copy and deletes it.
 */
public class NormalViewPagerAdapter extends PagerAdapter {

	/** Longest side a private photo is decoded to. */
	private static final int MAX_SIDE = 2048;

	private List<XPhoto> list;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;
	/**
	 * Set once in the constructor; it decides for every page whether the file name or the file
	 * path is read.
	 */
	private boolean isPrivate;

	public NormalViewPagerAdapter(List<XPhoto> list, PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
		this(list, onPhotoTapListener, false);
	}

	public NormalViewPagerAdapter(List<XPhoto> list, PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener,
			boolean isPrivate) {
		this.list = list;
		this.onPhotoTapListener = onPhotoTapListener;
		this.isPrivate = isPrivate;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
		attacher.setOnPhotoTapListener(onPhotoTapListener);
		XPhoto xPhoto = list.get(position);
		if (isPrivate) {
			showPrivate(container.getContext(), imageView, xPhoto.getFile_name());
		} else {
			WorkApp.finalBitmap.displayFullScreen(imageView, "file://" + xPhoto.getFile_path());
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Decrypts a copy of the private file off the UI thread (MethodUtils.encrypt turns an encrypted
	 * file back, as when a photo leaves the private album) and shows it.
	 */
	private void showPrivate(Context context, final ImageView imageView, final String priFile) {
		// A nanoTime suffix gives each page its own temp file, so two pages decoding at the same
		// time do not overwrite each other.
		final File temp = new File(context.getCacheDir(), "pri_view_" + System.nanoTime());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					MethodUtils.copyFile(priFile, temp.getAbsolutePath());
					MethodUtils.encrypt(temp.getAbsolutePath());
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
					// Doubles the sample size until the longest side fits MAX_SIDE. Example: for a
					// 5000x3000 photo, 5000/1=5000 and 5000/2=2500 are both too large, and
					// 5000/4=1250 fits, so sample ends at 4.
					int sample = 1;
					while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
						sample *= 2;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = sample;
					// If decoding fails, bitmap stays null and the view is left blank.
					bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
				} finally {
					// The decrypted copy is deleted even when copying, decrypting or decoding
					// throws.
					temp.delete();
				}
				final Bitmap result = bitmap;
				if (result != null) {
					// setImageBitmap must run on the UI thread, so the result is posted to the
					// view.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(result);
						}
					});
				}
			}
		}).start();
	}
}
