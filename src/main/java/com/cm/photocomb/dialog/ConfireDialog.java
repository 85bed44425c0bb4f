/*
 * Builds its whole view in onCreate, using the screen density to turn dp sizes into pixels. The
 * view has an optional title, the message, a divider and two equal-width buttons split by a 1px
 * line. The dialog is 280dp wide with wrap-content height. Each button dismisses the dialog before
 * calling back, so a callback that opens another dialog or finishes the screen runs after this one
 * is gone.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.dao.UpdateData;

/**
 * Confirm dialog with an optional title, a message and cancel / OK buttons. OK runs
 * updateData.update(), cancel runs updateData.cancel(); both close the dialog. The view is built
 * in code in the look of the app's other dialogs.
 */
public class ConfireDialog extends Dialog {

	private Context context;
	private String title;
	private String content;
	/**
	 * Closing the dialog without a button, for example with back, calls neither method.
	 */
	private UpdateData updateData;

	public ConfireDialog(Context context, String content, UpdateData updateData) {
		// An empty title leaves the title view out and makes the message one size larger, 16sp
		// instead of 15sp.
		this(context, "", content, updateData);
	}

	public ConfireDialog(Context context, String title, String content, UpdateData updateData) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.updateData = updateData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: at density 3.0 the side margin is 48px, the title sits 54px below the top and
		// the button row is 144px tall.
		float density = context.getResources().getDisplayMetrics().density;
		int margin = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(context.getResources().getColor(R.color.white));

		if (!TextUtils.isEmpty(title)) {
			TextView txt_title = new TextView(context);
			txt_title.setText(title);
			txt_title.setGravity(Gravity.CENTER);
			txt_title.setTextColor(context.getResources().getColor(R.color.txt_dialog));
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, (int) (18 * density), margin, 0);
			root.addView(txt_title, lp);
		}

		TextView txt_content = new TextView(context);
		txt_content.setText(content);
		txt_content.setGravity(Gravity.CENTER);
		txt_content.setTextColor(context.getResources().getColor(R.color.txt_dialog));
		txt_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.isEmpty(title) ? 16 : 15);
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLp.setMargins(margin, (int) (24 * density), margin, (int) (24 * density));
		root.addView(txt_content, contentLp);

		View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(R.color.third_btn_stroke));
		// Height 1 is raw pixels, not dp, so the divider stays one pixel thick on every screen.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btn_no_update = newButton("取消", R.color.gray);
		Button btn_update = newButton("确定", R.color.headcolor);
		// Width 0 with weight 1 on both buttons splits the row equally around the 1px separator.
		buttons.addView(btn_no_update, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		View split = new View(context);
		split.setBackgroundColor(context.getResources().getColor(R.color.third_btn_stroke));
		buttons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(btn_update, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		// Passing layout params here fixes the content at 280dp wide.
		setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				updateData.update();
			}
		});
		btn_no_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				updateData.cancel();
			}
		});
	}

	/**
	 * A white background colour replaces the button's default background drawable, so the buttons
	 * look flat and differ only in text colour.
	 */
	private Button newButton(String text, int colorRes) {
		Button button = new Button(context);
		button.setText(text);
		button.setBackgroundColor(context.getResources().getColor(R.color.white));
		button.setTextColor(context.getResources().getColor(colorRes));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}
}
