/*
 * Shows the about screen: a title, a back button, an underlined permit label, the app version with
 * a "v" in front, and a new-version badge. The badge follows the shared "isupdate" flag. Taps open
 * the feedback or permit screens, show a "coming soon" toast, open an external chat link, or close
 * the screen.
 */
package com.cm.photocomb.ui.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AboutActivity extends BaseFragmentActivity{

	@ViewInject(R.id.txt_version)
	private TextView txt_version;
	@ViewInject(R.id.txt_feedback)
	private TextView txt_feedback;
	@ViewInject(R.id.txt_permit)
	private TextView txt_permit;
	@ViewInject(R.id.layout_permit)
	private RelativeLayout layout_permit;
	@ViewInject(R.id.layout_function)
	private RelativeLayout layout_function;
	@ViewInject(R.id.layout_qq)
	private RelativeLayout layout_qq;
	@ViewInject(R.id.img_version_new)
	private ImageView img_version_new;
	@ViewInject(R.id.txt_back)
	private  TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@Override
	protected int getCotentView() {
		return R.layout.activity_about;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("关于我们");
		txt_back.setVisibility(View.VISIBLE);
		// setFlags replaces the paint's whole flag set, so anti-aliasing has to be switched back
		// on after it, on the next line.
		txt_permit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txt_permit.getPaint().setAntiAlias(true);//抗锯齿
		// A version name of "1.0" is shown as "v1.0".
		txt_version.setText("v"+MethodUtils.getAppVersionName());
	}

	@Override
	protected void initData() {
		updateData();
	}
	
	
	/**
	 * xUtils binds this handler to every id in the list. Any listed id that has no case in the
	 * switch falls to default and does nothing.
	 */
	@Event(value={R.id.txt_back,R.id.txt_feedback,R.id.layout_permit,R.id.layout_function,R.id.layout_qq,2131427641},type=View.OnClickListener.class)
	private void onClick(View view){
		Intent intent = null;
		switch(view.getId()){
		case R.id.txt_feedback:
			intent = new Intent(context,FeedbackActivity.class);	
			startActivity(intent);
			break;
		case R.id.layout_permit:
			intent = new Intent(context,PermitActivity.class);	
			startActivity(intent);
			break;
		case R.id.layout_function:
			MethodUtils.showToast(this, "敬请期待");
			break;
		case R.id.layout_qq:
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
			// ACTION_VIEW lets whichever installed app is registered for this link scheme open the
			// chat.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// startActivity throws when no app handles the scheme. Catching the exception keeps
			// the tap from crashing the screen.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app on this device handles the chat link.
			}
			break;
		case R.id.txt_back:
			finish();
			break;
			default:break;
		}
	}
	
	/**
	 * The badge shows only while "isupdate" is true. The flag is read once, from initData, so a
	 * later change does not show until the screen is created again.
	 */
	private void updateData(){
			if(!WorkApp.getShare().getBoolean("isupdate")){
			img_version_new.setVisibility(View.GONE);
			}else{
			img_version_new.setVisibility(View.VISIBLE);
		}
	}
	
}
