/*
 * RecyclerView adapter for image buckets shown as album cards with a cover, a name and a photo
 * count. Outside edit mode, tapping a card opens OtherImgListActivity for that bucket; in edit
 * mode the same tap toggles the bucket in listSelect and flips its checkbox in place. Tapping the
 * name opens EditeAlbumDialog only when setEnableEditName(true) has been called, and a confirmed
 * rename updates the bucket, stores it through Database and redraws. The mode flags and lists are
 * read at bind time, and their setters don't refresh, so callers must notify the adapter after
 * changing them.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.EditeAlbumDialog;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.ui.album.EditeAlbumActivity;
import com.cm.photocomb.ui.index.OtherImgListActivity;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

public class ClassifyOtherAdapter extends RecyclerView.Adapter<ClassifyOtherAdapter.ViewHolder> {

	/**
	 * The empty default is replaced by the list passed to the constructor.
	 */
	private List<ImageBucketModel> dataList = new ArrayList<ImageBucketModel>();
	private boolean isRemove = false;
	private boolean isEdite = false;

	/**
	 * Buckets chosen in edit mode; membership is tested with contains, so it depends on
	 * ImageBucketModel equality.
	 */
	private List<ImageBucketModel> listSelect = new ArrayList<>();

	private Context mContext;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private FrameLayout layout_album;
		private ImageView img_album;
		private RelativeLayout layout_select;
		private ImageView img_select;
		private TextView txt_name;
		private TextView txt_num;

		public ViewHolder(View itemView) {
			super(itemView);
			img_album = (ImageView) itemView.findViewById(R.id.img_album);
			layout_album = (FrameLayout) itemView.findViewById(R.id.layout_album);
			img_select = (ImageView) itemView.findViewById(R.id.img_select);
			layout_select = (RelativeLayout) itemView.findViewById(R.id.layout_select);

			txt_name = (TextView) itemView.findViewById(R.id.txt_name);
			txt_num = (TextView) itemView.findViewById(R.id.txt_num);

		}
	}

	public ClassifyOtherAdapter(List<ImageBucketModel> dataList, Context mContext) {
		this.dataList = dataList;
		this.mContext = mContext;
	}

	private boolean isEnableEditName = false;

	public void setEnableEditName(boolean isEnable) {
		this.isEnableEditName = isEnable;
	}

	public List<ImageBucketModel> getDataList() {
		return dataList;
	}

	public void setDataList(List<ImageBucketModel> dataList) {
		this.dataList = dataList;
	}

	public List<ImageBucketModel> getListSelect() {
		return listSelect;
	}

	public boolean isEdite() {
		return isEdite;
	}

	public void setEdite(boolean isEdite) {
		this.isEdite = isEdite;
	}

	public void setListSelect(List<ImageBucketModel> listSelect) {
		this.listSelect = listSelect;
	}

	@Override
	public ClassifyOtherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(parent.getContext(), R.layout.activity_classify_other, null);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int i) {
		final ImageBucketModel data = dataList.get(i);
		viewHolder.txt_name.setText(data.getBucketName());
		// The count is followed by the unit string, e.g. 12 plus the unit text.
		viewHolder.txt_num.setText(data.getCount() + mContext.getResources().getString(R.string.unit_zhang));
		if (data.getImageList().size() > 0) {
			WorkApp.finalBitmap.display(viewHolder.img_album, "file://" + ((XPhoto) data.getImageList().get(0)).getFile_path());
		} else {
			viewHolder.img_album.setImageResource(R.drawable.icon_album_default_small);
		}

		viewHolder.txt_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new EditeAlbumDialog(mContext, data, new EditeAlbumActivity.UpdateUser() {

					@Override
					public void updateItemIcon(ItemIconModel itenIconModel) {
					}

					@Override
					public void update(ImageBucketModel locaAlbum) {
						data.setBucketName(locaAlbum.getBucketName());
						Database.getInstance(mContext).updateLocalAlbum(locaAlbum);
						ClassifyOtherAdapter.this.notifyDataSetChanged();
					}
				}).show();
			}
		});
		// Must follow setOnClickListener, which makes the view clickable again; with editing
		// disabled this turns name taps off.
		viewHolder.txt_name.setClickable(isEnableEditName);
		viewHolder.layout_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isEdite) {
					// An empty bucket shows a toast instead of opening the image list.
					if (data.getImageList().size() > 0) {
						Intent intent = new Intent(mContext, OtherImgListActivity.class);
						intent.putExtra("title", data.getBucketName());
						intent.putExtra(IntentCom.Intent_Bucket_Id, data.getBucketId());
						intent.putExtra(IntentCom.Intent_IS_APPALBUM, data.isAppAlbum());
						mContext.startActivity(intent);
					} else {
						MethodUtils.showToast(mContext, mContext.getString(R.string.ClassifyOtherAdapter_toast1));
					}
				} else {
					// Only this holder's checkbox is changed here; other rows pick up the
					// selection on their next bind.
					if (listSelect != null && listSelect.contains(data)) {
						viewHolder.img_select.setImageResource(R.drawable.icon_global_checkbox_off);
						listSelect.remove(data);
					} else {
						viewHolder.img_select.setImageResource(R.drawable.icon_global_checkbox_checked);
						listSelect.add(data);
					}
				}
			}
		});

		// The checkbox overlay is shown only in edit mode.
		if (isEdite) {
			viewHolder.layout_select.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layout_select.setVisibility(View.GONE);
		}

		// Recomputed from listSelect on every bind because recycled holders keep the icon from
		// their earlier bucket.
		if (listSelect != null && listSelect.contains(data)) {
			viewHolder.img_select.setImageResource(R.drawable.icon_global_checkbox_checked);
		} else {
			viewHolder.img_select.setImageResource(R.drawable.icon_global_checkbox_off);
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}
}
