/*
 * Backs a list of icon entries where each row shows a name, a count and an icon, plus a toolbar
 * for deleting, renaming and adding the entry to the home page. Each toolbar action changes the
 * row's ItemIconModel and the shared list and writes the same change through
 * Database.getInstance(context). Renaming goes through EditeItemIconDialog; for status 1 entries
 * it also renames the matching album bucket in bucketMap, which is loaded once from
 * MethodUtils.getBucketMap in the constructor. Adding to the home page sets the stored status to
 * 1, creates a local album of the same name if none exists, and broadcasts "action_add_icon" with
 * the model.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.EditeItemIconDialog;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocalAlbumModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.DrawableCenterTextView;

import java.util.HashMap;
import java.util.List;

public class AddIconAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<ItemIconModel> list;
	/**
	 * Static, so one map is shared by every instance; each constructor replaces it and fills it
	 * with one false flag per list index.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	//相册map
	private HashMap<String, ImageBucketModel> bucketMap;
	/**
	 * 0 shows the arrow on every row; any other value hides it.
	 */
	private int iconType=0;

	public AddIconAdapter(List<ItemIconModel> list, Context context, int iconType) {
		this.context = context;
		this.list = list;
		this.iconType=iconType;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<>();
		initDate();
		
		bucketMap = MethodUtils.getBucketMap(context);
	}

	/**
	 * Puts false for each index from 0 to list.size() - 1 into the shared selection map.
	 */
	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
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
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_addicon_item, null);
			viewHolder.txt_names = (TextView) convertView.findViewById(R.id.txt_names);
			viewHolder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			viewHolder.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			viewHolder.toolbar_delete = (DrawableCenterTextView) convertView.findViewById(R.id.toolbar_delete);
			viewHolder.toolbar_rename = (DrawableCenterTextView) convertView.findViewById(R.id.toolbar_rename);
			viewHolder.toolbar_desktop = (DrawableCenterTextView) convertView.findViewById(R.id.toolbar_desktop);
			viewHolder.layout_toolbar = (LinearLayout) convertView.findViewById(R.id.layout_toolbar);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row may still be rotated or expanded from its earlier position, so the
			// arrow rotation and toolbar visibility are reset before rebinding.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.img_arrow.setRotation(0);
			viewHolder.layout_toolbar.setVisibility(View.GONE);
		}
		if(iconType==0){
			viewHolder.img_arrow.setVisibility(View.VISIBLE);
		}else{
			viewHolder.img_arrow.setVisibility(View.GONE);
		}
		final ItemIconModel model=list.get(position);
		viewHolder.txt_names.setText(model.getName());
		// Status 0 enables the home-page and delete buttons; any other status disables both, so an
		// entry already on the home page can't be added again or deleted here.
		if(model.getStatus()==0){
			viewHolder.toolbar_desktop.setEnabled(true);
			viewHolder.toolbar_delete.setEnabled(true);
		}else{
			viewHolder.toolbar_desktop.setEnabled(false);
			viewHolder.toolbar_delete.setEnabled(false);
		}
		// For isDelete 2, getImgIcon is handed to finalBitmap.displayForCreateIcon; otherwise it
		// is mapped to a drawable resource id by MethodUtils.getDrawId.
		if(model.getIsDelete()==2){
			WorkApp.finalBitmap.displayForCreateIcon(viewHolder.img_icon,model.getImgIcon());
		}else{
			viewHolder.img_icon.setImageResource(MethodUtils.getDrawId(model.getImgIcon()));
		}
		viewHolder.toolbar_desktop.setText(model.getStatus()==0?"添加到首页":"已添加");
		viewHolder.txt_num.setText(model.getNum());

		// 1 hides delete and rename and 2 shows them; any other value leaves the visibility the
		// inflated or recycled view already had.
		switch (model.getIsDelete()) {
		case 1:
			viewHolder.toolbar_delete.setVisibility(View.GONE);
			viewHolder.toolbar_rename.setVisibility(View.GONE);
			break;

		case 2:
			viewHolder.toolbar_delete.setVisibility(View.VISIBLE);
			viewHolder.toolbar_rename.setVisibility(View.VISIBLE);
			break;
		}
		// Listeners are rebuilt on every bind so each one captures this row's model; deleting
		// removes the stored record by id, then the list entry, then redraws.
		viewHolder.toolbar_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(model!=null){
					Database.getInstance(context).deleteItemIconModel(model.getId()+"");
					list.remove(model);
					AddIconAdapter.this.notifyDataSetChanged();
				}
			}
		});
		
		// Final copy so the dialog callbacks can update this row's name after a rename.
		final TextView finalTxtName=viewHolder.txt_names;
		viewHolder.toolbar_rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 0 edits only the item; status 1 also edits the album bucket with the same
				// name; other statuses do nothing.
				switch (model.getStatus()) {
				case 0:
					new EditeItemIconDialog(context, model, new EditeItemIconDialog.UpdateUser() {

						@Override
						public void updateItemIcon(final ItemIconModel itenIconModel, String name) {
							if (itenIconModel != null) {
								model.setName(name+"");
								Database.getInstance(context).updateItemIconModel(itenIconModel);
								finalTxtName.setText(model.getName()+"");
							}
						}

						@Override
						public void update(ImageBucketModel locaAlbum, String name) {
						}
					}).show();
					break;

				case 1:
					// Looked up by the entry's current name at click time, before any rename
					// changes it.
					final ImageBucketModel imageBucketModel=bucketMap.get(model.getName());
					new EditeItemIconDialog(context, imageBucketModel, model,new EditeItemIconDialog.UpdateUser() {
						@Override
						public void updateItemIcon(final ItemIconModel itenIconModel, String name) {
							if (itenIconModel != null) {
								
								//修改名字后发送广播，附带旧名和新名
								Intent intent=new Intent("action_iteniconmodel_rename");
								// Element 0 is the old name and element 1 the new one, so this
								// must run before model.setName; renaming "Trip" to "Beach" sends
								// {"Trip", "Beach"}.
								intent.putExtra("Intent_itemicon_rename", new String[]{model.getName()+"",name+""});
								context.sendBroadcast(intent);
								
								model.setName(name+"");
								Database.getInstance(context).updateItemIconModel(itenIconModel);
								finalTxtName.setText(model.getName()+"");
						
							}
						}
						@Override
						public void update(final ImageBucketModel locaAlbum, String name) {
							if (locaAlbum != null) {
								// Removed under the old bucket name and added under the new one,
								// so a later rename of this entry, whose name now matches the new
								// key, still finds it.
								bucketMap.remove(imageBucketModel.getBucketName());
								bucketMap.put(name, locaAlbum);
								locaAlbum.setBucketName(name+"");
								Database.getInstance(context).updateLocalAlbum(locaAlbum);
						
							}
						}
					}).show();
					break;
				}
			}
		});
		// Final copies so the click listener can disable this row's buttons after adding.
		final TextView final_toolbar_desktop=viewHolder.toolbar_desktop;
		final TextView final_toolbar_delete=viewHolder.toolbar_delete;
		viewHolder.toolbar_desktop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the model at click time from the list by position.
				ItemIconModel md=list.get(position);
				// If an album with this name already exists, only a toast is shown and the entry's
				// status stays unchanged.
				if(Database.getInstance(context).isExistAlbum(md.getName())){
					String toast=context.getString(R.string.CreateAlbumDialog_toast2);
					MethodUtils.showToast(context.getApplicationContext(), toast);
				}else{
					// After the stored status and album are set up, the in-memory status and
					// buttons are switched to match, so the row shows "已添加" with both buttons
					// disabled.
					if(md.getStatus()==0){
						addIcon(md);
						Intent intent = new Intent("action_add_icon");
						intent.putExtra(IntentCom.Intent_data, md);
						context.sendBroadcast(intent);
						final_toolbar_desktop.setText("已添加");
						md.setStatus(1);
						final_toolbar_desktop.setEnabled(false);
						final_toolbar_delete.setEnabled(false);
						MethodUtils.showToast(context.getApplicationContext(), "已添加到首页");
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Writes status 1 before trying to create the album; returns the new album, or null when one
	 * with that name already exists.
	 */
	public LocalAlbumModel addIcon(ItemIconModel itemIconModel){
		Database.getInstance(context).updateIconStatus(itemIconModel.getId(), 1);
		return createLocalAlbum(itemIconModel.getName()+"");
	}
	
	/**
	 * 本地新建一个相册，同名相册已存在时返回null
	 */
	private LocalAlbumModel createLocalAlbum(final String albumName){
		boolean isExist=Database.getInstance(context).isExistAlbum(albumName);//判断数据库中是否已经有同名相册
		if(isExist){
			return null;
		}
		LocalAlbumModel locaAlbum= new LocalAlbumModel();
		locaAlbum.setName(albumName);//设置名字
		locaAlbum.setIsSystemAblum(false);//非系统相册
		Database.getInstance(context).save(locaAlbum);
		return locaAlbum;
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		public TextView txt_names, txt_num;
		public DrawableCenterTextView toolbar_delete, toolbar_rename, toolbar_desktop;
		public ImageView img_icon, img_arrow;
		public LinearLayout layout_toolbar;
	}

	/**
	 * Returns the static map shared by all instances; setIsSelected replaces it for all of them.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		AddIconAdapter.isSelected = isSelected;
	}
}
