package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.DimenUtils;

import eldetor.model.XPhoto;

import java.util.List;

/**
 * Description: RecyclerViewAdapter
 */
public class UpPhotoStraggerAdapter extends RecyclerView.Adapter<UpPhotoStraggerAdapter.MyHolder> {
    private Context context;
    private List<XPhoto> datas;
    /**
     * Starts true and is cleared the first time position 0 is bound. Only that first bind uses the
     * narrow width, and any later rebind of position 0 takes the wide branch, because the flag is
     * never reset.
     */
    private boolean isFirstPosition = true;


    /**
     * Constructor
     *
     * @param context context
     * @param datas   datas
     */
    public UpPhotoStraggerAdapter(Context context, List<XPhoto> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_recyclerview_stragger, null);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UpPhotoStraggerAdapter.MyHolder myHolder, int position) {
        // Both branches replace the image's layout params with new RelativeLayout params, so the
        // image view's parent must be a RelativeLayout. Only the width differs: 80 dp here and 150
        // dp in the else branch.
        if (position == 0 && isFirstPosition) {
            int padding = DimenUtils.dp2px(context, 80);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT);
            myHolder.mIvIcon.setLayoutParams(params);
            myHolder.setDataAndRefreshUI(datas.get(position));
            isFirstPosition = false;
        } else {
            int padding = DimenUtils.dp2px(context, 150);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT);
            myHolder.mIvIcon.setLayoutParams(params);
            myHolder.setDataAndRefreshUI(datas.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the RecyclerView shows an empty list instead of
        // throwing.
        if (datas != null) {
            return datas.size();
        }
        return 0;
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ImageView mIvIcon;

        public MyHolder(View itemView) {
            super(itemView);

            mTvName = (TextView) itemView.findViewById(R.id.item_straggered_tv);
            mIvIcon = (ImageView) itemView.findViewById(R.id.item_straggered_iv);

        }

        public void setDataAndRefreshUI(XPhoto xPhoto) {
            // The source is chosen in this order: first the app-wide thumbnail map keyed by the
            // photo's file path, then the photo's own thumbnail path, then the original file. For
            // example, with no map entry and an empty getThumb_path(), the full file is loaded.
            String thumbPath = WorkApp.getInstance().thumbpathMap.get(xPhoto.getFile_path());
            if (!TextUtils.isEmpty(thumbPath)) {
                WorkApp.finalBitmap.displayForUpStragger(mIvIcon, "file://" + thumbPath);
            } else {
                if (!TextUtils.isEmpty(xPhoto.getThumb_path())) {
                    WorkApp.finalBitmap.displayForUpStragger(mIvIcon, "file://" + xPhoto.getThumb_path());
                } else {
                    WorkApp.finalBitmap.displayForUpStragger(mIvIcon, "file://" + xPhoto.getFile_path());
                }
            }
        }


    }


}
