/*
 * Shows a list in which each row is one group of photos, given as a List<XPhoto>. Each row has the
 * group's photo count, the creation time of its first photo, and a non-scrolling grid of the
 * group's photos backed by an AlbumPictureAdapter. Tapping the count opens OtherImgListActivity
 * with that group. setLists appends groups and setListsClear replaces them, and both redraw
 * through notifyDataSetChanged.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.index.OtherImgListActivity;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.NoScrollerGridView;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdatper extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * The empty ArrayList here is replaced by the constructor, which keeps the caller's own list.
     * setLists and setListsClear therefore change the caller's list too.
     */
    private List<List<XPhoto>> lists = new ArrayList<List<XPhoto>>();
    private Context context;
    /**
     * A new adapter is assigned on every getView call, so this field refers to the grid adapter of
     * the row bound most recently.
     */
    private AlbumPictureAdapter pictureAdapter;// 图片的适配器

    public PictureListAdatper(List<List<XPhoto>> lists, Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
    }

    public List<List<XPhoto>> getLists() {
        return lists;
    }

    /**
     * Appends instead of replacing: adding two groups to an adapter that shows three gives five
     * rows.
     */
    public void setLists(List<List<XPhoto>> lists) {
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * Clears before copying, so the argument must be a different list from the one held here.
     * Passing getLists() would empty it before addAll runs and leave no rows.
     */
    public void setListsClear(List<List<XPhoto>> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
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

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored
        // with setTag is reused.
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
        holder.txt_delete.setVisibility(View.INVISIBLE);
        holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
        holder.txt_num.setVisibility(View.VISIBLE);

        // The listener reads lists.get(position) when tapped, not when bound, so it gets whatever
        // group is at that index at click time. The cast needs each group to be an ArrayList; any
        // other List type fails with ClassCastException.
        holder.txt_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent(context, OtherImgListActivity.class);
                mIntent.putExtra(IntentCom.Intent_photo, (ArrayList<XPhoto>) lists.get(position));
                // The title comes from the first photo, so an empty group gets no title.
                if (!lists.get(position).isEmpty()) {
                    mIntent.putExtra("title", MethodUtils.formatTime(lists.get(position).get(0).getCreate_time()));
                }
                context.startActivity(mIntent);
            }
        });
        holder.txt_num.setText(lists.get(position).size() + "");
        List<XPhoto> dataList = lists.get(position);

        // An empty group has no first photo, so the time text is set only when the group has at
        // least one photo.
        if (dataList.size() > 0) {
            holder.txt_time.setText(MethodUtils.formatTime(dataList.get(0).getCreate_time()));
        }

        pictureAdapter = new AlbumPictureAdapter(dataList, context);

        holder.gv.setAdapter(pictureAdapter);

        return convertView;
    }

    /**
     * Holds the row's views and is attached to the row view as its tag.
     */
    public static class ViewHolder {
        NoScrollerGridView gv;
        TextView txt_num;
        TextView txt_time;
        TextView txt_delete;

    }

}
