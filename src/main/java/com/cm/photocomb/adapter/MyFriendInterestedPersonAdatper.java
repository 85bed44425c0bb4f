/*
 * Lists people with their photos: each row shows a circular head image, a nickname, a follow label
 * and a three-column photo grid. getView reuses a tagged ViewHolder, sets the label from the
 * stored status, attaches click handlers, and then sizes and fills the photo grid. Tapping the
 * name or the head opens the user centre for that person. Tapping the follow area builds a follow
 * or unfollow request in operateFirend and sends it in updateFirend, whose success writes the
 * returned status back into the model and the label. The list passed in is used directly, so
 * setLists and setListsClear change the caller's list.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.FirendInterestedPhotoUrlModel;
import com.cm.photocomb.model.FriendInterestedModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.protocol.FriendUpdateProtocol;
import com.cm.photocomb.ui.menu.UserCenterActivity;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendInterestedPersonAdatper extends BaseAdapter {
    private static final String TAG = MyFriendInterestedPersonAdatper.class.getSimpleName();
    private LayoutInflater inflater = null;
    private List<FriendInterestedModel> lists = new ArrayList<FriendInterestedModel>();
    /**
     * Holds only the photo adapter from the most recent bind; each row's grid keeps its own
     * adapter.
     */
    private MyFriendInterestedPictureAdapter pictureAdapter;
    private Context context;

    public MyFriendInterestedPersonAdatper(List<FriendInterestedModel> lists, Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
    }

    public List<FriendInterestedModel> getLists() {
        return lists;
    }

    /**
     * Appends to the current rows, unlike setListsClear, which replaces them.
     */
    public void setLists(List<FriendInterestedModel> lists) {
        this.lists.addAll(lists);
        this.notifyDataSetChanged();
    }

    public void setListsClear(List<FriendInterestedModel> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a person when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // On a view's first use, it is inflated, its children are found once and the photo grid is
        // set up; recycled views get the holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.picture_classify_item, null);
            holder.mTxtPersonName = (TextView) convertView.findViewById(R.id.txt_person_name);
            holder.mContainerRelatedContact = (LinearLayout) convertView
                    .findViewById(R.id.container_related_contact);
            holder.mImgRelatedContact = (ImageView) convertView
                    .findViewById(R.id.img_related_contact);
            holder.mTxtRelatedContact = (TextView) convertView.findViewById(R.id.txt_related_contact);
            holder.mRecyclerviewHorizontal = (RecyclerView) convertView
                    .findViewById(R.id.recyclerview_horizontal);
            holder.mImgHead = (ImageView) convertView.findViewById(R.id.img_head);
            holder.mRecyclerviewHorizontal.setHasFixedSize(true);
            // Three columns laid out vertically, so photos wrap into rows of three.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
            mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            holder.mRecyclerviewHorizontal.setLayoutManager(mLayoutManager);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendInterestedModel personInterested = lists.get(position);
        List<FirendInterestedPhotoUrlModel> photoList = personInterested.getPhotoList();
        // A null head URL is turned into the text null by the StringBuilder and is passed to the
        // loader unchanged.
        WorkApp.finalBitmap.displayCircle(holder.mImgHead,new StringBuilder().append(personInterested.getHeadImg()).toString());
        
        holder.mTxtPersonName.setText(new StringBuilder().append(personInterested.getNikeName()).toString());
        // The follow label is set from the stored status on every bind.
        holder.mTxtRelatedContact.setVisibility(View.VISIBLE);
        holder.mImgRelatedContact.setVisibility(View.VISIBLE);
        // Status 1 shows the second tip text and every other status the first; updateFirend
        // applies the same rule after a request.
        holder.mTxtRelatedContact.setText(context.getString(
                personInterested.getStatus() == STATUS_ALREADY_CONCERNED
                        ? R.string.MyFriendInterestedPersonAdatper_item_right_tip2
                        : R.string.MyFriendInterestedPersonAdatper_item_right_tip));
        holder.mImgRelatedContact.setImageResource(R.drawable.icon_album_follow);
        holder.mTxtRelatedContact.setTextColor(WorkApp.getInstance().getResources()
                .getColor(R.color.sub_view_bg));
        // Final copy, so the click handler below can hand this row's label to the request
        // callback.
        final TextView finalTxtRelatedContact= holder.mTxtRelatedContact;
        // Click handlers are attached on every bind, whether or not the person has photos.
        holder.mTxtPersonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUserCenter(position);
            }
        });
        holder.mContainerRelatedContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateFirend(position,finalTxtRelatedContact);
            }
        });
        holder.mImgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUserCenter(position);
            }
        });
        // The grid height is set on every bind: more than three photos get 205dp and one to three
        // get 105dp. For example, 2 photos fit one row at 105dp, while 5 photos get 205dp.
        if (photoList != null && photoList.size() != 0) {
            holder.mRecyclerviewHorizontal.setVisibility(View.VISIBLE);
            if(photoList.size() > 3){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mRecyclerviewHorizontal.getLayoutParams();
                lp.height = MethodUtils.formatDipToPx(context, 205);
                holder.mRecyclerviewHorizontal.setLayoutParams(lp);
            }else if(photoList.size() == 0){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mRecyclerviewHorizontal.getLayoutParams();
                lp.height = MethodUtils.formatDipToPx(context, 0);
                holder.mRecyclerviewHorizontal.setLayoutParams(lp);
            }else{
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mRecyclerviewHorizontal.getLayoutParams();
                lp.height = MethodUtils.formatDipToPx(context, 105);
                holder.mRecyclerviewHorizontal.setLayoutParams(lp);
            }
            // A new photo adapter is built on every bind, so a recycled row always shows the
            // current person's photos.
            pictureAdapter = new MyFriendInterestedPictureAdapter(photoList, context);
            holder.mRecyclerviewHorizontal.setAdapter(pictureAdapter);
        } else {
            // When there are no photos, the grid is hidden along with its space.
            holder.mRecyclerviewHorizontal.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Opens the user centre with the user code, the head and nickname (each set only when
     * non-empty), and passes the current follow status.
     */
    protected void toUserCenter(int position) {
        // The position comes from the bind that attached the click handler; the list is read again
        // at click time.
        FriendInterestedModel personInterested = lists.get(position);
        int status = personInterested.getStatus();
        String headImgUrl = personInterested.getHeadImg();
        String userName = personInterested.getNikeName();
        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setUserCode(personInterested.getUserCode());
        if(headImgUrl != null && !TextUtils.isEmpty(headImgUrl)){
            userInfoModel.setHeadImg(headImgUrl);
        }
        if(userName != null && !TextUtils.isEmpty(userName)){
            userInfoModel.setNickName(userName);
        }
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, userInfoModel);
        // The raw status code is sent separately under the FRIEND_STATUES key.
        intent.putExtra("FRIEND_STATUES", status);
        context.startActivity(intent);
    }

    /**
     * Builds the JSON request that toggles the follow state of the person at this position, then
     * passes it to updateFirend together with the label to update.
     */
    private void operateFirend(int position, final TextView tv) {
        FriendInterestedModel personInterested = lists.get(position);
        String publishData = null;
        try {
            BaseUpProtocol<FriendUpdateProtocol> baseUpModel = HttpJsonData.getBaseUpModel();
            FriendUpdateProtocol friendUpdateProtocol = new FriendUpdateProtocol();
            int actionType;
            // Status 1 sends action 1; any other status, such as 0, 2, 3 or 4, sends action 0.
            switch (personInterested.getStatus()) {
            case STATUS_ALREADY_CONCERNED:
                actionType = ACTION_TYPE_NOT_CONCERNED;
                break;

            default:
                actionType = ACTION_TYPE_CONCERNED;
                break;
            }
            // The request type is always 0 here.
            friendUpdateProtocol.setType(0);
            // The sender is the signed-in user from WorkApp, and the other party is this row's
            // person.
            friendUpdateProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
            friendUpdateProtocol.setOppoUserCode(new StringBuilder().append(
                    personInterested.getUserCode()).toString());
            friendUpdateProtocol.setUserName(personInterested.getNikeName());
            friendUpdateProtocol.setActionType(actionType);// 0
            // 收藏
            // 1
            // 取消收藏
            friendUpdateProtocol.setMobile(new StringBuilder()
                    .append(personInterested.getMobile()).toString());
            // The protocol object becomes the data field of the upload envelope, and Gson
            // serialises the whole envelope.
            baseUpModel.data = friendUpdateProtocol;
            Gson gson = new Gson();
            publishData = gson.toJson(baseUpModel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        LogUtils.d(TAG, publishData);
        updateFirend(position, personInterested, publishData, tv);
    }

    /**
     * Posts publishData to the friend-update URL. On success, the response data must be a JSON
     * object with an integer status. That value replaces the model's status, so later binds and
     * toUserCenter see it, and the given label's text is set directly without redrawing the list.
     */
    public void updateFirend(final int position, final FriendInterestedModel personInterested,
            String publishData, final TextView tv) {
        HttpBus httpBus = new HttpBus();
        httpBus.startHttp(HttpConfig.URL_FRIEND_UPADTE, publishData, new HttpBaseInter() {

            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data)
                    throws JSONException {
                JSONObject jo = new JSONObject(data);
                // JSONObject.getInt throws JSONException if status is missing or not a number,
                // which the callback declares it may throw.
                int status = jo.getInt("status");
                personInterested.setStatus(status);
                String concernedText = context
                        .getString(R.string.MyFriendInterestedPersonAdatper_item_right_tip2);
                String str_unconcerned = context
                        .getString(R.string.MyFriendInterestedPersonAdatper_item_right_tip);
                tv.setText((status != STATUS_ALREADY_CONCERNED) ? str_unconcerned : concernedText);
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                // Toasts the result description through the application context; a null
                // description shows as null.
                MethodUtils.showToast(context.getApplicationContext(),
                        new StringBuilder().append(resultDesc).toString());

            }

            @Override
            public void onFailure(StateException e, String msg) {
                // The failure message is toasted the same way.
                MethodUtils.showToast(context.getApplicationContext(),
                        new StringBuilder().append(msg).toString());
            }
        });
    }

    /**
     * Static holder stored in each row view's tag; the outer adapter reads its private fields
     * directly.
     */
    public static class ViewHolder {
        private TextView mTxtPersonName;
        private LinearLayout mContainerRelatedContact;
        private ImageView mImgRelatedContact;
        private TextView mTxtRelatedContact;
        private RecyclerView mRecyclerviewHorizontal;
        private ImageView mImgHead;
    }

    /**
     * Action codes sent through setActionType in operateFirend.
     */
    private static final int ACTION_TYPE_CONCERNED = 0;
    private static final int ACTION_TYPE_NOT_CONCERNED = 1;
    /**
     * Status codes read from FriendInterestedModel and returned by the friend-update request.
     */
    private static final int STATUS_ALREADY_CONCERNED = 1;
    private static final int STATUS_BE_CONCERNED = 2;
    private static final int STATUS_UNREGISTER = 0;
    private static final int STATUS_BECOME_FAN_EACH_OTHER = 3;
    private static final int STATUS_NOT_CONCERNED = 4;
}
