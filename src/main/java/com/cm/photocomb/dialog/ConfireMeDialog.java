/*
 * Shows a full-screen dialog with the given person's avatar drawn as a circle from a local file
 * path. It runs the supplied UpdateData.update() callback only when the confirm button is pressed,
 * and either button then dismisses the dialog.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;

import eldetor.model.XPerson;

public class ConfireMeDialog extends Dialog {

	private XPerson xPerson;
	
	private UpdateData updateData;
	
	private Context context;
	
	public ConfireMeDialog(Context context,XPerson xPerson,UpdateData updateData) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.xPerson = xPerson;
		this.updateData = updateData;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confire_me);
		final Button mOKView = (Button) findViewById(R.id.btn_update);
		final Button mCancelView = (Button) findViewById(R.id.btn_no_update);
		ImageView img_head = (ImageView) findViewById(R.id.img_head);
		WorkApp.finalBitmap.displayCircle(img_head, "file://" + xPerson.getAvatar_path());
		mOKView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's update runs first and the dialog closes afterwards; the cancel
				// button closes it without calling the callback.
				updateData.update();
				dismiss();
			}
		});
		mCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
