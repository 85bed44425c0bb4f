/*
 * Binds each image bucket to a popup row showing an album icon and a name, with the row views
 * filled into GridViewHolder by xUtils ViewInject annotations. The layout and the holder come from
 * the BaseAdapterInject hooks below. The icon is chosen by matching the bucket name against
 * localized album names.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.model.ImageBucketModel;

import org.xutils.view.annotation.ViewInject;

public class PopupAlbumAdapter extends BaseAdapterInject<ImageBucketModel> {

	public PopupAlbumAdapter(Context context) {
		super(context);
	}

	@Override
	public int getConvertViewId(int position) {
		return R.layout.popup_select_album;
	}

	@Override
	public ViewHolderInject<ImageBucketModel> getNewHolder(int position) {
		return new GridViewHolder();
	}

	/**
	 * Defers to the base class count unchanged.
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	private class GridViewHolder extends ViewHolderInject<ImageBucketModel> {
		@ViewInject(R.id.img_album)
		private ImageView img_album;
		@ViewInject(R.id.txt_name)
		private TextView txt_name;
		@ViewInject(R.id.layout_all)
		private LinearLayout layout_all;

		@Override
		public void loadData(ImageBucketModel data, int position) {
			// A null bucket leaves the row's views as they are.
			if (data != null) {
				String priAlbum = mContext.getResources().getString(
					R.string.PopupAlbumAdapter_priAlbum);
				String scenery = mContext.getResources().getString(
					R.string.PopupAlbumAdapter_scenery);
				String panorama = mContext.getResources().getString(
					R.string.PopupAlbumAdapter_panorama);
				String pet = mContext.getResources().getString(
					R.string.PopupAlbumAdapter_pet);
				String baby = mContext.getResources().getString(
					R.string.PopupAlbumAdapter_baby);
				String tourism = mContext.getResources().getString(
					R.string.PopupAlbumAdapter_tourism);
				// The bucket name is compared with each localized name in turn, and the first
				// match picks the icon; a name matching none of them falls back to the default
				// icon. Every branch shows text equal to the bucket name, whether it comes from
				// the resource or from the bucket.
				if (priAlbum.equals(data.getBucketName())) {
					img_album.setImageResource(R.drawable.icon_home_private);
					txt_name.setText(priAlbum);
				} else if (scenery.equals(data.getBucketName())) {
					img_album.setImageResource(R.drawable.icon_scenery);
					txt_name.setText(scenery);
				} else if (panorama.equals(data.getBucketName())) {
					img_album
						.setImageResource(R.drawable.icon_home_panorama);
					txt_name.setText(data.getBucketName());
				} else if (pet.equals(data.getBucketName())) {
					img_album
						.setImageResource(R.drawable.icon_home_default3);
					txt_name.setText(data.getBucketName());
				} else if (baby.equals(data.getBucketName())) {
					img_album
						.setImageResource(R.drawable.icon_home_default4);
					txt_name.setText(data.getBucketName());
				} else if (tourism.equals(data.getBucketName())) {
					img_album
						.setImageResource(R.drawable.icon_home_default2);
					txt_name.setText(data.getBucketName());
				} else {
					img_album
						.setImageResource(R.drawable.icon_home_default);
					txt_name.setText(data.getBucketName());
				}
			}
		}
	}
}
