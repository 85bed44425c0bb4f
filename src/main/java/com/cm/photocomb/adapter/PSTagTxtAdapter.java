/*
 * Lists TagTxtModel entries as clickable text tags in a RecyclerView, with each cell inflated from
 * item_tag_txt and showing the tag's content. Clicks on the cell or on its text both report the
 * holder's position to an optional OnRecyclerViewItemClickListener.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.model.TagTxtModel;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

public class PSTagTxtAdapter extends RecyclerView.Adapter<PSTagTxtAdapter.MyHolder> {

    private Context context;

    private List<TagTxtModel> datas;

    private OnRecyclerViewItemClickListener mItemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return datas != null ? datas.size() : 0;
    }

    public PSTagTxtAdapter(Context context, List<TagTxtModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Clears, then refills, the adapter's own list; passing that same list object leaves it empty,
     * and a null datas throws here.
     */
    public void setListsClear(List<TagTxtModel> list){
        this.datas.clear();
        this.datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_tag_txt, null);
        // The listener is copied into each holder when the holder is created, so
        // setOnItemClickListener must run before cells are built, or earlier holders keep the old
        // listener.
        MyHolder holder = new MyHolder(view, mItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        myHolder.setDataAndRefreshUI(datas.get(i));
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txt_tag;

        private OnRecyclerViewItemClickListener mListener;

        public MyHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            mListener = listener;
            txt_tag = (TextView) itemView.findViewById(R.id.txt_tag);
            itemView.setOnClickListener(this);
            txt_tag.setOnClickListener(this);
        }

        public void setDataAndRefreshUI(TagTxtModel tagTxt) {
            // Appending "" shows a null content as the text "null".
            txt_tag.setText(tagTxt.getContent() + "");
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // Reports the position the holder has when the click happens; with no listener
                // set, the click does nothing.
                mListener.onItemClick(view, getPosition());
            }
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }
}
