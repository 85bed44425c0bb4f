/*
 * Shows comments in a RecyclerView, each row holding an avatar drawn as a circle, a nickname, a
 * publish date and the comment text. Each holder handles its own row clicks and passes the view
 * and the row position to the OnRecyclerViewItemClickListener set through setOnItemClickListener.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.PSCommentModel;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentListHolder> {

	private Context context;
	private List<PSCommentModel> datas;

	public CommentListAdapter(Context context, List<PSCommentModel> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return datas != null ? datas.size() : 0;
	}
	

	@Override
	public void onBindViewHolder(CommentListHolder myHolder, int position) {
		myHolder.setDataAndRefreshUI(datas.get(position));
	}

	@Override
	public CommentListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = View.inflate(context, R.layout.item_comment_list, null);
		// The listener is captured when a holder is created, so it must be set before rows are
		// created; holders built earlier keep the listener they got, which may be null.
		CommentListHolder holder = new CommentListHolder(itemView, mItemClickListener);
		return holder;
	}

	/**
	 * Clears and refills the same list object passed to the constructor, so the caller's list
	 * changes too.
	 */
	public void setListsClear(List<PSCommentModel> lists) {
		datas.clear();
		datas.addAll(lists);
		notifyDataSetChanged();
	}

	private OnRecyclerViewItemClickListener mItemClickListener;

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public class CommentListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView txt_nick_name;
		private TextView txt_publish_date;
		private TextView txt_comment;
		private ImageView img_head;

		private OnRecyclerViewItemClickListener mListener;

		public CommentListHolder(View itemView, OnRecyclerViewItemClickListener listener) {
			super(itemView);
			this.mListener = listener;

			txt_nick_name = (TextView) itemView.findViewById(R.id.txt_nick_name);
			txt_publish_date = (TextView) itemView.findViewById(R.id.txt_publish_date);

			txt_comment = (TextView) itemView.findViewById(R.id.txt_comment);

			img_head = (ImageView) itemView.findViewById(R.id.img_head);
			itemView.setOnClickListener(this);
		}

		public void setDataAndRefreshUI(PSCommentModel commentModel) {

			WorkApp.finalBitmap.displayCircle(img_head, commentModel.getHeadImg());

			// Appending an empty string turns each value into text, so a null value shows as the
			// word "null".
			txt_nick_name.setText(commentModel.getNikeName() + "");
			txt_publish_date.setText(commentModel.getPublishDate() + "");
			txt_comment.setText(commentModel.getComment() + "");
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// Reports the holder's position at click time and does nothing when no listener
				// was set.
				mListener.onItemClick(v, getPosition());
			}
		}
	}
}
