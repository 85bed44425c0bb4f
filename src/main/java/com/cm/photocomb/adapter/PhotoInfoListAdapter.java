/*
 * Displays name/value text pairs in a RecyclerView, each pair packed into one string. The holder
 * splits each string on a fixed divider and shows the first part as the name and the second as the
 * value.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.utils.LogUtils;

import java.util.List;

public class PhotoInfoListAdapter extends
		RecyclerView.Adapter<PhotoInfoListAdapter.PhotoInfoListHolder> {
	private Context context;
	private List<String> datas;

	public PhotoInfoListAdapter(Context mContext, List<String> datas) {
		this.context = mContext;
		this.datas = datas;
	}

	@Override
	public int getItemCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public void onBindViewHolder(PhotoInfoListHolder holder, int position) {
		holder.setDataAndRefreshUI(datas.get(position), position);
	}

	@Override
	public PhotoInfoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = View.inflate(context, R.layout.item_photo_info, null);
		PhotoInfoListHolder holder = new PhotoInfoListHolder(itemView);
		return holder;
	}

	public class PhotoInfoListHolder extends RecyclerView.ViewHolder {
		private TextView txtName, txtValue;

		public PhotoInfoListHolder(View itemView) {
			super(itemView);
			txtName = (TextView) itemView.findViewById(R.id.txt_name);
			txtValue = (TextView) itemView.findViewById(R.id.txt_value);
		}

		public void setDataAndRefreshUI(String data, int position) {
			// Expects entries of the form name::::divider::::value. The limit -1 keeps trailing
			// empty parts, so "ISO::::divider::::" splits into ["ISO", ""] and shows an empty
			// value.
			String[] strings = data.split("::::divider::::", -1);
			String name = strings[0] + "";
			String value = strings[1] + "";
			txtName.setText(name);
			txtValue.setText(value);
			LogUtils.i("mPhotoList",data+"");
		}
	}
}
