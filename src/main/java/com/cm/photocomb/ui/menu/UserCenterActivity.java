/*
 * Shows a profile screen for either the signed-in user or another user passed in the launching
 * intent, and adjusts the header, the follow button and the click targets to match. initView
 * settles which user is shown by comparing user codes. initData attaches the photo grid adapter
 * and asks the server for that user's posted photos, and the response replaces the adapter's list
 * and chooses the empty or content state. For the user's own profile the raw response is cached in
 * shared storage and replayed when a later request fails. Clicks either open other screens or, for
 * another user, send a follow or unfollow request whose returned status relabels the button.
 */
package com.cm.photocomb.ui.menu;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cm.photocomb.Entity.InternetPhotoUrlEntity;
import com.cm.photocomb.R;
import com.cm.photocomb.adapter.UserPhotoAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.protocol.FriendUpdateProtocol;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 
 * 用户中心
 */
public class UserCenterActivity extends BaseFragmentActivity implements OnRecyclerViewItemClickListener {
	private static final String TAG = UserCenterActivity.class.getSimpleName();
	@ViewInject(R.id.layout_user_tag_bar)
	private RadioGroup layout_user_tag_bar;

	@ViewInject(R.id.txt_back)
	private TextView txt_back;

	@ViewInject(R.id.img_right)
	private ImageView img_right;

	@ViewInject(R.id.img_head)
	private ImageView img_head;

	@ViewInject(R.id.txt_user_name)
	private TextView txt_user_name;

	@ViewInject(R.id.btn_concern)
	private Button btn_concern;

	@ViewInject(R.id.img_send_msg)
	private ImageView img_send_msg;

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;

	@ViewInject(R.id.recy_photo)
	private RecyclerView recy_photo;
	private UserPhotoAdapter userPhotoAdapter;
	/**
	 * photoUrlList is filled only by getPhotoUrlLists; photoList is the list the adapter is built
	 * on in initData, and onItemClick hands it to the image browser.
	 */
	private List<String> photoUrlList = new ArrayList<String>();
	private List<InternetPhotoUrlEntity> photoList = new ArrayList<InternetPhotoUrlEntity>();

	/**
	 * pageNum and pageSize go into the photo request body; total is read from the response's
	 * "total" field and decides between the empty and content states.
	 */
	private int pageNum = 0;
	private int pageSize = 100000;
	private int total = 0;

	/** 关注状态：1已关注，2被关注，3互粉，4未关注 */
	private int mStatus;
	/**
	 * initView replaces a missing intent value with the signed-in user, so after that it holds
	 * whichever profile is on screen.
	 */
	private UserInfoModel mUserInfo;

	/**
	 * Maps mStatus 1 to 4 onto the button label; any other value leaves the current text
	 * unchanged.
	 */
	private void setConcernStatus() {
		switch (mStatus) {
		case 1:
			btn_concern.setText("已关注");
			break;
		case 2:
			btn_concern.setText("被关注");
			break;
		case 3:
			btn_concern.setText("互粉");
			break;
		case 4:
			btn_concern.setText("关注");
			break;
		}
	}

	/** 关注或取消关注此用户（已关注、互粉时取消，否则关注），按服务器返回的状态更新按钮 */
	private void updateConcern() {
		BaseUpProtocol<FriendUpdateProtocol> baseUpModel = HttpJsonData.getBaseUpModel();
		FriendUpdateProtocol friendUpdateProtocol = new FriendUpdateProtocol();
		friendUpdateProtocol.setType(0);
		friendUpdateProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
		friendUpdateProtocol.setOppoUserCode(mUserInfo.getUserCode());
		friendUpdateProtocol.setMobile(mUserInfo.getMobile());
		friendUpdateProtocol.setUserName(mUserInfo.getNickName());
		// actionType is 1 when we already follow this user (status 1 or 3) and 0 otherwise. For
		// example, status 3 sends 1 and status 2 sends 0.
		friendUpdateProtocol.setActionType(mStatus == 1 || mStatus == 3 ? 1 : 0);
		baseUpModel.data = friendUpdateProtocol;
		new HttpBus().startHttp(HttpConfig.URL_FRIEND_UPADTE, new Gson().toJson(baseUpModel), new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				// The server's "status" field replaces mStatus, so the next click decides follow
				// or unfollow from the fresh state. A missing field throws JSONException out of
				// this callback.
				mStatus = new JSONObject(data).getInt("status");
				setConcernStatus();
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				// Appending "" turns a null description into the text "null" rather than passing
				// null.
				MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
			}

			@Override
			public void onFailure(StateException e, String msg) {
				MethodUtils.showToast(context.getApplicationContext(), msg + "");
			}
		});
	}

	@Override
	protected int getCotentView() {
		return R.layout.activity_user_center;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		// The extra may be absent, and the null check below covers that.
		mUserInfo = (UserInfoModel) getIntent().getSerializableExtra(IntentCom.Intent_USER_INFO_MODEL);
		// The own-profile test is a missing extra or a user code equal to the signed-in user's.
		// onNewClick repeats the same test.
		if (mUserInfo == null || WorkApp.getUserMe().getUserCode().equals(mUserInfo.getUserCode()))// 进入个人中心
		{
			// 呈现头像等各项信息
			mUserInfo = WorkApp.getUserMe();
			WorkApp.finalBitmap.displayUserHead(img_head, WorkApp.getUserMe().getHeadImg());
			txt_user_name.setText(WorkApp.getUserMe().getNickName());

			// On your own profile, name and avatar stay clickable to open the editor, and follow
			// and message are hidden.
			txt_user_name.setEnabled(true);
			img_head.setEnabled(true);
			btn_concern.setVisibility(View.GONE);
			img_send_msg.setVisibility(View.GONE);
		} else
		// 进入别人的个人中心
		{
			// 呈现头像等各项信息
			String headImg = mUserInfo.getHeadImg();
			String nickName = mUserInfo.getNickName();
			// Concatenating "" passes the string "null" instead of null when a field is missing.
			WorkApp.finalBitmap.displayUserHead(img_head, headImg + "");
			txt_user_name.setText(nickName + "");
			btn_concern.setVisibility(View.VISIBLE);
			img_send_msg.setVisibility(View.VISIBLE);
			// set headname & headimg can't clicking
			txt_user_name.setEnabled(false);
			img_head.setEnabled(false);
			// Defaults to 4, the not-followed label, when the caller sent no status.
			mStatus = getIntent().getIntExtra("FRIEND_STATUES", 4);
			setConcernStatus();
		}

		img_right.setVisibility(View.VISIBLE);
		img_right.setImageResource(R.drawable.icon_navbar_qrcode);

		// Lays the photos out in a three-column grid.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
		recy_photo.setLayoutManager(layoutManager);

		// The loading state stays until one of the fetch callbacks sets empty or content.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);

	}

	@Override
	protected void initData() {
		// The adapter wraps photoList, and this activity receives its item clicks through
		// onItemClick.
		userPhotoAdapter = new UserPhotoAdapter(context, photoList);
		userPhotoAdapter.setOnItemClickListener(this);
		recy_photo.setAdapter(userPhotoAdapter);

		if (mUserInfo != null) {
			getPhotoFromServer();
		} else {
			multiStateView.setEmptyViewContent("暂无发表图片");
			multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
		}
	}

	/** 从服务器获取发表图片 */
	private void getPhotoFromServer() {
		// getJsonBase supplies the common envelope, and the user-specific fields go in its "data"
		// object.
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			// A JSONException here is only printed and the request is still sent with whatever
			// fields were added.
			data.put("userCode", mUserInfo.getUserCode() + "");
			data.put("pageNum", pageNum);
			data.put("pageSize", pageSize);

			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_UC_PHOTO, json, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				// data = {"total":2,"resultList"[{......},{......}]}
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = new JSONObject(data);
					// optInt yields 0 when "total" is absent, which leads to the empty state
					// below.
					total = json.optInt("total");
					Gson gson = new Gson();
					List<InternetPhotoUrlEntity> tempList = gson.fromJson(json.optString("resultList"), new TypeToken<List<InternetPhotoUrlEntity>>() {
					}.getType());
					// Replaces the adapter's whole list with this page.
					userPhotoAdapter.setListsClear(tempList);
					// 保存数据(用于服务器网络连接超时，读取上次的数据)
					if (mUserInfo.getUserCode().equals(WorkApp.getUserMe().getUserCode())) {
						WorkApp.getShare().put("uc_photo_data", data);
					}
				}
				// If data was empty, total keeps its previous value, 0 on the first load, so the
				// empty state shows.
				if (total == 0) {
					multiStateView.setEmptyViewContent("暂无发表图片");
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				} else {
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				// Sets the content state whenever this callback runs, regardless of total.
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}

			@Override
			public void onFailure(StateException e, String msg) {
				// Replays the cached response for your own profile. For another user total stays
				// as it was, initially 0, so the empty state appears. Any parse error is caught
				// and the request's exception e is logged.
				try {
					// 获取保存的数据
					String data = WorkApp.getShare().getString("uc_photo_data");
					// data = {"total":2,"resultList"[{......},{......}]}
					if (data != null && !TextUtils.isEmpty(data) && mUserInfo.getUserCode().equals(WorkApp.getUserMe().getUserCode())) {
						JSONObject json = new JSONObject(data);
						total = json.optInt("total");
						Gson gson = new Gson();
						List<InternetPhotoUrlEntity> tempList = gson.fromJson(json.optString("resultList"), new TypeToken<List<InternetPhotoUrlEntity>>() {
						}.getType());
						userPhotoAdapter.setListsClear(tempList);
					}
					if (total == 0) {
						multiStateView.setEmptyViewContent("暂无发表图片");
						multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					} else {
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					}
				} catch (Exception e1) {
					LogUtils.e(e.toString());
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void getPhotoUrlLists() {
		// Reads every local picture on a background thread, preferring the thumbnail path and
		// falling back to the file path. It then picks the state and refreshes the adapter on the
		// main thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				List<XPhoto> qureyAllPicForImg = Database.getInstance(context).qureyAllPicForImg();
				String photoUrl = null;
				for (int i = 0; i < qureyAllPicForImg.size(); i++) {
					XPhoto xPhoto = qureyAllPicForImg.get(i);
					if (!TextUtils.isEmpty(xPhoto.getThumb_path())) {
						photoUrl = xPhoto.getThumb_path();
					} else {
						photoUrl = xPhoto.getFile_path();
					}
					photoUrlList.add(photoUrl);
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				LogUtils.d(TAG, photoUrlList.toString());
				if (photoUrlList.size() == 0) {
					multiStateView.setEmptyViewContent("暂无发表图片");
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				} else {
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
				userPhotoAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		// Reselects the photo tab on every resume, before the superclass resume runs.
		layout_user_tag_bar.check(R.id.rad_btn_photo);
		super.onResume();
	}

	@Event({ R.id.txt_back, R.id.img_send_msg, R.id.img_right, R.id.txt_user_name, R.id.rad_btn_photo, R.id.rad_btn_concern, R.id.rad_btn_tag, R.id.rad_btn_fans, R.id.img_head, R.id.img_send_msg, R.id.btn_concern })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.img_right:
			// Both branches only show a toast.
			if (mUserInfo == null || WorkApp.getUserMe().getUserCode().equals(mUserInfo.getUserCode()))// 打开自己的二维码
			{
				MethodUtils.showToast(context.getApplicationContext(), "我的二维码");
			} else // 打开别人的二维码
			{
				MethodUtils.showToast(context.getApplicationContext(), "等我调接口查看其他用户的二维码");
			}
			break;
		case R.id.img_head:
		case R.id.txt_user_name:
			Intent intent3 = new Intent(context, EditUsrInfoActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_concern:
			// On your own profile this button is hidden by initView, so the toast branch covers
			// only direct calls. Any other user triggers the server request.
			if (mUserInfo == null || WorkApp.getUserMe().getUserCode().equals(mUserInfo.getUserCode()))
			{
				MethodUtils.showToast(context.getApplicationContext(), "关注成功");
			} else
			{
				updateConcern();
			}
			break;
		case R.id.rad_btn_photo:
			MethodUtils.showToast(context.getApplicationContext(), "照片");
			break;
		case R.id.rad_btn_tag:
			if (mUserInfo == null || WorkApp.getUserMe().getUserCode().equals(mUserInfo.getUserCode())) {
				Intent intent = new Intent(context, UCTagPhotoActivity.class);
				startActivity(intent);
			} else {
				MethodUtils.showToast(context.getApplicationContext(), "该用户暂无标签");
			}
			break;
		case R.id.rad_btn_fans:
			if (mUserInfo == null || WorkApp.getUserMe().getUserCode().equals(mUserInfo.getUserCode())) {
				Intent intent2 = new Intent(context, UCConcernAndFansActivity.class);
				// firend_type 2 opens the fans list, and rad_btn_concern below passes 1 for the
				// following list.
				intent2.putExtra("firend_type", 2);
				startActivity(intent2);
			} else {
				MethodUtils.showToast(getApplicationContext(), "该用户暂无粉丝");
			}
			break;
		case R.id.rad_btn_concern:
			if (mUserInfo == null || WorkApp.getUserMe().getUserCode().equals(mUserInfo.getUserCode())) {
				Intent intent1 = new Intent(context, UCConcernAndFansActivity.class);
				intent1.putExtra("firend_type", 1);
				startActivity(intent1);
			} else {
				MethodUtils.showToast(context.getApplicationContext(), "该用户暂无关注");
			}
			break;
		case R.id.img_send_msg:
			// After initView mUserInfo always holds the displayed user, so in practice the second
			// branch runs and passes that user to the message board.
			if (mUserInfo == null) // 进入自己的留言板
			{
				Intent intent = new Intent(context, UCMsgBoardActivity.class);
				intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, WorkApp.getUserMe());
				startActivity(intent);
			} else // 进入别人的留言板
			{
				Intent intent = new Intent(context, UCMsgBoardActivity.class);
				intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, mUserInfo);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onItemClick(View view, int postion) {
		// Guards against an empty list. The whole list and the tapped position go to the browser,
		// and photoList is an ArrayList, which satisfies the Serializable cast.
		if (photoList != null && photoList.size() > 0) {
			Intent intent = new Intent(this, PSImgBrowseActivity.class);
			intent.putExtra(IntentCom.Intent_photo, (Serializable) photoList);
			intent.putExtra(IntentCom.Intent_picShowPos, postion);
			startActivity(intent);
		} else {
			MethodUtils.showToast(getApplicationContext(), "error -1");
			LogUtils.d(TAG, photoList + "--photoList");
		}
	}

}
