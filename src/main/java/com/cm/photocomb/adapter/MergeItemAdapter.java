/*
 * Fills grid cells built from merge_head_item with XPerson entries through the BaseAdapterInject
 * base, which asks for a layout id and a new holder for each position. Each holder shows the
 * person's avatar from local storage as a portrait image.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;

import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import org.xutils.view.annotation.ViewInject;

public class MergeItemAdapter extends BaseAdapterInject<XPerson> {
    private Context context;

    public MergeItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.merge_head_item;
    }

    @Override
    public ViewHolderInject<XPerson> getNewHolder(int position) {

        return new GridViewHolder();
    }

    private class GridViewHolder extends ViewHolderInject<XPerson> {

        /**
         * xUtils injection binds this field to the layout view instead of findViewById.
         */
        @ViewInject(R.id.ItemImage)
        private ImageView ItemImage;

        @Override
        public void loadData(XPerson entry, int position) {
            if (entry != null) {
                WorkApp.finalBitmap.displayPortrait(ItemImage, "file://" + entry.getAvatar_path());
            }

        }
    }

    /**
     * Callback that carries a chosen photo together with the child and parent node image views.
     */
    public interface SelectPerson {

        public void select(XPhoto xPhoto, ImageView childNodeImg, ImageView parentNodeImg);
    }

}
