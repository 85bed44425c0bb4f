/*
 * Lists photo templates with a title, a description and a thumbnail, using the same row layout as
 * the theme list but without its status badge. Each row hides the arrow icon and loads the
 * template's thumbnail URL through the shared bitmap loader.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.PhotoTemplatesModel;

import org.xutils.view.annotation.ViewInject;

public class XmasPhotoTemplatesListAdapter extends BaseAdapterInject<PhotoTemplatesModel> {

	public XmasPhotoTemplatesListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getConvertViewId(int position) {
		return R.layout.xmas_show_list_item;
	}

	@Override
	public ViewHolderInject<PhotoTemplatesModel> getNewHolder(int position) {
		return new XmasShowListViewHolder();
	}

	private class XmasShowListViewHolder extends ViewHolderInject<PhotoTemplatesModel> {
		@ViewInject(R.id.item_img)
		private ImageView		item_img;

		@ViewInject(R.id.item_txt_title)
		private TextView		item_txt_title;

		@ViewInject(R.id.item_txt_content)
		private TextView		item_txt_content;

		@ViewInject(R.id.item_img_play)
		private ImageView		item_img_play;

		@ViewInject(R.id.item_img_arrows)
		private ImageView		item_img_arrows;

		@Override
		public void loadData(PhotoTemplatesModel data, int position) {
			// A null model leaves the recycled row unchanged. The play icon is bound but never
			// changed here.
			if (data != null) {
				item_img_arrows.setVisibility(View.GONE);

				item_txt_title.setText(data.getTemplateName());
				item_txt_content.setText(data.getDescription());

				WorkApp.finalBitmap.displayForShowListIcon(item_img, data.getThumbnailUrl());
			}
		}
	}
}
