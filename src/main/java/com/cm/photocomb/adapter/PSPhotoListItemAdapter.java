/*
 * Backs a photo picker grid where position 0 is a camera tile and every later position is an
 * XPhoto cell. getItemViewType decides both the layout (item_camera or img_list_item) and the
 * holder class (CameraHolder or GridViewHolder). getViewTypeCount reports the two kinds, so
 * recycled views match their type. Photo cells show a checked or unchecked box and a mask from
 * selectMap, keyed by file path, plus a collected mark from Database, and they pass every tap or
 * long press to SelectPerson. The adapter never edits selectMap; setDataListClear swaps the data
 * and triggers a rebind.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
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
import com.cm.photocomb.database.Database;

import eldetor.model.XPhoto;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class PSPhotoListItemAdapter extends BaseAdapterInject<XPhoto> {

    private HashMap<String, XPhoto> selectMap = new HashMap<String, XPhoto>();
    private SelectPerson selectPerson;

    public PSPhotoListItemAdapter(Context mContext, SelectPerson selectPerson) {
        super(mContext);
        this.selectPerson = selectPerson;
    }

    @Override
    public int getConvertViewId(int position) {
        // Starts from the photo layout; only ITEM_TYPE_CAMERA replaces it.
        int layoutId = R.layout.img_list_item;
        switch (getItemViewType(position)) {
            case ITEM_TYPE_CAMERA:
                layoutId = R.layout.item_camera;
                break;
            case ITEM_TYPE_PHOTO:

                break;
        }
        return layoutId;
    }

    @Override
    public ViewHolderInject<XPhoto> getNewHolder(int position) {
        ViewHolderInject viewHolderInject;
        switch (getItemViewType(position)) {
            case ITEM_TYPE_CAMERA:
                viewHolderInject = new CameraHolder();
                break;
            case ITEM_TYPE_PHOTO:
                viewHolderInject = new GridViewHolder();
                break;
            default:
                viewHolderInject = new GridViewHolder();
                break;
        }
        return viewHolderInject;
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
        public void loadData(final XPhoto data, int position) {
            if (data != null) {
                img_mark.setVisibility(getColletStatus(data.getFile_path()) ? View.VISIBLE : View.GONE);
                // Position 0 is the camera tile, so photo binding is skipped there even if this
                // holder is handed that position.
                if (position != 0) {
                    // Unlike OtherImgListItemAdapter, the select icon stays visible and only
                    // switches drawable between checked and off.
                    if (selectMap.containsKey(data.getFile_path())) {
                        img_select.setImageResource(R.drawable.icon_global_checkbox_checked);
                        img_item_mask.setVisibility(View.VISIBLE);
                    } else {
                        img_select.setImageResource(R.drawable.icon_global_checkbox_off);
                        img_item_mask.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(data.getThumb_path())) {
                        WorkApp.finalBitmap.display(ItemImage, "file://" + data.getThumb_path());
                    } else {
                        WorkApp.finalBitmap.display(ItemImage, "file://" + data.getFile_path());
                    }

                    txt_name.setVisibility(View.GONE);
                    ItemImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tap and long press both hand only the photo to the callback, without
                            // the views, so the icon and mask change only when the cell is bound
                            // again.
                            selectPerson.select(data);
                        }
                    });
                    ItemImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            selectPerson.select(data);
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public void refresh(final XPhoto data, int position) {
            // Resizes only photo cells, to a third of the screen width, e.g. 720 px wide gives 240
            // px; this override does not call super.refresh.
            switch (getItemViewType(position)) {
                case ITEM_TYPE_PHOTO:
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
                    layoutParams.height = (int) (WorkApp.mScreenWidth / 3f);
                    layout_item.setLayoutParams(layoutParams);
                    break;
            }
        }

        private boolean getColletStatus(String file_path) {
            boolean colletStatus = Database.getInstance(mContext).queryIsCollect("-2", file_path);
            return colletStatus;
        }
    }



    private class CameraHolder extends ViewHolderInject<XPhoto> {
        @ViewInject(R.id.ItemImage)
        private ImageView ItemImage;

        /**
         * The camera tile takes no photo data, so nothing is bound.
         */
        @Override
        public void loadData(XPhoto data, int position) {

        }

        @Override
        public void refresh(final XPhoto data, int position) {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_CAMERA:
                    // Gives the camera image the same third-of-screen-width height as photo cells;
                    // the cast needs ItemImage's parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ItemImage.getLayoutParams();
                    layoutParams.height = (int) (WorkApp.mScreenWidth / 3f);
                    ItemImage.setLayoutParams(layoutParams);
                    break;
            }
        }

    }

    /**
     * item的类型
     */
    private static final int ITEM_TYPE_CAMERA = 0;

    private static final int ITEM_TYPE_PHOTO = 1;

    /**
     * 获取Item的类型
     *
     * @param position
     * @return Item的类型,取值只能时0或者1
     */
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_CAMERA;
        }
        return ITEM_TYPE_PHOTO;
    }

    /**
     * 获取不同类型Item的种类,这里只有0或1,所以返回2
     *
     * @return 不同类型Item的种类
     */
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Empties getDataList(), refills it from list, then notifies the adapter so every cell binds
     * again.
     */
    public void setDataListClear(List<XPhoto> list) {
        this.getDataList().clear();
        this.getDataList().addAll(list);
        notifyDataSetChanged();
    }

    public interface SelectPerson {
        void select(XPhoto photo);
    }


    public interface LongSelect {
        void longOnClic(XPhoto photo, ImageView selectImg, ImageView mask);
    }

    public HashMap<String, XPhoto> getSelectMap() {
        return selectMap;
    }

    /**
     * Replaces the map reference, so a caller can keep one shared map and see its state on the
     * next bind.
     */
    public void setSelectMap(HashMap<String, XPhoto> selectMap) {
        this.selectMap = selectMap;
    }

}
