package com.cm.photocomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Frame that shows either its own content (the children from XML) or one of the loading, empty
 * and error layouts named in MultiConfigure. It starts on the content.
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, LOADING, EMPTY, ERROR
	}

	private View mLoadingView;
	private View mEmptyView;
	private View mErrorView;
	private ViewState mViewState = ViewState.CONTENT;

	public MultiStateView(Context context) {
		super(context);
	}

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * In CONTENT every child except the state views is shown. In any other state only that state's
	 * view is shown; it is inflated on first use.
	 */
	public void setViewState(ViewState state) {
		mViewState = state;
		View shown = getStateView(state);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// State views sit among the XML children and are told apart only by identity.
			boolean isStateView = child == mLoadingView || child == mEmptyView || child == mErrorView;
			if (state == ViewState.CONTENT) {
				child.setVisibility(isStateView ? View.GONE : View.VISIBLE);
			} else {
				child.setVisibility(child == shown ? View.VISIBLE : View.GONE);
			}
		}
	}

	public ViewState getViewState() {
		return mViewState;
	}

	/**
	 * Text of the empty view: its first TextView.
	 */
	public void setEmptyViewContent(String content) {
		// This inflates the empty view, hidden, if it does not exist yet, so its text can be set
		// before the state is shown.
		TextView textView = findFirst(getStateView(ViewState.EMPTY), TextView.class);
		if (textView != null) {
			textView.setText(content);
		}
	}

	/**
	 * Picture of the empty view: its first ImageView.
	 */
	public void setEmptyViewImg(int resId) {
		ImageView imageView = findFirst(getStateView(ViewState.EMPTY), ImageView.class);
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
	}

	/**
	 * The view of a state, inflated on first use; null for CONTENT.
	 */
	private View getStateView(ViewState state) {
		switch (state) {
		case LOADING:
			if (mLoadingView == null) {
				mLoadingView = inflateState(MultiConfigure.loadingViewResId);
			}
			return mLoadingView;
		case EMPTY:
			if (mEmptyView == null) {
				mEmptyView = inflateState(MultiConfigure.emptyViewResId);
			}
			return mEmptyView;
		case ERROR:
			if (mErrorView == null) {
				mErrorView = inflateState(MultiConfigure.errorViewResId);
			}
			return mErrorView;
		default:
			return null;
		}
	}

	private View inflateState(int resId) {
		// Inflated against this frame to get its layout params. It is added by hand so it can be
		// hidden first, and as the last child it is drawn above the content.
		View view = LayoutInflater.from(getContext()).inflate(resId, this, false);
		view.setVisibility(View.GONE);
		// The state view covers the content and takes its touches.
		view.setClickable(true);
		addView(view);
		return view;
	}

	/**
	 * Depth-first in child order. Returns the view itself if it already has the type, and null
	 * when nothing matches or the view is null.
	 */
	private static <T extends View> T findFirst(View view, Class<T> type) {
		if (view == null) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findFirst(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
