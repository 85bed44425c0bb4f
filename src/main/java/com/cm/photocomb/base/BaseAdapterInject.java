package com.cm.photocomb.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BaseAdapterInject
 * @Description: TODO(列表适配器基类, 由ViewHolderInject绑定数据)
 * 
 */
public abstract class BaseAdapterInject<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> dataList = new ArrayList<T>();

	public BaseAdapterInject(Context context) {
		this.mContext = context;
	}

	public abstract int getConvertViewId(int position);

	public abstract ViewHolderInject<T> getNewHolder(int position);

	/**
	 * Keeps the given list itself, so later changes made through getDataList or by the caller are
	 * what the list shows after notifyDataSetChanged.
	 */
	public void setDataList(List<T> list) {
		dataList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public List<T> getDataList() {
		return dataList;
	}

	/**
	 * Appends to the current list and refreshes, also when list is null.
	 */
	public void addData(List<T> list) {
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it was inflated from the same layout, since
		// subclasses may pick the layout per position.
		int layoutId = getConvertViewId(position);
		HolderTag tag = convertView == null ? null : (HolderTag) convertView.getTag();
		if (tag == null || tag.layoutId != layoutId) {
			// Inflated against parent for its layout params but not attached; the list attaches
			// it.
			convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
			// One holder per inflated view, kept in the tag with the layout id it was built for.
			tag = new HolderTag(layoutId, getNewHolder(position));
			x.view().inject(tag.holder, convertView);
			convertView.setTag(tag);
		}
		ViewHolderInject<T> holder = (ViewHolderInject<T>) tag.holder;
		holder.loadData(getItem(position), position);
		return convertView;
	}

	private static class HolderTag {
		final int layoutId;
		final ViewHolderInject<?> holder;

		HolderTag(int layoutId, ViewHolderInject<?> holder) {
			this.layoutId = layoutId;
			this.holder = holder;
		}
	}
}
