/*
 * Binds a list of XPerson records to tiles that show an avatar, a name and a photo count. Taps go
 * either to a selection callback or to a photo list screen. Data enters through addAll, which
 * replaces the list and refreshes, and getView reads it by position. The edit flag decides at tap
 * time whether a portrait tap calls SelectPerson or starts ImgListActivity. selectMap, keyed by
 * person id, decides which tiles draw the check mark and mask; the adapter only reads it, so
 * entries come from the caller through setSelectMap or the map returned by getSelectMap.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.dialog.EditNameDialog;
import com.cm.photocomb.ui.index.ImgListActivity;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Chosen people keyed by person id; getView marks a tile as chosen only when its id is a key
     * here, and the stored value is never read.
     */
    private HashMap<Integer, XPerson> selectMap = new HashMap<Integer, XPerson>();
    /**
     * Read when a portrait is clicked, not when the tile is bound, so changing it takes effect on
     * the next tap without a refresh.
     */
    private boolean isEditStatus = false;
    /**
     * Owned by the adapter; addAll copies the given elements into it, so later changes to the
     * caller's list are not seen until addAll runs again.
     */
    private List<XPerson> list = new ArrayList<XPerson>();
    /**
     * Receives every long press, and short taps only in edit mode, together with the tile's check
     * and mask views so it can update them directly.
     */
    private SelectPerson selectPerson;
    /**
     * Called after a name has been edited through the dialog.
     */
    private UpdateData updateData;

    public SearchItemAdapter(Context context, SelectPerson selectPerson,
            UpdateData updateData, boolean isEditStatus) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectPerson = selectPerson;
        this.updateData = updateData;
        this.isEditStatus = isEditStatus;
    }

    public boolean isEditStatus() {
        return isEditStatus;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public interface SelectPerson {
        public void select(XPerson person, ImageView imgSelect,
                ImageView imgItemMask);
    }

    public HashMap<Integer, XPerson> getSelectMap() {
        return selectMap;
    }

    public void setSelectMap(HashMap<Integer, XPerson> selectMap) {
        this.selectMap = selectMap;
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

    /**
     * Replaces the whole content, so an empty argument empties the grid; the refresh makes the
     * view rebind every visible tile.
     */
    public void addAll(List<XPerson> listData) {
        list.clear();
        list.addAll(listData);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up and sized only when a new row view is inflated; recycled views carry
        // their holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_head_item, null);
            holder.imgPortrait = (ImageView) convertView
                    .findViewById(R.id.img_portrait);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_photo_num = (TextView) convertView
                    .findViewById(R.id.txt_photo_num);
            holder.imgItemMask = (ImageView) convertView
                    .findViewById(R.id.img_item_mask);
            holder.imgSelect = (ImageView) convertView
                    .findViewById(R.id.img_select);
            holder.layout_item = (RelativeLayout) convertView
                    .findViewById(R.id.layout_item);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.layout_item
                    .getLayoutParams();
            // Fixes the tile height at a third of the screen width, cut down to whole pixels, so a
            // 1080-pixel screen gives 360. The cast holds only while layout_item sits inside a
            // LinearLayout.
            p.height = (int) (WorkApp.mScreenWidth / 3.0f);
            holder.layout_item.setLayoutParams(p);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final XPerson xPerson = list.get(position);
        // The avatar URL, built from the avatar path with a file scheme, is stored on the view and
        // then passed to the loader.
        holder.imgPortrait.setTag("file://" + xPerson.getAvatar_path());
        WorkApp.finalBitmap.displayPortrait(holder.imgPortrait,
                "file://" + xPerson.getAvatar_path());
        holder.txtName.setText(xPerson.getPerson_name());
        // The count shown is the size of the person's photo list.
        int face_num=xPerson.getPhoto_list().size();
        holder.txt_photo_num.setVisibility(View.VISIBLE);
        holder.txt_photo_num.setText(face_num+"");
        if(TextUtils.isEmpty(""+xPerson.getPerson_name())){
            holder.txtName.setVisibility(View.GONE);
        }else{
            holder.txtName.setVisibility(View.VISIBLE);
        }
        // Both indicators are set on every bind because a recycled view may still show the state
        // of the person it held before.
        if (selectMap.containsKey(xPerson.getPerson_id())) {
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.imgItemMask.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
            holder.imgItemMask.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind so that they capture this row's person and position
        // rather than those of a recycled view.
        holder.imgPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if( isEditStatus){
                    selectPerson.select(xPerson, holder.imgSelect, holder.imgItemMask);
                }else{
                    // Outside edit mode a tap opens the person's photos, passing the row position
                    // as the first position and 0 for both the camera type and the photo type.
                    Intent intent=new Intent(context,ImgListActivity.class);
                    intent.putExtra(IntentCom.Intent_person, xPerson);
                    intent.putExtra(IntentCom.Intent_CameraType, 0);
                    intent.putExtra(IntentCom.first_position, position);
                    intent.putExtra("photo_type", 0);
                    context.startActivity(intent);
                }
            }
        });
        // A long press goes to the selection callback whatever the edit flag is, and returning
        // true keeps a click from following it.
        holder.imgPortrait.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                selectPerson.select(xPerson, holder.imgSelect, holder.imgItemMask);
                return true;
            }
        });
        holder.txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Names can be edited for every person except the one with id 1; for that person a
                // tap on the name does nothing.
                if(xPerson.getPerson_id()!=1){
                // Only the dialog's update event is forwarded to this adapter's UpdateData; its
                // confirm and cancel events are ignored.
                new EditNameDialog(context, xPerson, new UpdateData() {
                       @Override
                       public void update() {
                           updateData.update();
                       }
                        @Override
                        public void confire() {
                            
                        }

                        @Override
                        public void cancel() {
                            
                        }
                    }).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the tile's child views so that a recycled view skips the lookups.
     */
    public static class ViewHolder {
        RelativeLayout layout_item;
        ImageView imgPortrait;
        TextView txtName;
        ImageView imgItemMask;
        ImageView imgSelect;
        TextView txt_photo_num;
    }
}
