/*
 * Shows remote photos from InternetPhotoUrlEntity items as a RecyclerView grid of image cells, and
 * forwards cell clicks to an optional OnRecyclerViewItemClickListener. The listener is stored on
 * the adapter and copied into each holder when the holder is created. Each cell is one third of
 * the screen width tall, and loads the thumbnail URL, or the full URL when no thumbnail is set,
 * through the shared bitmap loader.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cm.photocomb.Entity.InternetPhotoUrlEntity;
import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * Description: RecyclerViewAdapter
 */
public class UserPhotoAdapter extends RecyclerView.Adapter<UserPhotoAdapter.MyHolder> {

	private Context context;
	private List<InternetPhotoUrlEntity> photoUrlList;
	private OnRecyclerViewItemClickListener mItemClickListener;


	/**
	 * Constructor
	 *
	 * @param context context
	 * @param datas   datas
	 */
	public UserPhotoAdapter(Context context, List<InternetPhotoUrlEntity> datas) {
		this.context = context;
		this.photoUrlList = datas;
	}

	@Override
	public int getItemCount() {
		if (photoUrlList != null) {
			return photoUrlList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Replaces the contents in place, so the list given to the constructor must be non-null and
	 * mutable. The argument is read only after clear(), so passing that same list object leaves
	 * the adapter empty.
	 */
	public void setListsClear(List<InternetPhotoUrlEntity> lists){
		photoUrlList.clear();
		photoUrlList.addAll(lists);
		notifyDataSetChanged();
	}


	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(context, R.layout.item_user_photo, null);
		// The holder keeps the listener it is given here, so setOnItemClickListener must be called
		// before the RecyclerView creates holders. Holders created earlier keep a null listener
		// and ignore clicks.
		MyHolder holder = new MyHolder(view, mItemClickListener);
		return holder;
	}

	@Override
	public void onBindViewHolder(UserPhotoAdapter.MyHolder myHolder, int position) {
		myHolder.setDataAndRefreshUI(photoUrlList.get(position));
	}


	public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView img_photo;
		private OnRecyclerViewItemClickListener mListener;

		public MyHolder(View itemView, OnRecyclerViewItemClickListener listener) {
			super(itemView);
			mListener = listener;
			img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
			itemView.setOnClickListener(this);

			// Sets the height to one third of the screen width, for example 1080 px gives 360 px.
			// The cast requires the image's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_photo.getLayoutParams();
			layoutParams.height = (int) (WorkApp.mScreenWidth / 3f);
			img_photo.setLayoutParams(layoutParams);
		}

		public void setDataAndRefreshUI(final InternetPhotoUrlEntity photoUrl) {
			if (photoUrl != null) {
				// The thumbnail is preferred over the full image. If both URLs are null or empty,
				// or the entity itself is null, no image request is made for this bind.
				if (photoUrl.getThumbnailUrl() != null && !TextUtils.isEmpty(photoUrl.getThumbnailUrl())) {
					WorkApp.finalBitmap.displayForIndex(img_photo, photoUrl.getThumbnailUrl());
				} else if (photoUrl.getUrl() != null && !TextUtils.isEmpty(photoUrl.getUrl())) {
					WorkApp.finalBitmap.displayForIndex(img_photo, photoUrl.getUrl());
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// Passes the clicked row view and the holder's current position. A missing
				// listener makes the click a no-op.
				mListener.onItemClick(v, getPosition());
			}
		}
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mItemClickListener = listener;
	}
}
