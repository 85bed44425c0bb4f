/*
 * Shows a strip of person avatars and marks one of them as selected with a border. The adapter
 * keeps the selected index in selectPhoto, starting at 0. Tapping a photo updates that index,
 * passes the avatar path and the person to the listener, and redraws all rows so the border moves.
 * Holders read selectPhoto from the adapter when they are bound.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;

import eldetor.model.XPerson;

import java.util.List;

public class MergerPhotoListAdapter extends
        RecyclerView.Adapter<MergerPhotoListAdapter.MergerPhotoListViewHolder> {
    private Context context;
    private List<XPerson> datas;
    /**
     * Index into datas; the default 0 marks the first item before any tap.
     */
    private int selectPhoto = 0;
    private OnPhotoListSelectPhotoListener mListener;

    public MergerPhotoListAdapter(Context context, List<XPerson> datas) {
        this.context = context;
        this.datas = datas;
    }

    public int getSelectPhoto() {
        return selectPhoto;
    }

    @Override
    public MergerPhotoListViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        View view = View.inflate(context, R.layout.item_merger_photo_list, null);
        return new MergerPhotoListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MergerPhotoListViewHolder holder, final int position) {
        holder.setDataAndRefreshUI(datas.get(position), position);

        // A new click listener is attached on each bind and captures that bind's position.
        holder.mImgPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, with item 0 selected, tapping item 2 sets this to 2; the redraw
                // below then hides the border on 0 and shows it on 2.
                selectPhoto = position;
                if (mListener != null) {
                    // A null avatar path becomes the text null through the StringBuilder.
                    String photoUrl = new StringBuilder().append(datas.get(selectPhoto).getAvatar_path()).toString();
                    mListener.OnPhotoListSelectPhoto(photoUrl,datas.get(selectPhoto));
                }
                // Rows only recompute their border when they are bound, so without this the
                // previous selection would keep its border.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    public void setOnPhotoListSelectPhotoListener(OnPhotoListSelectPhotoListener listener) {
        this.mListener = listener;
    }

    public interface OnPhotoListSelectPhotoListener {
        public void OnPhotoListSelectPhoto(String url,XPerson person);
    }

    public class MergerPhotoListViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgPhoto;
        private ImageView mImgBorder;

        public MergerPhotoListViewHolder(View itemView) {
            super(itemView);
            mImgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);
            mImgBorder = (ImageView) itemView.findViewById(R.id.img_border);
        }

        public void setDataAndRefreshUI(XPerson photo, int position) {
            String photoUrl = photo.getAvatar_path();
            WorkApp.finalBitmap.displayForPhotoListItem(mImgPhoto,photoUrl);
            setBorderVisibility(position);
        }

        /**
         * Only the row whose position equals selectPhoto shows the border; GONE also removes the
         * border's space from the layout.
         */
        public void setBorderVisibility(int position) {
            if (position == selectPhoto) {
                mImgBorder.setVisibility(View.VISIBLE);
            } else {
                mImgBorder.setVisibility(View.GONE);
            }
        }
    }

}
