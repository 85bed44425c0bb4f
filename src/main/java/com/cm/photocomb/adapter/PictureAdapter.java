/*
 * Shows at most six photos from a list of XPhoto items as cells. Each cell loads the local
 * thumbnail when one is recorded and the full file otherwise, and marks photos the database
 * reports as collected. When the list holds more than six photos, the sixth cell shows a mask with
 * the total count and opens ImgListActivity. Every other tap opens ImgBrowseActivity at the tapped
 * photo and passes the whole list. The person, camera type, firstPosition and photoType are
 * forwarded unchanged as intent extras to those screens.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.ui.album.ImgBrowseActivity;
import com.cm.photocomb.ui.index.ImgListActivity;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

	private List<XPhoto> list;
	private Context mContext;
	private XPerson xPerson;
	private int vCameraType;
	/**
	 * firstPosition and photoType stay 0 until their setters are called.
	 */
	private int firstPosition;
	private int photoType;
	private boolean isRemove = false;

	/**
	 * Leaves xPerson null and vCameraType 0, and the intents then carry those values.
	 */
	public PictureAdapter(List<XPhoto> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	public PictureAdapter(List<XPhoto> list, Context context, XPerson xPerson, int vCameraType) {
		this.list = list;
		this.mContext = context;
		this.xPerson = xPerson;
		this.vCameraType = vCameraType;
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	public void setFirstPosition(int firstPosition) {
		this.firstPosition = firstPosition;
	}

	public int getPhotoType() {
		return photoType;
	}

	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = View.inflate(viewGroup.getContext(), R.layout.picture_item,
				null);

		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView img;
		public ImageView imgMask;
		private ImageView img_mark;
		public LinearLayout layout_total;
		public TextView text_total;

		public ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.ItemImage);
			imgMask = (ImageView) itemView.findViewById(R.id.img_mask);
			img_mark = (ImageView) itemView.findViewById(R.id.img_mark);
			layout_total = (LinearLayout) itemView
					.findViewById(R.id.layout_total);
			text_total = (TextView) itemView.findViewById(R.id.txt_total);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {

		// A database lookup runs on every bind to decide the collected mark.
		viewHolder.img_mark.setVisibility(getColletStatus(list.get(position)
				.getFile_path()) ? View.VISIBLE : View.GONE);

		viewHolder.img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cell 5 is the last one shown. With exactly six photos it opens the browser like
				// any other cell; with more it opens the full list screen.
				if (position == 5) {
					if (list.size() == 6) {
						Intent intent = new Intent(mContext,
								ImgBrowseActivity.class);
						intent.putExtra(IntentCom.Intent_person, xPerson);
						// The cast requires the list object to be Serializable; a List that is not
						// throws ClassCastException here.
						intent.putExtra(IntentCom.Intent_photo,(Serializable) PictureAdapter.this.list);
						intent.putExtra(IntentCom.Intent_picShowPos, position);
						intent.putExtra(IntentCom.first_position, firstPosition);
						intent.putExtra(IntentCom.second_position, position);
						intent.putExtra("photo_type", photoType);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								ImgListActivity.class);
						intent.putExtra(IntentCom.Intent_person, xPerson);
						intent.putExtra(IntentCom.Intent_CameraType,
								vCameraType);
						intent.putExtra(IntentCom.first_position, firstPosition);
						intent.putExtra("photo_type", photoType);
						mContext.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(mContext,ImgBrowseActivity.class);
					intent.putExtra(IntentCom.Intent_person, xPerson);
					intent.putExtra(IntentCom.Intent_photo,(Serializable) PictureAdapter.this.list);
					intent.putExtra(IntentCom.Intent_picShowPos,position);
					intent.putExtra(IntentCom.first_position, firstPosition);
					intent.putExtra(IntentCom.second_position, position);
					intent.putExtra("photo_type", photoType);
					mContext.startActivity(intent);
				}
			}
		});

		// Example: with 10 photos getItemCount gives 6, and this cell shows the mask and "10";
		// with 6 photos it shows only the picture.
		if (position == 5) {
			XPhoto xPhoto = list.get(position);
			MethodUtils.WriteLog("getThumb_path"+xPhoto.getThumb_path());
			if(!TextUtils.isEmpty(list.get(position).getThumb_path())){
				WorkApp.finalBitmap.display(viewHolder.img, "file://" +xPhoto.getThumb_path());
			}else{
				WorkApp.finalBitmap.display(viewHolder.img, "file://" +xPhoto.getFile_path());
			}
			
			if (list.size() == 6) {
				viewHolder.layout_total.setVisibility(View.GONE);
				viewHolder.imgMask.setVisibility(View.GONE);
			} else {
				viewHolder.imgMask.setVisibility(View.VISIBLE);
				viewHolder.layout_total.setVisibility(View.VISIBLE);
				viewHolder.text_total.setText(list.size() + "");
			}
		} else {
			// The mask and count are hidden explicitly because a recycled holder may have been
			// bound as the sixth cell before.
			viewHolder.layout_total.setVisibility(View.GONE);
			viewHolder.imgMask.setVisibility(View.GONE);
			XPhoto xPhoto = list.get(position);
			if(!TextUtils.isEmpty(xPhoto.getThumb_path())){
				WorkApp.finalBitmap.display(viewHolder.img, "file://" +xPhoto.getThumb_path());
			}else{
				WorkApp.finalBitmap.display(viewHolder.img, "file://" +xPhoto.getFile_path());
			}
		}
	}

	@Override
	public int getItemCount() {
		// Caps the grid at six cells, e.g. 10 photos give 6 and 4 photos give 4.
		return list.size() <= 6 ? list.size() : 6;
	}

	/****
	 * 查询照片是否已收藏
	 */
	private boolean getColletStatus(String filePath) {
		boolean isCollect = Database.getInstance(mContext).queryIsCollect(
				"-2", filePath);
		return isCollect;
	}

}
