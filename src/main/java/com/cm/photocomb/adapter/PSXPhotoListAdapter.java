/*
 * Shows a RecyclerView strip of XPhoto images with one highlighted position, held in selectPhoto.
 * Each bind loads a picture through WorkApp.finalBitmap and lets the holder compare its position
 * with selectPhoto to show either a border or a mask. Tapping a photo records its position, passes
 * that photo's file path to the listener, and rebinds every row so the highlight moves.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;

import eldetor.model.XPhoto;

import java.util.List;

public class PSXPhotoListAdapter extends
		RecyclerView.Adapter<PSXPhotoListAdapter.PhotoListHolder> {
	private Context context;
	private List<XPhoto> datas;
	/**
	 * Starts at 0, so the first photo shows the border before any tap.
	 */
	private int selectPhoto = 0;
	private OnPhotoListSelectPhotoListener mListener;

	public interface OnPhotoListSelectPhotoListener {
		public void OnPhotoListSelectPhoto(String imageUrl);
	}

	public int getSelectPhoto() {
		return selectPhoto;
	}

	public void setOnPhotoListSelectPhotoListener(
			OnPhotoListSelectPhotoListener listener) {
		mListener = listener;
	}

	public PSXPhotoListAdapter(Context mContext, List<XPhoto> datas) {
		this.context = mContext;
		this.datas = datas;
	}

	@Override
	public PhotoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = View.inflate(context, R.layout.item_xphoto_list, null);
		PhotoListHolder holder = new PhotoListHolder(itemView);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(PhotoListHolder holder, final int position) {
		holder.setDataAndRefreshUI(datas.get(position), position);

		// Each bind sets a new listener, replacing the one from the holder's earlier row, so the
		// captured position matches the photo now shown.
		holder.mImgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhoto = position;
				if(mListener != null){
					String photoUrl= datas.get(selectPhoto).getFile_path() + "";
					mListener.OnPhotoListSelectPhoto(photoUrl);
				}
				// A full rebind moves the highlight: with selectPhoto at 0, tapping row 3 sets it
				// to 3, so row 3 gets the border and row 0 goes back to the mask.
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
		
		public void setDataAndRefreshUI(XPhoto mphoto, int position){
			String photoUrl = "";
			// Uses the thumbnail path when it is non-empty and falls back to the full file path
			// otherwise.
			if(!TextUtils.isEmpty(mphoto.getThumb_path())){
				photoUrl = mphoto.getThumb_path();
			}else{
				photoUrl = mphoto.getFile_path();
			}
			
			WorkApp.finalBitmap.displayForPhotoListItem(mImgPhoto, photoUrl);
			setMaskAndBorder(position);
		}
		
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
