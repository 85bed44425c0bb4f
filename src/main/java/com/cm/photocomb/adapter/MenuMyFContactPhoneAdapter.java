/*
 * Shows phone contacts in a RecyclerView, each with a head image, a name and a button labelled by
 * the contact's follow status. The holder binds one ContactModel: unregistered contacts use a
 * bitmap kept in the model, and all others load an image from a URL. Clicks on the row and on the
 * button go to one shared listener together with the holder's position.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.ContactModel;
import com.cm.photocomb.utils.CircleBitmap;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

public class MenuMyFContactPhoneAdapter extends RecyclerView.Adapter<MenuMyFContactPhoneAdapter.MyHolder>{

	private Context context;
	/**
	 * This is the list passed to the constructor, kept by reference, so setListsClear also changes
	 * the caller's list.
	 */
	private List<ContactModel> datas;
	private OnRecyclerViewItemClickListener mItemClickListener;


	public MenuMyFContactPhoneAdapter(Context context, List<ContactModel> datas) {
		this.context = context;
		this.datas = datas;
	}



	@Override
	public int getItemCount() {
		return datas != null ? datas.size() : 0;
	}

	/**
	 * Replaces the contents in place and refreshes. Passing the very list held in datas clears it
	 * first and leaves it empty, and a null datas throws.
	 */
	public void setListsClear(List<ContactModel> lists) {
		datas.clear();
		datas.addAll(lists);
		notifyDataSetChanged();
	}
	
	@Override
	public MyHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View itemView = View.inflate(context, R.layout.item_contact_phone,null);
		// The listener is captured when a holder is created. Call setOnItemClickListener before
		// the list is first shown, because holders built earlier keep the old or null listener.
		return new MyHolder(itemView,mItemClickListener);
	}

	@Override
	public void onBindViewHolder(MyHolder myHolder, int position) {
		myHolder.setDataAndRefreshUI(datas.get(position));
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
		this.mItemClickListener = listener;
	}
	
	public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private final static int STATUS_UNREGISTER = 0;			//未注册用户
		private final static int STATUS_ALREADY_CONCERNED = 1;		//已关注
		private final static int STATUS_BE_CONCERNED = 2;				//被关注
		private final static int STATUS_BECOME_FAN_EACH_OTHER = 3;	//互相成为粉丝
		private final static int STATUS_NOT_CONCERNED = 4;			//未关注
		private ImageView img_head;
		private TextView txt_name;
		private Button btn_action;

		private OnRecyclerViewItemClickListener mListener;
		
		public MyHolder(View itemView,OnRecyclerViewItemClickListener listener) {
			super(itemView);
			mListener = listener;
			img_head = (ImageView) itemView.findViewById(R.id.img_head);
			txt_name = (TextView) itemView.findViewById(R.id.txt_name);
			btn_action = (Button) itemView.findViewById(R.id.btn_action);

			itemView.setOnClickListener(this);
			btn_action.setOnClickListener(this);
		}
		
		public void setDataAndRefreshUI(ContactModel contact) {
			String status_unregister = context.getString(R.string.MenuMyFContactPhoneAdapte_status_unregister);
			String status_already_concerned = context.getString(R.string.MenuMyFContactPhoneAdapte_status_already_concerned);
			String status_be_concerned = context.getString(R.string.MenuMyFContactPhoneAdapte_status_be_concerned);
			String status_become_fan_each_other = context.getString(R.string.MenuMyFContactPhoneAdapte_status_become_fan_each_other);
			String status_not_concerned = context.getString(R.string.MenuMyFContactPhoneAdapte_status_not_concerned);
			// An unknown status shows the head image and an empty button label.
			switch (contact.getStatus()) {
				case STATUS_UNREGISTER:
					// Unregistered contacts use the head bitmap held in the model, cropped to a
					// circle, instead of a URL.
					if (contact.getHeadImg()!=null) {
						img_head.setImageBitmap(CircleBitmap.getcircleBitmap(contact.getHeadImg()));
					} else {
						img_head.setImageResource(R.drawable.contact_head_default);
					}
					btn_action.setText(status_unregister);
					break;
				case STATUS_ALREADY_CONCERNED:
					setHeadAndText(contact, status_already_concerned);
					break;
				case STATUS_BE_CONCERNED:
					setHeadAndText(contact, status_be_concerned);
					break;
				case STATUS_BECOME_FAN_EACH_OTHER:
					setHeadAndText(contact, status_become_fan_each_other);
					break;
				case STATUS_NOT_CONCERNED:
					setHeadAndText(contact, status_not_concerned);
					break;
				default:
					setHeadAndText(contact, "");
					break;
			}
			// Appending an empty string turns a null name into the text "null".
			txt_name.setText(contact.getUserName() + "");
		}

		public void setHeadAndText(ContactModel contact,String status) {
			String headImgUrl = contact.getHeadImgUrl();
			// A null or empty URL falls back to the default head drawable.
			if (contact.getHeadImgUrl()!=null && !TextUtils.isEmpty(headImgUrl)) {
				WorkApp.finalBitmap.displayCircle(img_head, headImgUrl);
			} else {
				img_head.setImageResource(R.drawable.contact_head_default);
			}
			btn_action.setText(status);
		}

		@Override
		public void onClick(View v) {
			if (mListener!=null) {
				mListener.onItemClick(v, getPosition());
			}
		}
	}
}
