package com.cm.photocomb.view;

import android.view.View;

/**
 * Item click callback for the RecyclerView adapters.
 */
public interface OnRecyclerViewItemClickListener {
	/**
	 * Receives the clicked view and its item position.
	 */
	void onItemClick(View view, int position);
}
