/*
 * Asks for a new album name in a field prefilled with the passed string, and hands an accepted
 * name back through the EditUsrInfoActivity.UpdateUser callback. The OK handler trims the input
 * and rejects blank names and names the database already holds as albums. Only after both checks
 * pass does it show a success toast, call back and close. Cancel, and any touch on the dialog that
 * no view inside it consumes, close it without calling back, after hiding the soft keyboard.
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
import com.cm.photocomb.database.Database;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.utils.MethodUtils;

/**
 *@description ：创建相册
 */
public class CreateAlbumDialog extends Dialog {

	private Context context;// 运行上下文
	private EditUsrInfoActivity.UpdateUser updateUser;
	private String nickname;

	public CreateAlbumDialog(Context context, String nickname, EditUsrInfoActivity.UpdateUser updateUser) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.nickname = nickname;
		this.updateUser = updateUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_create_album);
		
		Button mOKView = (Button) findViewById(R.id.btn_update);
		Button mCancelView = (Button) findViewById(R.id.btn_no_update);
		final EditText edit_name = (EditText) findViewById(R.id.edit_name);
		
		edit_name.setText(nickname);
		
		String hint = getContext().getString(R.string.CreateAlbumDialog_edit_hint);
		edit_name.setHint(hint);

		mOKView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context,edit_name);

				// Trimming turns input of only spaces, such as "   ", into an empty string, which
				// the next check refuses with a toast while the dialog stays open.
				String name = edit_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					String toast1 = getContext().getString(R.string.CreateAlbumDialog_toast1);
					MethodUtils.showToast(context.getApplicationContext(), toast1);
					return;
				} else {
					// Duplicate check against stored album names; on a match the handler returns
					// and the dialog stays open so the name can be edited.
					if (Database.getInstance(context).isExistAlbum(name)) {
						String toast2 = getContext().getString(R.string.CreateAlbumDialog_toast2);
						MethodUtils.showToast(context.getApplicationContext(), toast2);
						return;
					} else {
						String content = getContext().getString(R.string.CreateAlbumDialog_toast3);
						MethodUtils.showToast(context.getApplicationContext(), content);
						MethodUtils.hideSoft(context,edit_name);
						// The caller receives the trimmed name before dismiss runs.
						updateUser.update(name);
						dismiss();
					}
				}

			}

		});

		mCancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context,edit_name);
				dismiss();
			}

		});

	}

	/**
	 * A touch that no view in the dialog consumes hides the keyboard for the focused view and
	 * closes the dialog without calling back; returning true marks the event as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		MethodUtils.hideSoft(context, getCurrentFocus());
		dismiss();
		return true;
	}

}
