/*
 * Shows the stored HTML content of a MessageModel passed in the intent as styled text, under the
 * intent's title or the model's title when none is given. It finishes at once when the intent
 * carries no model, and brackets visibility with analytics page events.
 */
package com.cm.photocomb.ui.more;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.model.MessageModel;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RecommendInfoActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_content)
	private TextView txt_content;

	private MessageModel msgModel;
	private String title, url;

	@Override
	protected int getCotentView() {
		return R.layout.activity_recommend_info;
	}

	@Override
	protected void initView() {
		super.initView();

		msgModel = (MessageModel) getIntent().getSerializableExtra(
				IntentCom.Intent_data);
		title = getIntent().getStringExtra("title");
		// Finishing here skips all view setup when no model was passed.
		if (msgModel == null) {
			finish();
		} else {
			txt_back.setVisibility(View.VISIBLE);
			txt_title.setVisibility(View.VISIBLE);

			// A non-empty title from the intent wins over the model title.
			if (!TextUtils.isEmpty(title)) {
				txt_title.setText(title);
			} else {
				txt_title.setText(msgModel.getTitle());
			}

			// 设置显示内容
			txt_content.setText(Html.fromHtml(msgModel.getContent()));
		}
	}

	@Override
	protected void initData() {
		super.initData();

	}

	@Event({ R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause to time how long the page is visible.
		MobclickAgent.onPageStart("SettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}
}
