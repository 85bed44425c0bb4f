/*
 * Adapts AutoScrollHelper to a RecyclerView. The helper asks whether the list can still scroll in
 * a direction, then moves it by the delta it computed; both go through the target held here.
 */
package com.cm.photocomb.utils;

import android.support.v4.widget.AutoScrollHelper;
import android.support.v7.widget.RecyclerView;

/**
 * AutoScrollHelper for a RecyclerView: scrolls it while a touch is held near its edges.
 */
public class RecyclerViewAutoScrollHelper extends AutoScrollHelper {
	private final RecyclerView mTarget;

	public RecyclerViewAutoScrollHelper(RecyclerView target) {
		super(target);
		mTarget = target;
	}

	@Override
	public void scrollTargetBy(int deltaX, int deltaY) {
		// The deltas are in pixels.
		mTarget.scrollBy(deltaX, deltaY);
	}

	@Override
	public boolean canTargetScrollHorizontally(int direction) {
		return mTarget.canScrollHorizontally(direction);
	}

	@Override
	public boolean canTargetScrollVertically(int direction) {
		return mTarget.canScrollVertically(direction);
	}
}
