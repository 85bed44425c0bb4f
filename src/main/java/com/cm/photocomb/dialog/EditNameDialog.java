/*
 * Renames an XPerson and shows its avatar image as a circle above the name field. On OK the
 * trimmed name is looked up with queryPerson. If no person matches, the name is applied through
 * editPersonName and the caller is told through UpdateData. If matches exist, this dialog closes
 * and an AlertDialog asks whether to merge: the positive button merges the matches plus this
 * person asynchronously behind a progress dialog, and the negative one only renames. mergeList is
 * shared state set in the OK handler and read by dialog(), so dialog() must run only after that
 * lookup.
 */
package com.cm.photocomb.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;

import eldetor.common.XIO;
import eldetor.model.XPerson;

import java.util.List;

/**
 * @description ：修改人物名称
 */
public class EditNameDialog extends Dialog {

	private Context context;// 运行上下文
	private UpdateData updateData;
	private EditText mEdit_name;
	private ImageView img_head;
	private XPerson xPerson;
	/**
	 * People returned by the last name lookup. dialog() appends xPerson, so the merge receives
	 * every match plus the person being renamed.
	 */
	private List<XPerson> mergeList;

	public EditNameDialog(Context context, XPerson xPerson,
			UpdateData updateData) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.xPerson = xPerson;
		this.updateData = updateData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_name);
		Button mOKView = (Button) findViewById(R.id.btn_update);
		Button mCancelView = (Button) findViewById(R.id.btn_no_update);
		mEdit_name = (EditText) findViewById(R.id.edit_name);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_head.setVisibility(android.view.View.VISIBLE);

		String hint = getContext().getString(R.string.EditNameDialog_edit_hint);
		mEdit_name.setHint(hint);

		WorkApp.finalBitmap.displayCircle(img_head, "file://"
				+ xPerson.getAvatar_path());

		mOKView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = mEdit_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					String content = getContext().getString(R.string.EditNameDialog_toast1);
					MethodUtils.showToast(context.getApplicationContext(), content);
					return;
				} else {
					mergeList = WorkApp.getPhotoProc().queryPerson(name);
					// With zero matches the person is renamed in place. The model's name is set
					// before the store call, so it changes whether or not editPersonName succeeds,
					// and dismiss runs in both cases.
					if (mergeList.size() == 0) {
						xPerson.setPerson_name(name);
						boolean bSuccess = WorkApp.getPhotoProc()
								.editPersonName(xPerson, name);
						if (bSuccess) {
							updateData.update();
							MethodUtils.hideSoft(context, mEdit_name);
							String content = getContext().getString(R.string.EditNameDialog_toast2);
							MethodUtils.showToast(context.getApplicationContext(), content);
						}
						dismiss();
					} else {
						// On a name clash this dialog closes first, and then the merge question
						// built on mergeList opens.
						MethodUtils.hideSoft(context, mEdit_name);
						dismiss();
						dialog(name);
					}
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
	 * Asks whether to merge xPerson with the people who already carry name. Appending xPerson
	 * makes, for example, one existing match into a two-person merge list.
	 */
	protected void dialog(final String name) {
		mergeList.add(xPerson);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String message = getContext().getString(R.string.EditNameDialog_alert_message);
		builder.setMessage(message);

		String title = getContext().getString(R.string.EditNameDialog_alert_title);
		builder.setTitle(title);

		String text = getContext().getString(R.string.btn_update);
		builder.setPositiveButton(text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						String message = getContext().getString(R.string.EditNameDialog_progress_message);
						ProgressDialogUtil.startProgress(context,message);
						// mergePerson reports back through the callback. Only there is the
						// progress dialog stopped and the caller refreshed, while the alert itself
						// closes right away.
						WorkApp.getPhotoProc().mergePerson(mergeList,new XIO.MsgCallback(){

							@Override
							public void callback(int arg0, String arg1) {
								ProgressDialogUtil.stopProgress();
								updateData.update();
							}
						});

						dialog.dismiss();
					}
				});
		
		String text2 = getContext().getString(R.string.btn_no_update);
		builder.setNegativeButton(text2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// The negative choice keeps the people separate and only renames xPerson
						// to the clashing name.
						boolean bSuccess = WorkApp.getPhotoProc()
								.editPersonName(xPerson, name);

						if (bSuccess) {
							updateData.update();
							MethodUtils.showToast(context.getApplicationContext(), 
									getContext().getString(R.string.EditNameDialog_toast2));
						}

						updateData.update();
						MethodUtils.hideSoft(context, mEdit_name);
					}
				});

		builder.show();
	}

	/**
	 * A touch that no view in the dialog consumes hides the keyboard and closes the dialog without
	 * renaming.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		MethodUtils.hideSoft(context, getCurrentFocus());
		dismiss();
		return true;
	}

}
