/*
 * Shows a friend-finding screen: a list of people the server suggests for the current user, plus
 * entry rows that share an app invitation, open the phone-contacts search or show a placeholder
 * toast. The base activity calls getCotentView, initView and initData. initView must come first
 * because it creates the adapter and puts the state view into LOADING before the getData request
 * reports back. The request callbacks replace friendList and choose EMPTY, CONTENT or ERROR on the
 * MultiStateView. Clicks arrive through one xUtils @Event handler, which routes them to sharePic,
 * shareToQQ or the contacts activity.
 */
package com.cm.photocomb.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MyFriendInterestedPersonAdatper;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.FriendInterestedModel;
import com.cm.photocomb.model.ShareModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ShareSdkUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.XListView;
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

public class MyFriendActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_title)
	private TextView txt_title;// 标题

	@ViewInject(R.id.txt_back)
	private TextView txt_back;// 返回

	@ViewInject(R.id.xlistview_img)
	private XListView xlistview_img;

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;

	/**
	 * Holds the last suggestion list parsed from the server. getData replaces this reference
	 * rather than filling it, and the view-state choice reads its size.
	 */
	private List<FriendInterestedModel> friendList = new ArrayList<FriendInterestedModel>();

	private MyFriendInterestedPersonAdatper listAdapter;

	@ViewInject(R.id.layout_contact_phone)
	private RelativeLayout layout_contact_phone;

	@Override
	protected int getCotentView() {
		return R.layout.activity_myfriend;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText("找好友");
		txt_title.setVisibility(View.VISIBLE);

		multiStateView.setViewState(MultiStateView.ViewState.LOADING);

		// The adapter starts on the empty friendList, and later lists reach it only through
		// setListsClear or setLists in getData.
		listAdapter = new MyFriendInterestedPersonAdatper(friendList, context);
		xlistview_img.setAdapter(listAdapter);
		// With both pull gestures off, the only load is the one started from initData.
		xlistview_img.setPullRefreshEnable(false);// 关闭下拉
		xlistview_img.setPullLoadEnable(false);// 关闭上拉
	}

	@Override
	protected void initData() {
		getData(true);
	}

	/**
	 * 从服务端获取数据
	 * 
	 * @param isInit
	 *            是否清空后重新加载
	 */
	private void getData(final boolean isInit) {
		// The request body is the common base JSON plus a data object that holds only the user
		// code. A JSONException while building it is printed, and the request is still sent.
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			data.put("userCode", WorkApp.getUserMe().getUserCode() + "");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new HttpBus().startHttp(HttpConfig.URL_FRIEND_INTERESTED, json,
				new HttpBaseInter() {
					@Override
					public void onHttpBaseSuccess(int result,
							String resultDesc, String data) throws JSONException {
						xlistview_img.stopLoadMore();
						xlistview_img.stopRefresh();

						if (!TextUtils.isEmpty(data)) {
							JSONObject json = new JSONObject(data);
							Gson gson = new Gson();
							Type type = new TypeToken<List<FriendInterestedModel>>() {
							}.getType();
							// Reads the resultList field as a JSON array of FriendInterestedModel.
							// A missing field yields an empty string, which Gson parses to null,
							// so the next check falls back to an empty list.
							friendList = gson.fromJson(
									json.optString("resultList"), type);
							if (friendList == null) {
								friendList = new ArrayList<FriendInterestedModel>();
							}

							// 加载数据
							if (isInit) {
								listAdapter.setListsClear(friendList);
							} else {
								listAdapter.setLists(friendList);
							}
						}

						// 视图状态
						if (friendList.size() == 0) {
							multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
						} else {
							multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						}
					}

					@Override
					public void onHttpBaseFinished(int result,
							String resultDesc, String data) {
						// This path shows CONTENT whatever the list size, so the list stays
						// visible with whatever it already held.
						xlistview_img.stopLoadMore();
						xlistview_img.stopRefresh();
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					}

					@Override
					public void onFailure(StateException error, String msg) {
						xlistview_img.stopLoadMore();
						xlistview_img.stopRefresh();
						multiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});

	}

	@Event(value = { R.id.txt_back, R.id.layout_contact_wx, R.id.layout_contact_sina, R.id.layout_contact_qq, R.id.layout_contact_phone,
			R.id.layout_contact_scan_qrcode })
	private void onNewClick(View v) {
		// The WeChat and Weibo rows both open the same one-key share dialog; only the QQ row uses
		// the direct platform share.
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.layout_contact_wx:
			sharePic();
			break;
		case R.id.layout_contact_sina:
			sharePic();
			break;
		case R.id.layout_contact_qq:
			shareToQQ();
			break;
		case R.id.layout_contact_scan_qrcode:
			MethodUtils.showToast(context.getApplicationContext(), "扫描用户二维码加好友");
			break;
		case R.id.layout_contact_phone: {
			Intent intent = new Intent(context, MyFriendContactPhoneActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * Builds one ShareModel that uses the same download page as url, site url and title url. It
	 * hands this to ShareSdkUtils.share with an OnekeyShare subclass whose onComplete records the
	 * share and shows a success toast only for the platform named SinaWeibo.
	 */
	private void sharePic() {
		ShareModel shareBean = new ShareModel();
		shareBean.setText("有图有真“像”，好玩到根本停不下来！");
		shareBean.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb");
		shareBean.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb");
		shareBean.setImageUrl(HttpConfig.SHARE_ICON);
		shareBean.setTitle("Facein，智能整理神器！");
		shareBean.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb");

		ShareSdkUtils.share(context, shareBean, new OnekeyShare() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// 更新分享记录
				ShareSdkUtils.updateShareInfo(platform);

				if (platform.getDb().getPlatformNname().equals("SinaWeibo")) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MethodUtils.showToast(context.getApplicationContext(), "分享成功");
						}
					});
				}

				super.onComplete(platform, action, res);

			}
		});
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ() {
		// Shares text only, straight through the QQ platform API. The listener toasts on error,
		// completion and cancel, but only the completion toast is posted through runOnUiThread.
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setText("测试分享的文本");

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		PlatformActionListener paListener = new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MethodUtils.showToast(context.getApplicationContext(), "分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MethodUtils.showToast(context.getApplicationContext(), "分享成功");
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MethodUtils.showToast(context.getApplicationContext(), "取消分享");
			}
		};

		// The listener is attached before share so that every outcome of this call reaches it.
		qq.setPlatformActionListener(paListener);
		qq.share(sp);
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareToSina() {

		// Shares text plus an image to Sina Weibo, using the same three-toast listener as
		// shareToQQ.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText("测试分享的文本");
		sp.setImageUrl("http://www.photo-app.example/upload/favicon.png");

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		PlatformActionListener paListener = new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MethodUtils.showToast(context.getApplicationContext(), "分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MethodUtils.showToast(context.getApplicationContext(), "分享成功");
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MethodUtils.showToast(context.getApplicationContext(), "取消分享");
			}
		};
		weibo.setPlatformActionListener(paListener); //设置分享事件回调
		// 执行图文分享
		weibo.share(sp);
	}

}
