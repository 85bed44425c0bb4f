/*
 * Binds one group of photos to a grid of thumbnails with check boxes, the same way as
 * SelectPictureAdapter, but reports check taps through ImgSortListAdatper.SelectPhoto. listSelect
 * decides which tiles are drawn checked on each bind. The callback receives the photo plus the
 * check and mask views and updates them itself. A tap on the image opens SortImgBrowseActivity
 * with the whole group.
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

public class SortPictureAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private List<XPhoto> list;
	private Context mContext;
	/**
	 * Null when the adapter is built with the three-argument constructor.
	 */
	private ImgSortListAdatper.SelectPhoto selectPhoto;
	/**
	 * Photos drawn as chosen, where null means none; it is only read, so new choices show on a
	 * rebind unless the callback updates the views.
	 */
	private List<XPhoto> listSelect;
	public SortPictureAdapter(List<XPhoto> list, List<XPhoto> listSelect, Context content){
		inflater = LayoutInflater.from(content);
		this.list=list;
		this.listSelect = listSelect;
		mContext = content;
	}
	
	public SortPictureAdapter(List<XPhoto> list, List<XPhoto> listSelect,Context content, ImgSortListAdatper.SelectPhoto selectPhoto){
		inflater = LayoutInflater.from(content);
		this.list=list;
		this.listSelect = listSelect;
		mContext = content;
		this.selectPhoto=selectPhoto;
	}
	
	public List<XPhoto> getListSelect() {
		return listSelect;
	}

	public void setListSelect(List<XPhoto> listSelect) {
		this.listSelect = listSelect;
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
	    final ViewHolder holder;
		if(convertView == null){
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.sort_picture_item, null);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final XPhoto xPhoto=list.get(position);
		holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
		holder.layout_select=(ImageView)convertView.findViewById(R.id.img_select);
		holder.img_item_mask=(ImageView)convertView.findViewById(R.id.img_item_mask);
		// Check image and mask are reset on each bind because recycled views keep the previous
		// photo's state.
		if(listSelect!=null&&listSelect.contains(xPhoto)){
		    holder.layout_select.setImageResource(R.drawable.icon_global_checkbox_checked);
		    holder.img_item_mask.setVisibility(View.VISIBLE);
		}else{
		    holder.layout_select.setImageResource(R.drawable.icon_global_checkbox_off);
		    holder.img_item_mask.setVisibility(View.GONE);
		}
		// Listeners are reattached on each bind so they capture this position's photo and views.
		holder.layout_select.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		        selectPhoto.select(xPhoto, holder.layout_select, holder.img_item_mask);
		    }
		});
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,SortImgBrowseActivity.class);
				// The whole group and the tapped index are sent, with the formatted creation time
				// of the first photo as the title.
				intent.putExtra(IntentCom.Intent_photo, (Serializable)list);
				intent.putExtra(IntentCom.Intent_picShowPos, position);
				intent.putExtra("title", MethodUtils.formatTime(list.get(0).getCreate_time()));
				mContext.startActivity(intent);
			}
		});
		// The check reads the same photo as xPhoto; a non-empty thumbnail path is preferred over
		// the full file.
		if (!TextUtils.isEmpty(list.get(position).getThumb_path())) {

		    WorkApp.finalBitmap.display(holder.img,
			        "file://" + xPhoto.getThumb_path());
		} else {
		    WorkApp.finalBitmap.display(holder.img,
			        "file://" + xPhoto.getFile_path());
		}
		return convertView;
	}
	
	
	public static class ViewHolder{  
        ImageView img;  
        ImageView layout_select;
        ImageView img_item_mask;
    }  

}
