package com.cm.photocomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the classification screen; the screen builds it in code or from XML and uses only
 * ListView behaviour.
 */
public class ExtendedListView extends ListView {

	/**
	 * Matches the three View constructors, so the list can be built in code or inflated from XML
	 * with or without a style.
	 */
	public ExtendedListView(Context context) {
		super(context);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
