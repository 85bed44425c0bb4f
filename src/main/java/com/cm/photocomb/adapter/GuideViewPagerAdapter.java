package com.cm.photocomb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of ready views (guide and banner pages). The list is read live, so the owner may
 * change it and call notifyDataSetChanged.
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public GuideViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the view is its own key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// a view may still sit in the pager from before a data change
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view only leaves the container. It stays in the list and is reused.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// rebuild all pages after notifyDataSetChanged, since the views may have changed
		return POSITION_NONE;
	}
}
