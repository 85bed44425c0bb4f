/*
 * Shows persons as grid tiles with a portrait, a checkbox and a selection mask, and addAll
 * replaces the whole list. Checked state is read from selectMap at bind time, but the adapter
 * never changes that map itself. In edit mode a portrait tap hands the person, the checkbox and
 * the mask to the SelectPerson callback, which is left to update them. Outside edit mode the tap
 * opens ImgListActivity for that person.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.ui.index.ImgListActivity;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PortraitRecyclerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private SelectPerson selectPerson;
	private Context context;
	private UpdateData updateData;
	/**
	 * Keyed by person id; a person counts as selected when its id is a key, whatever value is
	 * stored with it.
	 */
	private HashMap<Integer, XPerson> selectMap = new HashMap<Integer, XPerson>();
	private List<XPerson> list = new ArrayList<XPerson>();
	/**
	 * Read at click time, so setEditStatus changes what taps do on rows already shown, even before
	 * they are rebound.
	 */
	private boolean isEditStatus = false;

	public PortraitRecyclerAdapter(Context context, SelectPerson selectPerson,
		UpdateData updateData, boolean isEditStatus) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.selectPerson = selectPerson;
		this.updateData = updateData;
		this.isEditStatus = isEditStatus;
	}

	public boolean isEditStatus() {
		return isEditStatus;
	}

	public void setEditStatus(boolean isEditStatus) {
		this.isEditStatus = isEditStatus;
	}

	public HashMap<Integer, XPerson> getSelectMap() {
		return selectMap;
	}

	/**
	 * Replaces the map reference; visible rows show the new selection only after they are rebound.
	 */
	public void setSelectMap(HashMap<Integer, XPerson> selectMap) {
		this.selectMap = selectMap;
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
	 * 替换当前数据
	 */
	public void addAll(List<XPerson> listData) {
		// Clears and refills the adapter's own list from listData, then redraws once.
		list.clear();
		list.addAll(listData);
		PortraitRecyclerAdapter.this.notifyDataSetChanged();
	}

	public static class ViewHolder {

		ImageView imgPortrait;
		ImageView imgSelect;
		ImageView imgItemMask;
		TextView txtName;
		TextView txt_photo_num;
		RelativeLayout layout_item;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
				.inflate(R.layout.search_head_item, null);
			holder.imgPortrait = (ImageView) convertView
				.findViewById(R.id.img_portrait);
			holder.imgItemMask = (ImageView) convertView
				.findViewById(R.id.img_item_mask);
			holder.imgSelect = (ImageView) convertView
				.findViewById(R.id.img_select);
			holder.layout_item = (RelativeLayout) convertView
				.findViewById(R.id.layout_item);
			// Tile height is a third of the screen width, so a 1080px-wide screen gives 360px.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layout_item.getLayoutParams();
			layoutParams.height = (int) (WorkApp.mScreenWidth / 3.0f);
			holder.layout_item.setLayoutParams(layoutParams);

			// 保存convertView的 标记
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XPerson xPerson = (XPerson) list.get(position);

		final String strEdit = "file://" + xPerson.getAvatar_path();
		// The portrait view is tagged with the same file URI that is passed to the image loader.
		holder.imgPortrait.setTag(strEdit);
		WorkApp.finalBitmap.displayPortrait(holder.imgPortrait, strEdit);

		// The checkbox is made visible in both cases; only its icon and the mask differ.
		if (selectMap.containsKey(xPerson.getPerson_id())) {
			holder.imgSelect.setVisibility(View.VISIBLE);
			holder.imgSelect
				.setImageResource(R.drawable.icon_global_checkbox_checked);
			holder.imgItemMask.setVisibility(View.VISIBLE);

		} else {
			holder.imgSelect.setVisibility(View.VISIBLE);
			holder.imgSelect
				.setImageResource(R.drawable.icon_global_checkbox_off);
			holder.imgItemMask.setVisibility(View.GONE);
		}

		holder.imgPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isEditStatus) {
					selectPerson.select(xPerson, holder.imgSelect,
						holder.imgItemMask);

				} else {
					Intent intent = new Intent(context, ImgListActivity.class);
					intent.putExtra(IntentCom.Intent_person, xPerson);
					// Camera type and photo type are both fixed at 0 here, and the row position is
					// passed as first_position.
					intent.putExtra(IntentCom.Intent_CameraType, 0);
					intent.putExtra(IntentCom.first_position, position);
					intent.putExtra("photo_type", 0);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	// 点击接口
	public interface SelectPerson {
		/**
		 * Gets the tapped person together with that row's checkbox and mask views, so the
		 * implementer can update what is shown without a rebind.
		 */
		void select(XPerson xPerson, ImageView imgSelect, ImageView imgItemMask);
	}

}
