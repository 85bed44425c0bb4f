/*
 * Backs a BaseAdapter of XPhoto thumbnails with a list of checked photos. addData replaces the
 * whole list and refreshes it. getView reuses rows through a ViewHolder kept in the view's tag,
 * sizes each cell to a third of the screen width, and shows a checked icon plus a mask for photos
 * found in listSelect. A tap only forwards the photo and that row's check and mask views to
 * OnSelectPhotoListener, so the listener, not the adapter, decides how the selection changes.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像列表Adapter
 *
 */
public class PhotoRecyclerAdapter extends BaseAdapter {
	private List<XPhoto> list = new ArrayList<XPhoto>();
	/**
	 * getListSelect hands out this same list, so callers that edit it change what the next getView
	 * marks.
	 */
	private List<XPhoto> listSelect = new ArrayList<XPhoto>();
	private LayoutInflater inflater = null;
	private Context mContext;

	private boolean isEdite = false;
	private OnSelectPhotoListener mOnSelectPhotoListener;
	public PhotoRecyclerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
	}

	public boolean isEdite() {
		return isEdite;
	}

	public void setEdite(boolean isEdite) {
		this.isEdite = isEdite;
	}

	public List<XPhoto> getListSelect() {
		return listSelect;
	}

	public void setListSelect(List<XPhoto> listSelect) {
		this.listSelect = listSelect;
	}

	public void addData(List<XPhoto> listData) {
		// The list is cleared before copying, so each call replaces the contents instead of
		// appending to them.
		this.list.clear();
		this.list.addAll(listData);
		notifyDataSetChanged();
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sort_picture_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
			holder.img_item_mask = (ImageView)convertView.findViewById(R.id.img_item_mask);
			holder.layout_item = (FrameLayout) convertView.findViewById(R.id.layout_item);
			
			// The cast requires layout_item's parent to be a LinearLayout. The height is a third
			// of the screen width, so 1080 px gives 360. It is set only on first inflation, and
			// recycled views keep it.
			LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) holder.layout_item.getLayoutParams();
			layoutParams.height = (int) ((WorkApp.mScreenWidth)/3.0F);
			holder.layout_item.setLayoutParams(layoutParams);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final XPhoto xPhoto = list.get(position);
		// A final copy of the holder, so the click listener can pass this row's check and mask
		// views.
		final ViewHolder itemHolder = holder;
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnSelectPhotoListener.onSelectPhoto(xPhoto,itemHolder.img_select,itemHolder.img_item_mask);
			}
		});

        // Both branches reset the icon and the mask, because a recycled view still carries the
        // previous photo's state.
        if(listSelect!=null&&listSelect.contains(xPhoto)){
        	holder.img_select.setImageResource(R.drawable.icon_global_checkbox_checked);
        	holder.img_item_mask.setVisibility(View.VISIBLE);
        }else {
        	holder.img_select.setImageResource(R.drawable.icon_global_checkbox_off);
        	holder.img_item_mask.setVisibility(View.GONE);
        }
		
		WorkApp.finalBitmap.display(holder.img, "file://"+list.get(position).getThumb_path() );
		return convertView;
	}

	/**
	 * 控件集合，提高效率
	 * 
	 */
	public static class ViewHolder {
		ImageView img;
		ImageView img_select;
		ImageView img_item_mask;
		FrameLayout layout_item;
	}
	
	public interface OnSelectPhotoListener{
		public void onSelectPhoto(XPhoto xPhoto,ImageView imageView,ImageView img_item_mask);
	}

	public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener){
		mOnSelectPhotoListener = onSelectPhotoListener;
	}
}
