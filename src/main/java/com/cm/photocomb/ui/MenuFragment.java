/*
 * Side menu showing the user's name and avatar, refreshed on every onResume from
 * WorkApp.getUserMe() unless the stored is_NoLogin flag is true, in which case a login prompt and
 * a default portrait are shown. Tapping the avatar opens the profile editor or the login screen,
 * chosen by the same flag, and three entries only show a notice.
 */
package com.cm.photocomb.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.more.DayRecommendActivity;
import com.cm.photocomb.ui.more.MsgCenterActivity;
import com.cm.photocomb.utils.Constants;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MenuFragment extends BaseFragment{

	@ViewInject(R.id.img_head)
	private ImageView img_head;
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	
	@Override
	protected int getCotentView() {
		return R.layout.layout_menu;
	}

	@Override
	protected void initView() {
		super.initView();

	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Event({R.id.img_head,R.id.layout_label,R.id.layout_recommend,R.id.layout_msg_center,R.id.layout_second,R.id.layout_sync})
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.img_head:
			// is_NoLogin is set to true on logout in EditUsrInfoActivity; false means a stored
			// user is shown.
			if(!WorkApp.getShare().getBoolean(Constants.is_NoLogin)){
				startActivity(new Intent(context, EditUsrInfoActivity.class));
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.layout_label:
		case R.id.layout_second:
		case R.id.layout_sync:
			MethodUtils.showTopToast(context, "敬请期待");
			break;
		
		case R.id.layout_recommend:
			startActivity(new Intent(context, DayRecommendActivity.class));
			break;
		case R.id.layout_msg_center:
			startActivity(new Intent(context, MsgCenterActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than in initView lets edits made in EditUsrInfoActivity show when
		// the menu is resumed.
		updateUserInfo();
	}
	private void updateUserInfo(){
		if(!WorkApp.getShare().getBoolean(Constants.is_NoLogin)){
			// The name falls back to the mobile number when the nickname is empty; the avatar
			// stays as it is when there is no head image url.
			if(TextUtils.isEmpty(WorkApp.getUserMe().getNickName())){
				tv_name.setText(WorkApp.getUserMe().getMobile());
			}else{
				tv_name.setText(WorkApp.getUserMe().getNickName());
			}
			if(!TextUtils.isEmpty(WorkApp.getUserMe().getHeadImg())){
				WorkApp.finalBitmap.displayCircle(img_head, WorkApp.getUserMe().getHeadImg());
			}
		}else{
			tv_name.setText("请点击登录");
			img_head.setImageResource(R.drawable.icon_leftmenu_portrait_normal);
		}
	}
	
}
