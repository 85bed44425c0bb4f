/*
 * Shows a preview strip of at most six XPhoto thumbnails in a RecyclerView, and the sixth cell
 * (position 5) doubles as the entry to the full set. Every tap opens OtherImgBrowseActivity with
 * the whole list and the tapped position. The exception is a tap on position 5 when the list holds
 * more than six photos, which opens OtherImgListActivity instead. Each bind looks up the collected
 * mark in Database and loads the thumbnail or the original file through WorkApp.finalBitmap. The
 * bucket name, photo type, first position and isRemove flag are only stored here and forwarded as
 * intent extras.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.ui.album.OtherImgBrowseActivity;
import com.cm.photocomb.ui.index.OtherImgListActivity;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtherPictureAdapter extends RecyclerView.Adapter<OtherPictureAdapter.ViewHolder> {
    private List<XPhoto> list;
    private Context mContext;
    /**
     * Sent as the Intent_IS_REMOVE extra with every intent; it stays false unless the
     * three-argument constructor is used.
     */
    private boolean isRemove=false;

    public OtherPictureAdapter(List<XPhoto> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    public OtherPictureAdapter(List<XPhoto> list, Context context,boolean isRemove) {
        this.list = list;
        this.mContext = context;
        this.isRemove=isRemove;
    }

    private String bucketName;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    private int photoType;

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    private int firstPosition;

    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.picture_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.img_mark.setVisibility(getColletStatus(list.get(position).getFile_path())?View.VISIBLE:View.GONE);
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 5 is the last visible cell, because getItemCount stops at six.
                if(position==5){
                    // Exactly six photos means nothing is hidden, so this tap browses like any
                    // other cell; seven or more photos open the full list instead.
                    if(list.size()==6){
                        Intent intent=new Intent(mContext,OtherImgBrowseActivity.class);
                        intent.putExtra(IntentCom.Intent_IS_REMOVE,isRemove);
                        intent.putExtra(IntentCom.Intent_photo, (Serializable) list);
                        intent.putExtra(IntentCom.Intent_picShowPos,position);
                        intent.putExtra(IntentCom.first_position,firstPosition);
                        intent.putExtra(IntentCom.second_position,position);
                        intent.putExtra("photo_type",photoType);
                        intent.putExtra("intent_bucket_name", bucketName);
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, OtherImgListActivity.class);
                        intent.putExtra(IntentCom.Intent_IS_REMOVE,isRemove);
                        // The cast needs the list to be an ArrayList, or it throws
                        // ClassCastException. The title comes from the first photo's create time
                        // through MethodUtils.formatTime, and index 0 exists here because position
                        // 5 does.
                        intent.putExtra(IntentCom.Intent_photo, (ArrayList) list);
                        intent.putExtra("title", MethodUtils.formatTime(list.get(0).getCreate_time()));
                        intent.putExtra(IntentCom.first_position, firstPosition);
                        intent.putExtra("photo_type", photoType);
                        intent.putExtra("intent_bucket_name", bucketName);
                        mContext.startActivity(intent);
                    }
                }else{
                    Intent intent=new Intent(mContext,OtherImgBrowseActivity.class);
                    intent.putExtra(IntentCom.Intent_IS_REMOVE,isRemove);
                    // The cast needs the list to be Serializable; the browser receives all photos,
                    // not only the six shown.
                    intent.putExtra(IntentCom.Intent_photo, (Serializable) list);
                    intent.putExtra(IntentCom.Intent_picShowPos,position);
                    intent.putExtra(IntentCom.first_position,firstPosition);
                    intent.putExtra(IntentCom.second_position,position);
                    intent.putExtra("photo_type",photoType);
                    intent.putExtra("intent_bucket_name", bucketName);
                    mContext.startActivity(intent);
                }
            }
        });
        // With, say, 10 photos, position 5 shows the mask and total overlay and the text reads
        // "10", the full list size rather than the number hidden.
        if (position == 5) {
            XPhoto photoModel = list.get(position);
            if (!TextUtils.isEmpty(list.get(position).getThumb_path())) {
                WorkApp.finalBitmap.display(viewHolder.img, "file://" + photoModel.getThumb_path());
            } else {
                WorkApp.finalBitmap.display(viewHolder.img, "file://" + photoModel.getFile_path());
            }
            if (list.size() == 6) {
                viewHolder.layout_total.setVisibility(View.GONE);
                viewHolder.imgMask.setVisibility(View.GONE);
            } else {
                viewHolder.imgMask.setVisibility(View.VISIBLE);
                viewHolder.layout_total.setVisibility(View.VISIBLE);
                viewHolder.text_total.setText(list.size() + "");
            }
        } else {
            // Cells other than position 5 never show the total overlay.
            viewHolder.layout_total.setVisibility(View.GONE);
            viewHolder.layout_total.setVisibility(View.GONE);
            XPhoto photoModel = list.get(position);
            if(!TextUtils.isEmpty(list.get(position).getThumb_path())){
                WorkApp.finalBitmap.display(viewHolder.img, "file://" + photoModel.getThumb_path());
            }else {
                WorkApp.finalBitmap.display(viewHolder.img, "file://" + photoModel.getFile_path());
            }
        }

    }


    @Override
    public int getItemCount() {
        // Caps the strip at six cells; with fewer photos, each photo gets its own cell.
        return (list.size() <= 6 ? list.size() : 6);
    }

    /**
     * Holds the views of picture_item; img_mark is private but still reachable from the enclosing
     * adapter because this is a nested class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img, imgMask;
        public TextView text_total;
        public LinearLayout layout_total;
        private ImageView img_mark;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.ItemImage);
            imgMask = (ImageView) itemView.findViewById(R.id.img_mask);
            img_mark= (ImageView)itemView.findViewById(R.id.img_mark);
            layout_total = (LinearLayout) itemView.findViewById(R.id.layout_total);
            text_total = (TextView) itemView.findViewById(R.id.txt_total);
        }
    }

    /**
     * Looks up the collected mark with the fixed "-2" first argument on every bind.
     */
    private boolean getColletStatus(String file_path){
        boolean colletStatus= Database.getInstance(mContext).queryIsCollect("-2", file_path);
        return colletStatus;
    }
}
