/*
 * Side-menu fragment that shows the user's name and avatar and routes taps to other screens. It
 * takes signed-in state from the is_NoLogin flag in WorkApp's shared store, sending a logged-out
 * user to LoginActivity for the profile and friends entries. The header is redrawn on every
 * resume. A receiver registered in initView for "action_forced_off_line" resets the header when
 * that flag is set, and it is unregistered in onDestroy.
 */
package com.cm.photocomb.ui.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.LoginActivity;
import com.cm.photocomb.ui.more.MsgCenterActivity;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MenuFragment extends BaseFragment{

	@ViewInject(R.id.img_head)
	private ImageView img_head;

	@ViewInject(R.id.tv_name)
	private TextView tv_name; // 昵称
	

	@ViewInject(R.id.layout_myfriend)
	private LinearLayout layout_myfriend;


	/**
	 * Created and registered in initView; the null check in onDestroy keeps the unregister call
	 * from running if initView never did.
	 */
	private MessageReceiver messageReceiver;

	@Override
	protected int getCotentView() {
		return R.layout.layout_menu;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		// 注册广播
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_forced_off_line");
		context.registerReceiver(messageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}


	@Override
	protected void initData() {
	}

	@Event(value = { R.id.img_head,
			R.id.layout_label, R.id.layout_recommend,R.id.layout_myfriend ,R.id.layout_msg_center,R.id.layout_sync})
	private void onNewClick(View v) {
		switch (v.getId()) {

		case R.id.layout_recommend: // 每日推荐
			startActivity(new Intent(context,
					DayRecommendActivity.class));
			break;
		case R.id.img_head: // 头像
			// A logged-out tap opens LoginActivity with start type 1000; otherwise the profile
			// editor opens.
			if (WorkApp.getShare()
					.getBoolean("is_NoLogin")) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra(IntentCom.Intent_START_TYPE, 1000);
				startActivity(intent);
			} else {
				startActivity(new Intent( context,
						EditUsrInfoActivity.class));
			}
			break;
		case R.id.layout_myfriend: // 我的好友
			if (WorkApp.getShare()
					.getBoolean("is_NoLogin")) {
				Intent loginIntent = new Intent(context, LoginActivity.class);
				loginIntent.putExtra(IntentCom.Intent_START_TYPE, 1000);
				startActivity(loginIntent);
			} else {
				startActivity(new Intent(context, MyFriendActivity.class));
			}
			break;

		// Both entries fall through to the same "敬请期待" toast.
		case R.id.layout_sync: // 账号同步
		case R.id.layout_label: // 我的标签
			MethodUtils.showTopToast(context, "敬请期待");
			break;

		case R.id.layout_msg_center: // 消息中心
			startActivity(new Intent(context, MsgCenterActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume makes edits saved in EditUsrInfoActivity appear when the menu
		// is shown again.
		updateUserInfo();
	}

	/** 更新用户信息 */
	private void updateUserInfo() {
		if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
			// An empty nickname falls back to the mobile number.
			if (TextUtils.isEmpty(WorkApp.workApp.getUserMe().getNickName())) {
				tv_name.setText(WorkApp.workApp.getUserMe().getMobile());
			} else {
				tv_name.setText(WorkApp.workApp.getUserMe().getNickName());
			}
			// An empty headImg keeps whatever image the view already shows.
			if(!TextUtils.isEmpty(WorkApp.workApp.getUserMe().getHeadImg())){
				WorkApp.finalBitmap.displayCircle(img_head, WorkApp.workApp.getUserMe().getHeadImg());
			}
		} else {
			tv_name.setText("请点击登录");
			img_head.setImageResource(R.drawable.icon_leftmenu_portrait_normal);
		}

	}


	// 广播接收者
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"action_forced_off_line")) {
				// The header is reset only when the flag is already set; otherwise the broadcast
				// changes nothing here.
				if (WorkApp.getShare().getBoolean(
						"is_NoLogin")) {
					tv_name.setText("请点击登录");
					img_head.setImageResource(R.drawable.icon_leftmenu_portrait_normal);
				}
			}
		}
	}
}
