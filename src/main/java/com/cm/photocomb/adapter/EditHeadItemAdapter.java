/*
 * Lays out face thumbnails in a grid adapter and marks the chosen face. The select map, keyed by
 * face id, holds the choice; tapping a portrait clears it, puts that one face in and refreshes, so
 * a tap always leaves exactly one entry. Binding shows the check mark only when the face's id is a
 * key in the map. Callers read or replace the map through getSelect and setSelect.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.DimenUtils;

import eldetor.model.XFace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 九宫格布局
 */
public class EditHeadItemAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater = null;

    private List<XFace> list;

    private Map<Integer, XFace> select = new HashMap<>();

    public Map<Integer, XFace> getSelect() {
        return select;
    }

    public void setSelect(Map<Integer, XFace> select) {
        this.select = select;
    }

    public EditHeadItemAdapter(List<XFace> list, Context context) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
    }

    /**
     * Clears and refills the list given to the constructor, so that list stays shared with the
     * caller; listPerson must not be that same list, or it is emptied before addAll.
     */
    public void setAllDataClear(List<XFace> listPerson) {
        this.list.clear();
        this.list.addAll(listPerson);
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
        ViewHolder holder;
        // Views are inflated and sized only when no recycled view is offered; recycled views reuse
        // the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_edit_head_item, null);
            holder.imgPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.imgItemMask = (ImageView) convertView.findViewById(R.id.img_item_mask);
            holder.layout_item = (FrameLayout) convertView.findViewById(R.id.layout_item);
            holder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.layout_item.getLayoutParams();
            // Square cell: a third of the screen width minus 20 dp, e.g. 1080 px at density 3
            // gives 360 - 60 = 300 px per side. The cast needs layout_item to sit in a
            // LinearLayout.
            lp.height = (int) (WorkApp.mScreenWidth / 3.0f)- DimenUtils.dp2px(mContext, 20);
            lp.width = lp.height;
            holder.layout_item.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The portrait is tagged with the same file URI that is loaded into it.
        holder.imgPortrait.setTag("file://" + list.get(position).getFace_thumb_path());
        WorkApp.finalBitmap.displayCirclePortrait(holder.imgPortrait, "file://" + list.get(position).getFace_thumb_path());
        holder.txtName.setVisibility(View.GONE);
        if (select.containsKey(list.get(position).getFace_id())) {
            holder.imgSelect.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so that it captures this row's position;
        // clearing the map first keeps a single choice.
        holder.imgPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.clear();
                select.put(list.get(position).getFace_id(),list.get(position)) ;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        ImageView imgPortrait;
        TextView txtName;
        ImageView imgItemMask;
        FrameLayout layout_item;
        ImageView imgSelect;
    }
}
