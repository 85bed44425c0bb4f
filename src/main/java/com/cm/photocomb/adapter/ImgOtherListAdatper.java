/*
 * Shows photos grouped by time as a list of sections, each with a date header, a count and a
 * three-column RecyclerView grid of that group's photos. The outer list holds one inner list per
 * group. Each row builds a fresh OtherPictureAdapter for its group and gives it the row index, the
 * photo type and, for type 1006, the bucket name. Tapping the count opens OtherImgListActivity
 * with that group. As a SectionIndexer it exposes one section label per group, so section and row
 * indices are the same.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.index.OtherImgListActivity;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间分组的其他图片列表
 */
public class ImgOtherListAdatper extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater = null;

    /**
     * One inner list per group; every inner list must hold at least one photo when the sections
     * are built, because each label is read from the first photo.
     */
    private List<List<XPhoto>> lists = new ArrayList<List<XPhoto>>();

    private Context context;
    private DisplayMetrics dm;
    /**
     * Holds only the adapter made for the most recently bound row, since getView replaces it on
     * every bind.
     */
    private OtherPictureAdapter pictureAdapter;

    private String[] sections;
    private int photoType;
    private String bucketName;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Passed to each group grid and to OtherImgListActivity; the first constructor leaves it
     * false.
     */
    private boolean isRemove;

    public ImgOtherListAdatper(List<List<XPhoto>> lists, Context context, DisplayMetrics dm, int photoType) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
        this.dm = dm;
        this.photoType = photoType;
        // Section labels are computed once here; setLists and setListsClear do not rebuild them.
        initSection(this.lists);
    }

    public ImgOtherListAdatper(List<List<XPhoto>> lists, Context context, DisplayMetrics dm, boolean isRemove, int photoType) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
        this.dm = dm;
        this.isRemove = isRemove;
        this.photoType = photoType;
        initSection(this.lists);
    }

    public OtherPictureAdapter getPictureAdapter() {
        return pictureAdapter;
    }


    public List<List<XPhoto>> getLists() {
        return lists;
    }

    /**
     * Appends groups to the current list instead of replacing it.
     */
    public void setLists(List<List<XPhoto>> mapList) {
        this.lists.addAll(mapList);
        notifyDataSetChanged();
    }

    public void setListsClear(List<List<XPhoto>> mapList) {
        this.lists.clear();
        this.lists.addAll(mapList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists != null ? lists.size() : 0;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.scene_list_item, null);

            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview_horizontal);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);

            // The grid and its three-column vertical layout manager are set up only once per
            // inflated row; recycled rows keep them.
            holder.recyclerView.setHasFixedSize(true);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            holder.recyclerView.setLayoutManager(gridLayoutManager);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final List<XPhoto> dataList = lists.get(position);

        if (dataList != null && dataList.size() != 0) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            // More than three photos spill past the first row of the three-column grid, so the
            // list gets 205 dp; three or fewer fit in 105 dp. Both branches cast to LinearLayout
            // params.
            if (dataList.size() > 3) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
                lp.height = MethodUtils.formatDipToPx(context, 205);
                holder.recyclerView.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
                lp.height = MethodUtils.formatDipToPx(context, 105);
                holder.recyclerView.setLayoutParams(lp);
            }

            // The header time comes from the group's first photo.
            holder.txt_time.setText(MethodUtils.formatTime(dataList.get(0).getCreate_time()));

            holder.txt_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OtherImgListActivity.class);
                    intent.putExtra(IntentCom.Intent_IS_REMOVE, isRemove);
                    // The group is cast to ArrayList, so the inner lists must be ArrayLists or
                    // this cast throws.
                    intent.putExtra(IntentCom.Intent_photo, (ArrayList<XPhoto>) lists.get(position));
                    intent.putExtra("title", MethodUtils.formatTime(dataList.get(0).getCreate_time()));
                    context.startActivity(intent);
                }
            });
            holder.txt_num.setText(dataList.size() + "");

            // A new grid adapter is made on every bind, so state held inside the previous adapter
            // for this row is not carried over.
            pictureAdapter = new OtherPictureAdapter(dataList, context, isRemove);
            pictureAdapter.setFirstPosition(position);
            pictureAdapter.setPhotoType(photoType);
            if (photoType == 1006) {
                pictureAdapter.setBucketName(bucketName);
            }


            holder.recyclerView.setAdapter(pictureAdapter);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        RecyclerView recyclerView;
        TextView txt_time;
        TextView txt_num;
    }

    /**
     * 初始化分组数据
     *
     * @param list
     */
    private void initSection(List<List<XPhoto>> list) {
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each label is the first photo's time formatted by formatCurrentTime2; get(0) throws
            // on an empty group.
            sections[i] = MethodUtils.formatCurrentTime2(list.get(i).get(0).getCreate_time()) + "" ;
        }
    }

    public void setSections(String[] sections) {
        this.sections = sections;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

}
