/*
 * Matches the phone's contacts against registered users and lets the user act on each one.
 * initData loads contacts on a background task, reusing the list cached in WorkApp when it has
 * entries. That task indexes the contacts by mobile number in mobileMap and builds one
 * ContactPhoneProtocol per contact; searchContact then sends these to the server and writes each
 * returned status, user code and avatar back into the matching ContactModel. A row's action button
 * goes through onItemClick to operateFirend, which either opens an SMS invite or posts a follow or
 * unfollow request whose returned status updates that single row.
 */
package com.cm.photocomb.ui.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MenuMyFContactPhoneAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.ContactModel;
import com.cm.photocomb.model.FirendSearchResultModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.protocol.ContactPhoneProtocol;
import com.cm.photocomb.protocol.FriendUpdateProtocol;
import com.cm.photocomb.protocol.PublishContactProtocol;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机通讯录找好友
 */
public class MyFriendContactPhoneActivity extends BaseFragmentActivity implements OnRecyclerViewItemClickListener {

	@ViewInject(R.id.txt_title)
	private TextView txt_title;// 标题

	@ViewInject(R.id.txt_back)
	private TextView txt_back;// 返回

	@ViewInject(R.id.recy_phone_contact)
	private RecyclerView recy_phone_contact;

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;

	/**
	 * The adapter's backing list. It is cleared and refilled in place, never replaced, so the
	 * adapter keeps seeing the same list and the same ContactModel objects that mobileMap points
	 * to.
	 */
	private List<ContactModel> contactList = new ArrayList<ContactModel>();

	/**
	 * Request entries, kept in contactList order; each getContact run appends to this list without
	 * clearing it.
	 */
	private List<ContactPhoneProtocol> contactProtocolList = new ArrayList<ContactPhoneProtocol>();

	/**
	 * Maps a mobile number to its ContactModel in contactList and is used to apply server results.
	 * With duplicate numbers the later contact overwrites the earlier one, so only that later
	 * contact receives the server status.
	 */
	private HashMap<String, ContactModel> mobileMap = new HashMap<>();

	private MenuMyFContactPhoneAdapter contactAdapter;

	@Override
	protected int getCotentView() {
		return R.layout.activity_myfriend_contact_phone;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText("手机通讯录");
		txt_title.setVisibility(View.VISIBLE);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recy_phone_contact.setLayoutManager(layoutManager);

		contactAdapter = new MenuMyFContactPhoneAdapter(context, contactList);
		recy_phone_contact.setAdapter(contactAdapter);
		// The activity itself is the click listener; onItemClick acts only on btn_action clicks.
		contactAdapter.setOnItemClickListener(this);

		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
	}

	@Override
	protected void initData() {
		getContact();
	}

	private void getContact() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A non-empty cached list in WorkApp is reused. Otherwise the contacts are
					// read through AlbumHelper and stored in the cache for later visits.
					if (WorkApp.workApp.listContact.size() > 0) {
						contactList.clear();
						contactList.addAll(WorkApp.workApp.listContact);
					} else {
						WorkApp.workApp.listContact = AlbumHelper.getHelper().getContact();
						contactList.clear();
						contactList.addAll(WorkApp.workApp.listContact);
					}

					for (int i = 0; i < contactList.size(); i++) {
						mobileMap.put(contactList.get(i).getMobile(), contactList.get(i));
					}

					for (int i = 0; i < contactList.size(); i++) {
						ContactModel contact = contactList.get(i);
						String mobile = contact.getMobile();
						String userName = contact.getUserName();

						contactProtocolList.add(new ContactPhoneProtocol(mobile, userName));
					}
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// With no contacts there is no server call, and the empty page is shown with its
				// own text and image.
				if (contactList.size() == 0) {
					multiStateView.setEmptyViewContent("没有联系人");
					multiStateView.setEmptyViewImg(R.drawable.contact_head_default);
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				} else {
					searchContact(contactProtocolList);
				}
			};
		}.execute();
	}

	public void searchContact(List<ContactPhoneProtocol> contactProtocol) {
		// If building the payload throws, the error is logged and the request still starts with
		// publishData left null.
		String publishData = null;
		try {
			BaseUpProtocol<PublishContactProtocol> baseUpModel = HttpJsonData.getBaseUpModel();

			PublishContactProtocol publishContactProtocol = new PublishContactProtocol();
			// Type 0 and the user code are sent with the contact list; operateFirend also sets
			// type 0 on its request.
			publishContactProtocol.setType(0);
			publishContactProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
			publishContactProtocol.setContactProtocolList(contactProtocol);

			baseUpModel.data = publishContactProtocol;
			Gson gson = new Gson();
			publishData = gson.toJson(baseUpModel);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}

		new HttpBus().startHttp(HttpConfig.URL_FRIEND_SEARCH, publishData, new HttpBaseInter() {
			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = new JSONObject(data);
					Gson gson = new Gson();
					Type type = new TypeToken<List<FirendSearchResultModel>>() {
					}.getType();
					// resultList holds the server's matches. If it is null, list.size() below
					// throws inside the try, which is only logged, and onPostExecute still runs.
					List<FirendSearchResultModel> resultList = gson.fromJson(json.optString("resultList"), type);

					// 更新条目状态
					new AsyncTask<List<FirendSearchResultModel>, Void, Void>() {
						@Override
						protected Void doInBackground(List<FirendSearchResultModel>... params) {
							try {
								List<FirendSearchResultModel> list = params[0];
								for (int i = 0; i < list.size(); i++) {
									FirendSearchResultModel firendSearchResultModel = list.get(i);
									String headImgUrl = firendSearchResultModel.getHeadImg();
									String mobile = firendSearchResultModel.getMobile();
									int status = firendSearchResultModel.getStatus();
									firendSearchResultModel.getUserName();
									String oppoUserCode = firendSearchResultModel.getOppoUserCode() + "";

									// Results are matched by mobile number, so each update lands
									// on the same object the list displays. Numbers not found in
									// mobileMap are ignored.
									ContactModel contactModel = mobileMap.get(mobile);

									if (contactModel != null) {
										LogUtils.e(mobile + "--" + contactModel);
										LogUtils.e(oppoUserCode + "");
										// The user code is stored as text because operateFirend
										// later sends it in the follow request.
										contactModel.setOppoUserCode(oppoUserCode + "");
										contactModel.setStatus(status);
										// A null or empty avatar URL leaves the contact's existing
										// avatar unchanged.
										if (headImgUrl != null && !TextUtils.isEmpty(headImgUrl)) {
											contactModel.setHeadImgUrl(headImgUrl);

											LogUtils.d("number", contactModel.getMobile() + "ss--"
													+ contactModel.getStatus() + contactModel.getHeadImgUrl());
										}
									}
								}
							} catch (Exception e) {
								LogUtils.e(e.toString());
							}
							return null;
						}

						// Back on the UI thread, a full refresh redraws all edited rows and leaves
						// the loading page.
						protected void onPostExecute(Void result) {
							contactAdapter.notifyDataSetChanged();
							multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						};
					}.execute(resultList);
				}
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				// This outcome shows the list as it stands and toasts the server's description.
				contactAdapter.notifyDataSetChanged();
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
			}

			@Override
			public void onFailure(StateException error, String msg) {
				// On failure the contacts are still shown, without server status, and the message
				// is toasted.
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				MethodUtils.showToast(context.getApplicationContext(), msg + "");
			}
		});
	}

	@Event(value = { R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		}
	}

	/**
	 * Action codes sent in FriendUpdateProtocol: 0 follows, 1 unfollows.
	 */
	private static final int ACTION_TYPE_CONCERNED = 0;
	private static final int ACTION_TYPE_NOT_CONCERNED = 1;

	/**
	 * Status codes stored on ContactModel from server responses; operateFirend branches on them.
	 */
	private static final int STATUS_UNREGISTER = 0; // 未注册
	private static final int STATUS_ALREADY_CONCERNED = 1; // 已关注
	private static final int STATUS_BE_CONCERNED = 2; // 被关注
	private static final int STATUS_BECOME_FAN_EACH_OTHER = 3; // 互为粉丝（彼此关注）
	private static final int STATUS_NOT_CONCERNED = 4; // 未关注

	@Override
	public void onItemClick(View view, int postion) {
		switch (view.getId()) {
		case R.id.btn_action:
			operateFirend(postion);
			break;
		}
	}

	private void operateFirend(int position) {
		// position comes from the adapter and indexes contactList directly, so the two must keep
		// the same order.
		ContactModel contactModel = contactList.get(position);

		String publishData = null;
		try {
			BaseUpProtocol<FriendUpdateProtocol> baseUpModel = HttpJsonData.getBaseUpModel();

			FriendUpdateProtocol friendUpdateProtocol = new FriendUpdateProtocol();

			int actionType = ACTION_TYPE_CONCERNED;

			// Status 0 opens the SMS invite and returns without a request, 4 follows, and 1 and 3
			// unfollow. Status 2, or any other value, matches no case, so actionType stays
			// ACTION_TYPE_CONCERNED; for example, a contact with status 2 gets a follow request.
			switch (contactModel.getStatus()) {
			case STATUS_UNREGISTER: {// 未注册的发送短信邀请
				sendSMS(contactModel.getMobile() + "");
				return;
			}
			case STATUS_NOT_CONCERNED: {// 未关注的关注
				actionType = ACTION_TYPE_CONCERNED;
				break;
			}
			case STATUS_ALREADY_CONCERNED: // 已关注的取关
			case STATUS_BECOME_FAN_EACH_OTHER: { // 互为粉丝的取关
				actionType = ACTION_TYPE_NOT_CONCERNED;
				break;
			}
			}

			friendUpdateProtocol.setType(0);
			friendUpdateProtocol.setUserCode(WorkApp.getUserMe().getUserCode());
			friendUpdateProtocol.setOppoUserCode(contactModel.getOppoUserCode() + "");
			friendUpdateProtocol.setMobile(contactModel.getMobile());
			friendUpdateProtocol.setUserName(contactModel.getUserName());
			friendUpdateProtocol.setActionType(actionType);

			baseUpModel.data = friendUpdateProtocol;
			Gson gson = new Gson();
			publishData = gson.toJson(baseUpModel);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
		// This call is reached even if building the payload threw, in which case publishData is
		// null.
		updateFirend(position, contactModel, publishData);
	}

	public void updateFirend(final int position, final ContactModel contactModel, String publishData) {
		new HttpBus().startHttp(HttpConfig.URL_FRIEND_UPADTE, publishData, new HttpBaseInter() {
			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				// The response data must contain an integer status. It replaces the contact's
				// status and only that row is redrawn, which also changes what the next tap on its
				// button does.
				JSONObject json = new JSONObject(data);
				int status = json.getInt("status");
				contactModel.setStatus(status);

				contactAdapter.notifyItemChanged(position);
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				MethodUtils.showToast(context.getApplicationContext(), resultDesc + "");
			}

			@Override
			public void onFailure(StateException error, String msg) {
				// A failed follow change switches the whole screen to the error page.
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);
				MethodUtils.showToast(context.getApplicationContext(), msg + "");
			}
		});
	}

	/**
	 * 发送短信
	 * 
	 * @param toMobile
	 *            发送短信的手机号
	 */
	private void sendSMS(String toMobile) {
		String smsBody = "推荐一款照片整理神器，Facein！点击链接：http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb";
		// The smsto: URI carries the recipient and the sms_body extra prefills the text.
		// ACTION_SENDTO opens a messaging app, where the user sends the message themselves.
		Uri smsToUri = Uri.parse("smsto:" + toMobile);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}

}
