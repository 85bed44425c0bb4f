/*
 * Shows classification icons in a RecyclerView, each with a name, an image and a checked state for
 * the item at currentPosition. Holders are created with the listener set by setOnItemClickListener
 * and forward item clicks to it with their position. currentPosition is read only during binding,
 * so a change shows only after items are rebound.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

public class IndexClassifyAdapter extends RecyclerView.Adapter<IndexClassifyAdapter.MyHolder> {

	private Context context;
	
	private List<ItemIconModel> iconLists;

	private OnRecyclerViewItemClickListener mItemClickListener;
	
	/**
	 * Index of the highlighted item; its default of 0 checks the first item until set.
	 */
	private int currentPosition;
	
	
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	public IndexClassifyAdapter(Context context,List<ItemIconModel> datas) {
		this.context = context;
		this.iconLists = datas;
	}
	
	@Override
	public int getItemCount() {
		return iconLists != null?iconLists.size():0;
	}

	/**
	 * 更新并清空
	 * @param lists
	 */
	public void setListsClear(List<ItemIconModel> lists){
		// Replaces contents in place on the list given to the constructor, so that list must be
		// non-null and modifiable, although getItemCount tolerates null.
		iconLists.clear();
		iconLists.addAll(lists);
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(MyHolder myHolder, int position) {
		myHolder.setDataAndRefreshUI(position, iconLists.get(position));
	}
	
	@Override
	public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = View.inflate(context,R.layout.item_index_picture_classify_icons, null);
		// Each holder keeps the listener present at creation, so setOnItemClickListener must be
		// called before holders are created to reach them.
		return new MyHolder(itemView,mItemClickListener);
	}

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}
	
	public class MyHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener {
		private ImageView img_photo;
		private TextView txt_icon_name;
		private RelativeLayout layout_icon;
		private CheckBox cb_current;
		
		private OnRecyclerViewItemClickListener mListener;

		public MyHolder(View itemView,OnRecyclerViewItemClickListener listener) {
			super(itemView);
			this.mListener = listener;
			
			img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
			txt_icon_name = (TextView) itemView.findViewById(R.id.txt_icon_name);
			layout_icon = (RelativeLayout) itemView.findViewById(R.id.layout_icon);
			cb_current = (CheckBox) itemView.findViewById(R.id.cb_current); 
			itemView.setOnClickListener(this);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_icon.getLayoutParams();
			// Icon height is a quarter of the screen width: a 1080 px screen gives 270 px.
			layoutParams.height = (int) (WorkApp.mScreenWidth/4f);
			layout_icon.setLayoutParams(layoutParams);
		}

		public void setDataAndRefreshUI(int position,ItemIconModel icon) {
			txt_icon_name.setText(icon.getName()+"");
			// getIsDelete of 2 loads the icon through WorkApp.finalBitmap; any other value
			// resolves getImgIcon to a drawable id through MethodUtils.getDrawId.
			if(icon.getIsDelete() == 2){
				WorkApp.finalBitmap.displayForCreateIcon(img_photo, icon.getImgIcon());
			}else{
				img_photo.setImageResource(MethodUtils.getDrawId(icon.getImgIcon()));
			}
			
			// Checked and selected are set in both branches because holders are reused for other
			// positions.
			if(currentPosition == position){
				cb_current.setChecked(true);
				layout_icon.setSelected(true);
			}else {
				cb_current.setChecked(false);
				layout_icon.setSelected(false);
			}
		}
		@Override
		public void onClick(View v) {
			
			if (mListener != null) {
				// Reports the holder's position at click time, not the one it was bound with.
				mListener.onItemClick(v, getPosition());
			}
		}
	}
}
