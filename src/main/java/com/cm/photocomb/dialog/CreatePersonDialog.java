/*
 * Lets the user enter a person name, starting from the given text, and returns it through the
 * EditUsrInfoActivity.UpdateUser callback. The EditText is kept in a field so the click handlers
 * can read it after onCreate. OK passes the trimmed text on as it is, with no empty or duplicate
 * check, and then shows a toast and closes. Cancel, and unconsumed touches, close the dialog
 * without calling back.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cm.photocomb.R;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.utils.MethodUtils;

/**
 * @description ：创建人物
 */
public class CreatePersonDialog extends Dialog {

	private Context context;// 运行上下文
	private EditUsrInfoActivity.UpdateUser updateUser;
	private String nickname;
	private EditText mEdit_name;

	public CreatePersonDialog(Context context, String nickname,
			EditUsrInfoActivity.UpdateUser updateUser) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.nickname = nickname;
		this.updateUser = updateUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_name);
		Button mOKView = (Button) findViewById(R.id.btn_update);
		Button mCancelView = (Button) findViewById(R.id.btn_no_update);
		mEdit_name = (EditText) findViewById(R.id.edit_name);
		mEdit_name.setText(nickname);
		
		String hint = getContext().getString(R.string.CreatePersonDialog_edit_hint);
		mEdit_name.setHint(hint);
		
		// Puts the cursor after the prefilled text; because its length is read here, nickname must
		// not be null.
		mEdit_name.setSelection(nickname.length());

		mOKView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context, mEdit_name);
				String name = mEdit_name.getText().toString().trim();
				// The callback runs before the toast and dismiss. For example, " Tom " reaches the
				// caller as "Tom".
				updateUser.update(name);
				String toast1 = getContext().getString(R.string.CreatePersonDialog_toast1);
				MethodUtils.showToast(context.getApplicationContext(),toast1);
				dismiss();
			}

		});

		mCancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context, mEdit_name);
				dismiss();
			}

		});

	}

	/**
	 * A touch that no view in the dialog consumes hides the keyboard and closes the dialog without
	 * calling back.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		MethodUtils.hideSoft(context, getCurrentFocus());
		dismiss();
		return true;
	}

}
