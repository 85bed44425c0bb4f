/*
 * Shows friend search results in a RecyclerView, one row per FirendSearchResultModel with a head
 * image, a name and an action button labelled from the model's status code. The adapter keeps the
 * list it was given and refills it in place through setListsClear. Each bind hands the model to
 * the holder, which picks a status string and loads the head image. Clicks on the row and on the
 * button both go to one OnRecyclerViewItemClickListener with the adapter position, so the listener
 * must be set before holders are created for it to reach them.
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
import com.cm.photocomb.model.FirendSearchResultModel;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import java.util.List;

public class MenuUCFriendListAdapter extends
        RecyclerView.Adapter<MenuUCFriendListAdapter.MyHolder> {
    /**
     * Used both to inflate rows and to look up the status strings on every bind.
     */
    private Context context;
    private List<FirendSearchResultModel> datas;
    /**
     * Copied into each holder when the holder is created; replacing it later does not reach
     * holders that already exist.
     */
    private OnRecyclerViewItemClickListener mItemClickListener;

    public MenuUCFriendListAdapter(Context context, List<FirendSearchResultModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    /**
     * Clears and refills the list given to the constructor instead of swapping the reference, so
     * the caller's list changes too; every row is then redrawn.
     */
    public void setListsClear(List<FirendSearchResultModel> lists) {
        datas.clear();
        datas.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        // Inflated with no parent, so the item layout's root layout params are not applied against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.item_contact_phone, null);
        return new MyHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.setDataAndRefreshUI(datas.get(position));
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class MyHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView img_head;
        private TextView txt_name;
        private Button btn_action;
        private OnRecyclerViewItemClickListener mListener;
        
        public MyHolder(View view, OnRecyclerViewItemClickListener recyclerViewListener) {
            super(view);
            mListener = recyclerViewListener;
            img_head = (ImageView) view.findViewById(R.id.img_head);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            btn_action = (Button) view.findViewById(R.id.btn_action);
            // The whole row and the button share this handler; the listener tells them apart by
            // the view it receives.
            view.setOnClickListener(this);
            btn_action.setOnClickListener(this);
        }
        
        /**
         * Every status sets the head image and button text; an unknown status shows an empty
         * button label.
         */
        public void setDataAndRefreshUI(FirendSearchResultModel contact){
            String str_unregister = context.getString(R.string.MenuMyFContactPhoneAdapte_status_unregister);
            String str_already_concerned = context.getString(R.string.MenuMyFContactPhoneAdapte_status_already_concerned);
            String str_be_concerned = context.getString(R.string.MenuMyFContactPhoneAdapte_status_be_concerned);
            String str_become_fan_each_other = context.getString(R.string.MenuMyFContactPhoneAdapte_status_become_fan_each_other);
            String str_not_concerned = context.getString(R.string.MenuMyFContactPhoneAdapte_status_not_concerned);
            // Codes 0 to 4 select one of the five strings above; for example, status 3 labels the
            // button with the become-fan-each-other text.
            int status = contact.getStatus();
            switch (status) {
            case STATUS_UNREGISTER:
                setHeadAndText(contact, str_unregister);
                break;
            case STATUS_ALREADY_CONCERNED:
                setHeadAndText(contact, str_already_concerned);
                break;
            case STATUS_BE_CONCERNED:
                setHeadAndText(contact, str_be_concerned);
                break;
            case STATUS_BECOME_FAN_EACH_OTHER:
                setHeadAndText(contact, str_become_fan_each_other);
                break;
            case STATUS_NOT_CONCERNED:
                setHeadAndText(contact, str_not_concerned);
                break;

            default:
                setHeadAndText(contact, "");
                break;
            }
            // Appending to a StringBuilder turns a null user name into the text null instead of
            // throwing.
            txt_name.setText(new StringBuilder().append(contact.getUserName()).toString());
        }

        public void setHeadAndText(FirendSearchResultModel contact, String strStatus) {
            String headUrl = contact.getHeadImg();
            // A null or empty URL falls back to the default head drawable; otherwise the shared
            // finalBitmap loader draws the image as a circle.
            if (contact.getHeadImg() == null || TextUtils.isEmpty(headUrl)) {
                img_head.setImageResource(R.drawable.contact_head_default);
            }else{
                WorkApp.finalBitmap.displayCircle(img_head,headUrl);
            }
            btn_action.setText(strStatus);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Sends the holder's position as read at click time, not the position the row was
                // bound at.
                mListener.onItemClick(v, getPosition());
            }
        }
        /**
         * Codes compared against FirendSearchResultModel.getStatus() in setDataAndRefreshUI.
         */
        private static final int STATUS_UNREGISTER = 0;
        private static final int STATUS_ALREADY_CONCERNED = 1;
        private static final int STATUS_BE_CONCERNED = 2;
        private static final int STATUS_BECOME_FAN_EACH_OTHER = 3;
        private static final int STATUS_NOT_CONCERNED = 4;
    }

}
