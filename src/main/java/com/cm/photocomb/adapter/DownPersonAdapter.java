package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.base.WorkApp;

import eldetor.model.XFace;

import java.util.List;

/**
 * Grid of the faces found while the home screen scans photos. The list is the caller's own, which
 * appends to it and calls notifyItemInserted.
 */
public class DownPersonAdapter extends RecyclerView.Adapter<DownPersonAdapter.ViewHolder> {

	private Context context;
	private List<XFace> list;

	public DownPersonAdapter(Context context, List<XFace> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// square cell as wide as its grid column
		ImageView img = new ImageView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, widthMeasureSpec);
			}
		};
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Full column width; onMeasure then takes the height from the width.
		img.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(img);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		WorkApp.finalBitmap.displayCirclePortrait(holder.img, "file://" + list.get(position).getFace_thumb_path());
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;

		public ViewHolder(ImageView itemView) {
			super(itemView);
			img = itemView;
		}
	}
}
