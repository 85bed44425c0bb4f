/*
 * Grid adapter for private-album photos: each cell shows a thumbnail and, in edit mode, a checkbox
 * that toggles the photo in listSelect. The checkbox handler updates the icon and mask directly
 * and adds or removes the photo, while getView redraws the checked state from listSelect on every
 * bind, so both paths depend on that one list. Tapping a thumbnail opens PriImgBrowseActivity with
 * the whole photo list and the tapped position.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.album.PriImgBrowseActivity;

import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 私密相册适配器
 *
 */
public class PriAlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	/**
	 * Selected photos, tested with contains and remove, so membership follows XPhoto's equals.
	 * getListSelect hands out this same list, so callers see each toggle at once.
	 */
	private List<XPhoto> listSelect = new ArrayList<XPhoto>();
	private List<XPhoto> list = new ArrayList<XPhoto>();
	/**
	 * Controls only whether the checkbox is shown; turning it off does not empty listSelect.
	 */
	private boolean isEdite = false;// 是否编辑
	private Context mContext;

	public boolean isEdite() {
		return isEdite;
	}

	public void setEdite(boolean isEdite) {
		this.isEdite = isEdite;
	}

	public List<XPhoto> getListSelect() {
		return listSelect;
	}

	/**
	 * Replaces the list used for both drawing and toggling; the click handler and getView check it
	 * for null before use.
	 */
	public void setListSelect(List<XPhoto> listSelect) {
		this.listSelect = listSelect;
	}

	public PriAlbumAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.listSelect = listSelect;
		this.mContext = context;
	}

	/**
	 * 替换当前数据
	 */
	public void AddData(List<XPhoto> listData) {
		// Clears and refills the adapter's own list from listData, then redraws once.
		list.clear();
		list.addAll(listData);
		PriAlbumAdapter.this.notifyDataSetChanged();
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

	/**
	 * 选择照片回调
	 *
	 */
	public interface SelectPhoto {
		void select(XPhoto xPhoto, ImageView imgSelect, ImageView imgItemMask);
	}

	public static class ViewHolder {
		ImageView img;
		ImageView layout_select;
		ImageView img_item_mask;
		FrameLayout layout_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sort_picture_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.layout_select = (ImageView) convertView
				.findViewById(R.id.img_select);
			holder.img_item_mask = (ImageView) convertView
				.findViewById(R.id.img_item_mask);
			holder.layout_item = (FrameLayout) convertView
				.findViewById(R.id.layout_item);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layout_item.getLayoutParams();
			// Cell height is a third of the screen width, so a 720px-wide screen gives 240px.
			layoutParams.height = (int) (WorkApp.mScreenWidth / 3.0f);
			holder.layout_item.setLayoutParams(layoutParams);
			// 为view设置标签
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		final XPhoto xPhoto = list.get(position);
		// Outside edit mode the checkbox and mask are hidden here, but the selection block further
		// down runs afterwards and shows the mask again for any photo still in listSelect.
		if (isEdite) {
			holder.layout_select.setVisibility(View.VISIBLE);
		} else {
			holder.layout_select.setVisibility(View.GONE);
			holder.img_item_mask.setVisibility(View.GONE);
		}
		holder.layout_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listSelect != null && listSelect.contains(xPhoto)) {
					// 已选中，置未选中
					holder.layout_select
						.setImageResource(R.drawable.icon_global_checkbox_off);
					holder.img_item_mask
						.setVisibility(View.GONE);
					listSelect.remove(xPhoto);
				} else {
					// 未选中，置选中
					holder.layout_select
						.setImageResource(R.drawable.icon_global_checkbox_checked);
					holder.img_item_mask
						.setVisibility(View.VISIBLE);
					listSelect.add(xPhoto);
				}
			}
		});
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
					PriImgBrowseActivity.class);
				// list is only ever cleared and refilled, never reassigned, so it is always the
				// ArrayList created with the field and the cast to Serializable holds.
				intent.putExtra(IntentCom.Intent_photo,
					(Serializable) list);
				intent.putExtra(IntentCom.Intent_picShowPos, position);
				mContext.startActivity(intent);
			}
		});
		if (listSelect != null && listSelect.contains(xPhoto)) {
			// 已选中
			holder.layout_select
				.setImageResource(R.drawable.icon_global_checkbox_checked);
			holder.img_item_mask.setVisibility(View.VISIBLE);
		} else {
			// 未选中
			holder.layout_select
				.setImageResource(R.drawable.icon_global_checkbox_off);
			holder.img_item_mask.setVisibility(View.GONE);
		}
		// Thumbnails load from each photo's thumb path as a file URI.
		WorkApp.finalBitmap.display(holder.img, "file://"
			+ list.get(position).getThumb_path());
		return convertView;
	}
}
