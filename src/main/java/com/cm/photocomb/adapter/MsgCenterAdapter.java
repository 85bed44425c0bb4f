/*
 * Binds MessageModel entries to message-centre rows through the BaseAdapterInject base. Each row
 * shows the title, a creation time passed through MethodUtils.formatDiffCurTime, and the content
 * rendered from HTML. The title colour depends on whether the message URL has been stored as
 * clicked.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.MessageModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.PersistentUtils;

import org.xutils.view.annotation.ViewInject;

public class MsgCenterAdapter extends BaseAdapterInject<MessageModel> {

	public MsgCenterAdapter(Context context) {
		super(context);
	}

	@Override
	public int getConvertViewId(int position) {
		return R.layout.msgcenter_item;
	}

	@Override
	public ViewHolderInject<MessageModel> getNewHolder(int position) {
		return new GridViewHolder();
	}

	private class GridViewHolder extends ViewHolderInject<MessageModel> {

		@ViewInject(R.id.txt_title)
		private TextView txt_title;// 标题

		@ViewInject(R.id.txt_content)
		private TextView txt_content;// 内容

		@ViewInject(R.id.txt_time)
		private TextView txt_time;// 时间

		@Override
		public void loadData(MessageModel entry, int position) {

			if (entry != null) {
				txt_title.setText(entry.getTitle());
				String happenTime = entry.getCreateDate();
				happenTime = MethodUtils.formatDiffCurTime(happenTime,
						mContext);
				txt_time.setText(happenTime);
				// The clicked flag is looked up in PersistentUtils with the message URL as the
				// key; a null URL becomes the key null.
				boolean isMsgClick = PersistentUtils.getBoolean(
						WorkApp.getInstance(), new StringBuilder()
								.append(entry.getUrl()).toString());
				// Clicked messages get a mid-grey title and all others opaque black, both as ARGB
				// values.
				txt_title.setTextColor(isMsgClick ? 0xFF888888 : 0xFF000000);
				// Html.fromHtml turns the content markup into styled text.
				txt_content.setText(Html.fromHtml(entry.getContent()));

			}

		}
	}

}
