/*
 * Lets the user pick a question from the R.array.answer strings in a spinner, type an answer, and
 * save both to shared storage under Safe_answer and Safe_answer_problem. The "type" extra marks
 * the first-time flow when it is 0. In that flow, leaving by back still saves the default answer
 * "123456" with the selected question, and both back and a confirmed save then open
 * PrivacyALbumActivity. The level and selectPosition fields link the spinner to the save code:
 * initData fills level, and the listener keeps selectPosition current.
 */
package com.cm.photocomb.ui.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.album.PrivacyALbumActivity;
import com.cm.photocomb.utils.Constants;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class setSafeAnswerActivity extends BaseFragmentActivity {

	@ViewInject(R.id.spinner_content)
	private Spinner spinner;
	@ViewInject(R.id.edit_password)
	private EditText edit_password;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	/**
	 * Index into level of the spinner's current item; 0 matches the first item, which a freshly
	 * set adapter shows.
	 */
	private int selectPosition = 0;
	private String[] level;
	private int type=1000;//0表示首次进入设置保密答案
	
	@Override
	protected int getCotentView() {
		return R.layout.activity_safe_answer;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("设置保密答案");
		// When no "type" extra is sent, the default 1000 applies. Neither the safety-settings row
		// nor the verify screen passes one, so only a caller that sends 0 gets the first-time
		// saving and the album launch.
		type=getIntent().getIntExtra("type",1000);
	}

	@Override
	protected void initData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.simple_spinner_item);
		level = getResources().getStringArray(R.array.answer);
		// Items are added in array order, so spinner position i maps to level[i], which both save
		// paths rely on.
		for(int i=0; i<level.length; i++){
			adapter.add(level[i]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
				selectPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
	}

	@Event(value={R.id.txt_back,R.id.btn_confire})
	private void onNewClick(View v){
		switch (v.getId()) {
		case R.id.txt_back:
			MethodUtils.hideSoft(setSafeAnswerActivity.this, edit_password);
			if(type==0){//首次进入设置答案返回时保存
				WorkApp.getShare().put(Constants.Safe_answer, "123456");//保存安全问题答案
				// Stores the question text, not its index. For example, choosing the second entry
				// gives selectPosition 1, and level[1] is saved.
				WorkApp.getShare().put(Constants.Safe_answer_problem, level[selectPosition]);//保存安全问题
				MethodUtils.showToast(context.getApplicationContext(), "设置成功，默认密码为123456");
				startActivity(new Intent(context, PrivacyALbumActivity.class));
			}
			finish();
			break;
		case R.id.btn_confire:
			String password=edit_password.getText().toString();
			if(TextUtils.isEmpty(password)){
				MethodUtils.showToast(context.getApplicationContext(), "密码答案不能为空");
			}else{
				// Overwrites any earlier answer and question; no old value is kept.
				WorkApp.getShare().put(Constants.Safe_answer, password);//保存安全问题答案
				WorkApp.getShare().put(Constants.Safe_answer_problem, level[selectPosition]);//保存安全问题
				MethodUtils.showToast(context.getApplicationContext(), "设置成功");
				if(type==0){
					startActivity(new Intent(context, PrivacyALbumActivity.class));
				}
				// Hides the keyboard before finishing so the soft input tied to the field is
				// closed.
				MethodUtils.hideSoft(setSafeAnswerActivity.this, edit_password);
				finish();
			}
			
			break;

		default:
			break;
		}
		
	}

}
