/*
 * Renames an item icon held in an ItemIconModel, optionally tied to an album held in an
 * ImageBucketModel. An accepted name goes out through the nested UpdateUser interface.
 * updateItemIcon is called for each accepted name, and for status 1 icons that have an album,
 * update on the album runs first. The icon's status decides which names collide: status 0 checks
 * both icon and album names in the database, status 1 checks only album names, and any other
 * status has no check. Cancel closes the dialog without calling back.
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
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.utils.MethodUtils;

/**
 * 
 *@description ： 编辑图标
 */
public class EditeItemIconDialog extends Dialog {

	private Context context;// 运行上下文
	private UpdateUser updateUser;
	private ItemIconModel itenIconModel;
	/**
	 * This is null when the three-argument constructor is used; the status 1 branch checks for
	 * that before calling update.
	 */
	private ImageBucketModel localAlbumModel;

	public EditeItemIconDialog(Context context,
			ImageBucketModel localAlbumModel, ItemIconModel itenIconModel,
			UpdateUser updateUser) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.itenIconModel = itenIconModel;
		this.localAlbumModel = localAlbumModel;
		this.updateUser = updateUser;
	}

	public EditeItemIconDialog(Context context, ItemIconModel itenIconModel,
			UpdateUser updateUser) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.itenIconModel = itenIconModel;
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
		edit_name.setText(itenIconModel.getName());
		// The cursor goes to the end only for names under 10 characters, as in the album dialog.
		if (itenIconModel.getName().length() < 10) {
			edit_name.setSelection(itenIconModel.getName().length());
		}

		mOKView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtils.hideSoft(context, edit_name);

				String name = edit_name.getText().toString().trim();

				// An empty name shows a toast; because the else branch is skipped, nothing is
				// called back and the dialog stays open.
				if (TextUtils.isEmpty(name)) {
					String toast1 = getContext().getString(R.string.EditeAlbumDialog_toast1);
					MethodUtils.showToast(context.getApplicationContext(), toast1);
				} else {
					// Status picks the duplicate check. A duplicate shows a toast and returns with
					// the dialog still open.
					switch (itenIconModel.getStatus()) {
					case 0:
						if (Database.getInstance(context).isExistIconName(name)|| Database.getInstance(context).isExistAlbum(name)) {
							String toast2 = getContext().getString(R.string.EditeAlbumDialog_toast2);
							MethodUtils.showToast(context.getApplicationContext(), toast2);
							return;
						}
						break;
					case 1:
						if (Database.getInstance(context).isExistAlbum(name)) {
							String toast2 = getContext().getString(R.string.EditeAlbumDialog_toast2);
							MethodUtils.showToast(context.getApplicationContext(), toast2);
							return;
						}
						// With an album present, the album is renamed through update before
						// updateItemIcon runs for the icon.
						if (localAlbumModel != null) {
							updateUser.update(localAlbumModel, name);
						}
						break;

					}
					// This is reached for status 0 and 1 after their checks pass, and for any
					// other status with no check at all.
					updateUser.updateItemIcon(itenIconModel, name);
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

	/**
	 * Callbacks the caller implements: updateItemIcon receives the icon and the new name, and
	 * update receives the album and the same name.
	 */
	public interface UpdateUser {
		public void updateItemIcon(ItemIconModel itenIconModel, String name);

		public void update(ImageBucketModel localAlbumModel2, String name);
	}

}
