/*
 * Binds each recommendation message to a row with its title, creation date and a corner-rounded
 * image, filling the views in GridViewHolder by xUtils view injection.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.MessageModel;
import com.cm.photocomb.utils.PersistentUtils;

import org.xutils.view.annotation.ViewInject;

/**
 * 推荐列表
 *
 */
public class RecommendAdapter extends BaseAdapterInject<MessageModel> {

	public RecommendAdapter(Context context) {
		super(context);
	}

	@Override
	public int getConvertViewId(int position) {
		return R.layout.recommend_list_item;
	}

	@Override
	public ViewHolderInject<MessageModel> getNewHolder(int position) {
		return new GridViewHolder();
	}

	private class GridViewHolder extends ViewHolderInject<MessageModel> {
		@ViewInject(R.id.img_content)
		private ImageView img_content;
		@ViewInject(R.id.txt_time)
		private TextView txt_time;
		@ViewInject(R.id.txt_title)
		private TextView txt_title;

		@Override
		public void loadData(MessageModel data, int position) {
			if (data != null) {
				txt_title.setText(data.getTitle());
				txt_time.setText(data.getCreateDate());
				// The read flag is kept in PersistentUtils under the message URL turned into a
				// string; a true flag greys the title, otherwise it is black.
				boolean isRead = PersistentUtils.getBoolean(
					WorkApp.getInstance(), data.getUrl() + "");
				txt_title.setTextColor(isRead ? Color.GRAY : Color.BLACK);
				WorkApp.finalBitmap.displayCorner(img_content,
					data.getImageUrl());
			}
		}
	}
}
