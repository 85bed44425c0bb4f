/*
 * Feeds a RecyclerView with icon choices from a list of CreateNewIconModel, showing each image and
 * marking one chosen row. The index in selectPosition decides which holder shows the select badge
 * and selected background when it is bound. Clicks are only forwarded as positions to the listener
 * given to setOnItemClickListener, so the caller changes the selection and refreshes. The listener
 * must be set before holders are created, because each holder copies it when it is built.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.CreateNewIconModel;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * 处理点击事件，item高度，显示等
 */
public class CreateNewIconAdapter extends RecyclerView.Adapter<CreateNewIconAdapter.MyHolder> {
    private OnRecyclerViewItemClickListener mItemClickListener;
    private List<CreateNewIconModel> datas;
    private Context context;
    /**
     * Index of the marked row, starting at the first row; changing it does not rebind any rows, so
     * callers refresh afterwards.
     */
    private int selectPosition = 0;

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    public CreateNewIconAdapter(Context context, List<CreateNewIconModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so the list passed to the
     * constructor stays shared; passing that same list here would empty it before addAll.
     */
    public void setListsClear(List<CreateNewIconModel> mapList) {
        this.datas.clear();
        this.datas.addAll(mapList);
        notifyDataSetChanged();
    }


    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = View.inflate(context, R.layout.item_create_new_icon, null);
        MyHolder holder = new MyHolder(inflate, mItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        myHolder.setDataAndRefreshUI(i, datas.get(i));
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ItemImage;
        private ImageView img_mark;
        private ImageView img_select;
        private FrameLayout layout_item;
        private OnRecyclerViewItemClickListener mListener;

        public MyHolder(View view, OnRecyclerViewItemClickListener listener) {
            super(view);
            mListener = listener;
            ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
            img_mark = (ImageView) view.findViewById(R.id.img_mark);
            img_select = (ImageView) view.findViewById(R.id.img_select);
            layout_item = (FrameLayout) view.findViewById(R.id.layout_item);

            view.setOnClickListener(this);

            // The cast needs layout_item to sit inside a LinearLayout. The height is a quarter of
            // the screen width, e.g. a screen 1080 px wide gives rows 270 px tall.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
            lp.height = (int) (WorkApp.mScreenWidth / 4.0f);
            layout_item.setLayoutParams(lp);
        }

        public void setDataAndRefreshUI(int i, CreateNewIconModel createNewIconModel) {
            // Appending an empty string turns a null URL into the text "null" instead of passing
            // null.
            WorkApp.finalBitmap.displayForCreateIcon(ItemImage, createNewIconModel.getUrl() + "");

            if (selectPosition == i) {
                img_select.setVisibility(View.VISIBLE);
                layout_item.setSelected(true);
            } else {
                img_select.setVisibility(View.GONE);
                layout_item.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}
