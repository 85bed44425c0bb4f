/*
 * Lists photo themes through the injection-based base adapter, reusing the xmas_show_list_item row
 * layout. Each row shows the theme's name and description, an optional status badge and a
 * thumbnail. Rows are filled only when the model is non-null, and the thumbnail is loaded through
 * the shared bitmap loader.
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
import com.cm.photocomb.model.PhotoThemesModel;

import org.xutils.view.annotation.ViewInject;

public class XmasShowListAdapter extends BaseAdapterInject<PhotoThemesModel> {

	public XmasShowListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getConvertViewId(int position) {
		return R.layout.xmas_show_list_item;
	}

	@Override
	public ViewHolderInject<PhotoThemesModel> getNewHolder(int position) {
		return new XmasShowListViewHolder();
	}

	private class XmasShowListViewHolder extends ViewHolderInject<PhotoThemesModel> {
		@ViewInject(R.id.item_img)
		private ImageView		item_img;

		@ViewInject(R.id.item_txt_title)
		private TextView		item_txt_title;

		@ViewInject(R.id.item_txt_content)
		private TextView		item_txt_content;

		@ViewInject(R.id.item_txt_status)
		private TextView		item_txt_status;

		@Override
		public void loadData(PhotoThemesModel data, int position) {
			// A null model leaves every view of the recycled row as it was, including the badge.
			if (data != null) {
				item_txt_title.setText(data.getThemeName());
				item_txt_content.setText(data.getDescription());

				int status = data.getStatus();
				// Both label strings are read from resources on each bind, even though at most one
				// is used.
				String status_new = mContext.getResources().getString(R.string.XmasShowListAdapter_status_new);
				String status_hot = mContext.getResources().getString(R.string.XmasShowListAdapter_status_hot);
				// Status 1 shows the new label, 2 the hot label; any other value hides the badge.
				switch (status) {
					case 1:
						item_txt_status.setVisibility(View.VISIBLE);
						item_txt_status.setText(status_new);
						break;
					case 2:
						item_txt_status.setVisibility(View.VISIBLE);
						item_txt_status.setText(status_hot);
						break;
					default:
						item_txt_status.setVisibility(View.GONE);
						break;
				}

				// The thumbnail is requested after the badge is set, so the text is in place while
				// the image is still loading.
				WorkApp.finalBitmap.displayForShowListIcon(item_img, data.getThumbnailUrl());
			}
		}
	}
}
