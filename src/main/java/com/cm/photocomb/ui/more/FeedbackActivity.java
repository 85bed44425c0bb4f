/*
 * Collects feedback text and a contact, then posts them as JSON to the suggestion URL through
 * HttpBus while a progress dialog shows. The text is capped at MAX_COUNT weighted units, and a
 * counter shows how many remain. A TextWatcher trims any over-limit input from just before the
 * cursor. The contact field is prefilled with the user's mobile number unless "is_NoLogin" is set.
 * All setup happens in initData, not in initView.
 */
package com.cm.photocomb.ui.more;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 意见反馈
 */
public class FeedbackActivity extends BaseFragmentActivity{
	
	@ViewInject(R.id.edit_content)
	private EditText mEditText;
	@ViewInject(R.id.txt_count)
	private TextView mTextView;
	@ViewInject(R.id.edit_contact)
	private EditText edit_contact;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;//头部返回按钮
	@ViewInject(R.id.txt_title)
	private  TextView txt_title;//头部标题
	/**
	 * Counted in calculateLength units, not characters: 140 allows 280 ASCII characters or 140 CJK
	 * characters.
	 */
	private static final int  MAX_COUNT =140;

	
	@Override
	protected int getCotentView() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initString() {		
		
	}

	@Override
	protected void initView() {		
		
	}
	
	@Event(value={R.id.txt_back,R.id.btn_submit},type=View.OnClickListener.class)
	private void onNewClick(View view){
		switch (view.getId()) {
		case R.id.btn_submit:
			startComment();
			break;
		case R.id.txt_back:
			// Both fields are hidden from the keyboard, because focus may sit in either one when
			// back is tapped.
			MethodUtils.hideSoft(this, mEditText);//收起键盘
			MethodUtils.hideSoft(this,edit_contact);//收起键盘 
			onBackPressed();
			break;
		}
	}

	@Override
	protected void initData() {	
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("意见反馈");
		mEditText.addTextChangedListener(mTextWatcher);
		// Puts the cursor at the end of any text already in the field.
		mEditText.setSelection(mEditText.length());
		// The prefill needs getUserMe to return a user while "is_NoLogin" is false.
		if(!WorkApp.getShare().getBoolean("is_NoLogin")){
			edit_contact.setText(WorkApp.getUserMe().getMobile());
			edit_contact.setSelection(edit_contact.length());
			
		}
		// Starts the counter from the current text. An empty field shows 140.
		setLeftCount();
		
	}
	
	private void startComment(){
		String contac = edit_contact.getText().toString();
		// The contact is checked untrimmed, so a contact made only of spaces passes. The content
		// is trimmed, so whitespace-only content is rejected.
		if(TextUtils.isEmpty(contac)){
			MethodUtils.showToast(FeedbackActivity.this,"亲，留个联系方式呗");
		}else{
			
		String content = mEditText.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			MethodUtils.showToast(FeedbackActivity.this,"亲，请输入您对应用的意见，多多益善，么么哒~");
		}else{
		// Body: the base JSON with a "data" object holding content, a fixed type 1, contact, and
		// userCode. userCode is an empty string when the user has none. A JSON error is only
		// printed, and the request is still sent.
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("content", content);
			dataJson.put("type", 1);
			dataJson.put("contact", contac);
			if(!TextUtils.isEmpty(WorkApp.getUserMe().getUserCode())){
			dataJson.put("userCode", WorkApp.getUserMe().getUserCode());
			}else{
			dataJson.put("userCode", "");	
			}
			json.put("data", dataJson);
		} catch (Exception e) {
		e.printStackTrace();
		}
		ProgressDialogUtil.startProgress(this, getResources().getString(R.string.loading_tips));
		// Each of the three callbacks stops the progress dialog. onHttpBaseFinished shows the
		// server message with the code appended, so message "err" with code 5 shows "err5".
		new HttpBus().startHttp(HttpConfig.URL_SUGGESTION, json, new HttpBaseInter(){

			@Override
			public void onFailure(StateException e, String msg) {
				ProgressDialogUtil.stopProgress();
				MethodUtils.showToast(FeedbackActivity.this,"网络不稳，请稍后重试");
			}
			@Override
			public void onHttpBaseSuccess(int code, String msg, String data) {
				MethodUtils.showToast(FeedbackActivity.this,"提交成功，感谢您的支持！");
				ProgressDialogUtil.stopProgress();
				edit_contact.setText("");
				// Clearing the text runs the watcher, which resets the counter to 140.
				mEditText.setText("");
			}
			@Override
			public void onHttpBaseFinished(int code, String msg, String data) {
				MethodUtils.showToast(FeedbackActivity.this, msg+code);
				ProgressDialogUtil.stopProgress();
			}
		});
			}
		}
	}
	
	/**
	 * Enforces the limit after each edit and refreshes the counter.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
	    private int editEnd;

	    public void afterTextChanged(Editable s) {
	        editStart = mEditText.getSelectionStart();
	        editEnd = mEditText.getSelectionEnd();
	        
	        // The watcher removes itself while it edits s, so its own deletions do not call
	        // afterTextChanged again. It is added back afterward.
	        mEditText.removeTextChangedListener(mTextWatcher);
	        // Each pass deletes from the character before the selection start to the selection
	        // end, then moves both back by one. Example: 280 ASCII characters count 140; typing
	        // one more makes 140.5, which rounds to 141, so one character is removed.
	        while (calculateLength(s.toString()) > MAX_COUNT ) { // 当输入字符个数超过限制的大小时，进行截断操作
	            s.delete(editStart - 1, editEnd);
	            editStart--;
	            editEnd--;
	        }
	        // Places the cursor where the trimming stopped.
	        mEditText.setSelection(editStart);
	        mEditText.addTextChangedListener(mTextWatcher);

	        setLeftCount();
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {

	    }

	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {

	    }
	};
	
	/** 
	 * 计算分享内容的长度，一个汉字、日文（不包括半角）、特殊字符 长度为1，两个半角及字母、数字长度为0.5，任意总和四舍五入后的大小 
	 */  
	private long calculateLength(CharSequence c) {  
	    // Codes 1 to 126 count 0.5; every other char, 0 and 127 included, counts 1. The sum is
	    // rounded half up: "ab中" gives 2, and "abc" gives 1.5, which rounds to 2.
	    double len = 0;  
	    for (int i = 0; i < c.length(); i++) {  
	        int tmp = (int) c.charAt(i);  
	        if (tmp > 0 && tmp < 127) {  
	            len += 0.5;  
	        } else {  
	            len++;  
	        }  
	    }  
	    return Math.round(len);  
	}  
	/** 
	 * 刷新剩余输入字数 
	 */  
	private void setLeftCount() {  
		// Remaining equals MAX_COUNT minus the rounded length of the current text.
		mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));  
	}  

	private long getInputCount() {  
	    return calculateLength(mEditText.getText().toString());
	}  
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking is done per activity here, through onResume and onPause, not through
		// named pages.
		MobclickAgent.onResume(this);
	}
	
	  @Override
	    public void onPause() {
	    	super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
