/*
 * Backs a photo grid of XPhoto items on BaseAdapterInject, with one GridViewHolder per cell
 * inflated from img_list_item. Each bind sets the collected mark from a Database lookup, shows the
 * select icon and mask when the photo's file path is a key in selectMap, and loads the thumbnail
 * or the full file. A tap either hands the photo to the SelectPerson callback when edit mode is
 * on, or opens OtherImgBrowseActivity with the whole list and the tapped position. A long press
 * always goes to the callback. The adapter only reads selectMap, so changing it and the two views
 * passed in is left to whoever implements SelectPerson.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.ui.album.OtherImgBrowseActivity;

import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;

public class OtherImgListItemAdapter extends BaseAdapterInject<XPhoto> {

    private HashMap<String, XPhoto> selectMap = new HashMap<String, XPhoto>();
    private SelectPerson selectPerson;

    @Override
    public int getConvertViewId(int position) {
        return R.layout.img_list_item;
    }

    @Override
    public ViewHolderInject<XPhoto> getNewHolder(int position) {
        return new GridViewHolder();
    }

    private class GridViewHolder extends ViewHolderInject<XPhoto> {
        @ViewInject(R.id.ItemImage)
        private ImageView ItemImage;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;
        @ViewInject(R.id.img_select)
        private ImageView img_select;
        @ViewInject(R.id.img_item_mask)
        private ImageView img_item_mask;
        @ViewInject(R.id.layout_item)
        private FrameLayout layout_item;
        @ViewInject(R.id.img_mark)
        private ImageView img_mark;

        @Override
        public void loadData(final XPhoto data, final int position) {
            if (data != null) {
                // The collected mark is looked up anew in Database on every bind of the cell.
                img_mark.setVisibility(getColletStatus(data.getFile_path())?View.VISIBLE:View.GONE);
                // Both visibilities are set in each branch, so a recycled cell never keeps the
                // previous photo's selection look.
                if (selectMap.containsKey(data.getFile_path())) {
                    img_select.setVisibility(View.VISIBLE);
                    img_item_mask.setVisibility(View.VISIBLE);
                } else {
                    img_select.setVisibility(View.GONE);
                    img_item_mask.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(data.getThumb_path())){
                    WorkApp.finalBitmap.display(ItemImage,"file://"+data.getThumb_path());
                }else {
                    WorkApp.finalBitmap.display(ItemImage,"file://"+data.getFile_path());
                }

                txt_name.setVisibility(View.GONE);
                ItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isEditStatus is read when the tap happens, not at bind time, so
                        // setEditStatus changes tap behaviour at once, while the select icons only
                        // change on the next bind.
                        if(isEditStatus){
                            selectPerson.select(data, img_select, img_item_mask);
                        }else{
                            Intent intent=new Intent(mContext,OtherImgBrowseActivity.class);
                            // The cast needs getDataList() to return a Serializable list, or it
                            // throws ClassCastException. The tapped position goes in both as the
                            // show position and as the second position.
                            intent.putExtra(IntentCom.Intent_photo, (Serializable) getDataList());
                            intent.putExtra(IntentCom.Intent_picShowPos,position);
                            intent.putExtra(IntentCom.first_position,firstPosition);
                            intent.putExtra(IntentCom.second_position,position);
                            intent.putExtra("photo_type",photoType);
                            intent.putExtra("intent_bucket_name", bucketName);
                            mContext.startActivity(intent);
                        }
                    }
                });
                // Returning true consumes the long press, so no ordinary click follows it, and
                // selection works even outside edit mode.
                ItemImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        selectPerson.select(data, img_select, img_item_mask);
                        return true;
                    }
                });
            }
        }

        @Override
        public void refresh(final XPhoto data, int position) {
            // Sets the cell height to a third of the screen width before the base refresh runs,
            // e.g. 1080 px wide gives 360 px. The cast needs layout_item's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
            layoutParams.height = (int)(WorkApp.mScreenWidth / 3f);
            layout_item.setLayoutParams(layoutParams);
            super.refresh(data, position);
        }

        /**
         * Asks Database whether the file path is collected, with the same fixed "-2" first
         * argument used by the other photo adapters.
         */
        private boolean getColletStatus(String file_path){
            boolean colletStatus=Database.getInstance(mContext).queryIsCollect("-2", file_path);
            return colletStatus;
        }
    }

    /**
     * Forwarded to the browser as the first_position extra; the adapter itself never reads it.
     */
    private int firstPosition;


    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    /**
     * Forwarded as the "photo_type" extra and not read otherwise.
     */
    private int photoType;

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    /**
     * Forwarded as the "intent_bucket_name" extra and not read otherwise.
     */
    private String bucketName;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Java runs the isEditStatus field initializer after super(mContext) and before this body, so
     * the argument given here overrides its false default.
     */
    public OtherImgListItemAdapter(Context mContext, SelectPerson selectPerson, boolean isEditStatus) {
        super(mContext);
        this.selectPerson = selectPerson;
        this.isEditStatus = isEditStatus;
    }

    public HashMap<String, XPhoto> getSelectMap() {
        return selectMap;
    }

    /**
     * Replaces the map reference, so a caller can share one map with this adapter and have its
     * changes appear on the next bind.
     */
    public void setSelectMap(HashMap<String, XPhoto> selectMap) {
        this.selectMap = selectMap;
    }

    public interface SelectPerson {
        public void select(XPhoto photo, ImageView selectImg, ImageView mask);
    }


    public interface LongSelect {
        public void longOnClic(XPhoto photo, ImageView selectImg, ImageView mask);
    }

    private boolean isEditStatus = false;

    public boolean isEditStatus() {
        return isEditStatus;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }
}
