/*
 * A pull-to-refresh list. onTouchEvent turns vertical finger travel into a taller header at the
 * top of the list or a larger footer bottom margin at its end. On release it either starts a
 * refresh or load round or lets a shared Scroller animate the header or footer back, and
 * computeScroll applies each animation step. mPullRefreshing and mPullLoading mark a round in
 * progress until the owner calls stopRefresh or stopLoadMore. The footer is attached only in
 * setAdapter, and the last refresh time is kept in shared preferences under the tag given with the
 * listener.
 */
package com.cm.photocomb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-down-to-refresh and pull-up (or tap the footer) to load more. The header and
 * footer are built in code. The owner ends each round with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Values for mScrollBack, telling computeScroll whether the running animation drives the
	 * header or the footer.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Finger travel is divided by this, so the header or footer grows more slowly than the finger
	 * moves.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pull distance (dp) past the list end that starts loading more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** Height (dp) of the header's content; pulling further than this starts a refresh. */
	private static final int HEADER_HEIGHT = 60;
	/**
	 * Shared-preferences file holding the last refresh time for each tag.
	 */
	private static final String PREF_NAME = "xlistview_refresh_time";

	/**
	 * -1 means no previous touch Y is known, so onTouchEvent takes the current raw Y as the
	 * starting point.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;
	private String mTimeTag;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pixel height of the header content. A pull released past it starts a refresh, and while
	 * refreshing the header settles back to it.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * False at start, so the footer content stays hidden and unclickable until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Stops setAdapter from adding the footer a second time when another adapter is set.
	 */
	private boolean mIsFooterReady = false;

	private float density;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// header: an outer box whose height follows the pull, with the content pinned to its bottom
		mHeaderContentHeight = (int) (HEADER_HEIGHT * density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The header starts 0 px high, so it is hidden until pulled; setHeaderVisibleHeight
		// changes this height.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density);
		texts.setPadding(pad, 0, pad, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setGravity(Gravity.CENTER);
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// Added here in the constructor as a non-selectable header, so it is the list's first row,
		// and getFirstVisiblePosition() == 0 means the header row is on screen.
		addHeaderView(mHeaderView, null, false);

		// footer: its bottom margin grows while pulling up past the end of the list
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterHint.setPadding(pad, 0, pad, 0);
		mFooterContent.addView(mFooterHint);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer is added once, here, so that it stays below every other footer
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the hint and the progress bar; with the flag off, onTouchEvent also
		// stops growing the header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any load marked as running and restores the idle footer, which a tap
			// can also use to start loading.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * @param timeTag key under which the last refresh time is kept and shown; null shows no time
	 */
	public void setXListViewListener(IXListViewListener l, String timeTag) {
		mListViewListener = l;
		mTimeTag = timeTag;
		showRefreshTime();
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a call outside a round changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			if (mTimeTag != null) {
				getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
						.putLong(mTimeTag, System.currentTimeMillis()).apply();
				showRefreshTime();
			}
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			// With mPullRefreshing now false, resetHeaderHeight animates the header all the way to
			// 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	private void showRefreshTime() {
		if (mTimeTag == null) {
			mHeaderTime.setVisibility(View.GONE);
			return;
		}
		SharedPreferences sp = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// 0 means no time has ever been stored for this tag, so no time is shown.
		long time = sp.getLong(mTimeTag, 0);
		if (time == 0) {
			mHeaderTime.setVisibility(View.GONE);
		} else {
			mHeaderTime.setText("最后更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
			mHeaderTime.setVisibility(View.VISIBLE);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights, from an upward drag larger than the open header, are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		return lp.bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The hint switches to the release text once the header is taller than its content,
			// for example above 120 px at density 2.
			mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list at its first row so the growing header stays in view during the drag.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// while refreshing and pulled further, go back to the content height only
		if (mPullRefreshing && height <= mHeaderContentHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		// The Scroller's y value stands for the header height. Refreshing at 150 px with 120 px of
		// content animates from 150 to 120; otherwise it animates from 150 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The load threshold is 50 dp, which is 100 px at density 2.
			mFooterHint.setText(height > PULL_LOAD_MORE_DELTA * density ? "松开载入更多" : "查看更多");
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Keeps onLoadMore from firing again while a round is running or when loading is off.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN never reached this method; the first MOVE then gets a delta
		// of 0 rather than one measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only while the list is at its top and the header is either
			// already open or being pulled down, so an upward move shrinks an open header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// For example, a 90 px downward move adds 50 px to the header.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Pulling up gives a negative delta, so it is negated: a 90 px upward move at the
				// list end adds 50 px of bottom margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Reached for UP and CANCEL and for any other action, so the next gesture measures
			// from a fresh Y.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing with the header taller than its content starts a refresh round;
				// resetHeaderHeight then settles the header at its content height instead of
				// closing it.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Releasing with the footer margin past the threshold starts a load, and the
				// margin animates back to 0 in either case.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA * density) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and item clicks keep
		// working alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// During each draw pass, the Scroller's current value is applied to the header or the
		// footer, chosen by mScrollBack, and postInvalidate asks for the next frame until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
