/*
 * Checks the user's secret answer before it may be changed. The confirm button compares the typed
 * text with the stored Safe_answer. On a match it opens setSafeAnswerActivity and closes this
 * screen; on a mismatch it shows the stored question as a hint. The tip icon shows that same
 * question, or the default answer while the stored answer is still the "123456" that
 * setSafeAnswerActivity saves on a first-time back press.
 */
package com.cm.photocomb.ui.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.Constants;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VerfyPwActivity extends BaseFragmentActivity{
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.img_right)
	private ImageView img_right;

	@ViewInject(R.id.edit_password)
	private EditText edit_password;

	@Override
	protected int getCotentView() {

		return R.layout.activity_set_findpw;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("验证保密答案");
		img_right.setVisibility(View.VISIBLE);
		img_right.setImageResource(R.drawable.img_tip);
		
		
	}

	@Override
	protected void initData() {
	}

	//验证保密答案
	@Event(value={R.id.txt_back,R.id.img_right,R.id.btn_confire})
	private void onNewClick(View v){
		switch (v.getId()) {
		case R.id.txt_back:
			// Hides the soft keyboard tied to the password field before the screen closes.
			MethodUtils.hideSoft(VerfyPwActivity.this, edit_password);
			finish();
			break;
		case R.id.img_right:
			
			if("123456".equals(WorkApp.getShare().getString(Constants.Safe_answer))){
				MethodUtils.showToast(context.getApplicationContext(), "提示:默认密码123456");
			}else{
				MethodUtils.showToast(context.getApplicationContext(), "提示:"+WorkApp.getShare().getString(Constants.Safe_answer_problem));
			}
			
			break;
		case R.id.btn_confire:
			
			String password=edit_password.getText().toString();
			if(TextUtils.isEmpty(password)){
				MethodUtils.showToast(context.getApplicationContext(), "密码答案不能为空");
			}else{
				// String.equals is exact and case-sensitive, so "Cat" does not match a stored
				// "cat", and surrounding spaces are not trimmed.
				if(password.equals(WorkApp.getShare().getString(Constants.Safe_answer))){
					startActivity(new Intent(context, setSafeAnswerActivity.class));
					// Finishing removes this check from the back stack, so backing out of the
					// answer editor does not return to it.
					finish();
				}else{
					MethodUtils.showToast(context.getApplicationContext(), "提示:"+ WorkApp.getShare().getString(Constants.Safe_answer_problem));
				}
			}
			
			
			
			break;
		default:
			break;
		}
	}
	
}
