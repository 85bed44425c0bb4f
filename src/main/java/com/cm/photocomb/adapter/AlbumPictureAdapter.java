/*
 * Feeds a grid with one day's photos as thumbnails, inflating each cell once and reusing it
 * through its ViewHolder. A tap starts SortImgBrowseActivity with the whole list, the tapped index
 * and a title made from the first photo's creation time, so the browser can page through the same
 * day. Images come from local files through the app-wide bitmap loader.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.album.SortImgBrowseActivity;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.List;

/**
 * Photo grid of one day inside PictureListAdatper; tapping a photo opens the browser on that day's
 * photos at the tapped one.
 */
public class AlbumPictureAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<XPhoto> list;
	private Context mContext;

	public AlbumPictureAdapter(List<XPhoto> list, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sort_picture_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			// this grid only shows photos: no selection tick or mask
			convertView.findViewById(R.id.img_select).setVisibility(View.GONE);
			convertView.findViewById(R.id.img_item_mask).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XPhoto xPhoto = list.get(position);
		// The listener is set on every bind, not only on inflate, so a recycled cell opens the
		// position it shows now rather than the one it was made for.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SortImgBrowseActivity.class);
				// The list is cast to Serializable, so its concrete type must be serializable,
				// such as ArrayList, or the cast throws.
				intent.putExtra(IntentCom.Intent_photo, (Serializable) list);
				intent.putExtra(IntentCom.Intent_picShowPos, position);
				// The title comes from element 0, not from the tapped photo, so every cell in this
				// grid gives the same title.
				intent.putExtra("title", MethodUtils.formatTime(list.get(0).getCreate_time()));
				mContext.startActivity(intent);
			}
		});
		// Prefers the thumbnail and falls back to the full file when no thumbnail path is stored.
		if (!TextUtils.isEmpty(xPhoto.getThumb_path())) {
			WorkApp.finalBitmap.display(holder.img, "file://" + xPhoto.getThumb_path());
		} else {
			WorkApp.finalBitmap.display(holder.img, "file://" + xPhoto.getFile_path());
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
	}
}
