/*
 * Fills a grid of video thumbnails from VideoBean items through the injection-based base adapter.
 * Every item uses the same layout and a new private holder. On each bind the holder sizes the
 * cell, loads the thumbnail from the video's file path, and wires a tap that asks the system to
 * play that file.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.database.VideoHelper;

import org.xutils.view.annotation.ViewInject;

import java.io.File;

public class VideoGroupGridItemAdapter extends BaseAdapterInject<VideoBean> {

    public VideoGroupGridItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.item_video_grid;
    }

    @Override
    public ViewHolderInject<VideoBean> getNewHolder(int position) {
        return new VideoGridViewHolder();
    }

    private class VideoGridViewHolder extends ViewHolderInject<VideoBean> {
        @ViewInject(R.id.ItemImage)
        private ImageView ItemImage;

        @ViewInject(R.id.layout_item)
        private FrameLayout layout_item;


        @Override
        public void loadData(final VideoBean videoBean, int position) {
            // The helper is initialised with the holder's context before each thumbnail request,
            // so it always has a context even if this adapter is the first to use it.
            VideoHelper.getInstance().init(mContext);
            VideoHelper.getInstance().getVideoThumbnail(ItemImage, videoBean.getPath());

            ItemImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds an ACTION_VIEW intent with a file Uri typed video/mp4. startActivity
                    // throws ActivityNotFoundException if no installed app handles that intent.
                    intent.setDataAndType(Uri.fromFile(new File(videoBean.getPath())), "video/mp4");
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public void refresh(VideoBean videoBean, int position) {
            // The cell height is set to one third of the screen width, e.g. 720 px gives 240 px,
            // before delegating to the base refresh. The cast requires the cell's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
            layoutParams.height = (int) (WorkApp.mScreenWidth / 3f);
            layout_item.setLayoutParams(layoutParams);

            super.refresh(videoBean, position);
        }
    }
}
