/*
 * Edits the user's nickname in a prefilled field and passes the trimmed, non-empty result to the
 * EditUsrInfoActivity.UpdateUser callback before closing. Blank input shows a toast and keeps the
 * dialog open. Cancel and unconsumed touches close it without calling back. The EditText is held
 * in a field so the click handlers can read it.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cm.photocomb.R;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.utils.MethodUtils;

/**
 * @description ：编辑昵称
 */
public class EditNickNameDialog extends Dialog {

	private Context context;// 运行上下文
	private EditUsrInfoActivity.UpdateUser updateUser;
	private String nickname;
	private EditText mEdit_name;

	public EditNickNameDialog(Context context, String nickname,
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
		
		// Puts the cursor after the prefilled text, so nickname must not be null.
		mEdit_name.setSelection(nickname.length());

		mOKView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = mEdit_name.getText().toString().trim();
				// For example, "  Ann " becomes "Ann", while " " trims to empty and is refused
				// here with the dialog left open.
				if (TextUtils.isEmpty(name)) {
					String toast1 = getContext().getString(R.string.EditNickNameDialog_toast1);
					MethodUtils.showToast(context.getApplicationContext(), toast1);
					return;
				} else {
					// The callback gets the name before the keyboard is hidden and the dialog
					// closes.
					updateUser.update(name);
					MethodUtils.hideSoft(context, mEdit_name);
					dismiss();
				}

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
	 * A touch that no view in the dialog consumes hides the keyboard for the focused view and
	 * closes the dialog without calling back.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		MethodUtils.hideSoft(context, getCurrentFocus());
		dismiss();
		return true;
	}

}
