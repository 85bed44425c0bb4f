/*
 * Shows a male and a female row, marks the current choice as selected, and reports a tap through
 * the EditUsrInfoActivity.UpdateUser callback as the string "1" or "2". Tapping either row calls
 * back and closes the dialog at once.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;

/**
 * @description ：性别
 */
public class EditGenderDialog extends Dialog {

	private Context context;// 运行上下文
	private EditUsrInfoActivity.UpdateUser updateUser;
	/**
	 * Current gender code. A value of 1 selects the male label and 2 the female label; 0,
	 * negatives or other values leave both labels as the layout sets them.
	 */
	private int type;

	public EditGenderDialog(Context context, int type, EditUsrInfoActivity.UpdateUser updateUser) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.type = type;
		this.updateUser = updateUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_gender);
		LinearLayout layout_male = (LinearLayout) findViewById(R.id.layout_male);
		LinearLayout layout_female = (LinearLayout) findViewById(R.id.layout_female);
		TextView txt_male = (TextView) findViewById(R.id.txt_male);
		TextView txt_female = (TextView) findViewById(R.id.txt_female);

		if (type > 0) {
			switch (type) {
			case 1:
				txt_male.setSelected(true);
				txt_female.setSelected(false);
				break;
			case 2:
				txt_male.setSelected(false);
				txt_female.setSelected(true);
				break;
			default:
				break;
			}
		}

		layout_male.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends "1", the same code for which type selects the male label above.
				updateUser.update("1");
				dismiss();
			}

		});

		layout_female.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends "2", the same code for which type selects the female label above.
				updateUser.update("2");
				dismiss();
			}

		});

	}

}
