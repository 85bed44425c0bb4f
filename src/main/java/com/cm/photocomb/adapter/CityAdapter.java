/*
 * Lists cities with a line under the current choice. setDate copies the given list into an
 * internal one and refreshes; tapping a row stores its CityModel in the public selected field,
 * redraws so only that row's line shows, then calls the optional OnSelectListener.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.model.CityModel;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private List<CityModel> data;
	public CityModel selected;
	private OnSelectListener listener;

	public interface OnSelectListener {
		void select();
	}

	public CityAdapter(Context context, OnSelectListener listener) {
		this.context = context;
		data = new ArrayList<>();
		this.listener = listener;
	}

	/**
	 * Copies the items, so later changes to the caller's list don't reach this adapter until
	 * setDate is called again.
	 */
	public void setDate(List<CityModel> data) {
		this.data.clear();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.city_name);
			holder.view = convertView.findViewById(R.id.base_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CityModel cityModel = data.get(position);
		// Compared by reference, so after setDate loads new CityModel objects no row matches the
		// old selection until one is tapped.
		if (cityModel == selected) {
			holder.view.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the line's space, so rows keep the same height
			// whether selected or not.
			holder.view.setVisibility(View.INVISIBLE);
		}
		holder.textView.setText(cityModel.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = cityModel;
				notifyDataSetChanged();
				if (listener != null)
					listener.select();
			}
		});
		return convertView;
	}

	private class Holder {
		private TextView textView;
		private View view;
	}
}
