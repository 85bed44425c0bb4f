/*
 * Shows photos grouped into rows, each with a date header, a select-all toggle and a grid of its
 * photos, and records which photos are chosen in each row. Each row's grid gets a fresh
 * SelectPictureAdapter. That adapter's callback adds or removes a photo in deleteList under the
 * row's position, and its initial checks come from the same entry. isSelectedAll holds the toggle
 * state per row; the toggle fills or empties the row's deleteList entry and refreshes so every
 * grid rebinds. Both maps are keyed by position, so they follow the current order of lists.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.NoScrollerGridView;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectImgListAdatper extends BaseAdapter{

    private LayoutInflater inflater = null;
    /**
     * Each inner list is one group; its first photo's creation time labels the row.
     */
    private List<List<XPhoto>> lists=new ArrayList<List<XPhoto>>();
    private SelectPictureAdapter pictureAdapter;
    private Context context;
    /**
     * Photos chosen per row position; a row with nothing chosen may have no entry at all rather
     * than an empty list.
     */
    private Map<Integer, List<XPhoto>> deleteList = new HashMap<Integer, List<XPhoto>>();
    /**
     * Select-all flag per row position, reset to false for every row whenever the rows are set.
     */
    private Map<Integer, Boolean> isSelectedAll = new HashMap<Integer, Boolean>();

    /**
     * The given list is kept by reference, not copied, so setLists and setListsClear write into
     * the caller's list.
     */
    public SelectImgListAdatper(List<List<XPhoto>> lists, Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
        int size = lists.size();
        for (int i = 0; i < size; i++) {
            isSelectedAll.put(i, false);
        }
    }

    public interface SelectPhoto {
        public void select(XPhoto xPhoto,ImageView layoutSelect, ImageView imgItemMask);
    }

    public Map<Integer, List<XPhoto>> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(Map<Integer, List<XPhoto>> deleteList) {
        this.deleteList = deleteList;
    }

    public List<List<XPhoto>> getLists() {
        return lists;
    }
    /**
     * Appends the new groups after the existing ones and clears every select-all flag; deleteList
     * is left as it was.
     */
    public void setLists(List<List<XPhoto>> lists) {
        this.lists.addAll(lists);
        isSelectedAll.clear();
        int size = this.lists.size();
        for (int i = 0; i < size; i++) {
            isSelectedAll.put(i, false);
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces all groups and resets the flags; entries in deleteList are kept and stay attached
     * to their old positions.
     */
    public void setListsClear(List<List<XPhoto>> lists) {
        this.lists .clear();
        this.lists.addAll(lists);
        isSelectedAll.clear();
        int size = lists.size();
        for (int i = 0; i < size; i++) {
            isSelectedAll.put(i, false);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
	return lists.size();
    }

    @Override
    public Object getItem(int position) {
	return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	final ViewHolder holder;
	// Only the holder is created on inflation; its views are looked up again on every bind below.
	if (convertView == null) {
	    holder = new ViewHolder();
	    convertView = inflater.inflate(R.layout.album_list_item, null);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	holder.gv = (NoScrollerGridView) convertView.findViewById(R.id.grid);
	holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
	holder.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);
	String notSelectAll=context.getString(R.string.not_select_all);
	String select_all=context.getString(R.string.select_all);
	holder.txt_delete.setText(isSelectedAll.get(position) ? notSelectAll
	        : select_all);
	// Removes any drawables from the toggle text so only the label shows.
	holder.txt_delete.setCompoundDrawables(null, null, null, null);
	final List<XPhoto> dataList = lists.get(position);
	// Each group must hold at least one photo, since the header reads the first photo's time.
	holder.txt_time.setText(MethodUtils.formatTime(dataList.get(0)
	        .getCreate_time()));
	// The row's current chosen list is handed to the grid so it can draw the checks; when the row
	// has no entry yet this is null and nothing is drawn checked.
	pictureAdapter = new SelectPictureAdapter(dataList, deleteList.get(position),
	        context, new SelectPhoto() {
		    @Override
		    public void select(XPhoto  photoList,ImageView layoutSelect, ImageView imgItemMask) {
		        // Tapping a chosen photo unchecks and removes it; otherwise it is checked and
		        // added, and the row's list is created on first use. The views are changed
		        // directly with no refresh, and the row's select-all flag is not touched.
		        if (deleteList.get(position) != null&&deleteList.get(position).contains(photoList)) {
		            layoutSelect
		                    .setImageResource(R.drawable.icon_global_checkbox_off);
		            imgItemMask.setVisibility(View.GONE);
		            deleteList.get(position).remove(photoList);
		        } else {
		            layoutSelect
		                    .setImageResource(R.drawable.icon_global_checkbox_checked);
		            imgItemMask.setVisibility(View.VISIBLE);
                            if (deleteList.get(position) != null) {
	                            if (!deleteList.get(position).contains(photoList)) {
	                                deleteList.get(position).add(photoList);
	                    }
                    } else {
                        List<XPhoto> list = new ArrayList<XPhoto>();
                        list.add(photoList);
                        deleteList.put(position, list);
			}
			        }
		    }
	        });
	holder.txt_delete.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// Select-all copies the whole group into a new list that replaces any earlier entry;
		// deselect drops the entry. Either way the refresh rebinds every row so the grids redraw
		// their checks.
		if (!isSelectedAll.get(position)) {
                    if (deleteList.get(position) != null) {
                        deleteList.remove(position);
                    }
                    List<XPhoto> tempList = new ArrayList<XPhoto>();
                    tempList.addAll(lists.get(position));
                    deleteList.put(position, tempList);
                    isSelectedAll.put(position, true);
                    notifyDataSetChanged();
		} else {
		    deleteList.remove(position);
		    isSelectedAll.put(position, false);
		    notifyDataSetChanged();
		}
	    }
	});
	holder.gv.setAdapter(pictureAdapter);
	return convertView;
    }

    public static class ViewHolder {
	NoScrollerGridView gv;
	TextView txt_time;
	TextView txt_delete;
    }
}
