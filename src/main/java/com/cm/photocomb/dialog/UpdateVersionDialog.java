/*
 * Builds the new-version prompt entirely in code, with no layout file. The constructor only stores
 * the context, version data and callback, and onCreate reads them when the dialog is first shown,
 * so versionModel must be non-null by then. The layout is a white card 280dp wide, holding a
 * centred title, a message with the version code, a 1px divider, and a 48dp row of two equal
 * buttons split by a 1px line. Each button dismisses the dialog, and only the right-hand one then
 * calls the callback.
 */
package com.cm.photocomb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.model.VersionModel;

/**
 * Offers a new app version. "立即更新" closes the dialog and runs updateVersion.update() (the
 * caller downloads the APK); "以后再说" only closes it. The view is built in code.
 */
public class UpdateVersionDialog extends Dialog {

	/**
	 * Callback run by the update button, only after the dialog has been dismissed.
	 */
	public interface UpdateVersion {
		void update();
	}

	/**
	 * Supplies the resources for colours and density, and is the context every child view is built
	 * with.
	 */
	private Context context;
	private VersionModel versionModel;
	private UpdateVersion updateVersion;

	public UpdateVersionDialog(Context context, VersionModel versionModel, UpdateVersion updateVersion) {
		// The base Dialog is created with the FullScreenBaseDialog theme; the content size is set
		// later in setContentView.
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
		this.versionModel = versionModel;
		this.updateVersion = updateVersion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts dp sizes to pixels; at density 3.0, margin is 48px, the card is 840px wide and
		// the button row is 144px high.
		float density = context.getResources().getDisplayMetrics().density;
		int margin = (int) (16 * density);
		int white = context.getResources().getColor(R.color.white);
		int textColor = context.getResources().getColor(R.color.txt_dialog);
		int lineColor = context.getResources().getColor(R.color.third_btn_stroke);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(white);

		TextView txt_title = new TextView(context);
		txt_title.setText("发现新版本");
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(textColor);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title gets an 18dp top margin and no bottom margin, because the message below adds
		// its own 16dp on every side.
		titleLp.setMargins(margin, (int) (18 * density), margin, 0);
		root.addView(txt_title, titleLp);

		TextView txt_version_content = new TextView(context);
		// The version code is read once here, so a later change to versionModel does not update an
		// open dialog.
		txt_version_content.setText("新版本（版本号 " + versionModel.getVersionCode() + "）已发布，是否立即更新？");
		txt_version_content.setGravity(Gravity.CENTER);
		txt_version_content.setTextColor(textColor);
		txt_version_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLp.setMargins(margin, margin, margin, margin);
		root.addView(txt_version_content, contentLp);

		View line = new View(context);
		line.setBackgroundColor(lineColor);
		// The height 1 is raw pixels, not dp, so the divider stays one pixel thick on every screen
		// density.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btn_no_update = newButton("以后再说", R.color.gray);
		Button btn_update = newButton("立即更新", R.color.headcolor);
		// Width 0 with weight 1, used for both buttons, makes them share the width left after the
		// 1px split, so each gets about half; adding order puts "以后再说" on the left.
		buttons.addView(btn_no_update, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		View split = new View(context);
		split.setBackgroundColor(lineColor);
		buttons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(btn_update, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		// Giving explicit LayoutParams fixes the card at 280dp wide while its height wraps the
		// content.
		setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the callback, so the prompt is already closed when the
				// caller starts its update work; a null updateVersion would throw here, after the
				// dialog has closed.
				dismiss();
				updateVersion.update();
			}
		});
		btn_no_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Creates a flat button whose white background replaces the default button drawable; colorRes
	 * is a colour resource id, resolved here to the text colour.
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
