/*
 * Fills a grid of photos for one group inside a nested list, showing each thumbnail with a
 * favourite mark and a selection overlay. Selection is kept in selectMap by photo id and is only
 * read here; changing it is left to the SelectPerson callback, which gets the photo and the two
 * overlay views. In edit mode a tap selects; otherwise it opens ImgBrowseActivity with the whole
 * list, the tapped index and firstPosition, the outer list row this grid sits in. A long press
 * selects in either mode.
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
import com.cm.photocomb.ui.album.ImgBrowseActivity;

import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;

/**
 * 场景
 */
public class ImgListItemAdapter extends BaseAdapterInject<XPhoto>  {

    /**
     * Photos currently chosen, keyed by photo id; a row shows the check and the mask when its id
     * is a key.
     */
    private HashMap<Integer, XPhoto> selectMap = new HashMap<Integer, XPhoto>();
    private boolean isEditStatus = false;
    private SelectPerson selectPerson;
    private XPerson xPerson;
    private int vCameraType; // 相机类别
    private int firstPosition; // 外层列表中的位置
    /**
     * Passed on unchanged to the browse screen as the photo_type extra.
     */
    private int photoType;
    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }
    public HashMap<Integer, XPhoto> getSelectMap() {
        return selectMap;
    }

    public void setSelectMap(HashMap<Integer, XPhoto> selectMap) {
        this.selectMap = selectMap;
    }

    public boolean isEditStatus() {
        return isEditStatus;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    /**
     * isEditStatus is set here and can be changed later with setEditStatus; the click listener
     * reads the field at tap time, so a change takes effect without rebinding.
     */
    public ImgListItemAdapter(Context context, XPerson xPerson, int vCameraType, SelectPerson selectPerson, boolean isEditStatus) {
        super(context);
        this.selectPerson = selectPerson;
        this.isEditStatus= isEditStatus;
        this.xPerson = xPerson;
        this.vCameraType = vCameraType;
    }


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

        @ViewInject(R.id.img_mark)
        private ImageView img_mark;

        @ViewInject(R.id.img_item_mask)
        private ImageView img_item_mask;


        @ViewInject(R.id.img_select)
        private ImageView img_select;

        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        @ViewInject(R.id.layout_item)
        private FrameLayout layout_item;


        @Override
        public void loadData(final XPhoto data, final int position) {
            if (data != null) {


                    // The collection state is read from the Database on every bind, keyed by the
                    // full file path.
                    img_mark.setVisibility(getColletStatus(data.getFile_path())?View.VISIBLE:View.GONE);


                if (selectMap.containsKey(data.getPhoto_id())) {
                    img_select.setVisibility(View.VISIBLE);
                    img_item_mask.setVisibility(View.VISIBLE);

                } else {
                    img_select.setVisibility(View.GONE);
                    img_item_mask.setVisibility(View.GONE);
                }

                // 显示缩略图
                if (!TextUtils.isEmpty(data.getThumb_path())) {
                    WorkApp.finalBitmap.display(ItemImage, "file://" + data.getThumb_path());
                }else{
                    // Without a thumb path, the full-size file is loaded instead.
                    WorkApp.finalBitmap.display(ItemImage, "file://" + data.getFile_path());
                }

                    txt_name.setVisibility(View.GONE);


                ItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditStatus) {
                            selectPerson.select(data, img_select,img_item_mask);
                        } else {
                            // 点击大图预览
                            Intent intent = new Intent(mContext, ImgBrowseActivity.class);
                            intent.putExtra(IntentCom.Intent_person, xPerson);
                            // The data list is cast to Serializable, so the base adapter's list
                            // must be a serializable type such as ArrayList, or the cast throws.
                            intent.putExtra(IntentCom.Intent_photo, (Serializable) getDataList());
                            // The tapped index is sent both as the start position and as
                            // second_position, next to firstPosition.
                            intent.putExtra(IntentCom.Intent_picShowPos, position);
                            intent.putExtra(IntentCom.first_position, firstPosition);
                            intent.putExtra(IntentCom.second_position, position);
                            intent.putExtra("photo_type", photoType);
                            mContext.startActivity(intent);
                        }
                    }
                });


                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                ItemImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectPerson.select(data, img_select,img_item_mask);
                        return true;
                    }
                });


            }
        }

        @Override
        public void refresh(XPhoto data, int position) {

            // Each cell is a third of the screen width tall, e.g. 360 px on a 1080 px screen, and
            // is set before the base refresh runs. The cast needs layout_item's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
            lp.height = (int) (WorkApp.mScreenWidth / 3.0f);
            layout_item.setLayoutParams(lp);

            super.refresh(data, position);
        }


        /**
         * @param filePath 文件路径
         * @return 是否已收藏
         * @Explain 查询 用户收藏信息
         */
        private boolean getColletStatus(String filePath) {
            // Asks the Database whether this path is collected under the fixed key "-2".
            boolean isCollect = Database.getInstance(mContext).queryIsCollect("-2", filePath);
            return isCollect;
        }

    }

    /**
     * A callback that takes the same arguments as SelectPerson, meant for long-press handling.
     */
    public interface LongSelect {
        public void longOnClic(XPhoto data, ImageView img_select, ImageView img_item_mask);
    }

    /**
     * Receives a tapped or long-pressed photo together with its check and mask views; updating
     * selectMap and those views is up to the implementer.
     */
    public interface SelectPerson {
        public void select(XPhoto data, ImageView img_select, ImageView img_item_mask);
    }
}
