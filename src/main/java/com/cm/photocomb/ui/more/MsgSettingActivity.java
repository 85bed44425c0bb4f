/*
 * A message-settings screen with one SlipButton bound to the shared "is_Disturb" flag. The button
 * starts from the stored value, and each toggle writes straight back to it. Back closes the
 * screen, and analytics tracks the page under "SettingFragment".
 */
package com.cm.photocomb.ui.more;

import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.view.SlipButton;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 消息设置
 */

public class MsgSettingActivity extends BaseFragmentActivity {

	@ViewInject(R.id.splitbutton_no_disturb)
	private SlipButton splitbutton_no_disturb;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@Override
	protected int getCotentView() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("消息设置");
		// 消息免打扰
		boolean is_disturb = WorkApp.getShare().getBoolean("is_Disturb");
		// The stored value is applied before the listener is attached.
		splitbutton_no_disturb.setCheck(is_disturb);
		splitbutton_no_disturb.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// Each change is saved at once, so leaving the screen needs no separate save step.
				WorkApp.getShare().put("is_Disturb", CheckState);
			}
		});
	}

	@Override
	protected void initData() {
		// startComment has an empty body, so initData does nothing here.
		startComment();
	}

	@Event(value = R.id.txt_back, type = View.OnClickListener.class)
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void startComment() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// This is the same page name as in CommonQuestionActivity.
		MobclickAgent.onPageStart("SettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}

}
