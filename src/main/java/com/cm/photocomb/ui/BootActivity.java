/*
 * Builds a four-page swipeable guide. initView inflates each page into views and, in the same
 * loop, adds one dot to dotViews and to the dots strip, so index i in both lists is the same page.
 * The pager's page-change listener repaints the dots so only the one at the selected position
 * looks selected. The button on the last page opens MainActivity and finishes this screen.
 */
package com.cm.photocomb.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.GuideViewPagerAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.utils.MethodUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

/**
 * 首次安装的引导页：四页介绍，最后一页的按钮进入主界面
 */
public class BootActivity extends BaseFragmentActivity {

	@ViewInject(R.id.vp)
	private ViewPager vp;
	@ViewInject(R.id.dots)
	private LinearLayout dots;

	/**
	 * Pages in swipe order; this list is handed to GuideViewPagerAdapter.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Dots in the same order as views, so a pager position indexes straight into this list.
	 */
	private ArrayList<View> dotViews = new ArrayList<View>();

	@Override
	protected int getCotentView() {
		return R.layout.activity_boot;
	}

	@Override
	protected void initView() {
		// Each entry adds one page and one dot; the last layout must contain btn_enter.
		int[] pages = { R.layout.fragment_guide_01, R.layout.fragment_guide_02, R.layout.fragment_guide_03,
				R.layout.fragment_guide_04 };
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < pages.length; i++) {
			views.add(inflater.inflate(pages[i], null));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					MethodUtils.formatDipToPx(context, 8), MethodUtils.formatDipToPx(context, 8));
			// The first dot gets no left margin, so the 30-pixel gap (pixels, not dp) falls only
			// between dots.
			if (i > 0) {
				layoutParams.setMargins(30, 0, 0, 0);
			}
			View dot = new View(context);
			dot.setLayoutParams(layoutParams);
			// Only dot 0 starts selected, matching the pager's first page.
			dot.setBackgroundResource(i == 0 ? R.drawable.boot_dot_selected : R.drawable.boot_dot_unselected);
			dotViews.add(dot);
			dots.addView(dot);
		}
		// 最后一页：进入主界面
		views.get(pages.length - 1).findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MainActivity.class));
				// Finishing removes the guide, so Back from MainActivity does not return here.
				finish();
			}
		});
		vp.setAdapter(new GuideViewPagerAdapter(views));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset rather than only the previous one, so a jump such as 0 to 3
				// still leaves exactly one selected.
				for (int i = 0; i < dotViews.size(); i++) {
					dotViews.get(i).setBackgroundResource(
							i == position ? R.drawable.boot_dot_selected : R.drawable.boot_dot_unselected);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
