/*
 * Shows a RecyclerView strip of PhotoListModel images and tracks one selected position in
 * selectPhoto, which starts at 0. Binding loads each image URL through WorkApp.finalBitmap, and
 * the holder shows a border on the selected row and a mask on the rest. Tapping a photo records
 * its position, hands that item's image URL and tag list to the listener, and rebinds all rows so
 * the highlight follows.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.PhotoListModel;
import com.cm.photocomb.model.TagListModel;

import java.util.List;

public class PhotoListAdapter extends
		RecyclerView.Adapter<PhotoListAdapter.PhotoListHolder> {
	private Context context;
	private List<PhotoListModel> datas;
	private int selectPhoto = 0;
	private OnPhotoListSelectPhotoListener mListener;

	public interface OnPhotoListSelectPhotoListener {
		public void OnPhotoListSelectPhoto(String imageUrl , List<TagListModel> mTagList);
	}

	public int getSelectPhoto() {
		return selectPhoto;
	}

	public void setOnPhotoListSelectPhotoListener(
			OnPhotoListSelectPhotoListener listener) {
		mListener = listener;
	}

	public PhotoListAdapter(Context mContext, List<PhotoListModel> datas) {
		this.context = mContext;
		this.datas = datas;
	}

	@Override
	public PhotoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = View.inflate(context, R.layout.item_photo_list, null);
		PhotoListHolder holder = new PhotoListHolder(itemView);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(PhotoListHolder holder, final int position) {
		holder.setDataAndRefreshUI(datas.get(position), position);

		// Rebinding replaces this listener, so the captured position is always the one currently
		// bound to this holder.
		holder.mImgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhoto = position;
				if(mListener != null){
					// Both the URL and the tag list are read from the item at the new selectPhoto
					// index, so the listener gets the tapped photo's data.
					mListener.OnPhotoListSelectPhoto(datas.get(selectPhoto).getImageurl(),datas.get(selectPhoto).getTaglist());
				}
				// Example: with row 0 selected, tapping row 2 sets selectPhoto to 2, and the full
				// rebind gives row 2 the border and masks every other row.
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return datas != null ? datas.size() : 0 ;
	}
	
	public 	class PhotoListHolder extends RecyclerView.ViewHolder {
		private  ImageView mImgPhoto ,mImgMask, mImgBorder;

		public PhotoListHolder(View itemView) {
			super(itemView);
			mImgPhoto =(ImageView) itemView.findViewById(R.id.img_photo);
			mImgMask = (ImageView)itemView.findViewById(R.id.img_mask);
			mImgBorder = (ImageView)itemView.findViewById(R.id.img_border);
		}
		
		public void setDataAndRefreshUI(PhotoListModel mphoto, int position){
			WorkApp.finalBitmap.displayForPhotoListItem(mImgPhoto, mphoto.getImageurl());
			setMaskAndBorder(position);
		}
		
		/**
		 * The border and the mask never show together; only the row equal to selectPhoto gets the
		 * border.
		 */
		public void setMaskAndBorder(int position){
			if(position == selectPhoto){
				mImgBorder.setVisibility(View.VISIBLE);
				mImgMask.setVisibility(View.GONE);
			}else{
				mImgBorder.setVisibility(View.GONE);
				mImgMask.setVisibility(View.VISIBLE);
			}
		}
	}
}
