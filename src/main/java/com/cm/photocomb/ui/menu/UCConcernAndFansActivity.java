/*
 * Lists either the people the user follows or the user's fans, chosen by the "firend_type" extra,
 * and lets the user change the follow state on each row. initView configures the list and shows
 * the loading state, and initData triggers searchFriend, which posts a JSON request and fills
 * friendResultList and the adapter from the reply. A row's action button goes through
 * operateFirend, which picks a follow or unfollow action from the row status or opens an SMS
 * invite for unregistered contacts. It then calls updateFirend, which writes the server's new
 * status back into that row. Tapping elsewhere on a row opens that user's centre page.
 */
package com.cm.photocomb.ui.menu;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MenuUCFriendListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.FirendSearchResultModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.protocol.FriendUpdateProtocol;
import com.cm.photocomb.protocol.PublishContactProtocol;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * 
 * 我的关注与粉丝Act
 * 
 */
public class UCConcernAndFansActivity extends BaseFragmentActivity implements OnRecyclerViewItemClickListener
{
    private static final String TAG = UCConcernAndFansActivity.class.getSimpleName();

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.recy_phone_contact)
    private RecyclerView recy_phone_contact;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;

    private MenuUCFriendListAdapter friendListAdapter;
    /**
     * Holds FIREND_TYPE_CONCERN or FIREND_TYPE_FANS; it is sent as the request type and picks the
     * title and the empty-list text.
     */
    private int firendType = 1;// 1.我的关注 2.我的粉丝

    /******************* Status **********************/
    public static final int STATUS_UNREGISTER = 0; // 未注册或不在手机联系人列表中
    /**
     * These are row status codes read from each FirendSearchResultModel, and operateFirend
     * switches on them.
     */
    public static final int STATUS_ALREADY_CONCERNED = 1; // 已关注
    public static final int STATUS_BE_CONCERNED = 2; // 被关注
    public static final int STATUS_BECOME_FAN_EACH_OTHER = 3; // 互相关注
    public static final int STATUS_NOT_CONCERNED = 4; // 不关注
    /******************* Status **********************/

    /******************* FIREND TYPE **********************/
    public static final int FIREND_TYPE_CONCERN = 1; // 我的关注
    public static final int FIREND_TYPE_FANS = 2; // 我的粉丝
    /******************* FIREND TYPE **********************/

    private List<FirendSearchResultModel> friendResultList = new ArrayList<FirendSearchResultModel>();;

    @Override
    protected int getCotentView()
    {
        return R.layout.activity_uc_concern;
    }

    @Override
    protected void initView()
    {
        // Any value other than FIREND_TYPE_CONCERN, including 2, gets the fans title below.
        firendType = getIntent().getIntExtra("firend_type", FIREND_TYPE_CONCERN);
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText(firendType == FIREND_TYPE_CONCERN ? "我的关注" : "我的粉丝");
        txt_title.setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager cityLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);
        recy_phone_contact.setLayoutManager(cityLayoutManager);

        // The adapter starts with the empty field list; searchFriend later hands it the parsed
        // list through setListsClear.
        friendListAdapter = new MenuUCFriendListAdapter(context, friendResultList);
        recy_phone_contact.setAdapter(friendListAdapter);
        friendListAdapter.setOnItemClickListener(this);
        // LOADING stays until a searchFriend callback moves the view to EMPTY, CONTENT or ERROR.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
    }

    @Override
    protected void initData()
    {
        searchFriend();
    }

    @Override
    protected void initString()
    {
    }

    /**
     * 联网获取关注或粉丝列表
     */
    public void searchFriend()
    {
        String publishData = null;
        try
        {
            // The request is the shared base envelope from HttpJsonData, with a
            // PublishContactProtocol as its data carrying the list type and the current user's
            // code, serialised with Gson.
            BaseUpProtocol<PublishContactProtocol> baseUpModel = HttpJsonData.getBaseUpModel();
            PublishContactProtocol publishContactProtocol = new PublishContactProtocol();

            publishContactProtocol.setType(firendType);
            publishContactProtocol.setUserCode(WorkApp.getUserMe().getUserCode());

            baseUpModel.data = publishContactProtocol;

            Gson gson = new Gson();

            publishData = gson.toJson(baseUpModel);
            LogUtils.d(TAG, publishData);

        } catch (Exception e)
        {
            // Exceptions are only logged, not rethrown; the request below is started with
            // publishData as it stands.
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

        new HttpBus().startHttp(HttpConfig.URL_FRIEND_LIST, publishData, new HttpBaseInter()
        {

            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException
            {
                if (!TextUtils.isEmpty(data))
                {
                    // data is a JSON object whose "resultList" string is parsed as a list of
                    // FirendSearchResultModel.
                    JSONObject json = new JSONObject(data);
                    Gson gson = new Gson();
                    // The field is replaced, not filled, so operateFirend and onItemClick index
                    // the list that setListsClear is given below.
                    friendResultList = gson.fromJson(json.optString("resultList"),
                            new TypeToken<List<FirendSearchResultModel>>()
                            {
                            }.getType());
                    // A missing "resultList" gives null, because Gson returns null for an empty
                    // string, so an empty list is used instead.
                    if (friendResultList == null)
                    {
                        friendResultList = new ArrayList<FirendSearchResultModel>();
                    }
                    // Empty data and an empty list both end in the EMPTY state, with text that
                    // matches the list type.
                    if (friendResultList.size() == 0)
                    {
                        multiStateView.setEmptyViewContent(firendType == FIREND_TYPE_FANS ? "您还没有粉丝" : "您还没有关注任何人");
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else
                    {
                        friendListAdapter.setListsClear(friendResultList);
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                } else
                {
                    multiStateView.setEmptyViewContent(firendType == FIREND_TYPE_FANS ? "您还没有粉丝" : "您还没有关注任何人");
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data)
            {
                // Forces the CONTENT state and shows resultDesc; concatenating "" shows the text
                // "null" when resultDesc is null.
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
            }

            @Override
            public void onFailure(StateException e, String msg)
            {
                // Any failure replaces the list with the ERROR state and shows msg.
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                MethodUtils.showToast(context.getApplicationContext(), msg + "");
            }
        });
    }

    /**
     * These are sent as actionType: ACTION_TYPE_CONCERNED for a follow request and
     * ACTION_TYPE_NOT_CONCERNED for an unfollow; operateFirend chooses between them.
     */
    private static final int ACTION_TYPE_CONCERNED = 0; // 关注
    private static final int ACTION_TYPE_NOT_CONCERNED = 1; // 不关注

    private void operateFirend(final int position)
    {
        // position comes from the adapter and must be valid for friendResultList.
        final FirendSearchResultModel firendSearchResultModel = friendResultList.get(position);
        String publishData = null;
        try
        {
            BaseUpProtocol<FriendUpdateProtocol> baseUpModel = HttpJsonData.getBaseUpModel();
            FriendUpdateProtocol friendUpdateProtocol = new FriendUpdateProtocol();
            // The default covers statuses that the switch does not list. So STATUS_BE_CONCERNED
            // (2) sends actionType 0, a follow, while STATUS_ALREADY_CONCERNED (1) and
            // STATUS_BECOME_FAN_EACH_OTHER (3) send 1.
            int actionType = ACTION_TYPE_CONCERNED;
            switch (firendSearchResultModel.getStatus())
            {
            case STATUS_UNREGISTER:
                // An unregistered contact gets an SMS invite instead, and no request is sent; + ""
                // makes a String of whatever getMobile returns.
                sendSMS(firendSearchResultModel.getMobile() + "");
                return;
            case STATUS_NOT_CONCERNED:
                actionType = ACTION_TYPE_CONCERNED;
                break;
            case STATUS_BECOME_FAN_EACH_OTHER:
                actionType = ACTION_TYPE_NOT_CONCERNED;
                break;
            case STATUS_ALREADY_CONCERNED:
                actionType = ACTION_TYPE_NOT_CONCERNED;
                break;
            }

            friendUpdateProtocol.setType(0);
            // Identifies both sides of the relation: the current user's code, plus the row's other
            // user code, mobile and name.
            friendUpdateProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
            friendUpdateProtocol.setOppoUserCode(firendSearchResultModel.getOppoUserCode());
            friendUpdateProtocol.setMobile(firendSearchResultModel.getMobile());
            friendUpdateProtocol.setUserName(firendSearchResultModel.getUserName());
            friendUpdateProtocol.setActionType(actionType);
            baseUpModel.data = friendUpdateProtocol;
            Gson gson = new Gson();
            publishData = gson.toJson(baseUpModel);
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        // This is called even when building failed, with publishData as the try block left it.
        updateFirend(position, firendSearchResultModel, publishData);

    }

    /**
     * 更新好友关注状态
     */
    public void updateFirend(final int position, final FirendSearchResultModel contactModel, String publishData)
    {

        // The final parameters let the callbacks update the same row model and adapter position
        // once the reply arrives.
        new HttpBus().startHttp(HttpConfig.URL_FRIEND_UPADTE, publishData, new HttpBaseInter()
        {

            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException
            {
                JSONObject json = new JSONObject(data);
                // The reply's "status" field is the row's new status code; getInt throws
                // JSONException when it is absent, which the callback declares.
                int status = json.getInt("status");
                contactModel.setStatus(status);
                // Only the row at position is redrawn, not the whole list.
                friendListAdapter.notifyItemChanged(position);
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data)
            {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
            }

            @Override
            public void onFailure(StateException e, String msg)
            {
                // A failed update switches the whole screen to ERROR, not just the row.
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                MethodUtils.showToast(context.getApplicationContext(), msg + "");
            }
        });
    }

    /**
     * 发送短信方法
     * 
     * @param toMobile
     *            发送对象的手机号码
     */
    private void sendSMS(String toMobile)
    {
        String smsBody = "推荐一款照片整理神器，Facein！点击链接：http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb";
        // "smsto:" with ACTION_SENDTO opens an SMS app addressed to toMobile, and the "sms_body"
        // extra pre-fills the invite text.
        Uri smsToUri = Uri.parse("smsto:" + toMobile);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    // 绑定点击事件
    @Event(value =
    { R.id.txt_back })
    private void onNewClick(View view)
    {
        switch (view.getId())
        {
        case R.id.txt_back:
            // 退出当前活动页面
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Clicks on the row's btn_action go to operateFirend; any other view id opens the user
        // centre page.
        switch (view.getId())
        {
        case R.id.btn_action:
            operateFirend(position);
            break;
        default:
            FirendSearchResultModel firendSearchResultModel = friendResultList.get(position);
            int status = firendSearchResultModel.getStatus();
            String headImgUrl = firendSearchResultModel.getHeadImg();
            String userName = firendSearchResultModel.getUserName();
            String userCode = firendSearchResultModel.getOppoUserCode();
            UserInfoModel userInfoModel = new UserInfoModel();
            // Only non-empty fields are copied, so unset fields keep UserInfoModel's defaults.
            if (headImgUrl != null && !TextUtils.isEmpty(headImgUrl))
            {
                userInfoModel.setHeadImg(headImgUrl);
            }
            if (userName != null && !TextUtils.isEmpty(userName))
            {
                userInfoModel.setNickName(userName);
            }
            if (userCode != null && !TextUtils.isEmpty(userCode))
            {
                userInfoModel.setUserCode(userCode);
            }
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, userInfoModel);
            // The key is spelled FRIEND_STATUES and must match what the receiving activity reads.
            intent.putExtra("FRIEND_STATUES", status);
            startActivity(intent);
        }
    }
}
