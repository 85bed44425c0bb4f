/*
 * Lists contacts in the order given and shows a letter heading on each row that is the first of
 * its letter. For each row, getView asks getSectionForPosition for the row's letter and
 * getPositionForSection for where that letter first appears; if that is this row, the heading is
 * shown. The list must already be grouped by first letter for each letter to get just one heading.
 * updateListView swaps in another list and refreshes.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.model.ContactModel;

import java.util.List;

/**
 * Phone contacts sorted by first letter (sortLetters), with a letter heading above the first
 * contact of each letter. The rows are built in code.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<ContactModel> list;

	public SortAdapter(Context mContext, List<ContactModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Shows another list, for example the contacts matching a search.
	 */
	public void updateListView(List<ContactModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = buildItem(holder);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ContactModel contact = list.get(position);
		// Example: with letters A, A, B, position 1 has section 'A', which first appears at 0, so
		// its heading is hidden. Position 2 has 'B', which first appears at 2, so its heading is
		// shown.
		int section = getSectionForPosition(position);
		// The lookup walks the list from the start on each bind.
		if (position == getPositionForSection(section)) {
			holder.catalog.setVisibility(View.VISIBLE);
			// The section is a char code, so casting it back gives the heading letter; 65 shows as
			// A.
			holder.catalog.setText(String.valueOf((char) section));
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(contact.getUserName());
		// A contact without a photo gets the default head, which also clears a picture left over
		// from a recycled row.
		if (contact.getHeadImg() != null) {
			holder.head.setImageBitmap(contact.getHeadImg());
		} else {
			holder.head.setImageResource(R.drawable.contact_head_default);
		}
		return view;
	}

	/**
	 * Builds a vertical item: a full-width letter heading above a row holding a 40dp square head
	 * and a name. The name has width 0 and weight 1, so it takes the remaining width.
	 */
	private View buildItem(ViewHolder holder) {
		float density = mContext.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		holder.catalog = new TextView(mContext);
		holder.catalog.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		holder.catalog.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		holder.catalog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		holder.catalog.setPadding(pad, pad / 2, pad, pad / 2);
		item.addView(holder.catalog, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		holder.head = new ImageView(mContext);
		holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int headSize = (int) (40 * density);
		row.addView(holder.head, new LinearLayout.LayoutParams(headSize, headSize));
		holder.name = new TextView(mContext);
		holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		holder.name.setPadding(pad, 0, 0, 0);
		row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		item.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}

	private static class ViewHolder {
		TextView catalog;
		ImageView head;
		TextView name;
	}

	/**
	 * The first letter (as a char value) of the contact at position; "#" when it has none.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Upper-cases first, so sortLetters 'b' and 'B' fall into the same section.
		return TextUtils.isEmpty(letters) ? '#' : letters.toUpperCase().charAt(0);
	}

	/**
	 * Position of the first contact under the given letter, or -1 if none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			char firstChar = TextUtils.isEmpty(letters) ? '#' : letters.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns no section labels; getView uses the other two SectionIndexer methods directly.
		return null;
	}
}
