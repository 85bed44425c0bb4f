/*
 * Binds a caller-owned list of PSLinkpeoplesModel entries into a RecyclerView, with all binding
 * done in LinkPeoplesHolder. Each cell shows a circular head image and a tag icon chosen by the
 * entry's action type.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.PSLinkpeoplesModel;

import java.util.List;

public class LinkPeoplesAdapter extends RecyclerView.Adapter<LinkPeoplesAdapter.LinkPeoplesHolder>{

	private final static int ACTIONTYPE_COMMENT = 0;
	private final static int ACTIONTYPE_UP = 1;
	private final static int ACTIONTYPE_DOWN = 2;
	private Context context;
	private List<PSLinkpeoplesModel> datas;

	public LinkPeoplesAdapter(Context context, List<PSLinkpeoplesModel> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public LinkPeoplesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = View.inflate(context, R.layout.item_link_peoples,null);
		return new LinkPeoplesHolder(itemView);
	}

	@Override
	public void onBindViewHolder(LinkPeoplesHolder holder, int position) {
		holder.setDataAndRefreshUI(datas.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no bind reads from it.
		return datas != null ? datas.size() : 0;
	}

	public class LinkPeoplesHolder extends RecyclerView.ViewHolder{

		private ImageView mImgPhoto;
		private ImageView mImgTag;

		public LinkPeoplesHolder(View itemView) {
			super(itemView);
			mImgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);
			mImgTag = (ImageView) itemView.findViewById(R.id.img_tag);
		}

		/**
		 * Action types 0, 1 and 2 pick the comment, heart and second heart icons. Any other value
		 * leaves mImgTag unchanged, so a recycled holder keeps the previous entry's tag.
		 */
		public void setDataAndRefreshUI(PSLinkpeoplesModel photo){
			WorkApp.finalBitmap.displayCircle(mImgPhoto, photo.getHeadImg());
			int actionType = photo.getActionType();
			switch (actionType) {
				case ACTIONTYPE_COMMENT:
					mImgTag.setImageResource(R.drawable.icon_photo_square_hint_comment_big);
					break;
				case ACTIONTYPE_UP:
					mImgTag.setImageResource(R.drawable.icon_photo_square_hint_heart_big);
					break;
				case ACTIONTYPE_DOWN:
					mImgTag.setImageResource(R.drawable.icon_photo_square_hint_heart2_big);
					break;
			}
		}
	}
}
