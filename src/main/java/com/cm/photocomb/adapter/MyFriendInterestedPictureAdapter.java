/*
 * Feeds a RecyclerView with up to six friend photo thumbnails from a list of
 * FirendInterestedPhotoUrlModel, each loaded from its image URL through WorkApp.finalBitmap. Each
 * cell inflates picture_item and hides the total overlay. Tapping a cell shows a toast built from
 * the cell position and a string resource.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.FirendInterestedPhotoUrlModel;
import com.cm.photocomb.utils.MethodUtils;

import java.util.List;

public class MyFriendInterestedPictureAdapter extends RecyclerView.Adapter<MyFriendInterestedPictureAdapter.ViewHolder> {
    private List<FirendInterestedPhotoUrlModel> list;
    private Context context;
    /**
     * Keeps the caller's list by reference, and getItemCount reads it on every call, so later
     * changes show once the adapter is notified.
     */
    public MyFriendInterestedPictureAdapter(List<FirendInterestedPhotoUrlModel> list,Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.picture_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The final position is captured per bind, so the toast text starts with that number, e.g.
        // the third cell gives "2" followed by the resource string.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MethodUtils.showToast(context.getApplicationContext(),position+context.getString(R.string.MyFriendInterestedPictureAdapter_tosat1));
            }
        });
        // The total overlay of picture_item is never used here, so it is hidden on every bind,
        // including in recycled cells.
        viewHolder.layout_total.setVisibility(View.GONE);
        // Appending "" turns a null URL into the text "null" rather than passing null to display.
        WorkApp.finalBitmap.display(viewHolder.img,list.get(position).getImageUrl()+"");
    }

    @Override
    public int getItemCount() {
        // Caps the strip at six cells: 4 items give 4, and 9 items give 6.
        return (list.size()<=6?list.size():6);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img,imgMask;
        public TextView text_total;
        public LinearLayout layout_total;
        private ImageView img_mark;
        public ViewHolder(View itemView) {
            super(itemView);
            img= (ImageView) itemView.findViewById(R.id.ItemImage);
            imgMask= (ImageView)itemView.findViewById(R.id.img_mask);
            img_mark= (ImageView)itemView.findViewById(R.id.img_mark);
            layout_total=(LinearLayout)itemView.findViewById(R.id.layout_total);
            text_total=(TextView)itemView.findViewById(R.id.txt_total);
        }
    }
}
