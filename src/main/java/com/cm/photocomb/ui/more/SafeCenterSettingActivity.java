/*
 * Security settings screen with a switch bound to the stored is_Gesture_PW flag and a row that
 * leads to the secret-answer screens. The switch is drawn as the inverse of the stored flag, and
 * every change writes the inverse back, so a checked switch means false is stored. Tapping the
 * safety row opens setSafeAnswerActivity when no answer is saved yet, otherwise VerfyPwActivity,
 * so an existing answer must be verified before it can be replaced.
 */
package com.cm.photocomb.ui.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.Constants;
import com.cm.photocomb.view.SlipButton;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SafeCenterSettingActivity extends BaseFragmentActivity{
	
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.splitbutton_no_disturb)
	private SlipButton splitbutton_no_disturb;
	

	@Override
	protected int getCotentView() {
		return R.layout.activity_safe_setting;
	}

	@Override
	protected void initString() {	
		
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("安全设置");
		boolean is_disturb=WorkApp.getShare().getBoolean(Constants.is_Gesture_PW);
		
		// the switch shows the inverse of the stored flag
		splitbutton_no_disturb.setCheck(!is_disturb);
		splitbutton_no_disturb.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// Inverting here mirrors the inversion passed to setCheck: checking the switch
				// stores false, and on the next visit false is read back and the switch is drawn
				// checked again.
				WorkApp.getShare().put(Constants.is_Gesture_PW, !CheckState);
			}
		});
	}

	@Override
	protected void initData() {
		startComment();
	}

	@Event(value={R.id.txt_back,R.id.layout_safe_setting,R.id.btn_confire})
	private void onNewClick(View v){
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.layout_safe_setting:
			String pw=WorkApp.getShare().getString(Constants.Safe_answer);
			// TextUtils.isEmpty is true for null as well as for a zero-length string, so a
			// never-saved answer and an empty one both count as unset.
			if(TextUtils.isEmpty(pw)){
				startActivity(new Intent(context, setSafeAnswerActivity.class));
			}else{
				startActivity(new Intent(context, VerfyPwActivity.class));
			}
			break;
		default:
			break;
		}
	}

	
	private void startComment(){
		
		
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics agent can
		// time each visit to this screen.
		MobclickAgent.onPageStart("SafeCenterSettingActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SafeCenterSettingActivity");
	}
	
	
}
