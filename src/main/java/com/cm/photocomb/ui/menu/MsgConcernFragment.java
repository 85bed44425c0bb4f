/*
 * Shows the signed-in user's fans list in a RecyclerView and lets each row follow, unfollow or
 * invite that person. initView wires the adapter over friendResultList and sets the request type
 * to fans, and initData then calls searchFriend. searchFriend posts the list request and moves the
 * view between loading, empty, content and error states. Row clicks go through onItemClick: the
 * action button runs operateFirend, which maps the row's status to an SMS invite or to a follow or
 * unfollow request sent by updateFirend; any other click opens that user's center page.
 */
package com.cm.photocomb.ui.menu;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MenuUCFriendListAdapter;
import com.cm.photocomb.base.BaseFragment;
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
import org.xutils.view.annotation.ViewInject;

/**
 * [我的消息-关注粉丝列表] <br/>
 * 
 */
public class MsgConcernFragment extends BaseFragment implements OnRecyclerViewItemClickListener {
	/**
	 * actionType values sent in the follow-update request; operateFirend picks one of this pair
	 * from the row's status.
	 */
	private static final int ACTION_TYPE_CONCERNED = 0;// 关注
	private static final int ACTION_TYPE_NOT_CONCERNED = 1;// 取关
	/**
	 * Request type values for the list call: 1 asks for people the user follows and 2 for fans.
	 * They also choose the empty-list text.
	 */
	public static final int FIREND_TYPE_CONCERN = 1;// 关注
	public static final int FIREND_TYPE_FANS = 2;// 粉丝
	/** 0 unregister未注册该平台 */
	public static final int STATUS_UNREGISTER = 0;
	/** 1 already_concerned已关注 */
	public static final int STATUS_ALREADY_CONCERNED = 1;
	/** 2 be_concerned被关注 */
	public static final int STATUS_BE_CONCERNED = 2;
	/** 3 become_fan_each_other互相关注 */
	public static final int STATUS_BECOME_FAN_EACH_OTHER = 3;
	/** 4 not_concerned未关注 */
	public static final int STATUS_NOT_CONCERNED = 4;
	protected static final String TAG = MsgConcernFragment.class.getSimpleName();
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	@ViewInject(R.id.recy_phone_contact)
	private RecyclerView recy_phone_contact;
	/**
	 * searchFriend reads this for the request and for the empty message. initView overwrites the
	 * default with FIREND_TYPE_FANS.
	 */
	private int firendType = FIREND_TYPE_CONCERN;// 1.关注2.粉丝，默认关注
	/**
	 * Rows behind the adapter. onItemClick and operateFirend index it by click position, and
	 * searchFriend replaces it with each parsed response.
	 */
	private List<FirendSearchResultModel> friendResultList = new ArrayList<FirendSearchResultModel>();
	private MenuUCFriendListAdapter friendListAdapter;



	@Override
	protected int getCotentView() {
		return R.layout.fragment_msg_concern;
	}

	@Override
	protected void initString() {
	}



	@Override
	protected void initView() {
		// Switches this screen to the fans list, so searchFriend sends type 2 and shows the
		// no-fans text when the list is empty.
		firendType = FIREND_TYPE_FANS;
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recy_phone_contact.setLayoutManager(layoutManager);
		friendListAdapter = new MenuUCFriendListAdapter(context, friendResultList);
		recy_phone_contact.setAdapter(friendListAdapter);
		// The fragment itself gets both row and button clicks, which onItemClick routes by view
		// id.
		friendListAdapter.setOnItemClickListener(this);
		// Stays in the loading state until a searchFriend callback sets content, empty or error.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
	}



	@Override
	protected void initData() {
		searchFriend();
	}

	/**
	 * 获取关注/粉丝列表
	 */
	public void searchFriend() {
		String publishData = null;
		try {
			BaseUpProtocol<PublishContactProtocol> baseUpModel = HttpJsonData.getBaseUpModel();
			PublishContactProtocol publishContactProtocol = new PublishContactProtocol();
			// The type comes from firendType, so the same call fetches follows (1) or fans (2).
			publishContactProtocol.setType(firendType);// 'type': '1.关注2.粉丝'
			publishContactProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
			baseUpModel.data = publishContactProtocol;

			Gson gson = new Gson();
			// The body is the whole envelope from getBaseUpModel, with this protocol in its data
			// field.
			publishData = gson.toJson(baseUpModel);
			LogUtils.d(TAG, publishData);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_FRIEND_LIST, publishData, new HttpBaseInter() {

			@SuppressWarnings("unchecked")
			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = new JSONObject(data);
					Gson gson = new Gson();
					// Reassigns the field, so later clicks index the newly fetched rows. A missing
					// resultList key gives an empty string, which Gson parses to null; the next
					// check turns that into an empty list.
					friendResultList = gson.fromJson(json.optString("resultList"), new TypeToken<List<FirendSearchResultModel>>() {
					}.getType());
					if (friendResultList == null) {
						friendResultList = new ArrayList<FirendSearchResultModel>();
					}
					// No rows and an empty data string both end in the empty state, with the text
					// chosen by firendType.
					if (friendResultList.size() == 0) {

						multiStateView.setEmptyViewContent(firendType == FIREND_TYPE_FANS ? "您还没有粉丝" : "您还没有关注任何人");
						multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					} else {

						// Only a non-empty list reaches the adapter. An empty result leaves the
						// adapter's earlier rows untouched behind the empty view.
						friendListAdapter.setListsClear(friendResultList);
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					}
				} else {
					multiStateView.setEmptyViewContent(firendType == FIREND_TYPE_FANS ? "您还没有粉丝" : "您还没有关注任何人");
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}

			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
			}

			@Override
			public void onFailure(StateException e, String msg) {
				// A failure shows the error state and puts msg in a toast.
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);

				MethodUtils.showToast(context.getApplicationContext(), msg + "");
			}
		});
	}

	/**
	 * 操作好友关注或取关操作
	 */
	private void operateFirend(int position) {
		// The position comes straight from the adapter click, so it must still match an index in
		// friendResultList.
		FirendSearchResultModel firendSearchResultModel = friendResultList.get(position);
		String publishData = null;
		try {
			BaseUpProtocol<FriendUpdateProtocol> baseUpModel = HttpJsonData.getBaseUpModel();
			final FriendUpdateProtocol friendUpdateProtocol = new FriendUpdateProtocol();
			// Starts as a follow, and the default branch keeps that for any status code not
			// listed.
			int actionType = ACTION_TYPE_CONCERNED;
			// 根据status操作不同，status
			switch (firendSearchResultModel.getStatus()) {
			// Unregistered contacts get an SMS invite to their mobile number, and no server
			// request is made.
			case STATUS_UNREGISTER: {// 邀请
				sendSMS(firendSearchResultModel.getMobile() + "");
				return;
			}
			case STATUS_ALREADY_CONCERNED:// 取关
			// Already following or following each other, so the press unfollows.
			case STATUS_BECOME_FAN_EACH_OTHER: {// 取关
				actionType = ACTION_TYPE_NOT_CONCERNED;
				break;
			}
			case STATUS_BE_CONCERNED:// 关注
			// Followed by them or not following, so the press follows. For example, status 2 sends
			// actionType 0 and status 3 sends actionType 1.
			case STATUS_NOT_CONCERNED: {// 关注
				actionType = ACTION_TYPE_CONCERNED;
				break;
			}
			default:
				break;
			}

			// The request type is fixed at 0 for every follow change made from this screen.
			friendUpdateProtocol.setType(0);
			friendUpdateProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
			friendUpdateProtocol.setOppoUserCode(firendSearchResultModel.getOppoUserCode());
			friendUpdateProtocol.setMobile(firendSearchResultModel.getMobile());
			friendUpdateProtocol.setUserName(firendSearchResultModel.getUserName());
			friendUpdateProtocol.setActionType(actionType);

			baseUpModel.data = friendUpdateProtocol;

			Gson gson = new Gson();
			publishData = gson.toJson(baseUpModel);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}

		// The row model is passed along so the callback can update its status in place.
		updateFirend(position, firendSearchResultModel, publishData);

	}

	/***
	 * 新增或编辑好友
	 * 
	 * **/
	public void updateFirend(final int position, final FirendSearchResultModel contactModel, String publishData) {
		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_FRIEND_UPADTE, publishData, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				// The response must hold an integer status; getInt throws JSONException if it is
				// missing.
				JSONObject json = new JSONObject(data);
				// '1已关注2被关注3互相关注4未关注',
				int status = json.getInt("status");
				// Updates the shared row object and redraws only that row, so the button shows the
				// new relationship without refetching the list.
				contactModel.setStatus(status);
				friendListAdapter.notifyItemChanged(position);
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
			}

			@Override
			public void onFailure(StateException e, String msg) {
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);

				MethodUtils.showToast(context.getApplicationContext(), msg + "");
			}
		});

	}

	private void sendSMS(String toMobile) {
		String smsBody = "推荐一款照片整理神器，Facein！点击链接：http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb";
		// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to this number, with
		// the invite text prefilled from sms_body. The user still has to send it.
		Uri smsToUri = Uri.parse("smsto:" + toMobile);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}
	
	
	
	
	
	@Override
	public void onItemClick(View view, int position) {
		switch (view.getId()) {
		// The action button inside a row follows, unfollows or invites.
		case R.id.btn_action:
			operateFirend(position);

			break;

		// Any other click in the row opens that user's center page.
		default:
			int status;
			FirendSearchResultModel firendSearchResultModel = friendResultList.get(position);
			status = firendSearchResultModel.getStatus();
			String headImgUrl = firendSearchResultModel.getHeadImg();
			String userName = firendSearchResultModel.getUserName();
			
			//取出相关的用户信息
			UserInfoModel	userInfoModel=new UserInfoModel();
			// Only a non-empty avatar and name are copied, so the user center gets unset fields
			// rather than empty strings.
			if (headImgUrl!=null&&!TextUtils.isEmpty(headImgUrl)) {
				userInfoModel.setHeadImg(headImgUrl);
			}
			if (userName!=null&&!TextUtils.isEmpty(userName)) {
				userInfoModel.setNickName(userName);
			}
			
			Intent intent = new Intent(context, UserCenterActivity.class);
			intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, userInfoModel);
			// The relationship status goes under the key FRIEND_STATUES, and the receiving screen
			// must read it with the same spelling.
			intent.putExtra("FRIEND_STATUES", status);
			startActivity(intent);
			break;
		}

	}

}
