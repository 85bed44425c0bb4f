/*
 * Shows provinces in the city_item row layout, each with a name and a base line that is visible
 * only for the province held in selected. The adapter copies the given list into its own list, and
 * addAll appends to it. addAll does not call notifyDataSetChanged, so callers refresh the list
 * themselves.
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

/**
 * Province list of the city picker; the selected province is underlined. Rows look like the city
 * rows (city_item); the screen handles the taps.
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context context;
	private List<CityModel> data = new ArrayList<CityModel>();
	/**
	 * Compared by reference, so a province is marked only when selected is one of the exact
	 * objects held in the list.
	 */
	public CityModel selected;

	public ProvinceAdapter(List<CityModel> data, Context context) {
		this.context = context;
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void addAll(List<CityModel> list) {
		if (list != null) {
			data.addAll(list);
		}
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
		CityModel cityModel = data.get(position);
		// INVISIBLE rather than GONE keeps every row the same height, selected or not.
		holder.view.setVisibility(cityModel == selected ? View.VISIBLE : View.INVISIBLE);
		holder.textView.setText(cityModel.getName());
		return convertView;
	}

	private class Holder {
		private TextView textView;
		private View view;
	}
}
