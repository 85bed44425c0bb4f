/*
 * Grid adapter for local albums built on BaseAdapterInject: each cell is inflated from
 * R.layout.activity_album and bound by GridViewHolder, which shows the album name, its first
 * character as a badge, and a selected state taken from selectedPosition.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.model.LocalAlbumModel;

import org.xutils.view.annotation.ViewInject;

public class AlbumAdapter extends BaseAdapterInject<LocalAlbumModel> {
	
	public AlbumAdapter(Context context) {
		super(context);
	}
	
	@Override
	public int getConvertViewId(int position) {
		return R.layout.activity_album;
	}
	
	@Override
	public ViewHolderInject<LocalAlbumModel> getNewHolder(int position) {
		return new GridViewHolder();
	}
	
	private class GridViewHolder extends ViewHolderInject<LocalAlbumModel> {
		@ViewInject(R.id.txt_album)
		private TextView txt_album;
		@ViewInject(R.id.txt_name)
		private TextView txt_name;
		@ViewInject(R.id.layout_all)
		private LinearLayout layout_all;
		
		@Override
		public void loadData(LocalAlbumModel data, int position) {
			if (data != null){
				txt_name.setText(data.getName());
				// The badge is set only for a non-empty name; otherwise txt_album is left
				// untouched.
				if (!TextUtils.isEmpty(data.getName())) {
					txt_album.setText(data.getName().substring(0, 1));
				}

				// At most one cell matches selectedPosition; the default of -1 matches none.
				if (selectedPosition == position) {
					layout_all.setSelected(true);
				}else{
					layout_all.setSelected(false);
				}
			}
		}
	}
	
	private int selectedPosition = -1;// 选中的位置

	/**
	 * Doesn't refresh the grid, so the new selection shows only after the cells are bound again.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
