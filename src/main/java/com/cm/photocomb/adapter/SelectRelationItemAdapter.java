/*
 * Shows people as avatar tiles with names and lets the user pick one of them. A portrait tap
 * clears select, puts the tapped person under their id and refreshes, so every tile redraws its
 * check and mask from the map. setAllDataClear refills, in place, the list passed to the
 * constructor.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;

import eldetor.model.XPerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectRelationItemAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Held by reference, so setAllDataClear empties and refills the caller's list.
     */
    private List<XPerson> list;
    private Context mContext;
    /**
     * Person id to person; after any tap it holds exactly one entry, though setSelect can install
     * a map with more.
     */
    private Map<Integer, XPerson> select = new HashMap<Integer, XPerson>();
    
    public SelectRelationItemAdapter(List<XPerson> list, Context content) {
	inflater = LayoutInflater.from(content);
	this.list = list;
	mContext = content;
    }

    public Map<Integer, XPerson> getSelect() {
        return select;
    }

    public void setSelect(Map<Integer, XPerson> select) {
        this.select = select;
    }

    /**
     * An empty argument leaves the grid empty; the refresh rebinds all tiles.
     */
    public void setAllDataClear(List<XPerson> listPerson) {
	list.clear();
	list.addAll(listPerson);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
	final ViewHolder holder;
	if (convertView == null) {
	    holder = new ViewHolder();
	    convertView = inflater.inflate(R.layout.search_head_item, null);
	    holder.imgPortrait = (ImageView) convertView
		    .findViewById(R.id.img_portrait);
	    holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
	    holder.layout_item = (RelativeLayout) convertView
		    .findViewById(R.id.layout_item);
	    holder.imgItemMask = (ImageView) convertView
		    .findViewById(R.id.img_item_mask);
	    holder.imgSelect= (ImageView) convertView.findViewById(R.id.img_select);
	    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.layout_item
		    .getLayoutParams();
	    // Tile height is a third of the screen width in whole pixels, so 1080 gives 360; the cast
	    // needs layout_item's parent to be a LinearLayout.
	    p.height = (int) (WorkApp.mScreenWidth / 3.0f);
	    holder.layout_item.setLayoutParams(p);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	// The avatar's file URL is tagged on the view and then passed to the loader.
	holder.imgPortrait.setTag("file://" + list.get(position).getAvatar_path());
	WorkApp.finalBitmap.displayPortrait(holder.imgPortrait,
	        "file://" + list.get(position).getAvatar_path());
	holder.txtName.setText(list.get(position).getPerson_name());
	// Both indicators are set on each bind since recycled tiles keep earlier state.
	if(select.containsKey(list.get(position).getPerson_id())){
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.imgItemMask.setVisibility(View.VISIBLE);
        }else{
            holder.imgSelect.setVisibility(View.GONE);
            holder.imgItemMask.setVisibility(View.GONE);
        }
	holder.imgPortrait.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
                    // Clearing first keeps the choice single; tapping the chosen person again
                    // leaves them chosen, so a tap never unselects.
                    select.clear();
                    select.put(list.get(position).getPerson_id(), list.get(position));
                    notifyDataSetChanged();
		}
	    });
	return convertView;
    }

    public static class ViewHolder {
	RelativeLayout layout_item;
	ImageView imgPortrait;
	TextView txtName;
	ImageView imgItemMask;
	ImageView imgSelect;
    }
}
