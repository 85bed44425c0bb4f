/*
 * Builds one zoomable ImageView per page on demand and removes it when the pager discards that
 * page. Each page loads the full-size URL of its entry through the app's bitmap loader. All pages
 * share one tap listener supplied by the screen.
 */
package com.cm.photocomb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.Entity.InternetPhotoUrlEntity;
import com.cm.photocomb.base.WorkApp;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable full-screen pages of photos on the server (their full-size URLs).
 */
public class InternetImgViewPagerAdapter extends PagerAdapter {

	private List<InternetPhotoUrlEntity> list;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

	public InternetImgViewPagerAdapter(List<InternetPhotoUrlEntity> list,
			PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
		this.list = list;
		this.onPhotoTapListener = onPhotoTapListener;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager rather than a crash.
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
		// Wraps the plain ImageView with pinch-zoom and tap detection, and sends taps to the
		// shared listener.
		PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
		attacher.setOnPhotoTapListener(onPhotoTapListener);
		WorkApp.finalBitmap.displayFullScreen(imageView, list.get(position).getUrl());
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
