/*
 * Lets the user regain access to the private album by answering the stored security question. The
 * question and answer are read from WorkApp.getShare(); the tip icon toasts either a message or
 * the question, and the confirm button compares the typed text with the stored answer. On a match,
 * the stored private-album passwords are reset and the screen returns a result to its caller.
 */
package com.cm.photocomb.ui.album;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置密码：找回密码
 */
public class setFindWordActivity extends BaseFragmentActivity{
	
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	
	@ViewInject(R.id.edit_password)
	private EditText edit_password;
	
	/**
	 * initView reads this, so initString must set it before initView runs.
	 */
	private String title1;
	
	@Override
	protected int getCotentView() {
		return R.layout.activity_set_findpw;
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title1);
		img_right.setVisibility(View.VISIBLE);
		img_right.setImageResource(R.drawable.img_tip);
	}

	@Override
	protected void initString() {
		title1 = getString(R.string.setFindWordActivity_title1);
	}

	@Override
	protected void initData() {
		
	}
	@Override
	protected void onPause() {
		// Hides the keyboard before pausing so it doesn't stay open over the next screen.
		MethodUtils.hideSoft(context, edit_password);
		super.onPause();
	}
	/**
	 * Starts the given activity with a "type" extra and closes this one.
	 */
	private void ToActivity(Class<?> class1, int type){
		Intent Intent = new Intent(context, class1);
		Intent.putExtra("type", type);
		startActivity(Intent);
		finish();
	}
	
	@Event(value = {R.id.img_right, R.id.txt_back, R.id.btn_confire}, type = View.OnClickListener.class)
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.img_right:
			// Three cases: no question stored, a stored answer equal to "123456", or otherwise the
			// question is appended to the hint text.
			if(TextUtils.isEmpty(WorkApp.getShare().getString("Safe_answer_problem"))){
				String toast1 = getString(R.string.setFindWordActivity_toast1);
				MethodUtils.showToast(context.getApplicationContext(), toast1);
			}else if("123456".equals(WorkApp.getShare().getString("Safe_answer"))){
				String toast2 = getString(R.string.setFindWordActivity_toast2);
				MethodUtils.showToast(context.getApplicationContext(), toast2);
			}else{
				String toast3 = getString(R.string.setFindWordActivity_toast3);
				MethodUtils.showToast(context.getApplicationContext(), toast3 + 
						WorkApp.getShare().getString("Safe_answer_problem"));
			}
			break;
		case R.id.btn_confire:
			String etname = edit_password.getText().toString();
			// The question must exist before any answer is checked, so an empty store always gives
			// the same toast as the tip icon.
			if(TextUtils.isEmpty(WorkApp.getShare().getString("Safe_answer_problem"))){
				String toast1 = getString(R.string.setFindWordActivity_toast1);
				MethodUtils.showToast(context.getApplicationContext(), toast1);
			}else if(TextUtils.isEmpty(etname)){
				String toast4 = getString(R.string.setFindWordActivity_toast4);
				MethodUtils.showToast(context.getApplicationContext(), toast4);
			}else if(etname.equals(WorkApp.getShare().getString("Safe_answer"))){
				// A correct answer resets both the numeric and the gesture private-album passwords
				// and marks the album as not set.
				WorkApp.getShare().put("is_No_SetPri_Album", true);
				WorkApp.getShare().put("pri_album_pw", (long)-1);
				WorkApp.getShare().put("pri_album_gesture_pw", "");
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				// -1 is Activity.RESULT_OK, and the caller receives "type" 0 in the result intent.
				setResult(-1, intent);
				finish();
			}else{
				MethodUtils.showToast(context.getApplicationContext(), 
						getString(R.string.setFindWordActivity_toast3) + 
						WorkApp.getShare().getString("Safe_answer_problem"));
			}
			break;
		default:
			break;
		}
	}
	
}
