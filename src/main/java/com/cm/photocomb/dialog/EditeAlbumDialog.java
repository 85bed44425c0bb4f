/*
 * Renames an album held in an ImageBucketModel. The field starts with the current bucket name. On
 * OK the input is trimmed, and empty names and names the database already has as albums are
 * refused. The new name is then written into the model itself, and that same model is handed to
 * the EditeAlbumActivity.UpdateUser callback. Cancel closes the dialog without changes.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cm.photocomb.R;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.ui.album.EditeAlbumActivity;
import com.cm.photocomb.utils.MethodUtils;

/**
 *@description ：重命名相册
 */
public class EditeAlbumDialog extends Dialog {

	private Context context;// 运行上下文
	private EditeAlbumActivity.UpdateUser updateUser;
	private ImageBucketModel localAlbumModel;

	public EditeAlbumDialog(Context context, ImageBucketModel localAlbumModel,
			EditeAlbumActivity.UpdateUser updateUser) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.localAlbumModel = localAlbumModel;
		this.updateUser = updateUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_name);
		Button mOKView = (Button) findViewById(R.id.btn_update);
		Button mCancelView = (Button) findViewById(R.id.btn_no_update);
		final EditText edit_name = (EditText) findViewById(R.id.edit_name);
		
		String hint = getContext().getString(R.string.EditeAlbumDialog_edit_hint);
		edit_name.setHint(hint);
		edit_name.setText(localAlbumModel.getBucketName());
		// The cursor moves to the end only for names shorter than 10 characters; for example, a
		// 6-character name puts it at 6. Longer names keep the default cursor position.
		if (localAlbumModel.getBucketName().length() < 10) {
			edit_name.setSelection(localAlbumModel.getBucketName().length());
		}

		mOKView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context, edit_name);

				String name = edit_name.getText().toString().trim();

				if (TextUtils.isEmpty(name)) {
					String toast1 = getContext().getString(R.string.EditeAlbumDialog_toast1);
					MethodUtils.showToast(context.getApplicationContext(), toast1);
					return;
				}

				// Both rejections leave the dialog open, and the model changes only once a name is
				// accepted.
				if (Database.getInstance(context).isExistAlbum(name)) {
					String toast2 = getContext().getString(R.string.EditeAlbumDialog_toast2);
					MethodUtils.showToast(context.getApplicationContext(), toast2);
				} else {
					// The model is changed in place before the callback, so the caller receives
					// the updated object rather than the bare name.
					localAlbumModel.setBucketName(name);
					updateUser.update(localAlbumModel);
					dismiss();
				}

			}

		});

		mCancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context, edit_name);
				dismiss();
			}

		});

	}

}
