/*
 * Shows up to six video thumbnails from one group in a RecyclerView. Most cells play their video
 * directly. The sixth cell either plays its own video, or, when the group has more than six
 * videos, shows a mask with the total count and opens a full grid screen of the whole group. Click
 * handlers are rebuilt on every bind and capture the bound position.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.VideoHelper;
import com.cm.photocomb.ui.index.VideoGroupGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGroupListAdapter extends RecyclerView.Adapter<VideoGroupListAdapter.ViewHolder> {

	private List<VideoBean> list;
	private Context context;
	private boolean isRemove = false;

	public VideoGroupListAdapter(List<VideoBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public VideoGroupListAdapter(List<VideoBean> list, Context context, boolean isRemove) {
		this.list = list;
		this.context = context;
		this.isRemove = isRemove;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = View.inflate(viewGroup.getContext(), R.layout.picture_item, null);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		viewHolder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Index 5 is the sixth and last cell shown. It plays its own video only when the
				// group has exactly six items. Otherwise it opens the full grid.
				if (position == 5) {
					if (list.size() == 6) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(list.get(position).getPath())), "video/mp4");
						context.startActivity(intent);
						return;
					} else {
						Intent intent = new Intent(context, VideoGroupGridActivity.class);
						// The group is passed as a Serializable ArrayList, so the list must really
						// be an ArrayList at runtime, or the cast throws ClassCastException. The
						// title comes from the first video's formatted time.
						intent.putExtra(IntentCom.Intent_video, (ArrayList) list);
						intent.putExtra("title", list.get(0).getFormatTime());
						context.startActivity(intent);
						return;
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(list.get(position).getPath())), "video/mp4");
					context.startActivity(intent);
				}
			}
		});
		// On the sixth cell, the mask and count overlay appear only when there are more than six
		// videos. For example, a group of 9 shows "9" over the sixth thumbnail.
		if (position == 5) {
			final VideoBean videoBean = list.get(position);
			VideoHelper.getInstance().init(context);
			VideoHelper.getInstance().getVideoThumbnail(viewHolder.img, videoBean.getPath());

			if (list.size() == 6) {
				viewHolder.layout_total.setVisibility(View.GONE);
				viewHolder.imgMask.setVisibility(View.GONE);
			} else {
				viewHolder.imgMask.setVisibility(View.VISIBLE);
				viewHolder.layout_total.setVisibility(View.VISIBLE);
				viewHolder.text_total.setText("" + list.size());
			}
		} else {
			// The other cells hide the count overlay and load their thumbnail in the same way as
			// the sixth cell.
			viewHolder.layout_total.setVisibility(View.GONE);
			viewHolder.layout_total.setVisibility(View.GONE);
			final VideoBean videoBean = list.get(position);
			VideoHelper.getInstance().init(context);
			VideoHelper.getInstance().getVideoThumbnail(viewHolder.img, videoBean.getPath());
		}
	}

	@Override
	public int getItemCount() {
		// Caps the cell count at six, so groups of any size show at most two rows of three in a
		// 3-column grid.
		return list.size() <= 6 ? list.size() : 6;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView img;
		public ImageView imgMask;
		public LinearLayout layout_total;
		public TextView text_total;

		public ViewHolder(View rootView) {
			super(rootView);
			this.img = (ImageView) rootView.findViewById(R.id.ItemImage);
			this.imgMask = (ImageView) rootView.findViewById(R.id.img_mask);
			this.layout_total = (LinearLayout) rootView.findViewById(R.id.layout_total);
			this.text_total = (TextView) rootView.findViewById(R.id.txt_total);
		}
	}
}
