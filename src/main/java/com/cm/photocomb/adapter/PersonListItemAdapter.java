/*
 * Fills a list of XPerson entries through the BaseAdapterInject and ViewHolderInject pair. Every
 * row uses the search_head_item layout and a GridViewHolder whose views are bound by xUtils
 * @ViewInject annotations. Each row shows the person's avatar and name, and tapping the avatar
 * opens ImgListActivity for that person.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.index.ImgListActivity;

import eldetor.model.XPerson;

import org.xutils.view.annotation.ViewInject;

public class PersonListItemAdapter extends  BaseAdapterInject<XPerson>{
	private Context context;
	public PersonListItemAdapter(Context mContext){
		super(mContext);
		context = mContext;
	}


	@Override
	public int getConvertViewId(int itemViewType) {
		 return R.layout.search_head_item;
	}


	@Override
	public ViewHolderInject<XPerson> getNewHolder(int viewType) {
		return new GridViewHolder();
	}


	private class GridViewHolder extends ViewHolderInject<XPerson>{
		@ViewInject(R.id.img_portrait)
		private  ImageView ItemImage;
		@ViewInject(R.id.img_select)
		private ImageView img_select;
		@ViewInject(R.id.txt_name)
		private TextView txt_name;

		@Override
		public void loadData(final XPerson data, int pos) {
			//设置数据
			if(data!=null){
				WorkApp.finalBitmap.displayPortrait(ItemImage, "file://"+data.getAvatar_path());
				txt_name.setText(data.getPerson_name());
				
				ItemImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped person object goes into the intent with camera type 0, and
						// the activity is started from the adapter's context.
						Intent intent = new Intent(context, ImgListActivity.class);
				        intent.putExtra(IntentCom.Intent_person, data);
				        intent.putExtra(IntentCom.Intent_CameraType, 0);
				        context.startActivity(intent);
			
					}
				});
			}
		}

	}
}
