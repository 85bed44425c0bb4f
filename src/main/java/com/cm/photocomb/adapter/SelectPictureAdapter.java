/*
 * Binds one group of photos to a grid of thumbnails, each with a check box and mask drawn from
 * listSelect. A tap on the check box hands the photo and those two views to the SelectPhoto
 * callback, which decides the new state and updates them. A tap on the image opens
 * SortImgBrowseActivity at that photo. The list passed in is used directly, so it is also what the
 * browser receives.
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

public class SelectPictureAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private List<XPhoto> list;
	private Context mContext;
	/**
	 * Set only by the four-argument constructor; the three-argument one leaves it null.
	 */
	private SelectImgListAdatper.SelectPhoto selectPhoto;
	/**
	 * Photos drawn as chosen, where null means none; getView only reads it, so changes made
	 * elsewhere show after the grid rebinds.
	 */
	private List<XPhoto> listSelect;
	public SelectPictureAdapter(List<XPhoto> list, List<XPhoto> listSelect, Context content){
		inflater = LayoutInflater.from(content);
		this.list=list;
		this.listSelect = listSelect;
		mContext = content;
	}
	
	public SelectPictureAdapter(List<XPhoto> list, List<XPhoto> listSelect,Context content, SelectImgListAdatper.SelectPhoto selectPhoto){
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
		holder.img_item_mask=(ImageView)convertView.findViewById(R.id.img_item_mask);
		holder.layout_select=(ImageView)convertView.findViewById(R.id.img_select);
		// The check image and mask are both reset on each bind because recycled views keep the
		// previous photo's state.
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
		        selectPhoto.select(xPhoto, holder.layout_select,
	                        holder.img_item_mask);
		    }
		});
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,SortImgBrowseActivity.class);
				// The whole group and the tapped index are sent, and the title is the formatted
				// creation time of the group's first photo.
				intent.putExtra(IntentCom.Intent_photo, (Serializable)list);
				intent.putExtra(IntentCom.Intent_picShowPos, position);
				intent.putExtra("title", MethodUtils.formatTime(list.get(0).getCreate_time()));
				mContext.startActivity(intent);
			}
		});
		// The thumbnail path is used when it is non-empty; otherwise the full file is loaded.
		if (!TextUtils.isEmpty(list.get(position).getThumb_path())) {

			WorkApp.finalBitmap.display(holder.img, "file://"
			        + list.get(position).getThumb_path());
		} else {
			WorkApp.finalBitmap.display(holder.img, "file://"
			        + list.get(position).getFile_path());
		}
		return convertView;
	}
	
	
	public static class ViewHolder{  
        ImageView img;  
        ImageView img_item_mask;
        ImageView layout_select;
    }  

}
