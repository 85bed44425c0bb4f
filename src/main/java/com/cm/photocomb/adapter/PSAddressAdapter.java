/*
 * Backs an expandable list: headings come from parentList, and each heading's children are looked
 * up in map by the heading text, so a heading missing from the map shows as a group with no
 * children. Each row is a single TextView made by newRow, and a recycled view is reused whenever
 * it is already a TextView. Positions serve as ids, and hasStableIds is false, so the list does
 * not rely on ids across data changes.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Address suggestions for a photo-square post: each group is a heading, its children are the
 * addresses stored under that heading in the map. The rows are plain TextViews built in code.
 */
public class PSAddressAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> parentList;
	private Map<String, List<String>> map;

	public PSAddressAdapter(Context context, List<String> parentList, Map<String, List<String>> map) {
		this.context = context;
		this.parentList = parentList;
		this.map = map;
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A heading absent from the map counts as zero children; getChild does no such check.
		List<String> children = map.get(parentList.get(groupPosition));
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(parentList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : newRow(true);
		textView.setText(parentList.get(groupPosition));
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : newRow(false);
		textView.setText((String) getChild(groupPosition, childPosition));
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView newRow(boolean group) {
		// Sizes are given in dp and turned into pixels with the screen density. Example: at
		// density 2.0 a group row gets 72px of left padding and 24px top and bottom.
		float density = context.getResources().getDisplayMetrics().density;
		TextView textView = new TextView(context);
		textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// groups leave room on the left for the expand indicator
		int left = (int) ((group ? 36 : 46) * density);
		int vertical = (int) (12 * density);
		textView.setPadding(left, vertical, (int) (10 * density), vertical);
		// Groups are one size larger and darker than children, so headings stand out.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, group ? 15 : 14);
		textView.setTextColor(group ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x66, 0x66, 0x66));
		return textView;
	}
}
