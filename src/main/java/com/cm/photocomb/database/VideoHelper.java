/*
 * Wraps VideoProvider behind one shared instance: init stores a Context, and each method then
 * builds a fresh VideoProvider with it to list videos, count them, group them by date or make
 * thumbnails. The stored context stays null until init is called. Failures in the list and count
 * methods are logged and become null or 0. The two ImageView methods decode a thumbnail on an
 * AsyncTask background thread and set it on the view in onPostExecute on the UI thread.
 */
package com.cm.photocomb.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.ImageView;

import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.provider.VideoProvider;
import com.cm.photocomb.utils.LogUtils;

import java.util.List;

public class VideoHelper {
	private static VideoHelper instance;
	private Context context;
	
	private VideoHelper() {
	}
	
	/**
	 * Creates the instance lazily, taking the lock only while it is still null.
	 */
	public static VideoHelper getInstance() {
		if (instance == null) {
			synchronized (VideoHelper.class) {
				if (instance == null) {
					instance = new VideoHelper();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Only the first context is kept; later calls change nothing.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}
	
	public List<VideoBean> getVideoList() {
		List<VideoBean> list = null;
		
		try {
			VideoProvider provider = new VideoProvider(context);
			list = provider.getList();
		} catch(Exception e) {
			LogUtils.e(e.toString());
		}
		
		// null when the provider throws, so callers must check before iterating.
		return list;
	}
	
	public int getVideoCount() {
		int count = 0;
		
		try {
			VideoProvider provider = new VideoProvider(context);
			count = provider.getVideoCount();
		} catch(Exception e) {
			LogUtils.e(e.toString());
		}
		
		return count;
	}
	
	public List<List<VideoBean>> getVideoGroupList() {
		List<List<VideoBean>> list = null;
		
		try {
			VideoProvider provider = new VideoProvider(context);
			list = provider.getVideoListGroupByDate();
		} catch(Exception e) {
			LogUtils.e(e.toString());
		}
		
		return list;
	}
	
	/**
	 * If the group list is null, size throws and 0 is returned after logging; otherwise each group
	 * is logged before counting.
	 */
	public int getVideoGroupCount(){
		int count = 0;
		try {
			List<List<VideoBean>> list = getVideoGroupList();
			for ( int i=0 ; i<list.size(); i++ ) {
				LogUtils.i("video",list.get(i).toString());
			}
			count = list.size();
		} catch(Exception e) {
			LogUtils.e(e.toString());
		}
		return count;
	}
	
	/**
	 * Runs on the calling thread and lets exceptions escape, unlike the list and count methods.
	 */
	public Bitmap getVideoThumbnail(String path) {
		VideoProvider provider = new VideoProvider(context);
		return provider.getVideoThumbnail(path);
	}
	
	public void getVideoThumbnail(final ImageView img, final String filePath) {
		new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				VideoProvider provider = new VideoProvider(context);
				Bitmap bitmap = provider.getVideoThumbnail(filePath);
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// Sets whatever the provider returned, including null, on the view.
				img.setImageBitmap(result);
			}
		}.execute();
	}
	
	public void getVideoThumbnailBySystem(final ImageView img, final String filePath) {
		new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				// MICRO_KIND asks for the platform's smallest thumbnail; null comes back when the
				// video cannot be decoded.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MICRO_KIND);
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				img.setImageBitmap(result);
			}
		}.execute();
	}
}
